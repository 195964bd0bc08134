/*
 * Response model for the teams the user created or joined; data lists Team entries. Each entry
 * keeps its remind flag and member count as Strings rather than boolean or int.
 */
package com.welnera.bentonotice.model.team;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 获取我创建及加入的团队列表
 */
public class MyTeamResult extends BaseResult {
	private static final long serialVersionUID = 5294326161903836190L;
	public List<Team> data;

	public static class Team implements Serializable {
		private static final long serialVersionUID = 2702697741821834077L;
		public String id;
		public String name;// 团队名称
		public String img;// 团队标志
		public String remind;// 是否接收推送消息
		public String jurisdiction;
		public String number;// 团队人数
	}
}
