/*
 * Serializable id-and-name pair filled by its constructor; both fields stay public and mutable.
 */
package com.welnera.bentonotice.model;

import java.io.Serializable;

public class ChooseItem implements Serializable {
	private static final long serialVersionUID = 2882269070836657518L;
	public String id;
	public String name;

	public ChooseItem(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
