/*
 * Stand-in for the maker's core module (com.brireria.core.dto), which cannot be had:
 * one condition that BaseConditionFilter applies (operator codes 0 to 8).
 */
package com.brireria.core.dto;

import java.io.Serializable;

public class BaseFilterConditionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataField;
	private int operator;
	private Serializable value;

	public BaseFilterConditionDTO(String dataField, int operator, Serializable value) {
		this.dataField = dataField;
		this.operator = operator;
		this.value = value;
	}

	public String getDataField() {
		return dataField;
	}

	public int getOperator() {
		return operator;
	}

	public Serializable getValue() {
		return value;
	}
}
