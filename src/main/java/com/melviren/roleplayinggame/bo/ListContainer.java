/*
 * Wraps a list of ids so it can travel in an Intent as one Serializable value.
 */
package com.melviren.roleplayinggame.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of gang ids (hospitalized or dead targets) between screens in an Intent.
 */
public class ListContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared as ArrayList rather than List so the field's type is itself Serializable.
	 */
	private ArrayList<Long> list = new ArrayList<Long>();

	public List<Long> getList() {
		return list;
	}

	public void setList(List<Long> list) {
		// Copies the given list, so later changes to the caller's list don't reach this one;
		// getList returns the held list itself.
		this.list = new ArrayList<Long>(list);
	}
}
