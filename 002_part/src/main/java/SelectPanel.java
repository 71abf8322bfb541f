/*
 * Panel that lets the user pick one of the owner's IndexParams entries from a list under a prompt
 * button. A pick from the button, Enter, or a double click on the list loads English, then the
 * entry's language file if it has one, and then passes the entry to owner.newIndex. The list is
 * filled right away when owner.readIndexParams is already true; otherwise a background thread
 * waits for it. Children are placed by hand in paint, once per size, and reshape marks the layout
 * as stale. The focus field records which child last had focus, so Tab can cycle between them and
 * hand off to NextTab.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;
import java.net.URL;

class SelectPanel extends Panel implements Runnable
{
    private Component NextTab;
    private hi owner;
    private Button promptButton;
    private List indexList;
    /**
     * True once the children are placed for the current size; reshape clears it.
     */
    private boolean sized;
    /**
     * The child that last received focus, or the one to restore when focus comes back; null until
     * then.
     */
    private Component focus;

    /**
     * Tab moves between the button and the list. Shift+Tab from the list, or Tab from the button,
     * leaves for NextTab when one is set and records the other component for the return.
     */
    public boolean keyDown(Event e,int key) {
	if (key == '\t') {
	    // When focus leaves for NextTab, focus is still switched to the other child, so a later
	    // requestFocus lands on it.
	    Component nextFocus = (focus==promptButton?indexList:promptButton);
	    if ( (focus==indexList && e.shiftDown() && NextTab != null) ||
		(focus==promptButton && (!e.shiftDown() && NextTab != null)) ) {
		NextTab.requestFocus();
                focus = nextFocus;
            } else {
		SetFocus(nextFocus);
	    }
	    return true;
	} else if (e.key == '\n' || e.key == '\r') {
	    selectIndex();
	    return true;
	}
	return super.keyDown(e,key);
    }

    public void requestFocus()
    {
	// Before any tabbing focus is null, so the list gets focus first.
	SetFocus(focus != null?focus:indexList);
	owner.ourMainPanel.setStatus(promptButton.getLabel());    // it can be tabbed into
    }

    private void SetFocus(Component nextFocus)
    {
	nextFocus.requestFocus();
	focus = nextFocus;
    }

    public void setNextTab(Component Next) {
        NextTab = Next;    // component to receive focus when tabbing off this panel
	    // A NULL next means no tabbing off
    }





    public SelectPanel(hi the_owner)
    {
	owner = the_owner;
	setLayout(null);
	setFont(owner.formFont);
	promptButton = new Button(owner.LanguageString(hi.LANG_SEL_BUTTON));
	add(promptButton);
	indexList = new List(5,false);
	indexList.setBackground(owner.FieldBgColour);
	indexList.disable();	// Start off not-available, enabled once the list is built
	add(indexList);
	// When the parameters are not read yet, run polls for them on its own thread.
	if (owner.readIndexParams) {
	    BuildIndexList();
        } else {
	    Thread t = new Thread(this);
	    t.start();
        }
    }
    public void paint(Graphics g)
    {
	final Dimension D = size();
	int rw = D.width;
	if (! sized) {
	    Dimension d = promptButton.preferredSize();
	    // Keeps the button within 5-pixel margins: panel width 100 and preferred width 120 gives
	    // 120+10 > 100, so width 90.
	    if (d.width+10 > rw) d.width = rw-10;
	    promptButton.reshape(5,5,d.width,d.height);
	    // The list starts 5 pixels below the button and fills the rest, leaving a 5-pixel bottom
	    // margin (height D.height - button height - 15).
	    indexList.reshape(5,10+d.height,rw-10,D.height-d.height-15);
            sized = true;
        }
    }

    private void selectIndex()
    {
	int index = indexList.getSelectedIndex();
	if (index == -1) return;
        owner.ourMainPanel.setStatus("Loading "+indexList.getItem(index));
	// English is loaded first, so an entry without a LanguageURL is shown with English strings;
	// any exception from the language load is caught and the index still changes.
	owner.LoadEnglish();
        // List positions match IndexParams positions because BuildIndexList adds one item for each
        // element in order.
        IndexParam param = (IndexParam)owner.IndexParams.elementAt(index);
        if (param.LanguageURL != null) {
          try {
              // A relative LanguageURL is resolved against the applet's code base.
              URL url = new URL(owner.applet.getCodeBase(),
		param.LanguageURL);
              owner.LoadLanguage(url.openStream(),param.LanguageURLCharEncoding);
          }
          catch (Exception ex) {
          }
        }
	owner.ourMainPanel.clearStatus();
	// Change indexing data
        owner.newIndex(param);
    }
    public boolean action(Event evt,Object arg)
    {
	if (evt.target == promptButton || evt.target == indexList) {
	    selectIndex();
	}
	return super.action(evt,arg);
    }

    private void BuildIndexList()
    {
	int I;
	for (I=0;I<owner.IndexParams.size();I++) {
	    IndexParam param = (IndexParam)owner.IndexParams.elementAt(I);
	    String Desc = param.IndexURLDescription;
	    String Lang = param.LanguageURLName;
	    if (Lang == null) {
		Lang = "English";
            }
	    // An entry described as "Main" with no language name is listed as "Main ( English)".
	    Desc += " ( " + Lang + ")";
	    indexList.addItem(Desc);
	}
	indexList.enable();
	if (indexList.getItemCount() > 0) {
	    indexList.select(0);
        }
	repaint();	// sometimes the list offsets aren't right, may resolve better
			// after a repaint.
    }

    public void run()
    {
	try {
	    // Checks once a second; an exception, such as an interrupt, ends the thread without
	    // building the list.
	    while (! owner.readIndexParams) {
		Thread.sleep(1000);
            }
	    BuildIndexList();
        } catch (Exception ex) {
	}
    }



    public boolean handleEvent(Event evt)
    {
	switch (evt.id) {
	case Event.MOUSE_DOWN:
	    if (evt.clickCount > 1) {
		if (evt.target == indexList) {
		    selectIndex();
		}
	    }
	    break;
	}
	return super.handleEvent(evt);
    }
    public synchronized void reshape(int x,int y, int width,int height)
    {
	// Clearing sized makes the next paint place the children again for the new size.
	sized = false;
	super.reshape(x,y,width,height);
    }


}
