/*
 * Plain team record of name, image, address, password and type fields, not Serializable.
 */
package com.welnera.bentonotice.model;

/**
 * 团队信息
 */
public class TeamInfoCache {

	public String name;
	public String img;
	public String address;
	public String password;
	public String type;
	public String typeName;
}
