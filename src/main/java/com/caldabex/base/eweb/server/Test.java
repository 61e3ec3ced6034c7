/*
 * Plain bean with name, pass and age, each with a getter and setter; age starts at 0 and the
 * strings at null.
 */
package com.caldabex.base.eweb.server;

public class Test {
	private String name;
	private String pass;
	private int age;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	
}
