package com.solvito.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Utilities for handling IO operations and the 'skimping' involved
 */
public final class IoUtils {

	private IoUtils() {
	}

	/**
	 * Writes the contents of the given input stream out to a String
	 * 
	 * @param inputStream
	 *            the stream, which is not closed
	 * @return The string. If inputStream is null null is returned
	 * @throws IOException
	 *             When an IOException is thrown
	 */
	public static String readString(final InputStream inputStream) throws IOException {
		String output;
		if (inputStream == null) {
			output = null;
		} else {
			// Neither read method closes the stream; the caller owns it.
			StringWriter stringWriter = new StringWriter();
			copyToWriter(inputStream, stringWriter);
			output = stringWriter.toString();
		}
		return output;
	}

	/**
	 * <p>
	 * Writes the contents of the given input stream out to a String, using the stream's
	 * available() method to size the buffer and avoid resizing.
	 * </p>
	 * <p>
	 * <strong>Note:</strong> this doesn't work for all kinds of streams! For example, it
	 * doesn't work for gzipped streams.
	 * </p>
	 * 
	 * @param inputStream
	 *            the stream
	 * @return The string
	 * @throws IOException
	 *             When an IOException occurs
	 */
	public static String readStringSized(final InputStream inputStream) throws IOException {
		String output;
		if (inputStream == null) {
			output = null;
		} else {
			// Slight overkill to ensure we have a non-zero initial size.
			int initialSize = Math.max(4096, inputStream.available());
			StringWriter stringWriter = new StringWriter(initialSize);
			copyToWriter(inputStream, stringWriter);
			output = stringWriter.toString();
		}
		return output;
	}

	private static void copyToWriter(final InputStream in, final Writer out) throws IOException {
		// Decodes with the platform default charset.
		InputStreamReader reader = new InputStreamReader(in);
		copyReaderToWriter(reader, out);
	}

	private static int copyReaderToWriter(final Reader reader, final Writer out) throws IOException {
		char[] buffer = new char[4096];
		int total = 0;
		int got;
		// Loops until read returns -1, and each pass writes only the chars actually read.
		while (-1 != (got = reader.read(buffer))) {
			out.write(buffer, 0, got);
			// Counts chars, not bytes.
			total += got;
		}

		return total;
	}

	/**
	 * Writes the given input stream directly to the given output stream without closing
	 * either. Use with care!
	 * 
	 * @param in
	 *            The input stream
	 * @param out
	 *            The output stream
	 * @return The total number of bytes copied
	 * @throws IOException
	 *             When an IOException occurs
	 */
	public static int copyStream(final InputStream in, final OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int total = 0;
		int got;

		while (-1 != (got = in.read(buffer))) {
			out.write(buffer, 0, got);
			// total is an int, so copies over 2,147,483,647 bytes wrap to a negative count.
			total += got;
		}
		return total;
	}

	/**
	 * Closes <tt>inputStream</tt> ignoring any exceptions. Does nothing if
	 * <tt>inputStream</tt> is null.
	 * 
	 * @param inputStream
	 *            The inputStream
	 */
	public static void closeQuietly(final InputStream inputStream) {
		if (inputStream != null) {
			try {
				// Only IOException is swallowed. Runtime exceptions from close still propagate.
				inputStream.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Closes <tt>outputStream</tt> ignoring any exceptions. Does nothing if
	 * <tt>outputStream</tt> is null.
	 * 
	 * @param outputStream
	 *            The outputStream
	 */
	public static void closeQuietly(final OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Closes <tt>reader</tt> ignoring any exceptions. Does nothing if <tt>reader</tt> is
	 * null.
	 * 
	 * @param reader
	 *            The reader
	 */
	public static void closeQuietly(final Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException ignored) {
			}
		}
	}
}
