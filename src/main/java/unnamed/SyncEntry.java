package unnamed;

import java.util.Hashtable;

public final class SyncEntry extends TransferTask
{
    public SyncSession session = null;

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
