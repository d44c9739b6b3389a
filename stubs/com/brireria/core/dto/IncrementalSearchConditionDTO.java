/*
 * Stand-in for the maker's core module (com.brireria.core.dto), which cannot be had:
 * the incremental search that BaseConditionFilter applies.
 */
package com.brireria.core.dto;

import java.io.Serializable;
import java.util.Collection;

public class IncrementalSearchConditionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Collection<String> searchFields;
	private String searchText;
	private Boolean caseSensitive;

	public IncrementalSearchConditionDTO(Collection<String> searchFields, String searchText,
			Boolean caseSensitive) {
		this.searchFields = searchFields;
		this.searchText = searchText;
		this.caseSensitive = caseSensitive;
	}

	public Collection<String> getSearchFields() {
		return searchFields;
	}

	public String getSearchText() {
		return searchText;
	}

	public Boolean getCaseSensitive() {
		return caseSensitive;
	}
}
