package unnamed;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Wraps one ASN.1 value with its type, optional children and a cached encoding. Concrete
 * subclasses are created through newInstanceOf from the static type registry.
 */
public class Asn1Object implements Serializable
{
	public Asn1Class type;			//ASN.1 type of the object
	/**
	 * Cached encoding. It is filled by encode() and set back to null by setType, so a type change
	 * never leaves stale bytes behind.
	 */
	public byte[] encoded;
	
	//all possible instantiatable child types of Asn1Object
	private static Hashtable implementations = new Hashtable(27);
	
	//the type-specific value of the object
	private Object value = null;
	
	//optional list of children
	public Vector children = new Vector();
	
	//class initialisation
	static
	{
		// Every primitive type shares one class. The Asn1Class value set by newInstanceOf is what
		// tells them apart.
		Class p = (new Asn1Primitive()).getClass();
		registerImplementation(Asn1Class.BOOLEAN, p);
		registerImplementation(Asn1Class.INTEGER, p);
		registerImplementation(Asn1Class.OCTET_STRING, p);
		registerImplementation(Asn1Class.NULL, p);
		registerImplementation(Asn1Class.OBJECT_IDENTIFIER, p);
		registerImplementation(Asn1Class.BIT_STRING, p);
		registerImplementation(Asn1Class.IA5_STRING, p);
		registerImplementation(Asn1Class.T61_STRING, p);
		registerImplementation(Asn1Class.PRINTABLE_STRING, p);
		registerImplementation(Asn1Class.UTC_TIME, p);
		registerImplementation(Asn1Class.GENERALIZED_TIME, p);
		registerImplementation(Asn1Class.UTF8_STRING, p);
		registerImplementation(Asn1Class.VISIBLE_STRING, p);
		registerImplementation(Asn1Class.BMP_STRING, p);

		Class c = (new Asn1Constructed()).getClass();
		registerImplementation(Asn1Class.SEQUENCE, c);
		registerImplementation(Asn1Class.SET, c);
		
		Class cst = (new ContextSpecificTag()).getClass();
		registerImplementation(Asn1Class.CONTEXT_SPECIFIC, cst);
	}
	
	public Asn1Object()
	{
	}

	public void setType(Asn1Class type)
	{
		this.type = type;
		this.encoded = null;
	}

	//return true if TYPE is equal to t
	public final boolean isType(Asn1Class t)
	{
		// Throws NullPointerException if no type has been set yet.
		return type.equals(t);
	}
	
	//test whether two byte[]s are equal
	public static boolean regionMatches(byte[] data1, int offset1, byte[] data2, int offset2, int len)
	{
		// A length of zero or less returns false, so two empty arrays never compare equal through
		// bytesEqual.
		if (	len <= 0 ||
				data1 == null || offset1 < 0 || data1.length < offset1+len ||
				data2 == null || offset2 < 0 || data2.length < offset2+len)
		{
			return false;
		}
		else
		{
			for (int i=0; i<len; i++)
				if (data1[offset1+i] != data2[offset2+i])
					return false;
		}
	
		return true;
	}

	public final boolean bytesEqual(byte[] d1, byte[] d2)
	{
		if (d1 == null || d2 == null || d1.length != d2.length)
			return false; 
		else
			return regionMatches(d1, 0, d2, 0, d1.length);
	}
	
	//test equality of two ASN.1 objects
	public boolean equals(Object obj)
	{
		// Equality compares DER-style encodings, not fields. If either side fails to encode, the
		// result is false, even when comparing an object with itself.
		if (!(obj instanceof Asn1Object))
			return false;

		try
		{
			byte[] encodedA = Encoder.encode(this);
			byte[] encodedB = Encoder.encode((Asn1Object)obj);
			
			return bytesEqual(encodedA, encodedB);
		}
		catch (RuleException e)
		{
			e.printStackTrace(System.out);
		}
		
		return false;
	}

	//return a string description of the object
	public String toString()
	{
		return type.toString();
	}
	
	//return the value associated with this object
	public Object getValue()
	{
		return value;
	}
	
	public void setValue(Object val)
	{
		this.value = val;
	}
	
	//add a child object to the elements
	public void addChild(Asn1Object child)
	{
		children.addElement(child);
	}
	
	//return the indexed child element
	public Asn1Object getChild(int index)
	{
		return (Asn1Object)children.elementAt(index);
	}
	
	//return the number of child elements of the object
	public int getChildCount()
	{
		return children.size();
	}
	
	//not supported by this class
	public boolean isIndefiniteLength()
	{
		// The base class has no length form. Only subclasses that override this can answer.
		throw new IllegalArgumentException("method not supported");
	}
	
	//clears the object for reuse with the given type
	public void reset(Asn1Class cls)
	{
		this.type = cls;
		this.encoded = null;
		this.value = null;
		this.children.removeAllElements();
	}

	//takes over the value and children of another object of the same kind
	public void copyFrom(Object other)
	{
		if (!(other instanceof Asn1Object))
			throw new IllegalArgumentException("incompatible type");
		Asn1Object o = (Asn1Object)other;
		this.value = o.value;
		this.children = new Vector(o.children);
	}

	//the object a context-specific tag wraps; plain objects wrap none
	public Object getUnderlying()
	{
		return null;
	}

	//the number of a context-specific tag; plain objects have none
	public int getTagNumber()
	{
		return -1;
	}

	//whether a context-specific tag replaces the tag of what it wraps
	public boolean isImplicit()
	{
		return false;
	}

	//return the tag of the type
	public int getTag()
	{
		if (type != null)
			return type.tag;
		else
			throw new IllegalArgumentException("Object not initialised, does not have a type");
	}
	
	private static void registerImplementation(Asn1Class t, Class c)
	{
		implementations.put(t, c);
	}
	
	/**
	 * The registered class needs an accessible no-argument constructor. The type is applied
	 * afterwards, so constructors cannot rely on it. A type with no registration raises
	 * RuleException.
	 */
	public static Asn1Object newInstanceOf(Asn1Class t) throws RuleException
	{
		try
		{
			//find the implementation class for the type
			Class c = (Class)implementations.get(t);
			if (c == null)
				throw new RuleException(t.toString() + " : no implementation class available");
			
			//create a new instance
			Asn1Object ret = (Asn1Object)c.newInstance();
			
			//set its type
			ret.setType(t);
			
			//return it
			return ret;
		}
		catch (InstantiationException e)
		{throw new RuleException("Cannot create instance for " + t.toString() + "\n" + e.toString());}
		catch (IllegalAccessException e)
		{throw new RuleException("Cannot create instance for " + t.toString() + "\n" + e.toString());}
	}
	
	public static Asn1Object newInstanceWithValue(Asn1Class t, Object val) throws RuleException
	{
		Asn1Object r = Asn1Object.newInstanceOf(t);
		r.setValue(val);
		return r;
	}
	
	//stores the encoded form of this object, or null if encoding fails
	public final void encode()
	{
		try
		{
			// If encoding fails, encoded ends up null rather than keeping an earlier value.
			this.encoded = Encoder.encode(this);
		}
		catch (RuleException e)
		{
			e.printStackTrace(System.out);
			this.encoded = null;
		}
	}
 }
