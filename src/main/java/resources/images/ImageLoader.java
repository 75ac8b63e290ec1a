package resources.images;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the program's images, which ship in this package's resource folder, and names the product's
 * web home and version.
 */
public final class ImageLoader {
	/**
	 * Prefix of the product's web pages (index.htm, manual.htm, v.php ...): the system property
	 * dalrinex.homePage, else this machine (the product's own address is not in the code).
	 */
	public static String HOME_PAGE = System.getProperty("dalrinex.homePage", "http://localhost/");

	/** Version of this build. */
	public static String PRODUCE_VERSION = "1.65a";

	private ImageLoader() {
	}

	/** The image of that file name, or null when none ships. */
	public static Icon installIcon(String name) {
		// The name resolves against this class's package unless it starts with "/".
		URL url = ImageLoader.class.getResource(name);
		return url == null ? null : new ImageIcon(url);
	}

	/** The file-type icon of that name (filetypes/NAME.png), or null when none ships. */
	public static Icon loadFIcon(String name) {
		// "zip" loads filetypes/zip.png from this package, or gives null when that image does not
		// ship.
		return installIcon("filetypes/" + name + ".png");
	}
}
