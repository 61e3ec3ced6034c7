/*
 * A bean with a name and a gender that inherits JSON conversion from JsonBean; main runs each
 * conversion once and prints the result. The first half serializes two instances singly, as an
 * array and as a list. The second half parses JSON text back into a single bean, an array, a
 * collection and a list, reading the values through the getters. The JSON keys "name" and "gender"
 * match the getter and setter pairs, and that is how json-lib fills the fields.
 */
package abu.json;

import java.util.ArrayList;
import java.util.List;

public class Sample extends JsonBean
{
  /** Properties */
  private String name;
  
  /**
   * An int with no range check; the demo stores 1 and 0.
   */
  private int gender;
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setGender(int gender)
  {
    this.gender = gender;
  }
  
  public int getGender()
  {
    return this.gender;
  }
  
  public static void main(String[] args)
  {
    System.out.println("----Bean to JSON String - 方法1:使用对象本身----");
    Sample sample = new Sample();
    sample.setName("tom");
    sample.setGender(1);
    System.out.println(sample.toJson());
    
    System.out.println("----Bean to JSON String - 方法2:使用类静态方法----");
    Sample sample2 = new Sample();
    sample2.setName("mary");
    sample2.setGender(0);
    // The static toJson on JsonBean takes any object, so this gives the same JSON form as
    // sample.toJson().
    System.out.println(Sample.toJson(sample2));
    
    System.out.println("----Array to JSON Array String----");
    Sample[] sampleList = new Sample[2];
    sampleList[0] = sample;
    sampleList[1] = sample2;
    System.out.println(Sample.toJsonArray(sampleList));
    
    System.out.println("----List to JSON Array String----");
    ArrayList<Sample> sampleList2 = new ArrayList<Sample>();
    sampleList2.add(sample);
    sampleList2.add(sample2);
    System.out.println(Sample.toJsonArray(sampleList2));
    
    System.out.println("----JSON String to Bean - 方法1:使用类静态方法----");
    String s = "{\"gender\":1,\"name\":\"tom\"}";
    // toBean returns Object, so the caller must cast to the class it passed.
    Sample bean = (Sample) Sample.toBean(s, Sample.class);
    System.out.println("name=" + bean.getName() + ", gender=" + bean.getGender());
    
    System.out.println("----JSON String to Bean - 方法2:使用已存在的对象----");
    String s2 = "{\"gender\":0,\"name\":\"mary\"}";
    // The instance method uses bean's runtime class, Sample, and returns a new object; bean keeps
    // its values.
    Sample bean2 = (Sample) bean.toBean(s2);
    System.out.println("name=" + bean2.getName() + ", gender=" + bean2.getGender());
    
    String s3 = "[{\"gender\":1,\"name\":\"tom\"},{\"gender\":0,\"name\":\"mary\"}]";
    
    System.out.println("----JSON Array String to Array----");
    // Because Sample.class is passed, the returned array can be cast to Sample[].
    Sample[] beanArr = (Sample[]) Sample.toBeanArray(s3, Sample.class);
    for (Sample sam : beanArr)
    {
      System.out.println("name=" + sam.getName() + ", gender=" + sam.getGender());
    }
    
    System.out.println("----JSON Array String to List - 方法1:指定类(Collection)----");
    // The unchecked cast rests on each element having been built as a Sample.
    List<Sample> beanList = (List<Sample>) Sample.toBeanCollection(s3, Sample.class);
    for (Sample sam : beanList)
    {
      System.out.println("name=" + sam.getName() + ", gender=" + sam.getGender());
    }
    
    System.out.println("----JSON Array String to List - 方法2:指定对象(List)----");
    // The new Sample only serves as a type template; its empty fields are not copied into the
    // results.
    List<Sample> beanList2 = (List<Sample>) Sample.toBeanList(s3, new Sample());
    for (Sample sam : beanList2)
    {
      System.out.println("name=" + sam.getName() + ", gender=" + sam.getGender());
    }
  }
  
}
