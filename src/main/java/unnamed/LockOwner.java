package unnamed;

/**
  * A class for storing information identifying an owner of a lock.
  */
public final class LockOwner extends Credentials
{
   public String domain;
   public String host;

   /**
    * Leaves domain and host null; equals compares them null-safely.
    */
   public LockOwner() {}

    /**
     * Constructor.
     *
     * @param userName the user name
     * @param password the password
     * @param host the host
     * @param domain the domain
     */
    public LockOwner(String userName, String password, String host, String domain)
    {
		super(userName, password);
	
		// The superclass constructor runs first. Domain is checked before host, so with both null
		// the domain message is reported.
		if (domain == null)
		{
			throw new IllegalArgumentException("Domain may not be null");
		}
		this.domain = domain;
		
		if (host == null)
		{
			throw new IllegalArgumentException("Host may not be null");
		}
		this.host = host;
	}

    /**
     * Return a string representation of this object.
     *
     * @return The string representation.
     */
    @Override
    public final String toString()
    {
    	// Form: the credentials text, then @host.domain.
    	StringBuffer sb = new StringBuffer(super.toString());
        sb.append("@");
        sb.append(host);
        sb.append(".");
        sb.append(domain);
        
        return sb.toString();
    }

    @Override
    public final int hashCode()
    {
    	// Combines the same fields equals compares, so equal owners get equal hashes.
    	int hash = super.hashCode();
        hash = HashUtil.combineObject(hash, host);
        hash = HashUtil.combineObject(hash, domain);
        return hash;
    }

    @Override
    public final boolean equals(Object obj)
    {
    	if (obj == null)
    	{
    		return false;
    	}
    	if (this == obj)
    	{
    		return true;
    	}
    	// A plain Credentials that is equal in its own fields is still not equal to a LockOwner.
    	if ( ! super.equals(obj) ||
            !(obj instanceof LockOwner)
    	)
        {
            return false;
        }

    	LockOwner that = (LockOwner)obj;    	
        if (HashUtil.equalsNullSafe(this.domain, that.domain) &&
            HashUtil.equalsNullSafe(this.host, that.host)
        )
        {
        	return true;
        }
        
        return false;
    }

} //class LockOwner
