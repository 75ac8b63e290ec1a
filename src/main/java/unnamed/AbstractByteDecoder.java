/*
 * Turns a raw key record into a KeyFingerprint: the final parse method hands the record to the
 * subclass's decode, keeps the result in a private field and returns it.
 */
package unnamed;

public abstract class AbstractByteDecoder {
	
	private KeyFingerprint parsed;
	
	public final KeyFingerprint parse(byte[] keyRecord) throws InvalidSshKeyException {
		parsed = decode(keyRecord);
		return parsed;
	}
	
	public abstract PayloadCodec parseRecord(byte[] keyRecord) throws InvalidSshKeyException;
	
	public abstract KeyFingerprint decode(byte[] keyRecord) throws InvalidSshKeyException;
	
}
