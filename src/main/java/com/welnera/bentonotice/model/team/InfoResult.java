/*
 * Response model for team details: data holds one Info with name, image, password, type, brief,
 * producing and making firm, address and start fields. All of these are Strings, start included,
 * so no date parsing happens here.
 */
package com.welnera.bentonotice.model.team;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;

/**
 * 获取团队信息
 */
public class InfoResult extends BaseResult {
	private static final long serialVersionUID = -1235726009183302757L;
	public Info data;

	public static class Info implements Serializable {
		private static final long serialVersionUID = -1280282374390956578L;
		public String name;
		public String img;
		public String password;
		public String type;
		public String brief;
		public String producedFirm;
		public String makeFirm;
		public String address;
		public String start;
	}
}
