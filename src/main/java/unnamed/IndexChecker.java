package unnamed;

import java.util.EventListener;

/**
 * Listener interface that checks items by index.
 */
public interface IndexChecker extends EventListener {
  /** Checks whether the item at the given index is accepted. */
  boolean accepts(int index);
}
