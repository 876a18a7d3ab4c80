package com.welnovik.heydo.tools.base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Base64 over a given 64-character alphabet and padding character. Encoded text is handled as
 * ISO-8859-1 bytes, so the alphabet must consist of single-byte characters.
 */
public class Base64Codec {

	/**
	 * Encoding option: break the output into lines of 76 characters.
	 */
	public static final int DO_BREAK_LINES = 8;

	private static final int MAX_LINE_LENGTH = 76;
	private static final String TEXT_CHARSET = "ISO-8859-1";

	private final String alphabet;
	private final char pad;
	/** Alphabet character to its 6-bit value, -1 for characters outside the alphabet. */
	private final int[] values = new int[256];

	public Base64Codec(String alphabet, char pad) {
		this.alphabet = alphabet;
		this.pad = pad;
		for (int i = 0; i < values.length; i++) {
			values[i] = -1;
		}
		for (int i = 0; i < alphabet.length(); i++) {
			values[alphabet.charAt(i)] = i;
		}
	}

	/**
	 * Encodes the UTF-8 bytes of the string.
	 */
	public String encode(String s) {
		return encode(s, "UTF-8");
	}

	public String encode(String s, String charset) {
		try {
			return new String(encode(s.getBytes(charset)), TEXT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public byte[] encode(byte[] data) {
		return encode(data, 0);
	}

	/**
	 * @param options 0 or {@link #DO_BREAK_LINES}
	 */
	public byte[] encode(byte[] data, int options) {
		boolean breakLines = (options & DO_BREAK_LINES) != 0;
		StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4);
		int lineLength = 0;
		for (int i = 0; i < data.length; i += 3) {
			int group = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) {
				group |= (data[i + 1] & 0xff) << 8;
			}
			if (i + 2 < data.length) {
				group |= data[i + 2] & 0xff;
			}
			if (breakLines && lineLength == MAX_LINE_LENGTH) {
				out.append('\n');
				lineLength = 0;
			}
			out.append(alphabet.charAt(group >>> 18 & 63));
			out.append(alphabet.charAt(group >>> 12 & 63));
			// A last group of one or two bytes is filled up with the padding character.
			out.append(i + 1 < data.length ? alphabet.charAt(group >>> 6 & 63) : pad);
			out.append(i + 2 < data.length ? alphabet.charAt(group & 63) : pad);
			lineLength += 4;
		}
		try {
			return out.toString().getBytes(TEXT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the input to its end and writes it encoded; neither stream is closed.
	 */
	public void encode(InputStream in, OutputStream out) throws IOException {
		encode(in, out, 0);
	}

	public void encode(InputStream in, OutputStream out, int options) throws IOException {
		out.write(encode(readAll(in), options));
	}

	public void encode(File fileIn, File fileOut) throws IOException {
		encode(fileIn, fileOut, 0);
	}

	public void encode(File fileIn, File fileOut, int options) throws IOException {
		InputStream in = new FileInputStream(fileIn);
		try {
			OutputStream out = new FileOutputStream(fileOut);
			try {
				encode(in, out, options);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes to text read as UTF-8.
	 */
	public String decode(String s) {
		return decode(s, "UTF-8");
	}

	public String decode(String s, String encoding) {
		try {
			return new String(decode(s.getBytes(TEXT_CHARSET)), encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Whitespace (line breaks) is skipped and decoding ends at the first padding character; any
	 * other character outside the alphabet throws IllegalArgumentException.
	 */
	public byte[] decode(byte[] source) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(source.length * 3 / 4);
		int buffer = 0;
		int bits = 0;
		for (byte b : source) {
			char c = (char) (b & 0xff);
			if (c == pad) {
				break;
			}
			if (Character.isWhitespace(c)) {
				continue;
			}
			if (values[c] < 0) {
				throw new IllegalArgumentException("not a Base64 character: " + c);
			}
			buffer = buffer << 6 | values[c];
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write(buffer >> bits & 0xff);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Reads the input to its end and writes it decoded; neither stream is closed.
	 */
	public void decode(InputStream in, OutputStream out) throws IOException {
		out.write(decode(readAll(in)));
	}

	public void decode(File fileIn, File fileOut) throws IOException {
		InputStream in = new FileInputStream(fileIn);
		try {
			OutputStream out = new FileOutputStream(fileOut);
			try {
				decode(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			data.write(buffer, 0, count);
		}
		return data.toByteArray();
	}
}
