/*
 * Carries paging state for a query: the current page, the page size, the total row count and the
 * derived page count, plus the result list, an amount value and query parameters. prev and next
 * stop at page 1 and at totalPage.
 */
package com.hd.supermarket.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pages<T> {
	Integer curPage = 1;
	Integer pageSize = 10;
	Integer totalCount = 0;
	Integer totalPage = 0;
	List<T> results;
	Object amount;
	Map<String,Object> params = new HashMap<>();

	public Integer getCurPage() {
		return curPage;
	}
	public void setCurPage(Integer curPage) {
		this.curPage = curPage;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	public Integer getTotalPage() {
		return totalPage;
	}
	public List<T> getResults() {
		return results;
	}

	public void setResults(List<T> results) {
		this.results = results;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void prev(){
		if(curPage > 1) curPage --;
	}
	public void next(){
		if(curPage < totalPage) curPage ++;
	}
	public void first(){
		curPage = 1;
	}
	public void last(){
		// With no count set, totalPage is 0, so this moves curPage to 0.
		curPage = totalPage;
	}
	public void setTotalCount(Integer totalCount){
		if(totalCount != null && totalCount > 0) {
			if(pageSize == null || pageSize <=0){
				pageSize = 10;
			}
			this.totalCount = totalCount;
	        // Ceiling division: 25 rows at 10 per page gives 25/10 = 2, plus one for the remainder
	        // of 5, so 3 pages; a null or non-positive count leaves all totals unchanged.
	        totalPage = totalCount / pageSize;
	        if (totalCount % pageSize != 0) {
				totalPage++;
			}
        }
	}
	public void putParam(String key,Object value){
		params.put(key, value);
	}
	
	public boolean hasPrev(){
		return totalPage>1 && curPage>1;
	}
	
	public boolean hasNext(){
		return totalPage>1 && curPage<getTotalPage();
	}

	public Object getAmount() {
		return amount;
	}

	public void setAmount(Object amount) {
		this.amount = amount;
	}

}
