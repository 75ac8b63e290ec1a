package unnamed;

/**
 * The algorithms in force for one direction of an SSH transport once keys are exchanged; each is
 * null while none is in force.
 */
public class AlgorithmSet {
	/**
	 * All three start null and are set from outside; nothing here keeps them consistent.
	 */
	public BlockCipherBase cipher;

	public SeekableStore mac;

	public Compression compression;
}
