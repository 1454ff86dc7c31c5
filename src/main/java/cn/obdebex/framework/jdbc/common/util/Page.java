/*
 * Paging parameters that default to page 1 with 20 rows per page; the setters do no range checks.
 */
package cn.obdebex.framework.jdbc.common.util;

/**
 * 分页参数: 页码从 1 开始
 */
public class Page {
	/** 当前页 */
	private int pageNo = 1;
	/** 每页条数 */
	private int pageSize = 20;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
