/*
 * Holds a number, a link string and a short target number as public fields, set once by the
 * constructor.
 */
package COM.sydaren.awt;

final public class BaseURL {

  public transient int No;
  public transient String Link;
  public transient short TargetNo;

  public BaseURL(int No, String Link, short TargetNo) {
    this.No = No;
    this.Link = Link;
    this.TargetNo = TargetNo;
  }

}
