/*
 * Response model whose data carries only a tid string, alongside BaseResult's ret and msg.
 */
package com.welnera.bentonotice.model.team;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;

public class CreateResult extends BaseResult {
	private static final long serialVersionUID = -5328252385933960573L;
	public Data data;

	public static class Data implements Serializable {
		private static final long serialVersionUID = 5828209301953002346L;
		public String tid;
	}
}
