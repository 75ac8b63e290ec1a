package unnamed;

import java.io.CharConversionException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import javax.swing.Icon;

/**
 * Checks whether names can be written in a fixed charset, with one encoder per thread because
 * CharsetEncoder is not thread-safe.
 */
public abstract class EncodedEntry
  implements Named
{

  public final String charsetName;
  private final ThreadLocal encoderCache = new ThreadLocal()
  {

    /**
     * Creates encoder for current thread.
     * @return CharsetEncoder instance
     */
    public final Object initialValue()
    {
      return Charset.forName(EncodedEntry.this.charsetName).newEncoder();
    } // initialValue

  };

  public EncodedEntry(String charsetName, Icon openedIcon, Icon closedIcon)
  {
    this.charsetName = charsetName;
    // Warning! initialValue called here
    this.encoderCache.get();
  } // EncodedEntry

  public final void checkEncodable(String path)
    throws CharConversionException
  {
    CharsetEncoder encoder = (CharsetEncoder)this.encoderCache.get();

    // canEncode changes encoder state, which is why each thread has its own encoder.
    if (!encoder.canEncode(path))
    {
      // Throw exception
      throw new CharConversionException(path +
                                        ": Illegal characters in entry name!");
    } // if
  } // checkEncodable

} // End of class EncodedEntry
