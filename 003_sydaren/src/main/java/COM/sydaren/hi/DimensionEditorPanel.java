/*
 * Custom editing panel for DimensionEditor. Two text fields hold width and height, and each key
 * release re-parses both and pushes a new Dimension back into the editor, with a label reporting
 * bad input. doLayout places everything by hand in three equal rows.
 */
package COM.sydaren.hi;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * This is the custom panel for 
 * editing {@link java.awt.Dimension} objects.
 * @see java.awt.Dimension
 */
public final class DimensionEditorPanel extends Panel implements KeyListener {
  private DimensionEditor editor;

  private Label widthPrompt;
  private TextField widthField;

  private Label heightPrompt;
  private TextField heightField;

  private Label status;

  public DimensionEditorPanel(DimensionEditor ed) {
    editor = ed;
    setLayout(null);
    
    widthPrompt = new Label("Width:");
    add(widthPrompt);
    widthField = new TextField(40);
    add(widthField);
    
    heightPrompt = new Label("Height:");
    add(heightPrompt);
    heightField = new TextField(40);
    add(heightField);
    
    status = new Label("");
    add(status);

    // The editor must already hold a Dimension here, because both fields are seeded from it.
    Dimension d = (Dimension)editor.getValue();
    widthField.setText("" + d.width);
    heightField.setText("" + d.height);

    widthField.addKeyListener(this);
    heightField.addKeyListener(this);
  }

  public void keyTyped(KeyEvent evt) {
  }
  public void keyPressed(KeyEvent evt) {
  }
  /**
   * Both fields are parsed on every key release, so the editor changes only while both hold valid
   * non-negative integers. Otherwise the status label explains the problem and the last good value
   * stays.
   */
  public void keyReleased(KeyEvent evt) {
    try {
      int width = Integer.valueOf(widthField.getText()).intValue();
      int height = Integer.valueOf(heightField.getText()).intValue();
      if (width < 0 || height < 0) {
	status.setText("Negative values not allowed");
	return;
      }
      status.setText("");
      editor.setValue(new Dimension(width, height));
    } catch (IllegalArgumentException ex) {
      status.setText("Please enter a positive integer");
    }
  }

  public Dimension getPreferredSize() {
    return new Dimension(150, 80);
  }
  
  public Dimension getMinimumSize() {
    return this.getPreferredSize();
  }

  public void doLayout() {
    Dimension size = getSize();
    int w = size.width / 2;
    // At the preferred 150 by 80 size each cell is 75 by 26, with rows starting at y 0, 26 and 52.
    int h = size.height / 3;

    widthPrompt.setBounds(0, 0, w, h);
    widthField.setBounds(w, 0, w, h);

    heightPrompt.setBounds(0, h, w, h);
    heightField.setBounds(w, h, w, h);

    status.setBounds(0, h*2, size.width, h);
  }
}
