package unnamed;

import java.util.ArrayList;

/**
 * A list of upper-case reply phrases (FileErrorMessages, NotFoundMessages).
 */
public class MessageList extends ArrayList {
}
