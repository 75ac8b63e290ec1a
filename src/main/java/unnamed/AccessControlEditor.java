package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import resources.bundle.StringUtil;

/**
 * Collects a list of grants with a table
 * display of the entries
 */
public final class AccessControlEditor implements TableDataSource
{

    // Grantee types, corresponding to rows
    public static final String[] granteeLabels =
    {
        StringUtil.tran("Owner"),
        StringUtil.tran("Authenticated"),
        StringUtil.tran("Public")
    };
    // Column header names
    public static final String[] columnNames =
    {
        " ",
        StringUtil.tran("Full Control"),
        StringUtil.tran("Read"),
        StringUtil.tran("Write"),
        StringUtil.tran("Read ACP"),
        StringUtil.tran("Write ACP")
    };

    /**
     * One row per grantee, in display order. Each row holds a five-slot flag array: 0 full
     * control, 1 read, 2 write, 3 read ACP, 4 write ACP. Table column c maps to slot c - 1.
     */
    private List entries = new ArrayList();
    public AccessControlList acl;


    /**
     * Create from an ACP
     */
    public AccessControlEditor(AccessControlList acl)
    {
        // Dereferences acl.owner, so the ACL passed here needs an owner.
        setAcl(acl);
    }

    /**
     * For building from scratch
     */
    public AccessControlEditor()
    {
    }

    /**
     * Set the ACP to store
     */
    public final void setAcl(AccessControlList acl)
    {
        this.acl = acl;
        // Rebuilds every row from the new ACL, so any edits made since the last call are dropped.
        entries.clear();

        // Add the standard ACP rows
        NamedPrincipal ownerGrantee = new NamedPrincipal(acl.owner.id);
        entries.add(new AclEntry(ownerGrantee));                            // Owner
        entries.add(new AclEntry(GroupGrantee.AUTHENTICATED_USERS));        // Authenticated
        entries.add(new AclEntry(GroupGrantee.ALL_USERS));                  // Public
        entries.add(new AclEntry(GroupGrantee.LOG_DELIVERY));               // Log Delivery

        Set grants = acl.grants;
        Iterator iterator = grants.iterator();
        // When a grantee already has a row, its grants are merged into that row. For example,
        // separate READ and WRITE grants for the same principal become one row with slots 1 and 2
        // set.
        for (; iterator.hasNext();)
        {
            GrantAndPermission gp = (GrantAndPermission) iterator.next();
            Principal grantee = gp.grantee;
            boolean found = false;

            // Look for the grantee in the existing set
            for (int i = 0; i < entries.size(); i++)
            {
                AclEntry entry = (AclEntry) entries.get(i);

                // Is this the same grantee as the current grant?
                if (grantee.equals(entry.principal))
                {
                    found = true;
                    applyGrant(gp, entry);
                    break;
                }
            }
            // Didn't find grantee in list, add new entry
            if (!found)
            {
                AclEntry entry = new AclEntry(grantee);
                entries.add(entry);
                applyGrant(gp, entry);
            }
        }
    }

    /**
     * Attempt to add a grantee to the ACP grant list
     */
    public final boolean addEntry(Principal principal)
    {
        // Reject duplicate entry
        for (int i = 0; i < entries.size(); i++)
        {
            AclEntry entry = (AclEntry) entries.get(i);
            if (principal.equals(entry.principal))
            {
                return false;
            }
        }
        // Create a grant for just Read access
        AclEntry entry = new AclEntry(principal);
        entry.permitted[1] = true;
        entries.add(entry);

        return true;
    }

    /**
     * Attempt to remove a grant at a given position
     */
    public final boolean removeEntry(int index)
    {
        // Rows 0 to 2 (owner, authenticated, public) can't be removed. Index 3 and beyond can,
        // including the log-delivery row.
        if ((index > 2) && (index < entries.size()))
        {
            entries.remove(index);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Get a data structure ready to set the ACP again
     */
    public final Set getGrants()
    {
        AclEntry entry;

        Set set = new HashSet();

        for (int i = 0; i < entries.size(); i++)
        {
            entry = (AclEntry) entries.get(i);
            if (entry.permitted[0])
            {
                set.add(new GrantAndPermission(entry.principal, Permission.FULL_CONTROL));
            }
            else
            {
                if (entry.permitted[1])
                {
                    set.add(new GrantAndPermission(entry.principal, Permission.READ));
                }
                if (entry.permitted[2])
                {
                    set.add(new GrantAndPermission(entry.principal, Permission.WRITE));
                }
                if (entry.permitted[3])
                {
                    set.add(new GrantAndPermission(entry.principal, Permission.READ_ACP));
                }
                if (entry.permitted[4])
                {
                    set.add(new GrantAndPermission(entry.principal, Permission.WRITE_ACP));
                }
            }

        }
        return set;
    }

    /**
     * Utility to update an AclEntry with a grant and
     * permission
     */
    private static void applyGrant(GrantAndPermission gp, AclEntry entry)
    {
        if (Permission.READ.equals(gp.permission))
        {
            entry.permitted[1] = true;
        }
        else if (Permission.WRITE.equals(gp.permission))
        {
            entry.permitted[2] = true;
        }
        else if (Permission.READ_ACP.equals(gp.permission))
        {
            entry.permitted[3] = true;
        }
        else if (Permission.WRITE_ACP.equals(gp.permission))
        {
            entry.permitted[4] = true;
        }
        else if (Permission.FULL_CONTROL.equals(gp.permission))
        {
            entry.permitted[0] = true;
            entry.permitted[1] = true;
            entry.permitted[2] = true;
            entry.permitted[3] = true;
            entry.permitted[4] = true;
        }
    }

    /**
     * Return the  approximate equivalent POSIX permission string,
     * based on the ACP. Use the Grantee first three fields: User permissions
     * Group permissions Other permissions
     */
    public final String getName()
    {
        AclEntry entry;
        String s = "";

        // For the first three fields: user, group, other
        for (int i = 0; i < entries.size() && i < 3; i++)
        {
            if ((entry = (AclEntry) entries.get(i)) != null)
            {
                s += entry.permitted[1] ? "r" : "-";    // read
                s += entry.permitted[2] ? "w" : "-";    // write
                s += "-";                               // executable flag
            }
            else
            {
                s += "---";                             // no permissions
            }
        }
        // With fewer than three rows, the string is padded with "-" up to nine characters. An
        // empty list gives "---------".
        if (s.length() < 9)
        {
            for (int i = 9 - s.length(); i > 0; i--)
            {
                s += "-";    // no permissions
            }
        }
        return s;
    }

    /**
     * Set owner information
     */
    public final void setOwner(OwnerInfo owner)
    {
        if (acl == null)
        {
            acl = new AccessControlList();
        }
        acl.owner = owner;
    }

    /**
     * Output is "name:codes" joined by spaces (parseAcl splits on whitespace, and the queue's
     * option string splits on commas). Codes always appear in the order rd, wt, ra, wa,
     * fc. A full-control row therefore writes all five codes, e.g. "x:rdwtrawafc". Rows with no
     * flags set are left out, except the owner, authenticated and public rows.
     */
    public final String getDescription()
    {
        AclEntry entry;
        String s = "";

        // Save as simple colon-delimited ASCII list
        for (int i = 0; i < entries.size(); i++)
        {
            entry = (AclEntry) entries.get(i);
            String entryName = entry.principal.getLabel();
            String se = "";
            if (entry.permitted[1])
            {
                se += "rd";
            }
            if (entry.permitted[2])
            {
                se += "wt";
            }
            if (entry.permitted[3])
            {
                se += "ra";
            }
            if (entry.permitted[4])
            {
                se += "wa";
            }
            if (entry.permitted[0])
            {
                se += "fc";
            }
            if (!se.equals("") || i <= 2)
            {
                if (s.length() > 0)
                {
                    s += " ";
                }
                s += entryName + ":" + se;
            }
        }
        return s;
    }

    /**
     * Restore acl from string description
     */
    public final void parseAcl(String s)
    {
        // Tokens are split on whitespace. The name ends at the last colon (group URIs hold one),
        // which must follow at least one character, or the token is ignored. Every parsed grantee becomes a NamedPrincipal, and all
        // existing rows, including the fixed ones, are cleared first.
        StringTokenizer tok = new StringTokenizer(s);
        entries.clear();
        while (tok.hasMoreTokens())
        {
            String entryName;
            String entryPermission;
            String tokenData = tok.nextToken();
            int colonIndex;
            if ((colonIndex = tokenData.lastIndexOf(":")) > 0)
            {
                // Get the permission
                entryName = tokenData.substring(0, colonIndex);
                entryPermission = tokenData.substring(colonIndex + 1);
                NamedPrincipal principal = new NamedPrincipal(entryName);
                AclEntry entry = new AclEntry(principal);

                // Codes are matched only in the fixed order rd, wt, ra, wa, fc, each starting
                // where the previous match ended. A code that appears out of that order is not
                // recognised. For example, "wtrd" sets only write.
                int iOffset = 0;
                if (entryPermission.startsWith("rd", iOffset))
                {
                    entry.permitted[1] = true;
                    iOffset += 2;
                }
                if (entryPermission.startsWith("wt", iOffset))
                {
                    entry.permitted[2] = true;
                    iOffset += 2;
                }
                if (entryPermission.startsWith("ra", iOffset))
                {
                    entry.permitted[3] = true;
                    iOffset += 2;
                }
                if (entryPermission.startsWith("wa", iOffset))
                {
                    entry.permitted[4] = true;
                    iOffset += 2;
                }
                // fc sets every flag, the same as applyGrant does for FULL_CONTROL.
                if (entryPermission.startsWith("fc", iOffset))
                {
                    entry.permitted[0] = true;
                    entry.permitted[1] = true;
                    entry.permitted[2] = true;
                    entry.permitted[3] = true;
                    entry.permitted[4] = true;
                }
                entries.add(entry);
            }
        }
    }

    /**
     * Build a Swing current form of the information
     */
    public final TableModel getTableModel()
    {
        // The model reads the live row list on every call, so changes to the entries show up
        // without building a new model.
        return new DefaultTableModel()
        {
            @Override
            public final Class getColumnClass(int columnIndex)
            {
                if (columnIndex == 0)
                {
                    return String.class;
                }
                else
                {
                    return Boolean.class;
                }
            }

            @Override
            public final int getColumnCount()
            {
                return columnNames.length;
            }

            @Override
            public final int getRowCount()
            {
                return getEntries(AccessControlEditor.this).size();
            }

            @Override
            public final String getColumnName(int columnIndex)
            {
                return columnNames[columnIndex];
            }

            @Override
            public final Object getValueAt(int rowIndex, int columnIndex)
            {
                AclEntry entry;
                if (columnIndex == 0)
                {
                    // The owner label gets the owner's display name in parentheses when an ACL
                    // with an owner is present.
                    if (rowIndex == 0)
                    {
                        return granteeLabels[0]
                        + ((getAcl(AccessControlEditor.this) != null)
                        && (getAcl(AccessControlEditor.this).owner != null)
                        ? "(" + getAcl(AccessControlEditor.this).owner.name + ")" : "");
                    }
                    else if (rowIndex <= 2)
                    {
                        return granteeLabels[rowIndex];
                    }
                    else if (rowIndex < getEntries(AccessControlEditor.this).size())
                    {
                        entry = (AclEntry) getEntries(AccessControlEditor.this).get(rowIndex);
                        if (GroupGrantee.LOG_DELIVERY.equals(entry.principal))
                        {
                            return StringUtil.tran("Log Delivery");
                        }
                        else if (entry.principal instanceof GroupPrincipal)
                        {
                            return ((GroupPrincipal) entry.principal).emailAddress;
                        }
                        else if (entry.principal instanceof NamedPrincipal)
                        {
                            return ((NamedPrincipal) entry.principal).name;
                        }
                        else
                        {
                            return entry.principal.getLabel();
                        }
                    }
                    else
                    {
                        return null;
                    }
                }
                else
                {
                    if (rowIndex < getEntries(AccessControlEditor.this).size())
                    {
                        if ((entry = (AclEntry) getEntries(AccessControlEditor.this).get(rowIndex)) != null)
                        {
                            // Column c shows slot c - 1 of the row's flag array.
                            return new Boolean(entry.permitted[columnIndex - 1]);
                        }
                        else
                        {
                            return null;
                        }
                    }
                }

                return null;
            }

            @Override
            public final boolean isCellEditable(int rowIndex, int columnIndex)
            {
                if (columnIndex == 0)
                {
                    return false;
                }
                // The owner row is read-only. Its grants can only come from setAcl or parseAcl.
                if (rowIndex == 0)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }

            @Override
            public final void setValueAt(Object value, int rowIndex, int columnIndex)
            {
                // Assumes the editor passes a Boolean, which matches the column classes declared
                // above.
                boolean selected = ((Boolean) value).booleanValue();
                if (rowIndex < getEntries(AccessControlEditor.this).size())
                {
                    AclEntry entry = (AclEntry) getEntries(AccessControlEditor.this).get(rowIndex);
                    switch (columnIndex - 1) // skip grantee name
                    {
                        // Turning full control on sets every flag. Turning it off leaves the
                        // individual flags as they are.
                        case 0:             // full control
                            entry.permitted[0] = selected;
                            if (selected)
                            {             // Turn on all privileges
                                entry.permitted[1] = true;
                                entry.permitted[2] = true;
                                entry.permitted[3] = true;
                                entry.permitted[4] = true;
                            }
                            break;
                        case 1:             // read
                        case 2:             // write
                        case 3:             // read ACP
                        case 4:             // write ACP
                            entry.permitted[columnIndex - 1] = selected;
                            // Clearing any single permission also clears full control, so full
                            // control is never shown with a permission missing.
                            if (!selected)
                            {         // turn off full control if less
                                entry.permitted[0] = false;
                            }
                            break;
                        default:
                            entry.permitted[columnIndex - 1] = selected;
                            break;
                    }
                    fireTableChanged(null);
                }
            }
        };
    }

    /**
     * Static accessors that the anonymous table model uses to reach this editor's fields.
     */
    public static List getEntries(AccessControlEditor acp)
    {
        return acp.entries;
    }

    public static AccessControlList getAcl(AccessControlEditor acp)
    {
        return acp.acl;
    }
}
