/*
 * Holds a double total beside a list of SummaryInfoVO entries in cashList.
 */
package com.obdebex.vo.cost;

import java.util.List;

public class CostSummaryInfoVO {

    public double amount;
    public List<SummaryInfoVO> cashList;
}
