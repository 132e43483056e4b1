package com.solrinix.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one extension (given without the dot, case ignored); directories are
 * always shown.
 */
public class ZCFileFilter extends FileFilter {
	private final String extention;
	private final String description;

	public ZCFileFilter(String extention, String description) {
		this.extention = extention;
		this.description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || extention.equalsIgnoreCase(getExtension(f));
	}

	public String getDescription() {
		return description;
	}

	/** The extension this filter accepts, without the dot. */
	public String getExtention() {
		return extention;
	}

	/** The text after the last '.' of the file's name, or null when there is none. */
	public static String getExtension(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		return i > 0 && i < name.length() - 1 ? name.substring(i + 1) : null;
	}
}
