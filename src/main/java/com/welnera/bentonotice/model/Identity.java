/*
 * Pairs a department with a work value; the constructor takes department first.
 */
package com.welnera.bentonotice.model;

public class Identity {
	public String work;
	public String department;

	public Identity(String department, String work) {
		this.department = department;
		this.work = work;
	}
}
