package engine.core.io;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Loads an image resource (PNG bytes, whatever the file's extension). */
public class ImageLoader {

	public static Image load(String path) throws IOException {
		InputStream in = ImageLoader.class.getResourceAsStream(path);
		// getResourceAsStream gives null for a missing resource; the path goes out as an
		// IOException instead.
		if(in == null) {
			throw new IOException(path);
		}
		try {
			return Image.createImage(in);
		} finally {
			in.close();
		}
	}
}
