/*
 * Shows a list of image files one at a time in a scroll pane, with next/previous navigation, zoom,
 * rotation and an optional fit-to-screen sizing of the frame. Every menu command and most keys go
 * through one actions map into performAction, which updates the shared index, zoom and fitToScreen
 * state and then reloads or rescales the ImageCanvas. Loading runs through ImageCanvas.load; the
 * read-progress listener calls onImageStarted once the reader knows the image size, and that step
 * sizes the frame through fitWindow. storeBookmarks must run before navigation, because it fills
 * the image list and sets the starting index. The frame itself comes from BaseViewer and is only
 * resized, titled and disposed here.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;

import resources.bundle.StringUtil;

public final class ImageViewer extends BaseViewer implements ExtensionView {

  /**
   * Suffixes are upper case with a leading dot so that accepts can compare them against the
   * upper-cased file name; the pipe is escaped because split takes a regular expression.
   */
  public final static String[] SUPPORTED_EXTENSIONS = ".JPG|.PNG|.BMP|.GIF".
      split("\\|");

  private JScrollPane scrollPane;
  private static final String CLOSE = "close";
  private static final String PREVIOUS_IMAGE = "previous_image";
  private static final String NEXT_IMAGE = "next_image";
  private static final String RELOAD_IMAGE = "reload_image";
  private static final String ZOOM_OUT = "zoom_out";
  private static final String ZOOM_IN = "zoom_in";
  private static final String ROTATE_LEFT = "rotate_left";
  private static final String ROTATE_RIGHT = "rotate_right";
  private static final String FIT_TO_SCREEN = "fit_to_screen";

  /**
   * Maps each command string constant to its NamedAction; menus and key handling both look actions
   * up here, so a command added to one must also be put in initActions.
   */
  private Map actions;
  private FileEntry3 currentImage = null;

  private JScrollBar verticalBar;

  private JScrollBar horizontalBar;

  private int lastDragX;

  private int lastDragY;
  private List images;
  /**
   * Position of the shown image in images, or -1 when the current file was not found in the list,
   * in which case currentImage is shown instead.
   */
  private int index = -1;
  /**
   * Current scale factor, shared by fitWindow, zoomBy and setZoom; reloadImage resets it to 1
   * before each load.
   */
  private double zoom;

  public InfoPanel infoPanel;
  private ImageCanvas imageView;
  private boolean fitToScreen;

  /**
   * The canvas starts at the full screen size so the scroll pane has a sensible view before any
   * image is loaded.
   */
  public ImageViewer() {
    infoPanel = new InfoPanel();
    scrollPane = new JScrollPane();
    imageView = new ImageCanvas();

    imageView.setBackground(Color.BLACK);
    scrollPane.getViewport().setBorder(null);
    scrollPane.setBorder(null);
    Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
    imageView.setPreferredSize(sz);

    // Only the image start, progress and completion events are forwarded; thumbnail, sequence and
    // abort events are ignored.
    imageView.setReadProgressListener(new IIOReadProgressListener() {
      public final void sequenceStarted(final ImageReader source,
                                        final int minIndex) {
      }

      public final void sequenceComplete(final ImageReader source) {
      }

      public final void imageStarted(final ImageReader source,
                                     final int imageIndex) {
        onImageStarted(source);
      }

      public final void imageProgress(final ImageReader source,
                                      final float percentageDone) {
        onImageProgress(percentageDone);
      }

      public final void imageComplete(final ImageReader source) {
        onImageComplete();
      }

      public final void thumbnailStarted(final ImageReader source,
                                         final int imageIndex,
                                         final int thumbnailIndex) {
      }

      public final void thumbnailProgress(final ImageReader source,
                                          final float percentageDone) {
      }

      public final void thumbnailComplete(final ImageReader source) {
      }

      public final void readAborted(final ImageReader source) {
      }
    });

    // Focus is needed so that the key listener added below receives key events.
    scrollPane.setFocusable(true);

    scrollPane.addMouseMotionListener(new MouseMotionAdapter() {
      public final void mouseDragged(final MouseEvent e) {
        handleMouseDrag(e);
      }

    });
    scrollPane.addMouseListener(new MouseAdapter() {
      public final void mousePressed(final MouseEvent e) {
        onMousePressed(e);
      }

      public final void mouseReleased(final MouseEvent e) {
        onMouseReleased();
      }
    });
    scrollPane.addKeyListener(new KeyAdapter() {
      public final void keyPressed(final KeyEvent e) {
        handleKeyPress(e);
      }

    });

    scrollPane.
        setHorizontalScrollBarPolicy(ScrollPaneConstants.
                                     HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.
        setVerticalScrollBarPolicy(ScrollPaneConstants.
                                   VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.getViewport().setBackground(Color.black);

    scrollPane.setViewportView(imageView);

    // One scroll click moves 20 pixels; keyboard scrolling in handleKeyPress uses the block
    // increment instead.
    verticalBar = scrollPane.getVerticalScrollBar();
    horizontalBar = scrollPane.getHorizontalScrollBar();
    verticalBar.setUnitIncrement(20);
    horizontalBar.setUnitIncrement(20);

    initActions();
    images = new ArrayList();
    // Overrides the field's initial -1, so index is 0 until storeBookmarks runs.
    index = 0;
  }

  /**
   * Each action only forwards to performAction; the command string passed last to NamedAction is
   * what performAction later reads back from the event to choose a branch.
   */
  private void initActions() {
    actions = new HashMap();

    actions.put(RELOAD_IMAGE,
                new NamedAction(StringUtil.tran("Reload"), AppContext.refreshIcon,
                                "Reload image", null,
                                RELOAD_IMAGE) {
      public final void actionPerformed(final ActionEvent e) {
        performAction(e);
      }
    });
    actions.put(NEXT_IMAGE,
                new NamedAction(StringUtil.tran("Next"), AppContext.nextIcon,
                                "Next image", null,
                                NEXT_IMAGE) {
      public final void actionPerformed(final ActionEvent e) {
        performAction(e);
      }
    });
    actions.put(PREVIOUS_IMAGE,
                new NamedAction(StringUtil.tran("Previous"), AppContext.previousIcon,
                                "Previous image", null,
                                PREVIOUS_IMAGE) {
      public final void actionPerformed(final ActionEvent e) {
        performAction(e);
      }
    });
    actions.put(CLOSE,
                new NamedAction(StringUtil.tran("Close"), null,
                                "Close", null,
                                CLOSE) {
      public final void actionPerformed(final ActionEvent e) {
        performAction(e);
      }
    });

    actions.put(ZOOM_IN,
                new NamedAction(StringUtil.tran("Zoom in"), AppContext.zoomInIcon,
                                "Zoom in", null,
                                ZOOM_IN) {
      public final void actionPerformed(final ActionEvent e) {
        performAction(e);
      }
    });
    actions.put(ZOOM_OUT,
                new NamedAction(StringUtil.tran("Zoom out"), AppContext.zoomOutIcon,
                                "Zoom out", null,
                                ZOOM_OUT) {
      public final void actionPerformed(final ActionEvent e) {
        performAction(e);
      }
    });
    actions.put(FIT_TO_SCREEN,
                new NamedAction(StringUtil.tran("Fit to screen"), AppContext.zoomFitIcon,
                                "Fit to screen", null,
                                FIT_TO_SCREEN) {
      public final void actionPerformed(final ActionEvent e) {
        performAction(e);
      }
    });
    actions.put(ROTATE_LEFT,
                new NamedAction(StringUtil.tran("Rotate counter-clockwise"),
                                AppContext.rotateLeftIcon,
                                "Rotate counter-clockwise", null,
                                ROTATE_LEFT) {
      public final void actionPerformed(final ActionEvent e) {
        performAction(e);
      }
    });

    actions.put(ROTATE_RIGHT,
                new NamedAction(StringUtil.tran("Rotate clockwise"),
                                AppContext.rotateRightIcon,
                                "Rotate clockwise", null,
                                ROTATE_RIGHT) {
      public final void actionPerformed(final ActionEvent e) {
        performAction(e);
      }
    });

    // Fit-to-screen is on by default once the actions exist.
    fitToScreen = true;

  }

  // Shared handler for all viewer actions, dispatched by action command
  private void performAction(final ActionEvent e) {
    String command = e.getActionCommand();
    if (command.equals(CLOSE)) {
      // refresh is empty in this class, so closing comes down to disposing the frame.
      refresh();
      frame.dispose();
    }
    else if (command.equals(PREVIOUS_IMAGE)) {
      showPrevious();
    }
    else if (command.equals(NEXT_IMAGE)) {
      showNext();
    }
    else if (command.equals(RELOAD_IMAGE)) {
      reloadImage();
    }
    else if (command.equals(ZOOM_OUT)) {
      zoomBy(false);
    }
    else if (command.equals(ZOOM_IN)) {
      zoomBy(true);
    }
    else if (command.equals(FIT_TO_SCREEN)) {
      // A checkbox menu item carries its own on/off state, so its selection is used; any other
      // source, such as a toolbar button, always turns fitting on.
      if (e.getSource() instanceof JCheckBoxMenuItem) {
        JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
        setFitToScreen(item.isSelected());
      }
      else {
        setFitToScreen(true);
      }
    }
    else if (command.equals(ROTATE_LEFT)) {
      // Counter-clockwise is passed as 270 degrees and clockwise as 90, so setFitToScreen and
      // setZoom only need to test those two angles to know when width and height swap.
      imageView.rotate(270.0);
    }
    else if (command.equals(ROTATE_RIGHT)) {
      imageView.rotate(90.0);
    }
  }

  /**
   * Matches by suffix after upper-casing the name, so "a.Png" is accepted while "a.jpeg" is not,
   * because ".JPEG" is not in the list.
   */
  public boolean accepts(final FileEntry3 f) {
    if (f == null) {
      return false;
    }

    String name = f.getName();
    if (name == null) {
      return false;
    }

    for (int i = 0; i < SUPPORTED_EXTENSIONS.length; i++) {
      if (name.toUpperCase().endsWith(SUPPORTED_EXTENSIONS[i])) {
        return true;
      }
    }
    return false;
  }

  public ExtensionView copy() {
    return new ImageViewer();
  }

  /**
   * Appends the given files to images, then sets index to the last position whose entry equals
   * current; if none matches, index stays -1 and the label reads "0/n".
   */
  public boolean storeBookmarks(final FileEntry3 current, final List bookmarks,
                                final String layout) {
    index = -1;
    currentImage = current;

    if (bookmarks != null) {
      images.addAll(bookmarks);
    }

    for (int i = 0; i < bookmarks.size(); i++) {
      if (current.equals(bookmarks.get(i))) {
        index = i;
      }
    }

    frame.setTitle(current.getName());
    infoPanel.setLabelText(0, (index + 1) + "/" + bookmarks.size());
    infoPanel.setLabelText(2, AppUtils.formatByteSize(current.getSize()));

    // The progress step is set before load so it applies to the read that load starts.
    imageView.setProgressStep(10.0);
    imageView.load(current);

    return true;
  }

  /**
   * Turning fitting off only records the flag and leaves the frame and scale as they are; turning
   * it on refits right away using the loaded image, with width and height swapped when the image
   * is rotated by 90 or 270 degrees.
   */
  public void setFitToScreen(final boolean f) {
    fitToScreen = f;
    if (fitToScreen == false) {
      return;
    }

    BufferedImage bi = imageView.image;
    if (bi == null) {
      return;
    }

    int w = bi.getWidth();
    int h = bi.getHeight();

    if (Math.abs(imageView.rotation - 90) < 0.1 ||
        Math.abs(imageView.rotation - 270) < 0.1) {
      int tmpH = w;
      w = h;
      h = tmpH;
    }

    fitWindow(w, h);
  }

  /**
   * Chooses a frame maximize state and a canvas scale for an image of the given size. The
   * available area defaults to 500 by 500 while the frame is hidden; once visible, it is the
   * screen minus its insets and the space taken by the frame around the scroll pane and by the
   * info panel. For example, with a hidden frame and a 640 by 400 image, only the width reaches
   * 500, so the frame is maximized horizontally and the canvas becomes 500 wide and 400 high.
   */
  private void fitWindow(final int width, final int height) {
    Dimension screenSz = Toolkit.getDefaultToolkit().getScreenSize();
    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(frame.
        getGraphicsConfiguration());

    int maxScrWidth = 500;
    int maxScrHeight = 500;

    if (frame.isVisible() == true) {
      Point framePos = frame.getLocationOnScreen();
      Point zp = scrollPane.getLocationOnScreen();
      int panelW = (zp.x - framePos.x) * 2;
      int panelH = (zp.y - framePos.y) + infoPanel.getBounds().height + panelW * 2;

      maxScrWidth = screenSz.width - (insets.left + insets.right) - panelW;
      maxScrHeight = screenSz.height - (insets.top + insets.bottom) - panelH;
    }
    // The value 0 is Frame.NORMAL, kept when the image fits in both directions.
    int maximizeState = 0;
    if (maxScrWidth <= width && maxScrHeight <= height) {
      maximizeState = Frame.MAXIMIZED_BOTH;
    }
    else if (maxScrWidth <= width) {
      maximizeState = Frame.MAXIMIZED_HORIZ;
    }
    else if (maxScrHeight <= height) {
      maximizeState = Frame.MAXIMIZED_VERT;
    }

    // When the platform does not support the chosen state, the frame is fully maximized instead.
    if (Toolkit.getDefaultToolkit().isFrameStateSupported(maximizeState) ==
        true) {
      frame.setExtendedState(maximizeState);
    }
    else {
      frame.setExtendedState(Frame.MAXIMIZED_BOTH);
    }

    Dimension imageSize = new Dimension(width, height);
    Dimension paneSize = new Dimension(maxScrWidth, maxScrHeight);
    Dimension screenSize = null;
    if (maximizeState == Frame.NORMAL || fitToScreen == false) {
      zoom = 1;
      screenSize = imageSize;
    }
    else {
      zoom = Scaling.scaleToFit(imageSize, paneSize);
      // screenSize refers to the same Dimension object as paneSize, so the height or width
      // replaced below also changes paneSize, which is not read again.
      screenSize = paneSize;
      if (maximizeState == Frame.MAXIMIZED_HORIZ) {
        screenSize.height = imageSize.height;
      }
      else if (maximizeState == Frame.MAXIMIZED_VERT) {
        screenSize.width = imageSize.width;
      }
    }

    imageView.setScale(zoom, zoom);
    // The canvas is resized and revalidated only when its size actually changes, which avoids a
    // layout pass when the same size repeats.
    if (imageView.getSize().equals(screenSize) == false) {
      imageView.setSize(screenSize);
      imageView.setPreferredSize(screenSize);
      imageView.revalidate();
    }

    // Only a normal frame is packed, so it shrinks or grows to the canvas's preferred size;
    // maximized frames keep the size the window system gives them.
    if (maximizeState == Frame.NORMAL) {
      frame.pack();
    }
  }

  /**
   * Shows the entry at index, or currentImage when index is -1, updating the title and the
   * position and byte-size labels before loading; zoom is reset to 1 so the next fitWindow or zoom
   * step starts from full size.
   */
  public void reloadImage() {
    FileEntry3 curFile = null;
    if (index >= 0) {
      curFile = (FileEntry3) images.get(index);
    }
    else {
      curFile = currentImage;
    }

    frame.setTitle(curFile.getName());
    infoPanel.setLabelText(0, (index + 1) + "/" + images.size());
    infoPanel.setLabelText(2, AppUtils.formatByteSize(curFile.getSize()));
    zoom = 1;
    imageView.setProgressStep(10.0);
    imageView.load(curFile);
  }

  /**
   * Wraps from the last entry back to the first; an empty list leaves everything unchanged. The
   * canvas is cleared before the new file loads.
   */
  public void showNext() {
    if (images.size() == 0) {
      return;
    }

    if (index < images.size() - 1) {
      index = index + 1;
    }
    else {
      index = 0;
    }

    imageView.clear();
    reloadImage();
  }

  /**
   * Wraps from the first entry to the last; an empty list leaves everything unchanged.
   */
  public void showPrevious() {
    if (images.size() == 0) {
      return;
    }

    if (index > 0) {
      index = index - 1;
    }
    else {
      index = images.size() - 1;
    }

    imageView.clear();
    reloadImage();
  }

  /**
   * Each call moves zoom by 0.1 in the chosen direction; a step that would go below 0.1 or above
   * 16 is ignored and zoom stays as it was.
   */
  public void zoomBy(final boolean zoomIn) {
    double increment = 0.1;
    double dX = zoom + (zoomIn ? increment : -increment);
    if (dX < increment) {
      return;
    }

    if (dX > 16) {
      return;
    }
    setZoom(dX);
  }

  /**
   * The canvas size is the image size times the scale, rounded up, so an 801-pixel-wide image at
   * 0.5 gets a 401-pixel-wide canvas; width and height are swapped for a 90 or 270 degree
   * rotation, with a 0.1 degree tolerance.
   */
  private void setZoom(final double dX) {
    zoom = dX;
    imageView.setScale(zoom, zoom);

    BufferedImage bi = imageView.image;
    if (bi == null) {
      return;
    }

    int w = (int) Math.ceil(bi.getWidth() * dX);
    int h = (int) Math.ceil(bi.getHeight() * dX);

    if (Math.abs(imageView.rotation - 90) < 0.1 ||
        Math.abs(imageView.rotation - 270) < 0.1) {
      int tmpH = w;
      w = h;
      h = tmpH;
    }

    Dimension screenSize = new Dimension(w, h);
    imageView.setSize(screenSize);
    imageView.setPreferredSize(screenSize);
    imageView.revalidate();
  }

  /**
   * Runs when the reader starts an image and asks for the size of image 0; if that read throws
   * IOException, the size stays 0 by 0. Label slot 1 gets "WxH", the progress bar is reset, and
   * the frame is resized for the new image.
   */
  public final void onImageStarted(final ImageReader ir) {
    int width = 0;
    int height = 0;
    try {
      width = ir.getWidth(0);
      height = ir.getHeight(0);
    }
    catch (IOException ex) {
    }
    infoPanel.setLabelText(1, width + "" + "x" + height + "");
    infoPanel.setProgress(0.0);

    fitWindow(width, height);
  }

  public final void onImageProgress(final float downloadPercent) {
    // Progress arrives as a float percentage and is rounded to a whole number for display.
    infoPanel.setProgress(Math.round(downloadPercent));
  }

  public final void onImageComplete() {
    infoPanel.setProgress(100.0);
  }

  /**
   * Most keys build an ActionEvent with this viewer as the source and run the matching action, so
   * they take the same path as the menu items. Home and End set index directly: with an empty
   * list, End sets index to -1 and shows currentImage. Arrow keys scroll by one block increment.
   * Every key event is consumed, including keys that match no branch.
   */
  public final void handleKeyPress(final KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { //close
      Action a = (Action) actions.get(CLOSE);
      a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                        CLOSE));
    }
    else if (e.getKeyCode() == KeyEvent.VK_SPACE ||
             e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) { //next image
      Action a = (Action) actions.get(NEXT_IMAGE);
      a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                        NEXT_IMAGE));
    }
    else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE ||
             e.getKeyCode() == KeyEvent.VK_PAGE_UP) { //previous image
      Action a = (Action) actions.get(PREVIOUS_IMAGE);
      a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                        PREVIOUS_IMAGE));
    }
    else if (e.getKeyCode() == KeyEvent.VK_HOME) { //first image
      index = 0;
      reloadImage();
    }
    else if (e.getKeyCode() == KeyEvent.VK_END) { //last image
      index = images.size() - 1;
      reloadImage();
    }
    else if (e.getKeyCode() == KeyEvent.VK_PLUS ||
             e.getKeyCode() == KeyEvent.VK_ADD ||
             e.getKeyCode() == KeyEvent.VK_EQUALS) { //zoom in
      Action a = (Action) actions.get(ZOOM_IN);
      a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                        ZOOM_IN));
    }
    else if (e.getKeyCode() == KeyEvent.VK_MINUS ||
             e.getKeyCode() == KeyEvent.VK_SUBTRACT) { //zoom out
      Action a = (Action) actions.get(ZOOM_OUT);
      a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                        ZOOM_OUT));
    }
    else if (e.getKeyCode() == KeyEvent.VK_UP) { //scroll up
      verticalBar.setValue(verticalBar.getValue() - verticalBar.getBlockIncrement());
    }
    else if (e.getKeyCode() == KeyEvent.VK_DOWN) { //scroll down
      verticalBar.setValue(verticalBar.getValue() + verticalBar.getBlockIncrement());
    }
    else if (e.getKeyCode() == KeyEvent.VK_LEFT) { //scroll left
      horizontalBar.setValue(horizontalBar.getValue() -
                             horizontalBar.getBlockIncrement());
    }
    else if (e.getKeyCode() == KeyEvent.VK_RIGHT) { //scroll right
      horizontalBar.setValue(horizontalBar.getValue() +
                             horizontalBar.getBlockIncrement());
    }
    else if (e.getKeyCode() == KeyEvent.VK_L) { //rotate left
      Action a = (Action) actions.get(ROTATE_LEFT);
      a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                        ROTATE_LEFT));
    }
    else if (e.getKeyCode() == KeyEvent.VK_R) { //rotate right
      Action a = (Action) actions.get(ROTATE_RIGHT);
      a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                        ROTATE_RIGHT));
    }
    e.consume();
  }

  /**
   * Both branches come down to subtracting the pointer movement from the scroll value, so the
   * image follows the pointer: with the last position at x 100 and a new one at x 130, the
   * horizontal value drops by 30. This relies on onMousePressed having recorded the starting
   * position.
   */
  public final void handleMouseDrag(final MouseEvent e) {
    int newX = e.getX();
    int newY = e.getY();

    if (lastDragX < newX) {
      horizontalBar.setValue(horizontalBar.getValue() - (newX - lastDragX));
    }
    else {
      horizontalBar.setValue(horizontalBar.getValue() + (lastDragX - newX));
    }

    if (lastDragY < newY) {
      verticalBar.setValue(verticalBar.getValue() - (newY - lastDragY));
    }
    else {
      verticalBar.setValue(verticalBar.getValue() + (lastDragY - newY));
    }

    lastDragX = newX;
    lastDragY = newY;
    // The drag cursor is set on every drag event and put back to the default by onMouseReleased.
    frame.setCursor(AppContext.DRAG_CURSOR);
  }

  public final void onMouseReleased() {
    frame.setCursor(AppContext.defaultCursor);
  }

  public final void onMousePressed(final MouseEvent e) {
    lastDragX = e.getX();
    lastDragY = e.getY();
  }

  public void refresh() {
  }

  public void reset() {
  }

  /**
   * Builds a new View menu on each call, but the items share the action objects held in the
   * actions map.
   */
  public final JMenu[] getMenus() {
    JMenu[] menus = new JMenu[1];

    JMenu v = new JMenu("View");
    v.add((Action) actions.get(RELOAD_IMAGE));
    v.add((Action) actions.get(PREVIOUS_IMAGE));
    v.add((Action) actions.get(NEXT_IMAGE));
    v.addSeparator();
    v.add((Action) actions.get(ROTATE_LEFT));
    v.add((Action) actions.get(ROTATE_RIGHT));
    v.addSeparator();
    v.add((Action) actions.get(ZOOM_IN));
    v.add((Action) actions.get(ZOOM_OUT));
    v.addSeparator();
    v.add((Action) actions.get(FIT_TO_SCREEN));
    menus[0] = v;

    return menus;
  }

  public final Component getComponent() {
    return scrollPane;
  }

  public final JToolBar getToolBar() {
    return null;
  }

  public final JPanel getPanel() {
    return infoPanel;
  }

  /**
   * Static accessor that hands out the viewer's canvas without making the field public.
   */
  public static ImageCanvas getImageView(final ImageViewer imageViewer) {
    return imageViewer.imageView;
  }

}
