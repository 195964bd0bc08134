/*
 * Response model for a team announcement list: data holds Affiche entries, each a Serializable
 * record of id, name, time, job and content, all kept as Strings.
 */
package com.welnera.bentonotice.model.team;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 获取团队公告列表
 */
public class AfficheResult extends BaseResult {
	private static final long serialVersionUID = -8498816790827051630L;
	public List<Affiche> data;

	public static class Affiche implements Serializable {
		private static final long serialVersionUID = -7226050697631969414L;
		public String id;
		public String name;
		public String time;
		public String job;
		public String content;
	}
}
