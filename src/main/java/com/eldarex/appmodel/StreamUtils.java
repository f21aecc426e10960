/*
 * Copies an input stream to an output stream in 1024-byte chunks and returns false on any
 * exception, true otherwise. The output stream is closed on every path; the input stream is left
 * open.
 */
package com.eldarex.appmodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public class StreamUtils {

	public StreamUtils() {
	}

	public static boolean copyStream(InputStream inputStream, OutputStream outputStream){
		
		try {

			byte[] buffer = new byte[1024];

			int bytesRead = 0;
				while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
									}
		} catch (SocketException e) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		return true;
	}
}
