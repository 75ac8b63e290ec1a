package unnamed;

import java.io.Serializable;

import org.apache.commons.logging.LogFactory;

/**
 * Both fields are public and can be changed. Either may be null.
 */
public class NameValuePair2 implements Serializable {

  /**
   * The name.
   */
  public String name = null;

  /**
   * The value.
   */
  public String value = null;

  static {
    // The returned logger is not kept.
    LogFactory.getLog(NameValuePair2.class);
  }

  /**
   * Default Constructor taking a name and a value. The value may be null.
   *
   * @param name The name.
   * @param value The value.
   */
  public NameValuePair2(String name, String value) {
    this.name = name;
    this.value = value;
  }

}
