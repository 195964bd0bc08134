/*
 * Serializable holder for a push message's nid, tid and type, all kept as strings.
 */
package com.welnera.bentonotice.model;

import java.io.Serializable;

/**
 * 推送消息结构
 */
public class PushContent implements Serializable {

	private static final long serialVersionUID = -5036376840577720396L;
	public String nid;
	public String tid;
	public String type;
}
