/*
 * Holds a helper that drains an InputStream into memory in 4096-byte chunks and decodes the
 * collected bytes as UTF-8.
 */
package com.selraRen.ambandroid.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// Closing in finally releases the stream even when a read throws.
			in.close();
		}
		return out.toString("UTF-8");
	}
}
