package COM.sydaren.hi;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.InputStream;
import java.io.InputStreamReader;

// This is the panel that lists the available indexes and lets the user
// choose one, either from the list or with the prompt button.
final class SelectPanel extends Panel implements Runnable, ActionListener,
        FocusListener, KeyListener {
    private transient Button promptButton;
    private transient List indexList;
    private transient Dimension LastPanelDims;

    public SelectPanel(hi host) {
        owner = host;
        setLayout(null);
        setFont(owner.applet.getFont());
        promptButton = new Button(owner.LanguageString(hi.LANG_SEL_BUTTON));
        promptButton.addActionListener(this);
        promptButton.addKeyListener(this);
        add(promptButton);
        indexList = new List(5, false);
        indexList.setBackground(owner.applet.getFieldBgColor());
        // Stays disabled until BuildIndexList has filled it and enables it.
        indexList.setEnabled(false);
        indexList.addActionListener(this);
        indexList.addKeyListener(this);
        add(indexList);
        addFocusListener(this);

        // The index parameters may not be read yet. If they are
        // not, we have to do the work to put them in the index list in
        // a background thread.
        if (owner.readIndexParams) {
            BuildIndexList();
        } else {
            new Thread(this).start();
        }
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void keyPressed(KeyEvent evt) {
        // Enter in the list already comes as the list's action.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.getSource() != indexList) {
            selectIndex();
        }
    }

    // Called when there is an update to the panel. Lay out the button and
    // the list according to the panel's size
    public void paint(Graphics g) {
        Dimension d = getSize();
        // Only redo the layout when the panel size has changed.
        if (LastPanelDims == null || !d.equals(LastPanelDims)) {
            LastPanelDims = d;
            int Ypos = 5;
            int Xpos = 5;
            int Space = 5; // The amount of spacing between button and list

            int available = d.width;
            // We want the button minimum size
            Dimension minsize = promptButton.getPreferredSize();

            // Shrink the button to fit within the margins. For example, a panel 100 wide with a
            // button preferring 120 gives a button 90 wide.
            if (minsize.width + Xpos + Xpos > available) {
                minsize.width = available - Xpos - Xpos;
            }
            // The button uses the minimum space
            Rectangle buttonrectangle = new Rectangle(Xpos, Ypos, minsize.width,
                                                      minsize.height);
            promptButton.setBounds(buttonrectangle);

            // The list uses the remaining space
            Rectangle listrectangle = new Rectangle(Xpos, Ypos + Space +
                                                    minsize.height,
                                                    d.width - Xpos - Xpos,
                                                    d.height - minsize.height -
                                                    Ypos - Space - Ypos);
            indexList.setBounds(listrectangle);
        }
    }

    public void focusLost(FocusEvent evt) {
    }

    // Here's where we arrive either from hitting return while
    // the value is selected (indexList), or by clicking
    // on the prompt button
    public void actionPerformed(ActionEvent evt) {
        selectIndex();
    }

    public void keyReleased(KeyEvent evt) {
    }

    // Respond to user selecting one of the indexes
    private void selectIndex() {
        // The list position doubles as the index number passed to getIndex, so BuildIndexList must
        // keep adding entries in order 0 to count-1, with no sorting or filtering.
        int selected = indexList.getSelectedIndex();

        // If nothing is selected, just ignore it
        if (selected == -1) {
            return;
        }

        owner.ourMainPanel.setStatus("Loading " + indexList.getItem(selected));
        // Reset to English first, so an index with no language file, or one whose file fails to
        // load, still gets the default strings.
        owner.LoadEnglish(); // Set language to default (English)

        // Get the IndexParam from the applet
        IndexParam param = owner.applet.getIndex(selected);

        // Load in the language for the index
        if (param.LanguageURL != null) {
            // Any failure opening or reading the language file is ignored, and the index still
            // loads.
            try {
                InputStream reader =
                        owner.hiOpenFileOrURL(owner.getHiCodeBase(),
                                              param.LanguageURL);
                String charenc = param.LanguageURLCharEncoding;
                if (charenc == null) {
                    // Without a stated encoding, the file is read as ISO-8859-1.
                    charenc = hi.DefaultCharEncoding;
                }
                InputStreamReader ir = new InputStreamReader(reader, charenc);
                owner.LoadLanguage(ir);
            } catch (Exception e) {
            }
        }

        owner.ourMainPanel.clearStatus();
        owner.newIndex(param);
    }

    public void setFieldBgColour(Color color) {
        indexList.setBackground(color);
    }

    private void BuildIndexList() {
        int index;
        int count = owner.applet.getIndexCount();
        for (index = 0; index < count; ++index) {
            // Get the IndexParam from the applet
            IndexParam param = owner.applet.getIndex(index);
            String detail = param.IndexURLDescription;
            String lang = param.LanguageURLName;
            if (lang == null) {
                lang = "English";
            }
            // For example, "Docs ( English)".
            detail += " ( " + lang + ")";
            indexList.addItem(detail);
        }
        indexList.setEnabled(true);
        // Preselect the first entry so Enter or the button works without a click. With no indexes,
        // nothing is selected and selectIndex does nothing.
        if (indexList.getItemCount() > 0) {
            indexList.select(0);
        }
        repaint();
    }

    // On entering the Panel, it's a hint to the user what we have.
    public void focusGained(FocusEvent evt) {
        owner.ourMainPanel.setStatus(promptButton.getLabel());
    }

    // Here we build the indexes list as the index records weren't available when we started
    public void run() {
        try {
            // Poll once a second until the index parameters are read. Any exception, including an
            // interrupt, ends the thread silently, and the list then stays empty and disabled.
            while (!owner.readIndexParams) {
                Thread.sleep(1000);
            }
            BuildIndexList();
        } catch (Exception e) {
        }
    }

    /**
     * Pass the colour on to the button and the list as well.
     */
    public void setForeground(Color col) {
        super.setForeground(col);
        promptButton.setForeground(col);
        indexList.setForeground(col);
    }

    private transient hi owner;
}
