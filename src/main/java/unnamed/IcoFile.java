package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * A Windows icon file (.ico, as sites serve favicon.ico): the directory of its images, each an
 * ImageConfig in the order of the file.
 */
public final class IcoFile {
	public final String path;
	public final List images = new ArrayList();

	public IcoFile(String path) throws IOException {
		this.path = path;
		InputStream in = new FileInputStream(new File(path));
		byte[] file;
		try {
			// The whole file is read first, since image offsets may point anywhere in it.
			file = IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
		RenderTarget header = new RenderTarget(file, 0);
		int reserved = header.readUnsignedShort();
		int type = header.readUnsignedShort();
		int count = header.readUnsignedShort();
		// Reserved must be 0 and type 1 (icon; 2 is a cursor); a directory of no images is refused
		// too.
		if (reserved != 0 || type != 1 || count == 0)
			throw new IOException("not an icon file: " + path);
		for (int i = 0; i < count; i++) {
			header.readBytes(8, null); // width, height, colours, reserved, planes, bits per pixel
			int size = header.readInt();
			int offset = header.readInt();
			// Each image must lie inside the file: offset 100 with size 50 needs at least 150
			// bytes.
			if (offset < 0 || size < 0 || offset + size > file.length)
				throw new IOException("icon image " + i + " lies outside the file: " + path);
			byte[] image = new byte[size];
			System.arraycopy(file, offset, image, 0, size);
			images.add(new ImageConfig(image));
		}
	}

	public String toString() {
		return path;
	}
}
