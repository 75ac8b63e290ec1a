/*
 * Holds a BigInteger kept between 0 and 2^64-1, the range of an unsigned 64-bit value. Every
 * constructor checks that range and throws NumberFormatException outside it. add goes through the
 * private constructor, so sums leave the range the same way. Equality, ordering, hashing and text
 * all come from the BigInteger.
 */
package unnamed;

import java.io.Serializable;
import java.math.BigInteger;

public final class UnsignedLong extends Number implements Serializable, Comparable
{
    public BigInteger value;
    /**
     * 2^64 - 1, the largest unsigned 64-bit value.
     */
    public static final BigInteger MAX_VALUE = new BigInteger("18446744073709551615");
    public static final BigInteger MIN_VALUE = new BigInteger("0");

    /**
    * Initializes to the value represented by the given string.
    */
    public UnsignedLong(String s) throws NumberFormatException
    {
        value = new BigInteger(s);
        if (value.compareTo(MIN_VALUE) >= 0 && value.compareTo(MAX_VALUE) <= 0)
        {
            return;
        }
        throw new NumberFormatException();
    }

    /**
    * Initializes to the value of the magnitude and sign represented by the given byte array.
    */
    public UnsignedLong(byte[] bytes) throws NumberFormatException
    {
        // The bytes are read as big-endian two's complement. {0xFF} is -1 and throws, while {0x00,
        // 0xFF} is 255.
        value = new BigInteger(bytes);
        if (value.compareTo(MIN_VALUE) >= 0 && value.compareTo(MAX_VALUE) <= 0)
        {
            return;
        }
        throw new NumberFormatException();
    }

    /**
    * Initializes to the big integer number.
    */
    private UnsignedLong(BigInteger number)
    {
        // Copied by way of its decimal text, so the new value is a separate BigInteger.
        value = new BigInteger(number.toString());
        if (value.compareTo(MIN_VALUE) >= 0 && value.compareTo(MAX_VALUE) <= 0)
        {
            return;
        }
        throw new NumberFormatException();
    }

    public static UnsignedLong add(UnsignedLong number, int i)
    {
        // The int may be negative. A value of 0 plus -1 gives -1, which the constructor rejects
        // with NumberFormatException.
        return new UnsignedLong(number.value.add(BigInteger.valueOf(i)));
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean equals(Object obj)
    {
        try
        {
            UnsignedLong putThisInOldStyle = (UnsignedLong)obj;
            // Any type other than UnsignedLong fails the cast and gives false.
            return putThisInOldStyle.value.equals(value);
        }
        catch (ClassCastException e)
        {
            return false;
        }
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final int intValue()
    {
        return value.intValue();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final long longValue()
    {
        // Keeps only the low 64 bits, so values above Long.MAX_VALUE come back negative. MAX_VALUE
        // gives -1.
        return value.longValue();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final double doubleValue()
    {
        return value.doubleValue();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final float floatValue()
    {
        return value.floatValue();
    }

    /**
    * {@inheritDoc}
    */
    public final int compareTo(Object o)
    {
        // An argument that is not an UnsignedLong throws ClassCastException.
        return value.compareTo(((UnsignedLong)o).value);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final String toString()
    {
        return value.toString();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final int hashCode()
    {
        return value.hashCode();
    }
}
