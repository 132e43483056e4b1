/*
 * Accepts directories and any file whose name equals the given name, ignoring case. Keeping
 * directories lets the search recurse into them.
 */
package com.solrinix.file;

import java.io.File;
import java.io.FileFilter;

class Filter implements FileFilter {
	private final String fileName;

	Filter(String fileName) {
		this.fileName = fileName;
	}

	public boolean accept(File pathname) {
		if (pathname.isDirectory() || pathname.getName().equalsIgnoreCase(fileName))
			return true;
		return false;
	}
}
