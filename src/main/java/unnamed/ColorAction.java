package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Action event to apply a color in the bookmarks panel,
 * or to clear it when no color is given
 */
public final class ColorAction extends NamedAction {
  private Color color;
  public final BookmarkPanel bookmarkPanel;

  public ColorAction(BookmarkPanel bookmarkPanel, Color color) {
    // With no color the label reads Clear and there is no icon. With a color the label is empty
    // and a 16-pixel swatch is shown.
    super(color == null?StringUtil.tran("Clear"):"", color == null?null:new ColorIcon(color, 16), null, null, null);
    this.color = null;
    this.bookmarkPanel = bookmarkPanel;
    this.color = color;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // A null color is passed on, which the panel is expected to treat as clearing.
    this.bookmarkPanel.applyColor(this.color);
  }
}
