/*
 * Represents a grantee identified by an email address. getName wraps the address in an XML Grantee
 * element of an email-based type, getLabel returns it bare, and setName replaces it.
 */
package unnamed;

public final class GroupPrincipal
    implements Principal
{
    public String emailAddress = null;

    public GroupPrincipal()
    {
    }

    public GroupPrincipal(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    @Override
    public final String getName()
    {
        return "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"AmazonCustomerByEmail\"><EmailAddress>" + emailAddress + "</EmailAddress></Grantee>";
    }

    @Override
    public final void setName(String name)
    {
        this.emailAddress = name;
    }

    public final String getLabel()
    {
        return emailAddress;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Equality and the hash both use only the email address, so two instances holding the same
        // address match in hash-based collections.
        if(obj instanceof GroupPrincipal)
        {
            return emailAddress.equals(((GroupPrincipal) obj).emailAddress);
        }
        else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        return emailAddress.hashCode();
    }
}
