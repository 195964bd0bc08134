/*
 * Shared response base: a numeric status code ret plus message msg.
 */
package com.welnera.bentonotice.model;

import java.io.Serializable;

public class BaseResult implements Serializable {

	private static final long serialVersionUID = 2945810936662645679L;
	public int ret;
	public String msg;
}
