/*
 * Parses a port specification such as "80", "1000-2000" or "1000-" into portFrom and portTo, and
 * keeps the original text for toString. Each number must lie between 0 and 65535, checked by
 * validatePort.
 */
package unnamed;

import java.util.StringTokenizer;

public final class PortRange
{
	public int portFrom = -1;
	public int portTo = -1;
	private String spec = null;

	private void parse(String spec)
	{
		Integer value = null, lastValue = new Integer(0);
		boolean isRange = false;

		StringTokenizer st = new StringTokenizer(spec, "-", true);

		while (st.hasMoreTokens())
		{
			String token = st.nextToken().trim();

			if ("-".equals(token))
			{
				isRange = true;
				continue;
			}
			else if (token.length() == 0)
			{
				continue;
			}

			value = Integer.valueOf(token);
			validatePort(value.intValue());

			// A number after a dash closes a range, so "10-20" sets portFrom to 10 and portTo to
			// 20.
			if (isRange)
			{
				portFrom = lastValue.intValue();
				portTo = value.intValue();
				isRange = false;
			}

			lastValue = value;
		}

		// A trailing dash opens the range up to 65535, so "1000-" gives 1000-65535. A lone number
		// such as "80" sets both ends to 80, while "0" leaves both at -1.
		if (isRange)
		{
			portFrom = lastValue.intValue();
			portTo = 65535;
		}
		else if (portFrom <= 0 && portTo <= 0)
		{
			if (lastValue.intValue() > 0)
			{
				portFrom = portTo = lastValue.intValue();
			}
		}
	}

	private static void validatePort(int port)
	{
		if (port < 0)
			throw new IllegalArgumentException("Port can not be negative: "  + port);
		if (port > 65535)
			throw new IllegalArgumentException("Port too large: " + port);
	}

	public PortRange(String range)
	{
		parse(range);
		this.spec = range;
	}

	public final String toString()
	{
		if (spec != null)
			return spec;

		StringBuffer sb = new StringBuffer();
		sb.append(portFrom);
		sb.append("-");
		sb.append(portTo);

		return sb.toString();
	}
}
