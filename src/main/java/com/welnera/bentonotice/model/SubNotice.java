/*
 * Row data for a notice-sheet entry; its flags and counts are strings, except isMark, which is an
 * int.
 */
package com.welnera.bentonotice.model;

/**
 * 通告单实体类
 */
public class SubNotice {
	
	public String key;
	public String name;
	public String nid;
	public String remind;//是否接收信息
	public String unreadNumber;//未读数量
	public int isMark;
}
