/*
 * Modal dialog that edits a font family, size, bold and italic flags and shows a sample string in
 * that font. A caller passes a style to setAttributes, which fills the controls from a copy of it
 * and paints the preview. Any later change to the name or size lists, or to either check box,
 * reruns updatePreview. getAttributes writes the current control values back into that copy and
 * returns it, so setAttributes must come first or the result is null.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class FontChooserDialog extends JDialog {
    public LabeledField nameField = new LabeledField(fontNames, "Name:");
    public LabeledField sizeField = new LabeledField(fontSizes, "Size:");
    
    public MutableAttributeSet currentStyle;
    public JCheckBox boldBox = new JCheckBox("Bold");
    public JCheckBox italicBox = new JCheckBox("Italic");
	public FontPreview previewPane;

    public static String[] fontNames;
    public static String[] fontSizes;

    /**
     * Because the dialog is modal, the owner frame is blocked while it is shown; OK, Cancel and
     * the window close box all dispose it rather than hide it.
     */
    public FontChooserDialog(JFrame f) {
      super(f, "Font Chooser", true);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      getContentPane().setLayout(new BoxLayout(getContentPane(),
		  							BoxLayout.Y_AXIS));
      // Font characteristics panel
      JPanel p1 = new JPanel(new GridLayout(1, 2, 10, 2));
      p1.setBorder(new TitledBorder(new EtchedBorder(), "Font"));    
      p1.add(nameField);
      nameField.setMnemonic('n');
      nameField.setToolTipText("Font name");
      p1.add(sizeField);
      sizeField.setMnemonic('s');
      sizeField.setToolTipText("Font size");
      getContentPane().add(p1);
  
      // Style options
      JPanel p2 = new JPanel(new GridLayout(1, 2, 10, 5));
      p2.setBorder(new TitledBorder(new EtchedBorder(), "Effects"));    
      boldBox.setMnemonic('b');
	  boldBox.setToolTipText("Bold font");
      p2.add(boldBox);
      italicBox.setMnemonic('i');
	  italicBox.setToolTipText("Italic font");
      p2.add(italicBox);  
      getContentPane().add(p2);
  
      // Preview area
      JPanel p3 = new JPanel(new BorderLayout());
      p3.setBorder(new TitledBorder(new EtchedBorder(), "Preview"));
      previewPane = new FontPreview("aAbByYzZ");
      p3.add(previewPane, BorderLayout.CENTER);
      getContentPane().add(p3);

	  // OK and Cancel button
	  JPanel p = new JPanel(new FlowLayout());
	  JPanel pp = new JPanel(new GridLayout(1, 2, 10, 2));
	  
	  JButton okButton = new JButton("OK");
	  okButton.setToolTipText("Save and exit");
	  // As the root pane's default button, OK also fires when Enter is pressed in the dialog; it
	  // only disposes the window.
	  getRootPane().setDefaultButton(okButton);
	  okButton.addActionListener(new ActionListener() { 
		public final void actionPerformed(ActionEvent e) {
			FontChooserDialog.this.dispose();
		} 
	  });
	  pp.add(okButton);

	  JButton cancelButton = new JButton("Cancel");
	  cancelButton.setToolTipText("Exit without save");
	  cancelButton.addActionListener(new ActionListener() { 
		public final void actionPerformed(ActionEvent e) {
			FontChooserDialog.this.dispose();
		} 
	  });
	  pp.add(cancelButton);

	  p.add(pp);	  
	  getContentPane().add(p);
  
      pack();
      setResizable(false);
  
      // Selection changes in either list and clicks on either check box all route to
      // updatePreview, so the sample follows every edit.
      ListSelectionListener lsl = new ListSelectionListener() {
        public final void valueChanged(ListSelectionEvent e) { updatePreview(); }
      };
      nameField.addListSelectionListener(lsl);
	  sizeField.addListSelectionListener(lsl);
  
	  ActionListener al = new ActionListener() {
        public final void actionPerformed(ActionEvent e) { updatePreview(); }
      };
      boldBox.addActionListener(al);
	  italicBox.addActionListener(al);

	  AppUtils.centerDialogOn(f, this);
    }

    public final void setAttributes(AttributeSet a) {
      // The copy keeps getAttributes from changing the caller's set; the controls are then loaded
      // from the original values and updatePreview runs once so the sample matches them.
      currentStyle = new SimpleAttributeSet(a);
      String name = StyleConstants.getFontFamily(a);
      nameField.setText(name);
  
      int size = StyleConstants.getFontSize(a);
      sizeField.setValue(size);
  
      boolean aBold = StyleConstants.isBold(a);
      boldBox.setSelected(aBold);
  
      boolean aItalic = StyleConstants.isItalic(a);
      italicBox.setSelected(aItalic);

	  updatePreview();
    }

    /**
     * Returns null until setAttributes has run; otherwise it overwrites family, size, bold and
     * italic in the stored copy and returns that same object, so other attributes from the
     * caller's set pass through unchanged.
     */
    public final AttributeSet getAttributes() {
      if (currentStyle == null) return null;
      StyleConstants.setFontFamily(currentStyle, nameField.getText());
      StyleConstants.setFontSize(currentStyle, sizeField.getValue());
      StyleConstants.setBold(currentStyle, boldBox.isSelected());
      StyleConstants.setItalic(currentStyle, italicBox.isSelected());
      return currentStyle;
    }
  
  	public final void updatePreview()	{
      String name = nameField.getText();
      int size = sizeField.getValue();
      // A size of zero or less leaves the previous preview font in place instead of building a new
      // font.
      if (size <= 0) return;
      int style = Font.PLAIN;
      // Style flags are OR-ed: bold alone gives Font.BOLD, both boxes give Font.BOLD |
      // Font.ITALIC, and neither leaves Font.PLAIN.
      if (boldBox.isSelected()) style |= Font.BOLD;
      if (italicBox.isSelected()) style |= Font.ITALIC; 
  
      Font previewFont = new Font(name, style, size);
      previewPane.setFont(previewFont);
	  previewPane.repaint();
    }

}
