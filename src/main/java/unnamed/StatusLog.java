package unnamed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands a URL on to the desktop: SystemLauncher.openUrl uses it when no Java Web Start service is
 * there. The URL is opened with the system's open command (SystemLauncher.openFileCommand, %p
 * marks the target); with no such command it is only logged.
 */
public final class StatusLog
{
    private static Log LOG = LogFactory.getLog(StatusLog.class);

    public static boolean append(String url)
    {
        String command = SystemLauncher.openFileCommand;
        // With no open command set, the URL is only logged and false is returned.
        if (command == null)
        {
            LOG.warn("No command to open " + url);
            return false;
        }
        // Every %p in the command is replaced by the URL before it runs.
        return AppUtils.execCommand(AppUtils.replaceAllText(command, "%p", url), null, null);
    }
}
