/*
 * Holds one named piece of content, with both values set through the only constructor.
 */
package abu.marker;

public class InnerProAct {

  public InnerProAct(String name, String content) {
    this.actName = name;
    this.actContent = content;
  }

  public void setActName(String actName) {
    this.actName = actName;
  }

  public String getActName() {
    return actName;
  }

  public void setActContent(String actContent) {
    this.actContent = actContent;
  }

  public String getActContent() {
    return actContent;
  }

  public String actName;

  public String actContent;

}
