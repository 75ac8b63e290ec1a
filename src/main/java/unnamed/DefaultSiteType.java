/*
 * Checked exception type that extends SftpException and adds no fields, message or behaviour of
 * its own.
 */
package unnamed;

public final class DefaultSiteType extends SftpException
{
    public DefaultSiteType()
    {
    }
}
