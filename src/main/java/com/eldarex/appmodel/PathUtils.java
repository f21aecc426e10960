/*
 * Returns the part of a path after its last slash, or null for null, empty or slash-free paths.
 */
package com.eldarex.appmodel;

public class PathUtils {

	public String getFileName(String filePath) {
		String filename = null;
		
		if(null!= filePath && filePath.length() > 0){
		int dot = filePath.lastIndexOf("/");

		if (dot  != -1) {
			filename = filePath.substring(dot + 1, filePath.length());
		}
		}
		return filename;
	}

	

}
