/*
 * Lets the user choose a file through a save dialog and writes string content to it.
 * selectFileToSave sets up the filters, a start directory taken from local settings, and a
 * preselected file. If the chosen name has no extension, it appends one derived from the active
 * filter. The saveFile overloads call it and then write the text. The last approved file is kept
 * in static state and preselected on later calls. A recursive search finds files by name
 * throughout a directory tree.
 */
package com.solrinix.file;

import com.zaldeza.frame.client.LocalSetting;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JViewport;
import javax.swing.filechooser.FileFilter;

/**
 * 文件操作工具
 * 
 */
public class FileUtil {
	/**
	 * Shared by every call; only approved save choices update it.
	 */
	private static File lastFile = null;

	public static File saveFile(Component parent, FileFilter ffilter,
			String source) throws IOException {
		return saveFile(parent, ffilter, null, source);
	}

	public static File selectFileToSave(Component parent,
			FileFilter[] ffilter, File defaultFile) {
		JFileChooser chooser = new JFileChooser();
		// The all-files filter is offered only when no filter array is passed.
		chooser.setAcceptAllFileFilterUsed(ffilter == null);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// A missing or empty setting leaves the chooser's own start directory in place.
		String defaultDir = (String) LocalSetting.getInstanceForCurrentSystemAndUser().getValue("options.export.dir"); 
		if (defaultDir != null && defaultDir.length() > 0)
			chooser.setCurrentDirectory(new File(defaultDir));

		if (ffilter != null) {
			FileFilter defaultFilter = null;
			for (int i = 0; i < ffilter.length; i++) {
				// addChoosableFileFilter also makes the added filter current, so chooser.accept
				// below tests against ffilter[i].
				chooser.addChoosableFileFilter(ffilter[i]);
				// Picks the first filter that accepts the default file (only if its name has a
				// dot) or else the last saved file. If no filter matches, the last one added stays
				// current.
				if (defaultFilter == null
						&& ((defaultFile != null
								&& defaultFile.getName().indexOf('.') > 0 && chooser
								.accept(defaultFile)) || (lastFile != null && chooser.accept(lastFile)))) {
					defaultFilter = ffilter[i];
				}
			}
			if (defaultFilter != null)
				chooser.setFileFilter(defaultFilter);
		}

		// The default file is preselected when it has no extension, when there are no filters, or
		// when the current filter accepts it. Otherwise the last saved file is used if allowed.
		if (defaultFile != null
				&& (defaultFile.getName().indexOf('.') < 0
						|| ffilter == null || chooser.accept(defaultFile))) {
			chooser.setSelectedFile(defaultFile);
		} else if (lastFile != null && (ffilter == null || chooser.accept(lastFile))) {
			chooser.setSelectedFile(lastFile);
		}
		// When the parent sits inside a viewport, the viewport's parent, normally the scroll pane,
		// becomes the dialog owner.
		if (parent != null && parent.getParent() instanceof JViewport)
			parent = parent.getParent().getParent();
		int rVal = chooser.showSaveDialog(parent);
		File file = null;
		if (rVal == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
			// For example, "report" chosen under a filter described as "Text (*.txt)" becomes
			// "report.txt".
			if (file.getName().lastIndexOf('.') < 0) {
				String extention = getDefaultExtention(chooser);
				if (extention != null) {
					file = new File(file.getAbsolutePath() + extention);
				}
			}
			lastFile = file;
		}
		return file;
	}

	public static File saveFile(Component parent, FileFilter ffilter,
			File defaultFile, String source) throws IOException {
		File file = selectFileToSave(parent, new FileFilter[] { ffilter },
				defaultFile);
		if (file != null) {
			FileOutputStream fo = new FileOutputStream(file);
			try {
				// getBytes encodes with the platform default charset.
				fo.write(source.getBytes());
			} finally {
				// Closing in finally releases the stream even if the write throws.
				fo.close();
			}
		}
		return file;
	}
	
	public static void saveFile(File file, String source) throws IOException {
		FileOutputStream fo = new FileOutputStream(file);
		try {
			fo.write(source.getBytes());
		} finally {
			fo.close();
		}
	}

	public static String getDefaultExtention(JFileChooser chooser) {
		String extention = "";
		FileFilter ffilter = chooser.getFileFilter();
		// When no specific filter is active, falls back to the second choosable filter, or to the
		// first if there is only one.
		if (ffilter == null || ffilter == chooser.getAcceptAllFileFilter()) {
			FileFilter[] filters = chooser.getChoosableFileFilters();
			ffilter = (filters.length > 1 ? filters[1]
					: (filters.length > 0 ? filters[0] : null));
		}
		if (ffilter != null) {
			String desc = "";
			int indexExtentionsStart = 0;
			// A ZCFileFilter supplies its extension directly. Other filters have it parsed from
			// their description.
			if (ffilter instanceof ZCFileFilter) {
				extention = "." + ((ZCFileFilter) ffilter).getExtention();
			} else if ((desc = ffilter.getDescription()) != null) {
				// "Text (*.txt)" gives ".txt)", and then ".txt" after the closing parenthesis is
				// cut. "Excel (xls)" has no dot, so it takes the text after "(": ".xls)" becomes
				// ".xls". A description with neither a dot nor "(" is used whole.
				if ((indexExtentionsStart = desc.lastIndexOf('.')) < 0) {
					indexExtentionsStart = desc.lastIndexOf('(') + 1;
					if (indexExtentionsStart > 0)
						extention = "." + desc.substring(indexExtentionsStart);
					else
						extention = desc;
				} else {
					extention = desc.substring(indexExtentionsStart);
				}
				if (extention.length() > 0 && extention.lastIndexOf(')') == extention.length() - 1)
					extention = extention.substring(0, extention.length() - 1);
				// A description such as "All (*.*)" ends up as ".*", which means no extension is
				// added.
				if (extention.equals(".*"))
					extention = "";
			} else {
				// Reached only when the description is null, so the result is empty.
				extention = (desc != null ? desc : "");
			}
		}
		return extention;
	}

	/**
	 * @param directory
	 *            根目录
	 * @param specifiedFile
	 *            文件名
	 * @return 指定的文件，绝对路径
	 */
	public static String findFileInSubdirectory(File directory,
			String specifiedFile, List allFiles) {
		return findFileInSubdirectory(new Filter(specifiedFile), directory,
				specifiedFile, allFiles);
	}

	/**
	 * The filter must pass directories for the recursion to go deeper. With allFiles null, the
	 * search stops at the first match, depth first, and returns its absolute path. Otherwise it
	 * adds every match to allFiles and returns the first entry, or null if nothing matched.
	 */
	public static String findFileInSubdirectory(java.io.FileFilter filter,
			File directory, String specifiedFile, List allFiles) {

		File[] subs = directory.listFiles(filter);
		String found = null;
		// listFiles returns null when the path is not a directory or cannot be read.
		if (subs == null)
			return found;
		for (int i = 0; i < subs.length; i++) {
			File sub = subs[i];
			if (sub.getName().equalsIgnoreCase(specifiedFile)
					&& (found = sub.getAbsolutePath()) != null) {
				if (allFiles == null) {
					break;
				} else {
					allFiles.add(found);
				}
			}
			if (sub.isDirectory()) {
				found = findFileInSubdirectory(filter, sub, specifiedFile,
						allFiles);
				if (found != null) {
					if (allFiles == null)
						break;
				}
			}
		}
		if (allFiles == null) {
			return found;
		} else {
			if (allFiles.size() > 0)
				return (String) allFiles.get(0);
			else
				return null;
		}
	}

}
