/*
 * Static helpers for a Swing desktop client. They play sounds and release them later, place
 * dialogs, format and parse strings (digit matrices, durations, byte sizes, hex, fixed-width
 * text), launch external commands with %file placeholders filled from FileEntry3 entries, open
 * URLs and drive small table and combo-box updates. The only mutable state shared between methods
 * is activeSounds: playSound adds an entry for each clip it starts, and releaseFinishedSounds
 * closes and removes entries whose clips have stopped, so finished clips stay open until that
 * method runs. Error dialogs, command logging and view refreshes go through the AppContext
 * singleton.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppUtils
{
    private static Log LOG = LogFactory.getLog(AppUtils.class);
    /**
     * Holds one PlaybackEntry for each clip started by playSound. Both methods that touch it also
     * lock on the list itself, so the index-based walk in releaseFinishedSounds cannot interleave
     * with an add.
     */
    public static List activeSounds = Collections.synchronizedList(new Vector());
    /**
     * Zero insets shared by every button passed to flattenButton.
     */
    public static Insets noMargin = new Insets(0, 0, 0, 0);
    /**
     * Prefix to which searchGoogle appends the URL-encoded query.
     */
    public static String GOOGLE_SEARCH_URL = "http://www.google.com/custom?sa=Search&client=YOUR_CLIENT_ID&forid=1&ie=UTF-8&oe=UTF-8&cof=GALT%3A%23008000%3BGL%3A1%3BDIV%3A%23336699%3BVLC%3A663399%3BAH%3Acenter%3BBGC%3AFFFFFF%3BLBGC%3A336699%3BALC%3A0000FF%3BLC%3A0000FF%3BT%3A000000%3BGFNT%3A0000FF%3BGIMP%3A0000FF%3BLH%3A32%3BLW%3A75%3BL%3Ahttp%3A%2F%2Fwww.google.com%2Flogos%2FLogo_25wht.gif%3BS%3Ahttp%3A%2F%2Fwww.google.com%3BLP%3A1%3BFORID%3A1&q=";
    /**
     * Charset name handed to URLEncoder by searchGoogle.
     */
    public static String ENCODING = "UTF-8";
    /**
     * Pattern ".0" gives exactly one fraction digit, so 1536 bytes become 1.5 and print as "1.5k".
     */
    public static DecimalFormat sizeFormat = new DecimalFormat(".0");

    /**
     * Holds the list lock for the whole walk. Each call closes every clip that has stopped and
     * every stream still open, and drops only the entries whose clip is now null.
     */
    public static void releaseFinishedSounds()
    {
        PlaybackEntry entry = null;
        synchronized (activeSounds)
        {
            for (int i = 0; i < activeSounds.size(); i++)
            {
                entry = (PlaybackEntry) activeSounds.get(i);
                try
                {
                    if (entry.clip != null && !entry.clip.isActive())
                    {
                        entry.clip.close();
                        entry.clip = null;
                    }
                    // The stream is closed on the first pass even while its clip is still playing,
                    // so an entry kept for a later pass holds only its clip.
                    if (entry.stream != null)
                    {
                        entry.stream.close();
                        entry.stream = null;
                    }
                    // Removing at i and stepping i back keeps the next entry from being skipped.
                    // An entry whose clip is still active keeps its clip and stays for the next call.
                    if (entry.clip != null)
                        continue;
                    activeSounds.remove(i--);
                    LOG.debug("sound freed.");
                } catch (IOException e)
                {
                    // If stream.close throws, the stream field stays set and the entry stays in
                    // the list, so the next call tries the close again.
                    LOG.error(e);
                }
            }
        }
    }

    /**
     * Returns true as soon as playback starts and does not wait for the sound to end. On any of
     * the caught checked exceptions it logs, closes whatever was opened and returns false.
     */
    public static boolean playSound(String path)
    {
        Clip clip = null;
        AudioInputStream stream = null;
        boolean fileError = false;
        try
        {
            stream = AudioSystem.getAudioInputStream(new File(path));
            AudioFormat format = stream.getFormat();
            // The line is requested for the stream's own format, so a file whose format no
            // installed mixer supports fails here with LineUnavailableException.
            clip = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class, format));
            clip.open(stream);
            clip.start();
            PlaybackEntry entry = new PlaybackEntry(stream, clip);
            synchronized (activeSounds)
            {
                activeSounds.add(entry);
            }
            // On this path fileError is still false, so the finally block leaves the clip and
            // stream open for releaseFinishedSounds.
            return true;
        } catch (MalformedURLException e)
        {
            fileError = true;
            LOG.error(e);
        } catch (IOException e)
        {
            fileError = true;
            LOG.error(e);
        } catch (LineUnavailableException e)
        {
            fileError = true;
            LOG.error(e);
        } catch (UnsupportedAudioFileException e)
        {
            fileError = true;
            LOG.error(e);
        } finally
        {
            // The flag separates the success path, where nothing may be closed, from the failure
            // paths, where partly opened resources must be freed.
            if (fileError)
            {
                if (clip != null)
                    clip.close();
                if (stream != null)
                {
                    try
                    {
                        stream.close();
                    } catch (IOException e)
                    {
                        LOG.error("Sound stream free error in sound()");
                    }
                }
            }
        }
        // return false on error
        return false;
    }

    /**
     * The size is clamped to the screen before centring so the offsets cannot go negative. For
     * example, a 1920x1080 screen and an 800x600 dialog give (560, 240), and a dialog wider than
     * the screen gets x = 0. Only the local Dimension is clamped; the dialog's own size is not
     * changed.
     */
    public static void centerDialog(JDialog dialog)
    {
        Dimension rec = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension drec = dialog.getSize();
        if (drec.height > rec.height)
        {
            drec.height = rec.height;
        }
        if (drec.width > rec.width)
        {
            drec.width = rec.width;
        }
        dialog.setLocation((rec.width - drec.width) / 2, (rec.height - drec.height) / 2);
    }

    /**
     * With a null parent this falls back to centring on the screen. For example, a parent at (100,
     * 50) sized 1000x800 and a 400x300 dialog place the dialog at (400, 300).
     */
    public static void centerDialogOn(Window parent, JDialog dialog)
    {
        if (parent == null)
        {
            centerDialog(dialog);
            return;
        }
        Point p = parent.getLocation();
        Dimension pdim = parent.getSize();
        Dimension rec = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension drec = dialog.getSize();
        if (drec.height > rec.height)
        {
            drec.height = rec.height;
        }
        if (drec.width > rec.width)
        {
            drec.width = rec.width;
        }
        if (drec.width > pdim.width || drec.height > pdim.height)
        {
            // if either of dialog value is larger than parent value,
            // dialog will be placed on upper-left corner of parent window.
            dialog.setLocation(p);
            return;
        }
        dialog.setLocation(
                p.x + (pdim.width - drec.width) / 2,
                p.y + (pdim.height - drec.height) / 2);
    }

    /**
     * Buttons that have an icon lose their text. Each call adds a new hover listener, so calling
     * this twice on one button leaves two listeners attached.
     */
    public static void flattenButton(AbstractButton button)
    {
        if (button.getIcon() != null)
        {
            button.setText(null);
        }
        button.setBorder(PanelBorders.emptyBorder);
        button.addMouseListener(ButtonHoverListener.create());
        button.setMargin(noMargin);
        button.setRequestFocusEnabled(false);
        button.setContentAreaFilled(false);
    }

    /**
     * Writes every cell in row order with no separators, using row 0's width for every row, so
     * {{1,2},{3,4}} becomes "1234". This reverses parseIntMatrix when every cell holds a single
     * digit.
     */
    public static String intMatrixToString(int[][] matrix)
    {
        String result = "";
        for (int i = 0; i < matrix.length; i++)
            for (int j = 0; j < matrix[0].length; j++)
                result += matrix[i][j];
        return result;
    }

    /**
     * Each character is read as one decimal digit, and the row count is length / innerSize with
     * integer division. With "12345" and innerSize 2 the result is {{1,2},{3,4}} and the trailing
     * '5' is ignored.
     */
    public static int[][] parseIntMatrix(String input, int innerSize)
    {
        if (innerSize <= 0)
        {
            LOG.error("inner size should be larger than zero!");
            return null;
        }
        int total = input.length();
        int size = total / innerSize;
        int[][] matrix = new int[total / innerSize][innerSize];
        // A non-digit character is caught and logged, and the matrix is still returned: the cells
        // already parsed are filled and the rest keep the default 0.
        try
        {
            for (int i = 0; i < size; i++)
            {
                for (int j = 0; j < innerSize; j++)
                {
                    matrix[i][j] = Integer.valueOf(String.valueOf(input.charAt(i * innerSize + j)));
                }
            }
        } catch (Exception e)
        {
            LOG.error(e);
        }
        return matrix;
    }

    /**
     * Returns true when nothing exists at the path or the user confirms. It returns false for a
     * directory, after showing an error, and for Cancel or a closed dialog.
     */
    public static boolean confirmOverwrite(Frame frame, String path)
    {
        File file = new File(path);
        if (file.isDirectory())
        {
            JOptionPane.showMessageDialog(frame, path + " is a directory.", "Error!", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (file.exists())
        {
            int option = JOptionPane.showConfirmDialog(frame,
                    "File " + path + " already exists.\nDo you want to overwrite?", "Question",
                    JOptionPane.OK_CANCEL_OPTION);
            if (option != JOptionPane.YES_OPTION)
                return false;
            return true;
        }
        return true;
    }

    /**
     * The search starts at comp's parent, so comp itself is never returned. A null comp, or one
     * with no Frame above it, gives AppContext's mainFrame, which may itself be null.
     */
    public static Frame getParentFrame(Component comp)
    {
        Component c = null;
        if (comp != null)
        {
            c = comp.getParent();
            while (!(c instanceof Frame) && c != null)
            {
                c = c.getParent();
            }
        }
        if (c == null)
            return AppContext.getInstance().mainFrame;
        else
            return (Frame) c;
    }

    /**
     * Display an error message.
     *
     * @return always false
     */
    public static boolean showError(String message, Exception cause)
    {
        // A null parent makes showErrorIn fall back to the main frame.
        return showErrorIn(null, message, cause);
    }

    /**
     * A null parent is replaced by the main frame. If that is also missing, the dialog is shown
     * without an owner and the cause is not logged.
     */
    public static boolean showErrorIn(Frame parent, String message, Exception cause)
    {
        if (parent == null)
        {
            JFrame mf = AppContext.getInstance().mainFrame;
            if (mf == null)
            {
                LOG.warn("error display not initialised! (error was: " + message + ")");
                JOptionPane.showMessageDialog(null, message, "Error Message",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            parent = mf;
        }
        JOptionPane.showMessageDialog(parent, message, "Error Message", JOptionPane.ERROR_MESSAGE);
        LOG.warn("error displayed to user: " + message, cause);
        return false;
    }

    /**
     * URLEncoder turns spaces into '+', so "a b" is appended as "a+b".
     */
    public static boolean searchGoogle(String c)
    {
        String u;
        try
        {
            u = GOOGLE_SEARCH_URL + URLEncoder.encode(c, ENCODING);
        } catch (UnsupportedEncodingException e)
        {
            LOG.error(e);
            return false;
        }
        return openUrl(u);
    }

    /**
     * Under Java Web Start the result is whatever BasicService.showDocument reports. Without that
     * service the URL goes to SystemLauncher, and true is returned whatever the launcher does; on
     * that path the text is never parsed as a URL.
     */
    public static boolean openUrl(String in)
    {
        try
        {
            BasicService s = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
            return s.showDocument(new URL(in));
        } catch (MalformedURLException e)
        {
            LOG.error(e);
            return false;
        } catch (UnavailableServiceException e)
        {
            // no Java Web Start service, fall back to the system launcher
            SystemLauncher.openUrl(in);
            return true;
        }
    }

    /**
     * Picks a rename style from the SiteProfile of the remote side. Local-to-remote uses the
     * target site's getIdleTimeout; remote-to-local and remote-to-remote use the source site's
     * getBufferSize. When both entries are local, style 1 is kept. Returns null instead of a name
     * when the profile's useTlsProxy is set and FileAssociations rejects the name.
     */
    public static String formatFileName(String origin, FileEntry3 from, FileEntry3 to)
    {
        // default rename style
        int style = 1;
        SiteProfile p = null;
        if (!from.remote && to.remote)
        {
            p = (SiteProfile) to.getSite();
            style = p.getIdleTimeout();
        } else if (from.remote && !to.remote)
        {
            p = (SiteProfile) from.getSite();
            style = p.getBufferSize();
        } else if (from.remote && to.remote)
        {
            p = (SiteProfile) from.getSite();
            style = p.getBufferSize();
        }
        if (p != null)
        {
            if (p.useTlsProxy)
            {
                if (FileAssociations.isSkipped(origin))
                {
                    return null;
                }
                // Files are checked with matchesSfpPattern and directories with matchesSdpPattern.
                if (!from.isDirectory())
                {
                    if (FileAssociations.matchesSfpPattern(origin))
                        return null;
                } else
                {
                    if (FileAssociations.matchesSdpPattern(origin))
                        return null;
                }
            }
        }
        String target = null;
        // Style examples for "readMe.TXT": 1 keeps it as is, 2 gives "readme.txt", 3 gives
        // "README.TXT" and 4 gives "ReadMe.TXT". Any other value also keeps the name.
        switch (style)
        {
        case 1:
        {
            target = origin;
            break;
        }
        case 2:
        {
            target = origin.toLowerCase();
            break;
        }
        case 3:
        {
            target = origin.toUpperCase();
            break;
        }
        case 4:
        {
            if (origin.length() > 0)
                target = origin.substring(0, 1).toUpperCase() + origin.substring(1);
            else
            {
                target = origin;
            }
            break;
        }
        default:
        {
            target = origin;
            break;
        }
        }
        return target;
    }

    /**
     * Truncates text with "..." if its length is larger than size.
     * If the text is shorter than size, spaces are added to the front
     * or appended at the end of the text.
     *
     * @param fromStart if truncate or pad from start
     * @return text resized to size.
     */
    public static String fitText(String text, int size, boolean fromStart)
    {
        if (text == null || size <= 0)
        {
            return text;
        }
        // For "report.txt" (10 characters) and size 8: fromStart keeps substring(5) and gives
        // "...t.txt", otherwise the result is "repor...". Both results are exactly size characters
        // long.
        if (text.length() > size)
        {
            if (fromStart)
                text = "..." + text.substring(text.length() - size + 3);
            else
                text = text.substring(0, size - 3) + "...";
        } else if (text.length() < size)
        {
            // Padding "ab" to size 4 gives "  ab" with fromStart and "ab  " without.
            while (text.length() < size)
            {
                if (fromStart)
                    text = " " + text;
                else
                    text = text + " ";
            }
        }
        return text;
    }

    /** return input duration with traditional format 
     * hh:mm:ss
     * @param duration second in double format.
     */
    public static String formatDuration(double duration)
    {
        // The input is rounded to whole seconds, so 3725.4 becomes 3725, which splits into 1 h, 2
        // min, 5 s and prints as "01:02:05".
        long value = Math.round(duration);
        long hour = 0;
        long minute = 0;
        long second = 0;
        hour = value / 3600;
        minute = (value % 3600) / 60;
        second = (value % 3600) % 60;
        String result = "";
        // Hours from 100 to 1000 print with three or four digits, so 360000 s prints as
        // "100:00:00".
        if (hour > 1000)
        {
            return "??:??:??";
        }
        if (hour < 10)
        {
            result += "0";
        }
        result += hour + ":";
        if (minute < 10)
        {
            result += "0";
        }
        result += minute + ":";
        if (second < 10)
        {
            result += "0";
        }
        result += second;
        return result;
    }

    /**
     * Only the space character separates tokens. A double quote starts or ends a group that keeps
     * its spaces, and a doubled quote stands for one literal quote inside or outside a group. For
     * example, cp "my file" a""b splits into [cp, my file, a"b].
     */
    public static String[] splitCommandLine(String cmd)
    {
        List result = new ArrayList();
        String v = "";
        boolean stringStart = false;
        for (int index = 0; index < cmd.length(); index++)
        {
            char c = cmd.charAt(index);
            if (c == ' ')
            {
                if (stringStart)
                {
                    v += c;
                } else
                {
                    if (!v.trim().equals(""))
                        result.add(v);
                    v = "";
                }
            } else if (c == '"')
            {
                // A closing quote ends the token at once, even with no space after it, and
                // whitespace-only tokens are never added.
                if (index < cmd.length() - 1)
                {
                    if (cmd.charAt(index + 1) == '"')
                    {
                        // doubled quote stands for a literal quote
                        v += "\"";
                        index++;
                    } else if (stringStart)
                    {
                        if (!v.trim().equals(""))
                            result.add(v);
                        v = "";
                        stringStart = false;
                    } else
                    {
                        stringStart = true;
                    }
                } else if (index == cmd.length() - 1)
                {
                    if (!stringStart)
                        System.out.println("Error in command ending: " + cmd);
                }
            } else
            {
                v += c;
            }
        }
        // An unterminated group becomes one final token, kept with its inner spaces.
        if (!v.trim().equals(""))
            result.add(v);
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * @param command command line string
     * @param path pwd when command is running
     * @param relEntry entries whose names and paths replace the %file placeholders
     * @return true for success, otherwise false.
     */
    public static boolean execCommand(String command, File path, FileEntry3[] relEntry)
    {
        String cmdArrays[] = AppUtils.splitCommandLine(command);
        for (int i = 0; i < cmdArrays.length; i++)
        {
            if (relEntry != null && relEntry.length > 0)
            {
                // %file2 is replaced before the %file pass below, which would otherwise turn it
                // into entry 0's path followed by "2".
                if (relEntry.length >= 2 && relEntry[1] != null)
                {
                    FileEntry3 twoEntry = relEntry[1];
                    cmdArrays[i] = replaceAllText(cmdArrays[i], "%file2", twoEntry.getPath());
                }
                if (relEntry.length >= 1 && relEntry[0] != null)
                {
                    FileEntry3 oneEntry = relEntry[0];
                    // The longer placeholders must be replaced before %file, or "%file1",
                    // "%file2" and "%filename" would be broken up by the %file replacement.
                    cmdArrays[i] = replaceAllText(cmdArrays[i], "%filename", oneEntry.getName());
                    cmdArrays[i] = replaceAllText(cmdArrays[i], "%file1", oneEntry.getPath());
                    // plain %file means the same as %file1
                    cmdArrays[i] = replaceAllText(cmdArrays[i], "%file", oneEntry.getPath());
                }
            }
        }
        try
        {
            // display logs if debug is enabled
            if (AppContext.getInstance().logEnabled && AppContext.getInstance().createItemPanel((ErrorReporter) null) != null)
            {
                String log = "";
                for (int i = 0; i < cmdArrays.length; i++)
                {
                    log += cmdArrays[i] + " ";
                }
                AppContext.getInstance().createItemPanel((ErrorReporter) null).debug(
                        (path == null ? "" : path.getName()) + ">" + log);
            }
            // Without a directory the child process inherits this process's working directory.
            // exec returns as soon as the process starts, so true says nothing about how the
            // command ends.
            if (path == null)
            {
                Runtime.getRuntime().exec(cmdArrays, null);
            } else
            {
                Runtime.getRuntime().exec(cmdArrays, null, path);
            }
            return true;
        } catch (IOException e)
        {
            LOG.error(e);
            TextPaneLogger logger = AppContext.getInstance().createItemPanel((ErrorReporter) null);
            if (logger != null)
            {
                logger.error(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Unlike execCommand, the arguments are split only on spaces with no quote handling. A command
     * of exactly "%file" is replaced by entry 0's canonical path, or by its absolute path if
     * resolving the canonical path fails. For example, command "%file" with arguments "-v
     * %filename" and entry y.sh runs [<path of y.sh>, -v, y.sh].
     */
    public static boolean runProcess(String command, String arg, File path, FileEntry3[] relEntry)
    {
        if (command.equals("%file"))
        {
            if (relEntry != null && relEntry.length > 0 && relEntry[0] != null)
            {
                FileEntry3 oneEntry = relEntry[0];
                try
                {
                    command = oneEntry.getCanonicalPath();
                } catch (IOException e)
                {
                    command = oneEntry.getAbsolutePath();
                }
            } else
            {
                String log = "Failed to execute: " + (path == null ? "" : path.getName()) + ">"
                        + command;
                LOG.error(log);
                AppContext.getInstance().createItemPanel((ErrorReporter) null).debug(log);
            }
        }
        LOG.debug("Run process: " + command + " " + arg);
        String[] cmdArray = null;
        // A null or blank argument string runs the command with no arguments.
        if (arg == null || arg.trim().equals(""))
        {
            cmdArray = new String[1];
            cmdArray[0] = command;
        } else
        {
            StringTokenizer t = new StringTokenizer(arg, " ");
            Vector argVector = new Vector();
            while (t.hasMoreTokens())
            {
                argVector.add(t.nextToken());
            }
            cmdArray = new String[1 + argVector.size()];
            cmdArray[0] = command;
            int count = 1;
            Iterator it = argVector.iterator();
            while (it.hasNext())
            {
                String item = (String) it.next();
                // Same placeholder order as execCommand, applied token by token.
                if (relEntry != null && relEntry.length > 0)
                {
                    if (relEntry.length >= 2 && relEntry[1] != null)
                    {
                        FileEntry3 twoEntry = relEntry[1];
                        item = replaceAllText(item, "%file2", twoEntry.getPath());
                    }
                    if (relEntry.length >= 1 && relEntry[0] != null)
                    {
                        FileEntry3 oneEntry = relEntry[0];
                        item = replaceAllText(item, "%filename", oneEntry.getName());
                        item = replaceAllText(item, "%file1", oneEntry.getPath());
                        // plain %file means the same as %file1
                        item = replaceAllText(item, "%file", oneEntry.getPath());
                    }
                }
                cmdArray[count++] = item;
            }
        }
        try
        {
            // display logs if debug is enabled
            if (AppContext.getInstance().logEnabled && AppContext.getInstance().createItemPanel((ErrorReporter) null) != null)
            {
                String log = "";
                for (int i = 0; i < cmdArray.length; i++)
                {
                    log += cmdArray[i] + " ";
                }
                AppContext.getInstance().createItemPanel((ErrorReporter) null).debug(
                        (path == null ? "" : path.getName()) + ">" + log);
            }
            if (path == null)
            {
                Runtime.getRuntime().exec(cmdArray, null);
            } else
            {
                Runtime.getRuntime().exec(cmdArray, null, path);
            }
            return true;
        } catch (IOException e)
        {
            LOG.error(e);
            TextPaneLogger logger = AppContext.getInstance().createItemPanel((ErrorReporter) null);
            if (logger != null)
            {
                logger.error(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Replaces matches left to right without overlap. The search resumes in the original text
     * after each match, so inserted text is never rescanned: ("aXbX", "X", "12") gives "a12b12".
     */
    public static String replaceAllText(String original, String pattern, String content)
    {
        int index = 0;
        int old = 0;
        StringBuffer result = new StringBuffer();
        while ((index = original.indexOf(pattern, old)) >= 0)
        {
            result.append(original.substring(old, index));
            result.append(content);
            old = index + pattern.length();
        }
        result.append(original.substring(old));
        return result.toString();
    }

    /**
     * width is a sample number whose count of decimal digits sets the padded length, not a digit
     * count. Value 7 with width 100 gives "007", and a value with more digits than width is
     * returned unpadded. Negative input logs and gives "".
     */
    public static String formatPaddedNumber(int value, int width)
    {
        String str = "";
        if (value < 0 || width < 0)
        {
            DebugLog.log("Wrong input number");
            return "";
        } else
        {
            int widthLen = 0;
            int w = width;
            while (w > 0)
            {
                w = w / 10;
                widthLen++;
            }
            int valueLen = 0;
            w = value;
            while (w > 0)
            {
                w = w / 10;
                valueLen++;
            }
            if (valueLen <= widthLen)
            {
                for (int i = valueLen; i < widthLen; i++)
                {
                    str += "0";
                }
                // Zero counts as having no digits, so value 0 with width 100 gives "000".
                str += value > 0 ? String.valueOf(value) : "";
            } else
            {
                str = String.valueOf(value);
            }
        }
        return str;
    }

    /**
     * Thresholds are powers of 1024. For example, 500 gives "500b", 1536 gives "1.5k" and
     * 3221225472 gives "3.0G".
     */
    public static final String formatByteSize(long sz)
    {
        String output = null;
        if (sz >= 1024l * 1024l * 1024l)
        {
            output = sizeFormat.format(sz / 1024.0 / 1024.0 / 1024.0) + "G";
        } else if (sz >= 1024 * 1024)
        {
            output = sizeFormat.format(sz / 1024.0 / 1024.0) + "M";
        } else if (sz >= 1024)
        {
            output = sizeFormat.format(sz / 1024.0) + "k";
        } else
        {
            output = sz + "b";
        }
        return output;
    }

    public static final String toHexString(byte[] b)
    {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++)
        {
            // The 0xff mask stops sign extension, so byte -1 becomes "ff" rather than "ffffffff".
            // Single digits get a leading zero, so {10, -1} gives "0AFF".
            String s = Integer.toHexString(0xff & b[i]);
            if (s.length() == 1)
                s = '0' + s;
            sb.append(s);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Reverses toHexString: each pair of hex digits becomes one byte, and values above 127 wrap,
     * so "0AFF" gives {10, -1}. With an odd length the last character is ignored, and a non-hex
     * pair throws NumberFormatException.
     */
    public static final byte[] fromHexString(String s)
    {
        int stringLength = s.length();
        byte b[] = new byte[stringLength >> 1];
        int j = 0;
        for (int i = 0; i < b.length; i++)
        {
            int high = Integer.parseInt(s.substring(i << 1, (i << 1) + 2), 16);
            b[j++] = (byte) high;
        }
        return b;
    }

    public static void refreshViews()
    {
        // The instanceof tests already reject null; the sites are refreshed only when they
        // implement DirectorySearchHost.
        ErrorReporter source = AppContext.getInstance().selectedSite;
        ErrorReporter target = AppContext.getInstance().getOtherSite();
        if (source != null && source instanceof DirectorySearchHost)
        {
            ((DirectorySearchHost) source).refresh();
        }
        if (target != null && target instanceof DirectorySearchHost)
        {
            ((DirectorySearchHost) target).refresh();
        }
    }

    /**
     * Removing the item first keeps one copy of it, which moves to the top of the list and into
     * the editor. Null or empty items are ignored.
     */
    public static void addRecentItem(JComboBox combox, String item)
    {
        if (item == null || item.equals(""))
        {
            return;
        }
        combox.removeItem(item);
        combox.insertItemAt(item, 0);
        combox.getEditor().setItem(item);
    }
    
    /** 
     * scroll the JTable to desiring row make sure that it show in viewport
     * of table.
     */
    public static void scrollToRow(JTable table, int row)
    {
        if(table == null || row >= table.getRowCount())
            return;
        // lastRow is the y coordinate of the viewport's vertical middle, not a row index.
        Rectangle rect = table.getVisibleRect();
        int lastRow = rect.y + rect.height / 2;
        Rectangle bounds = table.getCellRect(row, 0, true);
        // The target rectangle is moved so that scrolling it into view leaves the row near the
        // middle. With a viewport at y=200 that is 400 high (middle 400) and a 20-pixel row at
        // y=1000, the target becomes 1200, the view moves to 820..1220, and the row sits 180
        // pixels from the top.
        if (lastRow < bounds.y)
        {
            bounds.y = bounds.y - rect.y + lastRow;
        } else
        {
            bounds.y = bounds.y + rect.y - lastRow;
        }
        table.scrollRectToVisible(bounds);	
    }

    /**
     * Makes the row the only selected one and scrolls it into view.
     */
    public static void selectRow(JTable table, int row)
    {
        // Out-of-range rows leave both the selection and the scroll position unchanged.
        if (table == null || row < 0 || row >= table.getRowCount())
            return;
        table.setRowSelectionInterval(row, row);
        scrollToRow(table, row);
    }
}
