/*
 * Stand-in for the maker's core module (com.brireria.core.dto), which cannot be had:
 * the filter settings that CollectionFilterHelper reads.
 */
package com.brireria.core.dto;

import java.io.Serializable;
import java.util.Collection;

public class FilterSettingsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sortBy;
	private Boolean sortAsc = true;
	private Collection<BaseFilterConditionDTO> filterConditions;
	private IncrementalSearchConditionDTO incrementalSearchCondition;
	private int firstResult = 1;
	private int maxResults = Integer.MAX_VALUE;

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public Boolean getSortAsc() {
		return sortAsc;
	}

	public void setSortAsc(Boolean sortAsc) {
		this.sortAsc = sortAsc;
	}

	public Collection<BaseFilterConditionDTO> getFilterConditions() {
		return filterConditions;
	}

	public void setFilterConditions(Collection<BaseFilterConditionDTO> filterConditions) {
		this.filterConditions = filterConditions;
	}

	public IncrementalSearchConditionDTO getIncrementalSearchCondition() {
		return incrementalSearchCondition;
	}

	public void setIncrementalSearchCondition(IncrementalSearchConditionDTO incrementalSearchCondition) {
		this.incrementalSearchCondition = incrementalSearchCondition;
	}

	public int getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
}
