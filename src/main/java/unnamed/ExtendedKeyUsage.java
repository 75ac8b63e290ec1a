/*
 * Collects the string values of an ASN.1 SEQUENCE's children, formatted by TextFormatter, into
 * newline-separated text that toString returns.
 */
package unnamed;

public final class ExtendedKeyUsage implements EntryProcessor 
{
	public String usages = null;
	
	public final void process(Asn1Object obj) throws Exception
	{
		if (!obj.isType(Asn1Class.SEQUENCE))
			throw new Exception("Wrong ASN.1 type for ExtendedKeyUsage");
		
		int count = obj.getChildCount();
		for (int i=0; i<count; i++)
		{
			Object val = obj.getChild(i).getValue();
			if (val instanceof String)
			{
				String usage = (String)val;
				String enc = TextFormatter.format(usage);
				// Values the formatter maps to null are skipped, so toString stays null if none
				// match.
				if (enc == null)
				{
					//unknown usage
				}
				else
				{
					if (usages == null)
						usages = enc;
					else
						usages = usages + "\n" + enc;
				}
			}
		}
	}

	public final String toString()
	{
		return usages;
	}
}
