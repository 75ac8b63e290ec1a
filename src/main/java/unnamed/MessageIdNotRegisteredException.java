/*
 * Reports, as an SftpException, a message id that is not registered.
 */
package unnamed;

public final class MessageIdNotRegisteredException extends SftpException {

  public MessageIdNotRegisteredException(Integer msgid) {
    super("Message Id " + msgid.toString() + " is not currently registered");
  }

}
