/*
 * Lease entries pair a priority with the time they were built, and add lease-specific rules on top
 * of BaseLease. Two leases count as equal only when BaseLease equality holds and the subclass's
 * matchesSpecific also agrees. supersedes builds on that equality plus a priority test. The
 * priority also sets the lifetime: expiry, remaining seconds and the expired check all derive from
 * createdAt and priority, and copyFrom moves both values together.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Lease extends BaseLease
{
	public int priority;
	private long createdAt;

	public Lease(final String key, int j, final int index, int modeFlag)
	{
        super(key,j,index);
        priority = modeFlag;
        createdAt = System.currentTimeMillis();
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof Lease) return sameAs((Lease)obj);
		return false;
	}

	/* 
	 * 功能: 如果指定的Lease是统一种类型并有相同类型，返回true。
         */
	public final boolean sameAs(Lease otherLease)
	{
		if (super.equals(otherLease))
		{
			if (matchesSpecific(otherLease)) return true;
		}
		return false;
	}
	
	/* 
	 * 功能: 如果具体的Lease类对象与指定的otherLease对象相等
         */
	public abstract boolean matchesSpecific(Lease otherLease);
	 
    public final boolean hasSameKey(final Lease lease)
	{
		if (this.key == lease.key) return true;
		return false;
	}

	public abstract boolean canHandle(JmDNS classC);

	public abstract boolean canAccept(JmDNS classC);

	/* 
	 * 功能: 如果此租约消息满足指定的partialMsg，返回true
         */
	public final boolean isSuppressedBy(DNSIncoming partialMsg)
	{
		try
		{
            // Walks the message's first count leases from the last one down to index 0, and
            // returns true at the first one that supersedes this lease.
            for (int i=partialMsg.count;i > 0; ) {
                if (supersedes((Lease)partialMsg.leases.get(--i))){
                    return true;
                }
            }
            return false;
		}
		catch (ArrayIndexOutOfBoundsException aexcp)
		{
			logger.log(Level.WARNING, "suppressedBy() message " + partialMsg + " exception ", aexcp);
		}
		return false;
	}
	
	/* 
	 * 功能: 如果指定的lease与此租约相同且其优先级高于此租约优先级的一半，返回true
     */
	public final boolean supersedes(Lease lease)
	{
		// Integer division rounds half of this priority down. With this priority at 9, the other
		// lease needs priority 5 or more, since 5 > 4.
		if (sameAs(lease) && lease.priority > this.priority / 2) return true;
		return false;
	}

	public final long expiryTime(int n)
	{
		// With n = 100, as the methods below pass, the lifetime is priority × 1000 ms, so priority
		// acts as seconds. A priority of 120 expires 120 s after createdAt.
		return this.createdAt + n * this.priority * 10L;
	}
	
	public final int remainingSeconds(long modeManageNonEditable)
	{
		// Clamped at 0 once expired. For example, priority 120 checked 30 s after creation gives
		// 90.
		return (int)Math.max(0L, (this.expiryTime(100) - modeManageNonEditable) / 1000L);
	}
		
	public final boolean isExpiredAt(long time)
	{
		if (this.expiryTime(100) <= time) return true;
		return false;
	}

	public final void copyFrom(Lease lease)
	{
		this.createdAt = lease.createdAt;
		this.priority = lease.priority;
	}

	public abstract void write(DNSOutgoing p0) throws IOException;

    public final String formatRecord(final String str)
	{
		return wrap("record", priority + "/" + remainingSeconds(System.currentTimeMillis()) + "," + str);
	}

	public static Class loadClass(String n)
	{
		try
		{
			return Class.forName(n);
		}
		catch (ClassNotFoundException xcp)
		{
			throw new NoClassDefFoundError(xcp.getMessage());
		}
	}
	
	public static Class selfType, typeC, typeD, typeE, typeF;

	private static Logger logger = Logger.getLogger((selfType == null ? selfType = Lease.class : selfType).toString());

}
