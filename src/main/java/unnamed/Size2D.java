package unnamed;

/**
 * A source for MemoryMonitorPanel: the width is the full scale (total memory, speed capacity) and
 * the height the value shown against it (used memory, current speed).
 */
public interface Size2D {
	/**
	 * The full scale that the height is drawn against, in the same unit.
	 */
	float getWidth();

	float getHeight();
}
