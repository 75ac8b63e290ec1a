/*
 * Message sink that writes every message to one text pane through AppContext.appendMessage. Each
 * call passes a level code that depends on the method, plus a side marker. setStatus sets the
 * current mode, which chooses a left, right or empty marker. When the selection is non-null and
 * AppContext has tabs, the marker also gets the selection's one-based tab position, so mode 1 with
 * a tab at index 1 gives [L2].
 */
package unnamed;

import javax.swing.JTextPane;

public final class TextPaneLogger implements MessageSink {
   public static int MODE_NONE = 0;
   public static int MODE_LEFT = 1;
   public static int MODE_RIGHT = 2;
   private JTextPane textPane = null;
   public ErrorReporter selection = null;
   public int mode = 0;

   public TextPaneLogger(JTextPane textPane) {
      this.textPane = textPane;
   }

   /**
    * A false hasStatus always clears the marker, whatever primary is.
    */
   public final void setStatus(boolean primary, boolean hasStatus) {
      if (!hasStatus) {
         this.mode = MODE_NONE;
      } else if (primary) {
         this.mode = MODE_LEFT;
      } else {
         this.mode = MODE_RIGHT;
      }

   }

   public final void info(String message) {
      // Messages starting with ---> lose their first five characters, the arrow and the character
      // after it, so "---> LIST" becomes "LIST".
      if (message.startsWith("--->")) {
         AppContext.getInstance().appendMessage(this.textPane, message.substring(5), 1, this.mode, markerFor(this.mode, this.selection));
      } else {
         AppContext.getInstance().appendMessage(this.textPane, message, 1, this.mode, markerFor(this.mode, this.selection));
      }
   }

   public final void error(String message) {
      AppContext.getInstance().appendMessage(this.textPane, message, 5, this.mode, markerFor(this.mode, this.selection));
   }

   public final void warn(String message) {
      AppContext.getInstance().appendMessage(this.textPane, message, 2, this.mode, markerFor(this.mode, this.selection));
   }

   public final void debug(String message) {
      AppContext.getInstance().appendMessage(this.textPane, message, 3, this.mode, markerFor(this.mode, this.selection));
   }

   /**
    * A null selection gives an empty marker; otherwise the marker depends on isPrimary.
    */
   public static String markerFor(ErrorReporter selection) {
      if (selection == null) {
         return markerFor(MODE_NONE, selection);
      } else {
         return markerFor(selection.isPrimary() ? MODE_LEFT : MODE_RIGHT, selection);
      }
   }

   /**
    * selection must be a BrowserTab whenever tabs exist, because it is cast. A selection not found
    * in the tabs (index -1) gives plain [L] or [R], and any mode other than 1 or 2 gives an empty
    * marker.
    */
   public static String markerFor(int mode, ErrorReporter selection) {
      String marker;
      if (selection != null && AppContext.getInstance().tabs != null) {
         int index = AppContext.getInstance().tabs.indexOf((BrowserTab)selection);
         switch(mode) {
         case 1: {
            String prefix = "[L";
            if (index >= 0) {
               prefix = prefix + (index + 1);
            }

            marker = prefix + "]";
            break;
         }
         case 2: {
            String prefix = "[R";
            if (index >= 0) {
               prefix = prefix + (index + 1);
            }

            marker = prefix + "]";
            break;
         }
         default:
            marker = "";
         }
      } else {
         switch(mode) {
         case 1:
            marker = "[L]";
            break;
         case 2:
            marker = "[R]";
            break;
         default:
            marker = "";
         }
      }

      return marker;
   }

}
