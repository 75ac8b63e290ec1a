/*
 * Callback contract: each call receives one Asn1Object entry and may throw any exception.
 */
package unnamed;

public interface EntryProcessor {
	void process(Asn1Object entry) throws Exception;
}
