/*
 * Renames the file to its own path plus the current time and a suffix, then deletes it under that
 * name.
 */
package com.eldarex.appmodel;

import java.io.File;

public class CorruptFileRemover {

	public static boolean deleteCorrupted(File targetFile) {
		boolean deleted = false;
		if (targetFile != null) {
			File corruptFile = new File(targetFile.getAbsolutePath()
					+ System.currentTimeMillis() + "corrupted");
			targetFile.renameTo(corruptFile);
			deleted = corruptFile.delete();

		}
		return deleted;
	}
}
