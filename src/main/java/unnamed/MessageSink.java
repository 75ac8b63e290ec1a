package unnamed;

/**
 * Receives log messages at four levels.
 */
public interface MessageSink
{

  /**
   * Processor for info messages.
   * @param msg message to process
   */
  void info(String msg);
  void warn(String msg);
  void error(String msg);
  void debug(String msg);

} // End of interface MessageSink
