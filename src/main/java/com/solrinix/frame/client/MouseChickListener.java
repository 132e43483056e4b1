/*
 * One shared listener sends table mouse events to the MainPaneRoot that contains the table: a
 * plain left double-click is offered to the root and otherwise opens modification when the root
 * allows updates, and a popup trigger on a table or its header selects the cell under the mouse
 * and shows the root's context menu.
 */
package com.solrinix.frame.client;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
* Shared mouse listener for tables inside a MainPaneRoot: double-click to modify,
* popup trigger to show the context menu.
* */
class MouseChickListener extends java.awt.event.MouseAdapter{
	
	private MouseChickListener(){
		
	}
	
	private static MouseChickListener single;

	/**
	 * Created on the first call; later calls return that same instance.
	 */
	public static MouseAdapter getInstance() {
		return single != null ? single
				: (single = new MouseChickListener());
	}

	public void mouseClicked(java.awt.event.MouseEvent e)
	{
		// The modifiers test requires button 1 alone, so double-clicks with Shift or Ctrl held are
		// ignored.
		if ( e.getClickCount()==2
				&& e.getSource() instanceof javax.swing.JTable		
				&& javax.swing.SwingUtilities.isLeftMouseButton(e)
				&& e.getModifiers()== InputEvent.BUTTON1_MASK){
			MainPaneRoot target = (MainPaneRoot)SwingUtilities.getAncestorOfClass(MainPaneRoot.class,(java.awt.Component)e.getSource());
			
			// A true result from processDoubleClick means the root handled the click, so modify is
			// skipped.
			if( target==null || target.processDoubleClick(e))
				return;
			
			if(target.hasUpdateRight()){
				target.doModify();
			}			
		}
	}

	// The popup trigger comes with the press on X11 and with the release on Windows.
	public void mousePressed(MouseEvent e) {
		mouseReleased(e);
	}

	public void mouseReleased(MouseEvent e) {
		if(!e.isPopupTrigger()){
			return;
		}
		Component eventSource = (Component)e.getSource();
		JTable table = null;
		if(eventSource instanceof JTable){
			table=(JTable) eventSource;
		}else if(eventSource instanceof JTableHeader){
			table=((JTableHeader)eventSource).getTable();
		}else{
			return;
		}
		
		MainPaneRoot target = (MainPaneRoot)SwingUtilities.getAncestorOfClass(MainPaneRoot.class,eventSource);
		if( target==null){
			return;
		}
	
		// The row and column under the mouse are selected only if not already selected, so
		// right-clicking inside a multi-selection keeps it; a header click changes no selection.
		if(e.getSource() == table){
			int rowUnderMouse=table.rowAtPoint(e.getPoint());
			if(rowUnderMouse>=0 && !table.isRowSelected(rowUnderMouse)){
				table.setRowSelectionInterval(rowUnderMouse,rowUnderMouse);
			}			
		}
		if(e.getSource() == table){
			int columnUnderMouse=table.columnAtPoint(e.getPoint());
			if(columnUnderMouse>=0 && !table.isColumnSelected(columnUnderMouse)){
				table.setColumnSelectionInterval(columnUnderMouse,columnUnderMouse);
			}			
		}
		JPopupMenu popup=target.getContextMenu(e);
		// A null or empty menu is not shown.
		if (popup == null || popup.getComponentCount() == 0) {
			return;
		}
		
		popup.pack();
		popup.show(eventSource,e.getX(),e.getY());
	}

}
