/*
 * User profile reply: the BaseResult status fields plus a Data holding the profile, with every
 * field kept as a String.
 */
package com.welnera.bentonotice.model.user;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;

public class InfoResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public Data data;

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public String head;
		public String name;
		public String sex;
		public String birthday;
		/** 城市id，对应本地city表的cid */
		public String city;
		public String email;
		public String phone;
		public String works;
	}
}
