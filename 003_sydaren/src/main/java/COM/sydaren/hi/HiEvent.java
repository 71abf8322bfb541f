package COM.sydaren.hi;

import java.util.EventObject;

/**
 * The <code>HiEvent</code> object is used to contain
 * the data associated when Hi wants the host application
 * to load a new URL.
 * @see HiListener
 */
public class HiEvent extends EventObject {
  /**
   * The name of the URL being displayed.
   */
  public String displayPage;

  /**
   * The name of the frame targeted for the URL being displayed.
   */
  public String displayTarget;

  /**
   * The name of the URL corresponding to the previous button.
   */
  public String prevPage;

  /**
   * The name of the frame targeted for the URL corresponding
   * to the previous button.
   */
  public String prevTarget;

  /**
   * The name of the URL corresponding to the next button.
   */
  public String nextPage;

  /**
   * The name of the frame targeted for the URL corresponding
   * to the next button.
   */
  public String nextTarget;

  /**
   * The name of the URL corresponding to the parent button.
   */
  public String parentPage;

  /**
   * The name of the frame targeted for the URL corresponding
   * to the parent button.
   */
  public String parentTarget;

  /**
   * The name of the URL corresponding to the home button.
   */
  public String homePage;

  /**
   * The name of the frame targeted for the URL corresponding
   * to the home button.
   */
  public String homeTarget;
  
  /**
   * Minimal constructor.
   */
  HiEvent(Object source,
	  String displayPage, String displayTarget) {
      // The previous, next, parent and home fields stay null with this constructor.
      super(source);
      // The fields are public and not final, so any listener receiving the event can read or
      // change them.
      this.displayPage = displayPage;
      this.displayTarget = displayTarget;
  }

  /**
   * Full constructor.
   */
  HiEvent(Object source,
	  String displayPage, String displayTarget,
	  String prevPage, String prevTarget,
	  String nextPage, String nextTarget,
	  String parentPage, String parentTarget,
	  String homePage, String homeTarget) {
      super(source);

      // All ten values are stored as given; any may be null.
      this.displayPage = displayPage;
      this.displayTarget = displayTarget;
      this.prevPage = prevPage;
      this.prevTarget = prevTarget;
      this.nextPage = nextPage;
      this.nextTarget = nextTarget;
      this.parentPage = parentPage;
      this.parentTarget = parentTarget;
      this.homePage = homePage;
      this.homeTarget = homeTarget;
  }
}
