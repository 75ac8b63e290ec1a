/*
 * Shared static borders: 2-pixel empty padding, plus raised and lowered bevels chosen by
 * InsetBevelBorder arguments 0 and 1.
 */
package unnamed;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class PanelBorders
  extends JPanel
{

  public static Border emptyBorder = new EmptyBorder(2, 2, 2, 2);
  public static Border raisedBorder = new InsetBevelBorder(0);
  public static Border loweredBorder = new InsetBevelBorder(1);

} // End of class PanelBorders
