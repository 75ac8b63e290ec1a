/*
 * Holds one decoded image and the view state, rotation and scale, that paintComponent applies
 * around the component's centre each time it paints. load() replaces the image synchronously and
 * resets the rotation, wrapping any progress listener in StepListener so that it only hears
 * progress in increments of progressStep. rotate() and setScale() change only the view; rotate
 * also swaps the preferred size on quarter turns so layouts make room for the turned picture.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The picture of the image viewer: an image read from a file entry, drawn centred at a scale and
 * turned by a rotation in degrees (0, 90, 180, 270).
 */
public final class ImageCanvas extends JComponent {
	private static Log log = LogFactory.getLog(ImageCanvas.class);

	public BufferedImage image = null;
	public double rotation = 0;
	public double scaleX = 1;
	public double scaleY = 1;
	private IIOReadProgressListener progressListener = null;
	/**
	 * With a step of 0, every progress event whose percentage has not dropped is passed on.
	 */
	private double progressStep = 0;

	public ImageCanvas() {
		setOpaque(true);
	}

	public void setReadProgressListener(IIOReadProgressListener listener) {
		this.progressListener = listener;
	}

	/** Progress is passed on only when it has grown by at least this many percent. */
	public void setProgressStep(double step) {
		this.progressStep = step;
	}

	/**
	 * Reads the image of the entry (on the calling thread), telling the progress listener as it
	 * goes; an unreadable file leaves the canvas empty.
	 */
	public void load(FileEntry3 entry) {
		// Clearing first means a failed read leaves no stale picture; the rotation starts at 0 for
		// each new image.
		image = null;
		rotation = 0;
		InputStream in = null;
		ImageInputStream iis = null;
		ImageReader reader = null;
		try {
			in = entry.openInput();
			iis = ImageIO.createImageInputStream(in);
			Iterator readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext())
				throw new IOException("no image reader for " + entry.getName());
			reader = (ImageReader) readers.next();
			// The second argument lets the reader seek forward only, which is enough because only
			// image 0 is read.
			reader.setInput(iis, true);
			if (progressListener != null)
				reader.addIIOReadProgressListener(new StepListener(progressListener, progressStep));
			// Only the first image of a multi-image file is decoded.
			image = reader.read(0);
		} catch (IOException e) {
			log.warn("Cannot read image " + entry.getPath() + ": " + e);
		} finally {
			// The reader is disposed and both streams are closed whether decoding succeeded or
			// not; errors while closing are ignored.
			if (reader != null)
				reader.dispose();
			try {
				if (iis != null)
					iis.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		// revalidate lets the layout ask for the preferred size again; load itself does not set
		// one.
		revalidate();
		repaint();
	}

	/** Turns the picture on by degrees; the canvas turns its size with it. */
	public void rotate(double degrees) {
		// Java's remainder keeps the sign, so rotation stays within (-360, 360): 270 + 180 gives
		// 90, while 0 - 90 gives -90.
		rotation = (rotation + degrees) % 360;
		// Only odd quarter turns swap width and height: 90 or 270 swaps, 180 does not; for example
		// a preferred size of 400x300 becomes 300x400 after rotate(90).
		if (Math.abs(degrees % 180) > 0.1) {
			Dimension d = getPreferredSize();
			Dimension turned = new Dimension(d.height, d.width);
			setPreferredSize(turned);
			setSize(turned);
			revalidate();
		}
		repaint();
	}

	public void setScale(double x, double y) {
		scaleX = x;
		scaleY = y;
		repaint();
	}

	public void clear() {
		image = null;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image == null)
			return;
		// Transforming a copy keeps the rotation and scale out of the Graphics that Swing reuses;
		// the copy is disposed below.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The transforms act in reverse order on the image: it is drawn centred on the origin,
		// then scaled, rotated, and moved to the middle of the component, so it turns about its
		// own centre.
		g2.translate(getWidth() / 2.0, getHeight() / 2.0);
		g2.rotate(Math.toRadians(rotation));
		g2.scale(scaleX, scaleY);
		// Integer halves of the image size place the image's centre at the origin.
		g2.drawImage(image, -image.getWidth() / 2, -image.getHeight() / 2, null);
		g2.dispose();
	}

	/** Hands the reader's events on, its progress only in steps. */
	private static final class StepListener implements IIOReadProgressListener {
		private final IIOReadProgressListener target;
		private final double step;
		private float last = 0;

		StepListener(IIOReadProgressListener target, double step) {
			this.target = target;
			this.step = step;
		}

		public void sequenceStarted(ImageReader source, int minIndex) {
			target.sequenceStarted(source, minIndex);
		}

		public void sequenceComplete(ImageReader source) {
			target.sequenceComplete(source);
		}

		public void imageStarted(ImageReader source, int imageIndex) {
			// Reset for each image so its progress is measured from 0 again.
			last = 0;
			target.imageStarted(source, imageIndex);
		}

		public void imageProgress(ImageReader source, float percentageDone) {
			// With a step of 10: 3% and 9% are dropped, 12% is passed and remembered, then 22% is
			// the next that can pass; thumbnail progress is passed on unfiltered.
			if (percentageDone - last >= step) {
				last = percentageDone;
				target.imageProgress(source, percentageDone);
			}
		}

		public void imageComplete(ImageReader source) {
			target.imageComplete(source);
		}

		public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {
			target.thumbnailStarted(source, imageIndex, thumbnailIndex);
		}

		public void thumbnailProgress(ImageReader source, float percentageDone) {
			target.thumbnailProgress(source, percentageDone);
		}

		public void thumbnailComplete(ImageReader source) {
			target.thumbnailComplete(source);
		}

		public void readAborted(ImageReader source) {
			target.readAborted(source);
		}
	}
}
