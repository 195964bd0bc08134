/*
 * Response model for recommended teams in search: data lists Team entries with id, name, image and
 * member count. This nested Team is a separate type from MyTeamResult.Team.
 */
package com.welnera.bentonotice.model.team;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 获取搜索推荐列表
 */
public class SearchResult extends BaseResult {
	private static final long serialVersionUID = -1928746197318263844L;
	public List<Team> data;

	public static class Team implements Serializable {
		private static final long serialVersionUID = 6704024977932304305L;
		public String id;
		public String name;
		public String img;
		public String number;
	}
}
