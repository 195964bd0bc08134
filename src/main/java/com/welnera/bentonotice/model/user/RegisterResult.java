/*
 * Registration reply, shaped like the login one: the BaseResult status fields plus the new user's
 * uid and token.
 */
package com.welnera.bentonotice.model.user;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;

public class RegisterResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public Data data;

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public String uid;
		public String token;
	}
}
