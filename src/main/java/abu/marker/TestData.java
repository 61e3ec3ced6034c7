/*
 * Holds a name, a student name and a list of InnerProAct entries. The constructor sets a default
 * student name and an empty list.
 */
package abu.marker;

import java.util.ArrayList;
import java.util.List;

public class TestData {

  public TestData() {
    // The list starts empty rather than null, so callers can add to getActList() at once;
    // setActList may later replace it with null.
    this.actList = new ArrayList<InnerProAct>();
    this.stuName = "张三";
  }

  public void setProName(String proName) {
    this.proName = proName;
  }

  public String getProName() {
    return proName;
  }

  public void setStuName(String stuName) {
    this.stuName = stuName;
  }

  public String getStuName() {
    return stuName;
  }

  public void setActList(List<InnerProAct> actList) {
    this.actList = actList;
  }

  public List<InnerProAct> getActList() {
    return actList;
  }

  /**
   * proName has no default and stays null until it is set; the public fields can also be written
   * without going through the setters.
   */
  public String proName;

  public String stuName;

  public List<InnerProAct> actList;

}
