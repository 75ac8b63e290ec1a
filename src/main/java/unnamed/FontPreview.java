package unnamed;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** The font chooser's sample text, drawn in the font the dialog sets on it. */
public class FontPreview extends JLabel {
	public FontPreview(String sample) {
		super(sample, JLabel.CENTER);
		setOpaque(true);
		setBackground(Color.white);
		setBorder(BorderFactory.createLineBorder(Color.gray));
		// A fixed preferred size keeps the label's size steady whatever font is set.
		setPreferredSize(new Dimension(120, 60));
	}
}
