package unnamed;

import java.util.Hashtable;

public final class SyncEntry extends TransferTask
{
    public SyncSession session = null;

    /**
     * Set when the entry belongs to another item; the dialog then adds its actions at the end of
     * the queue instead of after the entry.
     */
    public Object owner = null;

    public SyncEntry()
    {
        this.transferType = 1;
    }

    /** Editing in the dialog is over: the entry waits in the queue again. */
    public final void finish()
    {
        this.status = 2;
    }

    @Override
    public final void applyOptions(Hashtable options)
    {
        super.applyOptions(options);

        // Each call builds a fresh SyncSession and replaces any earlier one.
        SyncSession sync = new SyncSession();
        sync.loadConfig(options);
        this.session = sync;
    }

    @Override
    public final String toOptionString()
    {
        String sString = "";
        sString += super.toOptionString();

        if (this.session != null) {
            // Add a comma only after non-empty parent text, so the result never starts with a
            // comma.
            if (sString.length() > 0) {
                sString += ",";
            }
            sString += this.session.toConfigString();
        }

        return sString;
    }
}
