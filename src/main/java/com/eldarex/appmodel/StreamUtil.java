/*
 * Reads an InputStream to its end into a byte array, 1024 bytes at a time. It returns null on any
 * exception and does not close the stream.
 */
package com.eldarex.appmodel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtil {

	public byte[] readStreamBytes(InputStream targetStream) {

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int myBufferSize = 1024;
		byte[] myBuffer = new byte[myBufferSize];

		int bytesRead = 0;
		try {
			while ((bytesRead = targetStream.read(myBuffer, 0, myBuffer.length)) != -1) {
				byteArrayOutputStream.write(myBuffer, 0, bytesRead);
			}
			byteArrayOutputStream.flush();
		} catch (Exception ie) {
			ie.printStackTrace();
			return null;
		}
		return byteArrayOutputStream.toByteArray();
	}
}
