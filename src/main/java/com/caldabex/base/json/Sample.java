/*
 * Example bean keeping name and gender in the inherited map, plus a main that exercises JsonBean
 * conversions. It turns beans into JSON by instance and static calls, arrays and lists into JSON
 * arrays, and JSON strings back into beans, arrays, collections and lists. Each parsed result is
 * printed through its getters.
 */
package com.caldabex.base.json;

import java.util.ArrayList;
import java.util.List;

public class Sample extends RandooJsonBean {

	public Sample() {
		super();
	}
	
	/**
	 * 创建一个新的对象,
	 * 用于存放从json解析出来的java对象
	 */
	public RandooJsonBean createBean(){
		return new Sample();
	}
	
	public void setName(String name) {
		this.set("name", name);
	}

	public String getName() {
		return (String) this.get("name");
	}

	public void setGender(int gender) {
		this.set("gender", gender);
	}

	public int getGender() {
		// Unboxes the stored value as an Integer: a gender never set gives NullPointerException,
		// and a non-Integer value gives ClassCastException.
		return (int) this.get("gender");
	}

	public static void main(String[] args) {
		System.out.println("----Bean to JSON String - 方法1:使用对象本身----");
		Sample bean1 = new Sample();
		bean1.setName("ager");
		bean1.setGender(1);
		System.out.println(bean1.toJson());
		
		System.out.println("----Bean to JSON String - 方法2:使用类静态方法----");
		Sample bean2 = new Sample();
		bean2.setName("seanna");
		bean2.setGender(0);
		System.out.println(Sample.toJson(bean2));

		System.out.println("----Array to JSON Array String----");
		Sample[] beanArray = new Sample[2];
		beanArray[0] = bean1;
		beanArray[1] = bean2;
		System.out.println(Sample.toJsonArray(beanArray));

		System.out.println("----List to JSON Array String----");
		List<Sample> beanList = new ArrayList<Sample>();
		beanList.add(bean1);
		beanList.add(bean2);
		System.out.println(Sample.toJsonArray(beanList));

		System.out.println("----JSON String to Bean - 方法1:使用类静态方法----");
		String jsonString1 = "{\"gender\":1,\"name\":\"ager\"}";
		Sample bean3 = (Sample) Sample.toBean(jsonString1, Sample.class);
		System.out.println("name=" + bean3.getName() + ", gender="
				+ bean3.getGender());

		System.out
				.println("----JSON String to Bean - 方法2:使用已存在的对象----");
		String jsonString2 = "{\"gender\":0,\"name\":\"seanna\"}";
		Sample bean4 = (Sample) bean3.toBean(jsonString2);
		System.out.println("name=" + bean4.getName() + ", gender="
				+ bean4.getGender());

		String jsonArrayString = "[{\"gender\":1,\"name\":\"ager\"},{\"gender\":0,\"name\":\"seanna\"}]";

		System.out.println("----JSON Array String to Array----");
		// This cast fails with ClassCastException unless toBeanArray builds an array whose runtime
		// type is Sample[].
		Sample[] beanArrayList = (Sample[]) Sample.toBeanArray(jsonArrayString,
				Sample.class);
		for (Sample bean : beanArrayList) {
			System.out.println("name=" + bean.getName() + ", gender="
					+ bean.getGender());
		}

		System.out.println("----JSON Array String to List - 方法1:指定类(Collection)----");
		// These unchecked casts compile with a warning; each element read in the loop below fails
		// if it is not a Sample.
		List<Sample> beanCollection = (List<Sample>) Sample.toBeanCollection(
				jsonArrayString, Sample.class);

		for (Sample bean : beanCollection) {
			System.out.println("name=" + bean.getName() + ", gender="
					+ bean.getGender());
		}

		System.out.println("----JSON Array String to List - 方法2:指定对象(List)----");
		List<Sample> beanList2 = (List<Sample>) Sample.toBeanList(
				jsonArrayString, new Sample());

		for (Sample bean : beanList2) {
			System.out.println("name=" + bean.getName() + ", gender="
					+ bean.getGender());
		}
	}
}
