/*
 * Response model for a permission lookup: data wraps a single jurisdiction value kept as a String,
 * leaving its interpretation to the caller.
 */
package com.welnera.bentonotice.model.team;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;

/**
 * 获取权限
 */
public class GetJurisdictionResult extends BaseResult {
	private static final long serialVersionUID = 1899967557109015177L;
	public Data data;

	public static class Data implements Serializable {
		private static final long serialVersionUID = 5307969910829191211L;
		public String jurisdiction;
	}
}
