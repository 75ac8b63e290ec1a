/*
 * Changes an account password over a session with two requests to the "password" service. The
 * first carries a 0 and the current password, after which one reply is read; the second carries a
 * 1, the current password and a new one taken from newPasswordSource. canAuthenticate reports the
 * same username and password precondition that authenticate enforces.
 */
package unnamed;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A change password operation.
 * 
 */
public class PasswordChangeOperation extends Operation {

  private static Log log = LogFactory.getLog(PasswordChangeOperation.class);

  /**
   * authenticate fails with ProtocolException(2) while this is null or returns a null password.
   */
  private PasswordSource newPasswordSource = null;

  public String password = null;

  @Override
  public final void authenticate(Session session, String remotePath)
      throws IOException, ProtocolException {

    if (username == null || password == null) {
      throw new CredentialException("Username and password cannot be null!");
    }

    // Registered under 60, the same number readMessage waits for, before the first request is
    // sent.
    session.registerMessage(PasswordChangeRequest.class, 60);

    PacketWriter writer = new PacketWriter();
    writer.write(0);
    writer.writeString(password);
    session.sendMessage(
        new ServiceRequest(
            username,
            remotePath,
            "password",
            writer.toByteArray()));
    // The reply is read but its content is not checked before the second request.
    session.readMessage(60);

    if (newPasswordSource == null) {
      throw new ProtocolException(2);
    }
    String newPassword = newPasswordSource.getPassword();
    if (newPassword == null) {
      throw new ProtocolException(2);
    }

    log.debug("Setting new password");

    writer = new PacketWriter();
    // A leading 1 instead of the 0 used above distinguishes the change request from the first one.
    writer.write(1);
    writer.writeString(password);
    writer.writeString(newPassword);
    session.sendMessage(
        new ServiceRequest(
            username,
            remotePath,
            "password",
            writer.toByteArray()));
  }

  @Override
  public final boolean canAuthenticate() {
    if (username == null || password == null) {
      return false;
    }
    return true;
  }

}
