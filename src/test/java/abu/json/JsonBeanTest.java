/*
 * Checks that Sample beans convert to JSON and back, singly and as arrays, lists and collections.
 * It also checks that JsonBean.toXml renders objects as E elements, joins array items with spaces
 * and escapes markup characters.
 */
package abu.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

public class JsonBeanTest
{
  @Test
  public void beansArraysAndListsGoToJsonAndBack()
  {
    Sample tom = new Sample();
    tom.setName("tom");
    tom.setGender(1);
    Sample bean = (Sample) Sample.toBean(tom.toJson(), Sample.class);
    assertEquals("tom", bean.getName());
    assertEquals(1, bean.getGender());

    // toBean called on an instance returns a new bean and leaves the receiver unchanged, as the
    // later check on bean's name shows.
    Sample mary = (Sample) bean.toBean("{\"gender\":0,\"name\":\"mary\"}");
    assertEquals("mary", mary.getName());
    assertEquals("tom", bean.getName());

    String array = Sample.toJsonArray(Arrays.asList(tom, mary));
    Sample[] beans = (Sample[]) Sample.toBeanArray(array, Sample.class);
    assertEquals("mary", beans[1].getName());
    List<?> list = Sample.toBeanList(array, new Sample());
    assertEquals(1, ((Sample) list.get(0)).getGender());
    assertEquals(2, Sample.toBeanCollection(array, Sample.class).size());
  }

  @Test
  public void jsonToXml()
  {
    assertEquals("<E><a><E><b>1</b></E></a></E>", JsonBean.toXml("{\"a\":{\"b\":1}}"));
    // Array items are joined by a space, and a nested array flattens to its items. A blank input
    // gives an empty string.
    assertEquals("1 2 <E><c>x</c></E>", JsonBean.toXml("[1,[2],{\"c\":\"x\"}]"));
    assertEquals("", JsonBean.toXml(" "));
    assertEquals("<E><a>x&lt;y &amp; z</a><b>&lt;i&gt; </b></E>", JsonBean.toXml("{\"a\":\"x<y & z\",\"b\":[\"<i>\"]}"));
  }
}
