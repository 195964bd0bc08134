/*
 * Response model for a personal profile: data holds one Data record of contact, personal and work
 * fields plus jurisdiction. It keeps both city and city_name, and both work and works, all as
 * Strings.
 */
package com.welnera.bentonotice.model.team;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;

/**
 * 获取个人信息
 */
public class UserInfoResult extends BaseResult {
	private static final long serialVersionUID = -2524509837066698758L;
	public Data data;

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1622375599923541498L;
		public String name;
		public String phone;
		public String works;
		public String main_people;
		public String sex;
		public String email;
		public String birthday;
		public String city;
		public String city_name;
		public String work;
		public String jurisdiction;
	}
}
