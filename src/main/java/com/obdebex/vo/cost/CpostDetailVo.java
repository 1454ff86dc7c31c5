/*
 * Bundles one ReportVo with its cc, approval and image lists; each part is a public field that
 * stays null until assigned.
 */
package com.obdebex.vo.cost;

import com.obdebex.vo.baseinfo.ImageURLInfoVO;

import java.util.List;

public class CpostDetailVo {
    public ReportVo report;
    public List<CcListVo> ccList;
    public List<ApproveListVo> approveList;
    public List<ImageURLInfoVO> imgList;
}
