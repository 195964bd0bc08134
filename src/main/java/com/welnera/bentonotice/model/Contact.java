/*
 * Plain holder for a contact's uid, name, work and head strings.
 */
package com.welnera.bentonotice.model;

public class Contact {
	public String uid;
	public String name;
	public String work;
	public String head;
}
