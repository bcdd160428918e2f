package engine.core.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A data resource read from the class path: binary fields, or numbers in text. */
public class DataFile {

	private DataInputStream in;

	public DataFile(String path) throws IOException {
		InputStream stream = DataFile.class.getResourceAsStream(path);
		if(stream == null) {
			throw new IOException(path);
		}
		in = new DataInputStream(stream);
	}

	public InputStream getStream() {
		return in;
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public short readShort() throws IOException {
		return in.readShort();
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public String readKey() throws IOException {
		return in.readUTF();
	}

	// next number of a text file; blanks and ';' comments to the line end are skipped
	public int readNumber() throws IOException {
		int c = in.read();
		while(c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == ';') {
			if(c == ';') {
				while(c != '\n' && c != -1) {
					c = in.read();
				}
			}
			c = in.read();
		}
		if(c == -1) {
			throw new IOException("end of file");
		}
		boolean negative = c == '-';
		if(negative) {
			c = in.read();
		}
		int value = 0;
		while(c >= '0' && c <= '9') {
			value = value * 10 + (c - '0');
			c = in.read();
		}
		return negative ? -value : value;
	}

	// the whole of a text resource (UTF-8)
	public static String readText(String path) throws IOException {
		DataFile file = new DataFile(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(int c = file.in.read(); c != -1; c = file.in.read()) {
			out.write(c);
		}
		file.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	public void close() {
		try {
			in.close();
		} catch(IOException ignored) {
		}
	}
}
