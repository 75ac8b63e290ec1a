/*
 * Draws a live memory display: a panel hosting an inner graph whose daemon thread reads a source's
 * width as total memory and its height as free memory, then stores the used fraction in a history
 * array and requests a repaint. paint rebuilds an off-screen image with the labels, a ten-block
 * usage bar, a scrolling grid and the sample history. The source must be set before start, and
 * stop ends the sampling loop.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public final class MemoryMonitorPanel extends JPanel {
	public MemoryGraph memoryGraph;
	public String bottomUnit = null;
	public String topUnit = null;

	public MemoryMonitorPanel(Size2D source, String topUnit, String bottomUnit) {
		setLayout(new BorderLayout());
		add(memoryGraph = createGraph());
		setSource(source);
		// topUnit is appended to the total label at the top and bottomUnit to the free label at
		// the bottom. Both are read on every paint, so they can be reassigned later.
		this.topUnit = topUnit;
		this.bottomUnit = bottomUnit;
	}

	public final void start() {
		memoryGraph.start();
	}

	public final void stop() {
		memoryGraph.stop();
	}

	private void setSource(Size2D source) {
		memoryGraph.source = source;
	}

	private MemoryGraph createGraph() {
		// The graph starts without a source. The constructor assigns it through setSource right
		// after, before start can run.
		return new MemoryGraph(null);
	}

	protected final class MemoryGraph extends JPanel implements Runnable {
		private Thread thread;
		public Size2D source;
		private long intervalMs = 400;
		private int w;
		private int h;
		private BufferedImage buffer;
		private Graphics2D bufferGraphics;
		private Font labelFont = new Font("Times New Roman", Font.PLAIN, 11);
		/**
		 * Offset of the first vertical grid line. It drops by one on each paint and wraps back to
		 * the spacing at zero, so the lines drift left.
		 */
		private int scroll = 0;
		/**
		 * Used/total fractions, oldest first, with samplesStored counting the valid leading
		 * entries. Both the sampling thread and paint resize and read these.
		 */
		private double[] samples;
		private int samplesStored;
		private int ascent;
		private int descent;
		private Rectangle2D innerBar = new Rectangle2D.Float();
		private Rectangle2D graphPanel = new Rectangle2D.Float();
		private Line2D verticalScrollLine = new Line2D.Float();
		private Color barColor = new Color(46, 139, 87);
		private Color freeMemColor = new Color(0, 100, 0);

		public MemoryGraph(Size2D source) {
			this.source = source;
			setBackground(Color.black);
		}

		@Override
		public final void paint(Graphics g) {
			Dimension d = getSize();
			// The buffer and the font metrics are rebuilt only when the size differs from the last
			// one seen.
			if (d.width != w || d.height != h) {
				w = d.width;
				h = d.height;
				buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				bufferGraphics = buffer.createGraphics();
				bufferGraphics.setFont(labelFont);
				FontMetrics fm = bufferGraphics.getFontMetrics(labelFont);
				ascent = fm.getAscent();
				descent = fm.getDescent();
			}
			bufferGraphics.setBackground(getBackground());
			bufferGraphics.clearRect(0, 0, w, h);
			float totalMem = source.getWidth();
			float freeMem = source.getHeight();
			float usedMem = totalMem - freeMem;
			bufferGraphics.setColor(Color.green);
			// The cast binds before >>, so the truncated value is divided by 1024: 2097152 prints
			// as 2048 followed by the unit.
			bufferGraphics.drawString(String.valueOf((int)totalMem >> 10) + topUnit, 4, ascent + 0.5f);
			String freeString = String.valueOf((int)freeMem  >> 10) + bottomUnit;
			bufferGraphics.drawString(freeString, 4, h - descent);
			float startY = ascent + descent;
			float endY = h - startY * 2 - 0.5f;
			// Ten rows fit between the labels. With ascent 10, descent 3 and height 80, startY is
			// 13, endY is 53.5 and each block is 5.35 high.
			float blockHeight = (endY / 10);
			float blockWidth = 20;
			/* draw Swing like memory bar */
			bufferGraphics.setColor(freeMemColor);
			// The used fraction times ten, truncated. Total 1000 and free 250 give 7.5, so seven
			// blocks get the darker color and the other three are green.
			int barWidth = (int)(usedMem / totalMem * 10);
			int y;
			int diff;
			for (y = 0; y < barWidth; ++y) {
				innerBar.setRect(5, startY + y * blockHeight, blockWidth, blockHeight - 1);
				bufferGraphics.fill(innerBar);
			}
			bufferGraphics.setColor(Color.green);
			for (; y < 10; ++y) {
				graphPanel.setRect(5, startY + y * blockHeight, blockWidth, blockHeight - 1);
				bufferGraphics.fill(graphPanel);
			}
			/* draw graph panel */
			bufferGraphics.setColor(barColor);
			diff = (int)startY;
			// The grid starts at x 30 and leaves 5 pixels on the right. A negative width falls
			// back to 100.
			int graphPanelWidth = w - 30 - 5;
			if (graphPanelWidth < 0) {
				graphPanelWidth = 100;
			}
			int graphPanelHeight = (int)(startY + (blockHeight * 9) + blockHeight - 1);
			for (y = 0; y < 10; ++y) {
				graphPanel.setRect(30, startY + y * blockHeight - 1, graphPanelWidth, blockHeight);
				bufferGraphics.draw(graphPanel);
			}
			/* draw vertical scroll */
			int dx = Math.max(1, graphPanelWidth / 15);
			// The spacing dx is a fifteenth of the grid width but at least 1, so a width of 100
			// gives lines every 6 pixels.
			if (scroll == 0) {
				scroll = dx;
			}
			for (int x = 30 + scroll; x < graphPanelWidth + 30; x += dx) {
				// y is 10 after the grid loop, so each line spans from the first row to the bottom
				// of the last.
				verticalScrollLine.setLine(x, diff, x, startY + y * blockHeight - 1);
				bufferGraphics.draw(verticalScrollLine);
			}
			--scroll;
			/* sample history */
			if (samples == null) {
				samples = new double[graphPanelWidth];
				samplesStored = 0;
			} else if (samples.length != graphPanelWidth) {
				double[] dest;
				// On a width change, all stored entries are kept if they fit. Otherwise only the
				// newest width entries survive and the count becomes width minus two. Nothing is
				// plotted on this frame.
				if (samplesStored < graphPanelWidth) {
					dest = new double[samplesStored];
					System.arraycopy(samples, 0, dest, 0, dest.length);
				} else {
					dest = new double[graphPanelWidth];
					System.arraycopy(samples, samples.length - dest.length, dest, 0, dest.length);
					samplesStored = dest.length - 2;
				}
				samples = new double[graphPanelWidth];
				System.arraycopy(dest, 0, samples, 0, dest.length);
			} else {
				bufferGraphics.setColor(Color.yellow);
				int startX = w - 5;
				int graphHeight = graphPanelHeight - (ascent + descent);
				// Sample i lands at x = w - 5 - samplesStored + i, which puts the newest near the
				// right edge. A higher used fraction plots lower because y grows downward from
				// diff.
				for (int i = 0, x = startX - samplesStored; i < samplesStored; ++i, ++x) {
					if (i == 0) {
						continue;
					}
					// A changed value is joined to the previous column by a line, while an
					// unchanged value marks a single pixel.
					if (samples[i] != samples[i - 1]) {
						bufferGraphics.drawLine(x - 1, diff + (int)(graphHeight * samples[i - 1]), x, diff + (int)(graphHeight * samples[i]));
					} else {
						bufferGraphics.fillRect(x, diff + (int)(graphHeight * samples[i]), 1, 1);
					}
				}
			}
			g.drawImage(buffer, 0, 0, this);
		}

		public final void run() {
			// Runs until stop clears thread or the sleep is interrupted.
			while (thread != null) {
				float totalMem = source.getWidth();
				float freeMem = source.getHeight();
				float usedMem = totalMem - freeMem;
				// Until paint sizes the array, each tick that finds it full grows it by one,
				// copying the stored entries, and skips storing on that tick.
				if (samples == null) {
					samples = new double[1];
					samplesStored = 0;
				} else if (samples.length < samplesStored + 1) {
					int newSize = samplesStored + 1;
					double[] dest;
					if (samplesStored < newSize) {
						dest = new double[samplesStored];
						System.arraycopy(samples, 0, dest, 0, dest.length);
					} else {
						dest = new double[newSize];
						System.arraycopy(samples, samples.length - dest.length, dest, 0, dest.length);
						samplesStored = dest.length - 2;
					}
					samples = new double[newSize];
					System.arraycopy(dest, 0, samples, 0, dest.length);
				} else {
					// When the value just stored sits at index length minus two, the entries shift
					// left by one, dropping the oldest, and the count falls instead of rising.
					samples[samplesStored] = usedMem / totalMem;
					if (samplesStored + 2 == samples.length) {
						System.arraycopy(samples, 1, samples, 0, samplesStored);
						--samplesStored;
					} else {
						++samplesStored;
					}
				}
				repaint();
				try {
					Thread.sleep(intervalMs);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		public final void start() {
			if (source == null) {
				throw new IllegalStateException("Monitor Source cannot be null.");
			}
			// A low-priority daemon thread, so sampling does not keep the JVM running.
			thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.setDaemon(true);
			thread.setName("MemoryMonitor");
			thread.start();
		}

		public final synchronized void stop() {
			// run leaves its loop at the next check, after its current sleep.
			thread = null;
			notify();
		}

		@Override
		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getMaximumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getPreferredSize() {
			// A fixed 135 by 80, which the minimum and maximum sizes also return.
			return new Dimension(135, 80);
		}
	}
}
