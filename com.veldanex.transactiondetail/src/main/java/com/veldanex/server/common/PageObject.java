/*
 * Carries paging and sort settings into a query and carries its results back out; getPageCount
 * derives the page count from totalCount and pageSize.
 */
package com.veldanex.server.common;

import java.util.List;

/**
 * 分页和排序状态: pageIndex 从 1 开始, pageSize 为 0 时取全部行; orderBy 为视图传入的排序键
 * (如 "t.transAmt"), null 为默认顺序. result 和 totalCount 由 findPagerResult 填写.
 */
public class PageObject {

	private int pageIndex = 1;

	private int pageSize = 20;

	private int totalCount;

	@SuppressWarnings("rawtypes")
	private List result;

	private String orderBy;

	/**
	 * Ascending by default; it only matters when orderBy names a sortable key.
	 */
	private boolean asc = true;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@SuppressWarnings("rawtypes")
	public List getResult() {
		return result;
	}

	@SuppressWarnings("rawtypes")
	public void setResult(List result) {
		this.result = result;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}

	/** 总页数, 至少为 1 (pageSize 为 0 或没有数据时为 1) */
	public int getPageCount() {
		if (pageSize <= 0 || totalCount <= 0) {
			return 1;
		}
		// Ceiling division: 45 rows at 20 per page gives (45 + 19) / 20 = 3 pages.
		return (totalCount + pageSize - 1) / pageSize;
	}
}
