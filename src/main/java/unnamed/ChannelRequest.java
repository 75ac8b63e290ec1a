package unnamed;

/**
 * The request that opens the port-forward channel with this id (see Transport.send).
 */
public class ChannelRequest {
	public int channelId;

	/**
	 * channelId is public and not final, so it can change after construction.
	 */
	public ChannelRequest(int channelId) {
		this.channelId = channelId;
	}
}
