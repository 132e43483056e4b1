/*
 * Adds a companion HeaderTable that the enclosing JScrollPane shows as its row header, so the
 * header's first column and any locked columns stay put while the rest scrolls sideways. Placing
 * the table in a scroll pane locks it through configureEnclosingScrollPane. setLockedColumns then
 * moves the chosen visible columns into the header and shrinks their originals to zero width. Sort
 * settings, listeners, row heights and scrolling go on to the header whenever it exists, so the
 * two tables stay aligned row for row.
 */
package com.solrinix.swing;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Comparator;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class RowIndexTable extends OrderableTable {

    /**
     * Count of header columns besides its first one. It is kept across an unlock, so locking again
     * restores the same count.
     */
    private int lockedColumns = 0;
    protected JPopupMenu propertiesMenu;

	/**
	 * Null until setFirstColumnLocked(true) first runs, and null again after unlocking, so every
	 * forwarding method checks it first.
	 */
	protected HeaderTable hdrTable;

    public RowIndexTable() {
        super(null, null, null);
    }

    public RowIndexTable(TableModel tm, TableColumnModel cm, ListSelectionModel sm) {
        super(tm, cm, sm);
    }

    public RowIndexTable(TableModel tm, TableColumnModel cm) {
        super(tm, cm, null);
    }

    public RowIndexTable(TableModel tm) {
        super(tm, null, null);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // A HEADER_ROW first row marks a structure change that may replace columns, so the header
        // is torn down and rebuilt with the remembered count. Type -2 is excluded, and the
        // scroll-pane check keeps setFirstColumnLocked from throwing.
        if (lockedColumns > 0 && e != null && e.getFirstRow() == TableModelEvent.HEADER_ROW && e.getType() != -2
                && SwingUtilities.getAncestorOfClass(JScrollPane.class, this) != null) {
            setFirstColumnLocked(false);
            setFirstColumnLocked(true);
        }
        // Non-UPDATE events can change the row count and so the width the header's first column
        // needs. An empty table keeps its previous width.
        if (e != null && e.getType() != TableModelEvent.UPDATE && e.getType() != -2) {
            int rowCount = getRowCount();
            if (rowCount > 0 && hdrTable != null) {
                resizeIndexColumnSize(rowCount);
            }
        }
		if (hdrTable != null) {
			hdrTable.superScrollRectToVisible(getVisibleRect());
		}
    }

    /**
     * Sizes the header's first column to (stringSize(rowCount) + 2) widths of '0' in the header
     * font. With 150 rows, stringSize gives 3, so the column is five zero-widths wide.
     */
    private void resizeIndexColumnSize(int rowCount) {
        int firstColumnWidth = (stringSize(rowCount) + 2) * getFontMetrics(getTableHeader().getFont()).charWidth('0');
        TableColumnModel tcm = hdrTable.getColumnModel();
        TableColumn col = tcm.getColumn(0);
        if (col.getPreferredWidth() != firstColumnWidth) {
            col.setPreferredWidth(firstColumnWidth);
        }
    }
    /**
     * Ascending thresholds for stringSize. The final Integer.MAX_VALUE makes sure the scan stops
     * inside the array.
     */
    final static int[] sizeTable = {0, 99, 9999, 999999, 99999999, Integer.MAX_VALUE};

    /**
     * Returns one more than the index of the first threshold not below x. Values up to 99 give 2,
     * up to 9999 give 3, up to 999999 give 4, up to 99999999 give 5, and anything larger gives 6.
     * Zero and negative values give 2.
     */
    static int stringSize(int x) {
        int i;
        for (i = 1; x > sizeTable[i]; i++);
        return i + 1;
    }

    public void setFirstColumnLocked(boolean b) {
        JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (scrollPane == null) {
            throw new IllegalStateException("No JScrollPane containes the table");
        }
        if (b) {
            HeaderTable hdrTable = this.hdrTable;
            // The header is built lazily and copies this table's ordering, smart-sort and
            // width-adaptation settings; the overriding setters keep them in step later.
            if (hdrTable == null) {
                this.hdrTable = hdrTable = new HeaderTable(this);
                hdrTable.setOrderable(isOrderable(), getComparator());
                hdrTable.setSmartSortEnabled(isSmartSortEnabled());
                hdrTable.setColumnWidthAdaptedOnChange(isColumnWidthAdaptedOnChange());
            }
            if (getColumnCount() > 0) {
                // Reapplies the stored count, which may have been set before the header existed or
                // saved by an unlock.
                setLockedColumns(lockedColumns);
                resizeIndexColumnSize(getRowCount());
                scrollPane.setRowHeaderView(hdrTable);
                scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, hdrTable.getTableHeader());
            }
        } else {
            if (hdrTable != null) {
                // Saved because setLockedColumns(0) resets the field to 0; restoring it below lets
                // a later lock reinstate the same number of columns.
                int lockedColumns = this.lockedColumns;
                setLockedColumns(0);
                scrollPane.setRowHeaderView(null);
                scrollPane.remove(hdrTable.getTableHeader());
                removePropertyChangeListener(hdrTable);
                hdrTable.setSelectionModel(new DefaultListSelectionModel());
                hdrTable.setModel(new DefaultTableModel());
                hdrTable = null;
                this.lockedColumns = lockedColumns;
            }
        }
    }

    /**
     * Without a header the count is only stored, for setFirstColumnLocked to apply. Otherwise
     * every column after the header's first one goes back to this table, then the first columnCnt
     * visible columns move over.
     */
    public void setLockedColumns(int columnCnt) {

        TableColumnModel rightCm = this.getColumnModel();
        if (hdrTable == null) {
            this.lockedColumns = columnCnt;
            return;
        }
        TableColumnModel leftCm = hdrTable.getColumnModel();
        TableColumn newColumn = null;

        boolean resizeAllowed = this.getTableHeader().getResizingAllowed();

        // Index 0 is the header's own first column and is never removed, so each pass takes index
        // 1 until only index 0 is left.
        while (leftCm.getColumnCount() > 1) {
            TableColumn lockedColumn = leftCm.getColumn(1);

            leftCm.removeColumn(lockedColumn);

            // getColumnIndex throws IllegalArgumentException when no column has the identifier.
            // The empty catch then skips restoring that column, and the loop goes on. Columns
            // whose maximum width is zero keep their collapsed sizes.
            try {
                newColumn = rightCm.getColumn(rightCm.getColumnIndex(lockedColumn.getIdentifier()));
                if (newColumn.getMaxWidth() > 0) {
                    newColumn.setMinWidth(lockedColumn.getMinWidth());
                    newColumn.setPreferredWidth(lockedColumn.getPreferredWidth());

                    newColumn.setResizable(resizeAllowed);
                }
            } catch (Exception ex) {
            }
        }

        int j = 0;
        // Only columns with nonzero width count toward columnCnt. Asking for 2 when the widths are
        // 0, 80, 60 and 40 locks the columns at indexes 1 and 2.
        for (int i = 0; j < columnCnt && i < rightCm.getColumnCount(); i++) {
            TableColumn lockedColumn = rightCm.getColumn(i);
            if (lockedColumn.getWidth() != 0) {
                j++;
                // The header column is built from the original before that original's widths are
                // zeroed.
                newColumn = new HeaderTableColumn(lockedColumn);
                leftCm.addColumn(newColumn);

                lockedColumn = rightCm.getColumn(i);
                lockedColumn.setWidth(lockedColumn.getPreferredWidth());
                lockedColumn.setMinWidth(0);
                lockedColumn.setPreferredWidth(0);
                lockedColumn.setResizable(false);
            }
        }

        // Recomputed from the header, so it ends up lower than columnCnt when there are fewer
        // visible columns.
        this.lockedColumns = leftCm.getColumnCount() - 1;
    }

    public int getLockedColumns() {
        return lockedColumns;
    }


    public JPopupMenu getPropertiesMenu() {
        return propertiesMenu;
    }

    public void setPropertiesMenu(JPopupMenu menu) {
        this.propertiesMenu = menu;
    }

    @Override
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();

        // This mirrors the superclass check, so the header table is created as soon as the table
        // sits in a viewport inside a JScrollPane.
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                setFirstColumnLocked(true);
            }
        }
    }

    /**
     * Scrolls only this table and skips the forwarding in scrollRectToVisible, so a partner table
     * can move it without the request bouncing back.
     */
    public void superScrollRectToVisible(Rectangle aRect) {
        super.scrollRectToVisible(aRect);
    }

	@Override
	public void scrollRectToVisible(Rectangle aRect) {
		super.scrollRectToVisible(aRect);
        if(hdrTable!=null)
			hdrTable.superScrollRectToVisible(aRect);
	}

	@Override
    public synchronized void setOrderable(boolean b, Comparator c) {
        super.setOrderable(b, c);
        if (hdrTable != null) {
            hdrTable.setOrderable(b, c);
        }
    }

    @Override
    public void setSmartSortEnabled(boolean b) {
        super.setSmartSortEnabled(b);
		if(hdrTable!=null){
			hdrTable.setSmartSortEnabled(b);
		}
    }

    @Override
    public void setColumnWidthAdaptedOnChange(boolean b) {
        super.setColumnWidthAdaptedOnChange(b);
		if(hdrTable!=null){
			hdrTable.setColumnWidthAdaptedOnChange(b);
		}
    }
	
	/**
	 * A listener added before the header exists is not passed on when the header is created later.
	 */
	@Override
	public void addMouseListener(MouseListener e) {
		super.addMouseListener(e);
		if(hdrTable!=null){
			hdrTable.addMouseListener(e);
		}
	}

	@Override
	public void removeMouseListener(MouseListener e) {
		super.removeMouseListener(e);
		if(hdrTable!=null){
			hdrTable.removeMouseListener(e);
		}
	}

	@Override
	public void addKeyListener(KeyListener e) {
		super.addKeyListener(e);
		if(hdrTable!=null){
			hdrTable.addKeyListener(e);
		}
	}

	@Override
	public void removeKeyListener(KeyListener e) {
		super.removeKeyListener(e);
		if(hdrTable!=null){
			hdrTable.removeKeyListener(e);
		}
	}

    /**
     * Row heights are mirrored so the header's rows line up with this table's rows.
     */
    @Override
	public void setRowHeight(int height) {
        super.setRowHeight(height);

        if (hdrTable != null) {
            hdrTable.setRowHeight(height);
        }
    }

    @Override
	public void setRowHeight(int row, int height) {
        super.setRowHeight(row, height);
        if (hdrTable != null) {
            hdrTable.setRowHeight(row, height);
        }
    }

    @Override
	public void setRowHeight(int[] rows, int start, int length, int height) {
        super.setRowHeight(rows, start, length, height);
        if (hdrTable != null) {
            hdrTable.setRowHeight(rows, start, length, height);
        }
    }

    @Override
	protected void clearRowModel() {
        super.clearRowModel();
        if (hdrTable != null) {
            hdrTable.clearRowModel();
        }
    }

    public boolean isLockedColumn(Object columnIdentifier) {
        if (columnIdentifier == null || lockedColumns == 0 || hdrTable == null) {
		    return false;
        }
		
		TableColumnModel tcm = hdrTable.getColumnModel();
		for (int i = 1; i < tcm.getColumnCount(); i++) {
			if (columnIdentifier.equals(tcm.getColumn(i).getIdentifier())) {
		        return true;
            }
        }
        return false;
	}

     /**
      * Locked columns are looked up in the header first, so the visible column is returned rather
      * than the zero-width original. If that lookup fails, its exception is ignored and this
      * table's own lookup is used.
      */
     @Override
     public TableColumn getColumn(Object identifier) {
        TableColumn tc = null;
        try {
            if (lockedColumns > 0) {
	            tc =  hdrTable.getColumn(identifier);
    	    }
        } catch (Exception ex) {
        }
        if (tc == null) {
	        tc =  super.getColumn(identifier);
        }
        return tc;
     }

    @Override
    public void adaptAllColWidth() {
        super.adaptAllColWidth();
        if (getLockedColumns() > 0 && hdrTable != null) {
            hdrTable.adaptAllColWidth();
        }
    }
}
