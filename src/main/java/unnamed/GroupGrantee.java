/*
 * Represents a grantee identified by a group URI, with three shared constants for the standard
 * all-users, authenticated-users and log-delivery groups. getName wraps the URI in a Grantee XML
 * element of xsi:type Group, while getLabel and toString give it plainly. Equality and hashing
 * rest on the URI alone.
 */
package unnamed;

public final class GroupGrantee implements Principal
{
	public static final GroupGrantee ALL_USERS = new GroupGrantee("http://acs.amazonaws.com/groups/global/AllUsers");
    public static final GroupGrantee AUTHENTICATED_USERS = new GroupGrantee("http://acs.amazonaws.com/groups/global/AuthenticatedUsers");
    public static final GroupGrantee LOG_DELIVERY = new GroupGrantee("http://acs.amazonaws.com/groups/s3/LogDelivery");

	public String uri = null;

    public GroupGrantee()
	{
	}

    private GroupGrantee(String uri)
	{
        this.uri = uri;
    }

    public final String getName()
	{
        StringBuffer sb = new StringBuffer();
        sb.append("<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"Group\">");
        sb.append("<URI>").append(uri).append("</URI>");
        sb.append("</Grantee>");
        return sb.toString();
    }

    public final void setName(String uri)
	{
        this.uri = uri;
    }

    public final String getLabel()
	{
		return uri;
	}

	public final String toString()
	{
        return "GroupGrantee [" + uri + "]";
    }

    public final boolean equals(Object obj)
	{
        if (obj instanceof GroupGrantee)
        {
            GroupGrantee otherGrantee = (GroupGrantee) obj;
            // Two grantees are equal when their URIs match; a null URI, as left by the no-argument
            // constructor, throws NullPointerException here and in hashCode.
            return uri.equals(otherGrantee.uri);
        }
        return false;
    }

    public final int hashCode()
    {
        return uri.hashCode();
    }
}
