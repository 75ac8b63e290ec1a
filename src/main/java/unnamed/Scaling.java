package unnamed;

import java.awt.Dimension;

/**
 * Zoom factors for the image viewer.
 */
public final class Scaling {
	private Scaling() {
	}

	/**
	 * The largest factor at which the whole of size fits into bounds, e.g. 2000x1000 into 500x500
	 * gives 0.25.
	 */
	public static double scaleToFit(Dimension size, Dimension bounds) {
		// A size with no area cannot be scaled, so factor 1 leaves it as it is.
		if (size.width <= 0 || size.height <= 0)
			return 1;
		return Math.min((double) bounds.width / size.width, (double) bounds.height / size.height);
	}
}
