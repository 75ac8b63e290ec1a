package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The data a channel receives (its output or its error output), read until the channel ends.
 */
public class ChannelInputStream extends FilterInputStream {
	/**
	 * Reads, closes and marks pass straight through to the given stream.
	 */
	public ChannelInputStream(InputStream channelData) {
		super(channelData);
	}
}
