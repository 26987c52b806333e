package com.norreto.lib.img;

import java.io.File;

/**
 * Images kept as files in a cache folder.
 */
public class ImageCache {

	/** Deletes everything in the folder, which itself stays. */
	public static void deleteAll(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// A subfolder is emptied first, because File.delete fails on a folder that still has
			// entries.
			if (f.isDirectory()) {
				deleteAll(f);
			}
			f.delete();
		}
	}
}
