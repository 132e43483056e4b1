/*
 * Copies table contents to the clipboard or exports them to a file, one action per command id;
 * getInstance stores the id under the action-command key. actionPerformed finds the table behind
 * the event, even from a popup menu or the header, picks rows and columns by command, then either
 * places a Transferable on the JVM clipboard or writes an .xls or plain-text file. Holding Shift
 * sets withHeader, which copying passes on unchanged and exporting passes inverted.
 */
package com.solrinix.frame.client;

import com.solrinix.file.FileUtil;
import com.solrinix.file.ZCFileFilter;
import com.solrinix.swing.RowIndexTable;
import com.solrinix.swing.TableTransferHandler;
import com.solrinix.swing.ZCAction;
import com.solrinix.util.ZCToolKits;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;

public class TableCopyAction extends ZCAction {

	public final static int COMMAND_COPY_SELECTED_CELL = 1;

	public final static int COMMAND_COPY_SELECTED_ROWS = 2;

	public final static int COMMAND_COPY_ALL_ROWS = 3;

	public final static int COMMAND_COPY_SELECTED_COLUMNS = 4;

	public final static int COMMAND_EXPORT_SELECTED_ROWS = 5;

	public final static int COMMAND_EXPORT_ALL_ROWS = 6;
	public final static int COMMAND_EXPORT_SELECTED_COLUMNS = 7;

	private TableCopyAction(String name, int commandID) {
		super(name);
		// Read back and parsed in actionPerformed to choose the command.
		super.putValue("ActionCommandKey", Integer.toString(commandID));
		// Export ids form the range 5 to 7, which picks the middle part of the tooltip.
		boolean toExport = commandID >= COMMAND_EXPORT_SELECTED_ROWS && commandID <= COMMAND_EXPORT_SELECTED_COLUMNS;
		setTooltip(Messages.getString("TableCopyAction.pressShiftTip1")
			+ (toExport ? Messages.getString("TableCopyAction.pressShiftTip2") : Messages.getString("TableCopyAction.pressShiftTip3"))
			+ Messages.getString("TableCopyAction.pressShiftTip4"));
	}

	/**
	 * Copy and export variants share names; an unknown id leaves name null and throws
	 * IllegalArgumentException.
	 */
	public static Action getInstance(int commandID) {
		String name = null;
		switch (commandID) {
			case COMMAND_COPY_SELECTED_CELL:
				name = Messages.getString("TableCopyAction.selectedCell");
				break;
			case COMMAND_COPY_SELECTED_ROWS:
			case COMMAND_EXPORT_SELECTED_ROWS:
				name = Messages.getString("TableCopyAction.selectedRow");
				break;
			case COMMAND_COPY_ALL_ROWS:
			case COMMAND_EXPORT_ALL_ROWS:
				name = Messages.getString("TableCopyAction.allRows");
				break;
			case COMMAND_COPY_SELECTED_COLUMNS:
			case COMMAND_EXPORT_SELECTED_COLUMNS:
				name = Messages.getString("TableCopyAction.selectedColumn");
				break;
			default:
				break;
		}
		if (name == null) {
			throw new IllegalArgumentException();
		}
		return new TableCopyAction(name, commandID);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {

	}

	public void removePropertyChangeListener(PropertyChangeListener l) {

	}

	public void actionPerformed(ActionEvent e) {
		JTable target = null;
		Component source = getRootInvoker((Component) e.getSource());
		if (source instanceof JTableHeader) {
			//header copy
			target = ((JTableHeader) source).getTable();
		} else if (source instanceof JTable) {
			target = (JTable) source;
		} else {
			return;
		}

		JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, target);
		// When the source sits in the row header and the main view is a RowIndexTable, the action
		// works on that table instead.
		if (sp != null && sp.getRowHeader() == target.getParent()) {
			JTable rowIndexTable = (JTable) sp.getViewport().getView();
			if (rowIndexTable instanceof RowIndexTable) {
				target = rowIndexTable;
			}
		}// table is in the row header
		boolean withHeader = (e.getModifiers() & ActionEvent.SHIFT_MASK) > 0;
		int commandID = Integer.parseInt(this.getValue("ActionCommandKey").toString());
		int[] rows = null;
		int[] cols = null;
		// The body runs once: the break after the switch leaves the loop, and a cancelled save
		// returns early.
		do {
			switch (commandID) {
				// Cases fall through: cell sets one row and column; selected rows leaves cols
				// null; selected columns leaves rows null; all rows leaves both null.
				case COMMAND_COPY_SELECTED_CELL:
					rows = new int[] { target.getSelectedRow() };
					cols = new int[] { target.getSelectedColumn() };
					//fall down;
				case COMMAND_COPY_SELECTED_ROWS:
					if (rows == null) {
						rows = target.getSelectedRows();
					}
					//fall down
				case COMMAND_COPY_SELECTED_COLUMNS:
					if (rows == null) {
						cols = target.getSelectedColumns();
					}
					//fall down
				case COMMAND_COPY_ALL_ROWS:
					Transferable t = TableTransferHandler.createTransferable(target, rows, cols, withHeader);
					if (t != null) {
						Clipboard clip = ZCToolKits.getJVMClipboard();
						if (clip != null) {
							clip.setContents(t, null);
						}
					}
					break;
				case COMMAND_EXPORT_SELECTED_ROWS:
					rows = target.getSelectedRows();
					//fall down
				case COMMAND_EXPORT_SELECTED_COLUMNS:
					if (rows == null) {
						cols = target.getSelectedColumns();
					}
					//fall down
				case COMMAND_EXPORT_ALL_ROWS:
					FileFilter[] filters = { //
					new ZCFileFilter("xls", Messages.getString("TableCopyAction.xlsFileTip")), //
							new ZCFileFilter("csv", Messages.getString("TableCopyAction.csvFileTip")) //
					};
					File defaultFileName = null;
					// A report title found on the table or an ancestor becomes the suggested file
					// name.
					String reportTitle = getReportTitle(target);
					if (reportTitle != null) {
						defaultFileName = new File(reportTitle);
					}
					File f = FileUtil.selectFileToSave(source, filters, defaultFileName);
					if (f == null) {
						return;
					}
					FileOutputStream stream = null;
					try {
						stream = new FileOutputStream(f);
						// Any name not ending in .xls, ignoring case, is written as plain text to
						// the stream.
						if (f.getName().toLowerCase().endsWith(".xls")) {
							TableDataSaveToExcel.writeTableData(f, reportTitle, target, rows, cols, !withHeader);
						} else {
							TableTransferHandler.convertToPlainText(target, rows, cols, !withHeader, stream);
						}
					} catch (OutOfMemoryError ex) {
						JOptionPane.showMessageDialog(source, Messages.getString("TableCopyAction.rowsTooLarge"));
					} catch (Throwable ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(source,
							ex.getMessage() != null ? ex.getMessage() : ex.toString());
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException e1) {}
						}
					}
					break;
				default:
					break;
			}// end of switch;
			break;
		} while (true);

	}

	/**
	 * Walks from a menu item to its popup and from a popup to its invoker, repeating through
	 * nested menus, so a submenu item resolves to the component that opened the outer popup.
	 */
	static Component getRootInvoker(Component eventSource) {

		if (eventSource instanceof JMenuItem) {
			eventSource = getRootInvoker(eventSource.getParent());
		} else if (eventSource instanceof JPopupMenu) {
			eventSource = getRootInvoker(((JPopupMenu) eventSource).getInvoker());
		}
		return eventSource;
	}

	/**
	 * Calls a public no-argument getReportTitle on the component, climbing parents until one has
	 * it; it gives null at the top or if the call or cast fails.
	 */
	static String getReportTitle(Component target) {
		try {
			Method m = target.getClass().getMethod("getReportTitle");
			return (String) m.invoke(target);
		} catch (NoSuchMethodException ex) {
			if (target.getParent() == null) {
				return null;
			}
			return getReportTitle(target.getParent());
		} catch (Exception ex) {
			return null;
		}
	}

}
