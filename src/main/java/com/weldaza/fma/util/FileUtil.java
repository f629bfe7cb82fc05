package com.weldaza.fma.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	
	/**
	 * Converts the contents of a file to a byte array
	 * @param file the file to read
	 * @return byte array with contents of file or null if any error occurs
	 */
	public static byte[] convertFileToByteArray(File file) {
		// Null is returned on any I/O error, including a missing file. The buffer is sized from
		// file.length() before reading.
		InputStream inStream = null;
		byte[] imageBytes = null;
		try {
			inStream = new FileInputStream(file);
			imageBytes = new byte[(int)file.length()];
			if (inStream.read(imageBytes) == -1) {
				imageBytes = null; //EOF encountered immediately, no bytes read
			}
			inStream.close();
		} catch (IOException e) {
			imageBytes = null;
		} finally {		
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					// Ignored, the stream is being discarded
				}
			}
		}
		
		return imageBytes;
	}
}
