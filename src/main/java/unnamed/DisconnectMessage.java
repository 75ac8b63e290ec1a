/*
 * Carries a disconnect notice made of a reason code, a description and a language tag. writeBody
 * and readBody handle the three fields in the same order. Both turn any IOException into a
 * ProtocolException2 that carries the cause's message.
 */
package unnamed;

import java.io.IOException;

public class DisconnectMessage extends Message {

  public String description;

  private String language;

  private int reasonCode;

  public DisconnectMessage(int reasonCode, String message, String language) {
    super(1);
    this.reasonCode = reasonCode;
    this.description = message;
    this.language = language;
  }

  /**
   * Leaves the three fields at null and 0 until readBody fills them from incoming data.
   */
  public DisconnectMessage() {
    super(1);
  }

  @Override
public final String getName() {
    return "SSH_MSG_DISCONNECT";
  }

  @Override
public final void writeBody(final PacketWriter writer)
      throws ProtocolException2 {
    try {
      writer.writeInt(reasonCode);
      writer.writeString(description);
      writer.writeString(language);
    } catch (final IOException e) {
      throw new ProtocolException2("Error writing message data: " + e.getMessage());
    }
  }

  @Override
public final void readBody(final DataReader reader)
      throws ProtocolException2 {
    try {
      // The unsigned 32-bit value is cast to int, so codes above Integer.MAX_VALUE come out
      // negative.
      reasonCode = (int) reader.readUnsignedInt();
      description = reader.readString();
      language = reader.readString();
    } catch (IOException e) {
      throw new ProtocolException2("Error reading message data: " + e.getMessage());
    }
  }
}
