package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;

/**
 * A private key file (PEM, OpenSSH or PuTTY), read by the SSH library; decrypt checks the
 * passphrase and gives the key that public-key authentication signs with.
 */
public class KeyFile {
	public byte[] data;
	public String passphrase;
	private KeyPair pair;

	public static KeyFile load(InputStream in) throws IOException {
		KeyFile file = new KeyFile();
		file.data = IOUtils.toByteArray(in);
		try {
			// No separate public key is given. A file the library cannot parse becomes an
			// IOException, so a KeyFile always holds a parsed pair.
			file.pair = KeyPair.load(new JSch(), file.data, null);
		} catch (JSchException e) {
			throw new IOException("Not a private key file: " + e.getMessage());
		}
		return file;
	}

	public boolean isPassphraseProtected() {
		return pair.isEncrypted();
	}

	/** Throws when the passphrase does not open the key. */
	public KeyFile decrypt(String passphrase) throws IOException {
		// An unencrypted key accepts any passphrase, null included. An encrypted key needs a
		// non-null one that decrypts it.
		if (pair.isEncrypted() && (passphrase == null || !pair.decrypt(passphrase))) {
			throw new IOException("The passphrase does not open the key file " + this);
		}
		// Kept even for an unencrypted key, and only after the check above has passed.
		this.passphrase = passphrase;
		return this;
	}

	@Override
	public String toString() {
		return pair.getKeyTypeString() + " " + pair.getFingerPrint();
	}
}
