/*
 * Keeps a single start-up window for the program. getInstance creates it on first use, and setIcon
 * packs it around the image, centres it and shows it. setStatusText changes its bottom line while
 * it is up, and hide closes it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * The start-up window: the logo with one status line below it, shown from setIcon until hide.
 */
public final class SplashScreen {
	private static SplashScreen instance = null;

	private JWindow window = new JWindow();
	private JLabel imageLabel = new JLabel();
	/**
	 * The single space gives the label a height, so pack in setIcon reserves the status line
	 * before any status text is set.
	 */
	private JLabel statusLabel = new JLabel(" ");

	private SplashScreen() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
		statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		panel.add(imageLabel, BorderLayout.CENTER);
		panel.add(statusLabel, BorderLayout.SOUTH);
		window.getContentPane().add(panel);
	}

	/**
	 * Synchronized so that threads calling at the same time share one instance and one window.
	 */
	public static synchronized SplashScreen getInstance() {
		if (instance == null)
			instance = new SplashScreen();
		return instance;
	}

	public final void setIcon(Image image) {
		imageLabel.setIcon(new ImageIcon(image));
		window.pack();
		// A null component centres the window on the screen.
		window.setLocationRelativeTo(null);
		window.setVisible(true);
	}

	public final void setStatusText(String text) {
		statusLabel.setText(text);
	}

	public final void hide() {
		window.setVisible(false);
		window.dispose();
	}
}
