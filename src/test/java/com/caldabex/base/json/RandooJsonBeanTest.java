/*
 * Round-trips the Sample bean through JSON in three ways: the static toBean with a class, instance
 * toBean on a createBean result, and a list through toJsonArray and toBeanList.
 */
package com.caldabex.base.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

public class RandooJsonBeanTest {

	@Test
	public void mapBackedBeanGoesToJsonAndBack() {
		Sample bean = new Sample();
		bean.setName("ager");
		bean.setGender(1);
		Sample copy = (Sample) Sample.toBean(bean.toJson(), Sample.class);
		assertEquals("ager", copy.getName());
		assertEquals(1, copy.getGender());

		Sample other = (Sample) copy.createBean().toBean("{\"gender\":0,\"name\":\"seanna\"}");
		String array = Sample.toJsonArray(Arrays.asList(bean, other));
		// toBeanList takes a prototype instance, and the second element must keep the name and the
		// zero gender parsed from the instance form.
		List<?> list = Sample.toBeanList(array, new Sample());
		assertEquals("seanna", ((Sample) list.get(1)).getName());
		assertEquals(0, ((Sample) list.get(1)).getGender());
	}
}
