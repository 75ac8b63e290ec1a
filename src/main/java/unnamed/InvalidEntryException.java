package unnamed;

import java.io.IOException;

/**
 * Wraps an IOException that occurred on reading a stream. */
public final class InvalidEntryException extends IOException {

   public InvalidEntryException(IOException cause) {
      // Keeps the cause and its localized message. A null cause gives a null message.
      super(cause != null ? cause.getLocalizedMessage() : null);
      initCause(cause);
   }
}
