/*
 * A status strip with a progress bar filling the centre and three etched 80 by 18 labels on the
 * east side. The constructor builds the widgets first. configure then clears their placeholder
 * texts and fills the labels list, whose order gives the indices 0 to 2 used by setLabelText.
 * setProgress takes a percentage.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public final class InfoPanel extends JPanel {

    private JLabel firstLabel;
    private JLabel secondLabel;
    private JLabel thirdLabel;
    private JPanel labelPanel;
    private JProgressBar progressBar;

    /**
     * Public and mutable, and setLabelText reads its size on each call, so added entries become
     * addressable but must be JLabels, since they are cast.
     */
    public List labels = new ArrayList();

    public InfoPanel() {
        buildLayout();
        // Must follow buildLayout, since configure dereferences the label and progress bar fields
        // it creates.
        configure();
    }

    private void configure() {
        firstLabel.setText("");
        secondLabel.setText("");
        thirdLabel.setText("");
        labels.add(firstLabel);
        labels.add(secondLabel);
        labels.add(thirdLabel);
        progressBar.setStringPainted(false);
        progressBar.setMaximum(100);
        progressBar.setMinimum(0);
    }

    public void setLabelText(int index, String text) {
        // Out-of-range indices, including negatives, are silently ignored.
        if ((index >= 0) && (index < labels.size())) {
            JLabel label = (JLabel) labels.get(index);
            label.setText(text);
        }
    }

    public void setProgress(double progress) {
        // The cast truncates toward zero: 99.9 gives 99 and -0.5 gives 0. A value of 100.0 or more
        // resets to 0 below, so a finished job shows an empty bar.
        int percent = (int) progress;
        if ((percent < 0) || (percent >= 100)) {
            percent = 0;
        }
        progressBar.setValue(percent);
    }

    private void buildLayout() {
        progressBar = new javax.swing.JProgressBar();
        labelPanel = new javax.swing.JPanel();
        firstLabel = new javax.swing.JLabel();
        secondLabel = new javax.swing.JLabel();
        thirdLabel = new javax.swing.JLabel();
        setLayout(new java.awt.BorderLayout());
        add(progressBar, java.awt.BorderLayout.CENTER);
        labelPanel.setLayout(new java.awt.GridBagLayout());
        firstLabel.setHorizontalAlignment(SwingConstants.CENTER);
        firstLabel.setText("Item1");
        firstLabel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        firstLabel.setPreferredSize(new java.awt.Dimension(80, 18));
        labelPanel.add(firstLabel, new java.awt.GridBagConstraints());
        secondLabel.setHorizontalAlignment(SwingConstants.CENTER);
        secondLabel.setText("Item2");
        secondLabel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        secondLabel.setPreferredSize(new java.awt.Dimension(80, 18));
        labelPanel.add(secondLabel, new java.awt.GridBagConstraints());
        thirdLabel.setHorizontalAlignment(SwingConstants.CENTER);
        thirdLabel.setText("Item3");
        thirdLabel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        thirdLabel.setPreferredSize(new java.awt.Dimension(80, 18));
        labelPanel.add(thirdLabel, new java.awt.GridBagConstraints());
        add(labelPanel, java.awt.BorderLayout.EAST);
    }
}
