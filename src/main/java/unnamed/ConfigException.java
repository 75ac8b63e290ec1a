package unnamed;

/**
 * Configuration error, with the same constructors as AppException.
 */
public class ConfigException
  extends AppException
{

  public ConfigException()
  {
    super();
  } // ConfigException$0

  public ConfigException(String msg)
  {
    super(msg);
  } // ConfigException$1

  public ConfigException(String msg, Throwable e)
  {
    super(msg, e);
  } // ConfigException$2

} // End of class ConfigException
