/*
 * Gives JTables a find popup opened by a keystroke (Ctrl+F unless another is given), through one
 * shared action instance that is installed either in the UI defaults or per table. When triggered,
 * actionPerformed records the source table, reads the mode setting and shows a one-field popup
 * above the selected column. Enter in that field then either moves the selection to the next
 * matching row (mode 0) or hides non-matching rows by shrinking their height (modes 1 and 2). The
 * table, popup field, scan direction and mode are held in fields of the singleton, so only one
 * table's search is active at a time.
 */
package com.solrinix.swing;

import com.zaldeza.frame.client.LocalSetting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class TableCellSearch extends AbstractAction implements ActionListener{

	/**
	 * Set from the event source on each trigger; every later step works on this table.
	 */
	private transient JTable table;

	/**
	 * The popup's text field, whose parent is the popup itself; null until the popup is first
	 * built and again after Escape, which makes the next trigger build a new popup.
	 */
	private transient JTextField searchTxtContainer;

	/**
	 * Scan direction for step searching: true means toward higher row indexes. search flips it
	 * when a match is found only behind the start row.
	 */
	private transient boolean down = true;

	/**
	 * 0 steps the selection to a match, 1 filters all rows and 2 filters only rows still shown;
	 * any other value makes Enter do nothing.
	 */
	private transient int proccessMode;
	public static KeyStroke DEFAULT_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);

	/**
	 * Every installed binding shares this instance, which is why per-search state sits in its
	 * fields.
	 */
	public static TableCellSearch SINGLETON = new TableCellSearch();

	private TableCellSearch(){
	}
	
	/**
	 * Example: a table of 5 rows, or one with no selected row or a cell being edited, gets no
	 * popup; 6 rows with a selection does.
	 */
	protected boolean isNecessary() {
		JTable t = this.table;
		if(t.getRowCount() > 5 && t.getSelectedRow() >= 0 && t.getEditorComponent() == null)
			return true;
		else
			return false;
	}
	
	protected void showPop(){
		JPopupMenu pop;
		// createPop also assigns searchTxtContainer, so the field is non-null after either branch.
		if(this.searchTxtContainer == null)
			pop = this.createPop();
		else
			pop = (JPopupMenu)this.searchTxtContainer.getParent();
	
		Rectangle r;
		Component invoker;
		// With a visible header, the popup covers the header cell of the selected column, or of
		// column 0 when getSelectedColumn gives -1. Otherwise it sits just above row 0 in the
		// parent's coordinates, its bottom one pixel above the table's top edge.
		if(table.getTableHeader().isShowing()){
			r = this.table.getTableHeader().getHeaderRect(Math.max(this.table.getSelectedColumn(), 0));
			invoker = this.table.getTableHeader();
		}else{
			r = this.table.getCellRect(0, Math.max(this.table.getSelectedColumn(), 0), true);
			r.y = this.table.getY() - r.height - 1;
			invoker = this.table.getParent();
		}
		// The popup is resized, shown and its text selected only when it is hidden or its x
		// differs from the target rectangle's x; otherwise it is just refocused.
		if(!pop.isVisible() || pop.getX() != r.x){
			pop.setPreferredSize(r.getSize());
			pop.show(invoker, r.x, r.y);
			this.searchTxtContainer.selectAll();
		}
		this.searchTxtContainer.requestFocus();
	}
	
	/**
	 * Scan order example with 10 rows, row 3 selected and searching down: rows 4..9, then 2..0,
	 * then row 3 itself. The scan starts at the lead row when it is selected, else at the first
	 * selected row. A red field background means nothing matched.
	 */
	protected void search(JTable table, int col, String txt, int matchPattern){
		int rowCnt = table.getRowCount();
		int indx = -1;
		int step = this.down ? 1 : -1;
		int i;
		// The renderer of row 0 is fetched once and used for the display text of every row.
		TableCellRenderer cr = table.getCellRenderer(0, col);
		int lead = table.getSelectionModel().getLeadSelectionIndex();
		// Example: rows 2..4 selected with lead 4 start at 4; a lead outside the selection falls
		// back to the lowest selected row, 2.
		int start = table.isRowSelected(lead) ? lead : table.getSelectedRow();
        for (i = start + step; i < rowCnt && i >= 0; i += step) {
            if(match(TableCellSearch.getStringValueAt(table, i, col, cr), matchPattern, txt)){
                indx = i;
                break;
            }
        }
        if(indx < 0)
        {
            for (i = start - step; i >= 0 && i < rowCnt; i -= step)
            {
                if (match(TableCellSearch.getStringValueAt(table, i, col, cr), matchPattern, txt))
                {
                	// A match behind the start reverses direction. Example: 10 rows, start 8,
                	// searching down, matches at rows 2 and 5; the first pass sees only row 9, the
                	// second scans 7, 6, 5 and selects 5 with down now false, so the next Enter
                	// scans 4..0 and finds 2.
                	this.down = !this.down;
                    indx = i;
                    break;
                }
            }
        }
        if(indx < 0){
        	// Last resort is the start row itself, which matters when it is the only match; start
        	// is -1 when nothing is selected, hence the guard.
        	i = start;
        	if(i >= 0 && match(TableCellSearch.getStringValueAt(table, i, col, cr), matchPattern, txt))
        		indx = i;
        }
        if(indx >= 0){
            // A match restores the default field background after an earlier red miss.
            this.searchTxtContainer.setBackground(UIManager.getColor("TextField.background"));
            // The selection changes only when the match is not already selected, so an existing
            // multi-row selection that contains it is kept; the lead then moves to the match.
            if(!table.isRowSelected(indx))
                table.changeSelection(indx, col, false, false);
            else
                table.getSelectionModel().addSelectionInterval(indx, indx);
        }else
            this.searchTxtContainer.setBackground(Color.red);		
	}
	
	/**
	 * Hides rows by setting their height to hiddenRowHeight and shows matching ones at the table's
	 * common row height; any height of 1 or less counts as hidden. Empty txt shows every row. With
	 * onlyInVisibleRows, hidden rows are skipped, so each Enter narrows the current result instead
	 * of starting over.
	 */
	protected void showMatchedRow(JTable table, int col, String txt, int matchPattern, boolean onlyInVisibleRows){
		int len = txt.length();
		TableCellRenderer cr = table.getCellRenderer(0, col);
		int commonRowHeight = table.getRowHeight();
		// OrderableTable instances get height 0, other tables 1.
		int hiddenRowHeight = table instanceof OrderableTable ? 0 : 1;
        for (int i = table.getRowCount() - 1; i >= 0; i--)
        {
        	int rh = table.getRowHeight(i);
        	if(onlyInVisibleRows && rh <= 1)
        		continue;
        	
            if (len == 0 || match(TableCellSearch.getStringValueAt(table, i, col, cr), matchPattern, txt))
            {
            	if(rh <= 1)
            		table.setRowHeight(i, commonRowHeight);
            }else{
            	if(rh > 1)
            		table.setRowHeight(i, hiddenRowHeight);
            }
        }
	}
	
	/**
	 * Returns the text the search compares: the ZCRenderer's getShow result for the model value
	 * when the renderer is one, else the model value itself. Null becomes an empty string, so
	 * match never sees null from here.
	 */
	public static String getStringValueAt(JTable t, int row, int col, TableCellRenderer cr){
		Object modelValue = t.getValueAt(row, col);
		Object showValue;
		if(cr instanceof ZCRenderer)
			showValue = ((ZCRenderer)cr).getShow(modelValue);
		else
			showValue = modelValue;
		return showValue != null ? showValue.toString() : "";
	}

	/**
	 * @param cellValue 单元格值
	 * @param searchPattern  查找匹配样式：值1(Shift)指定字母大小写是否敏感。
	 *           为0或1时，只要包含目标字串即匹配；
	 *           否则，含值2(Ctrl)时以目标字串开头匹配，同时含值8(Alt)时须完全相同；
	 *           不含值2时以目标字串结尾匹配。
	 * @param txt 用于比较的目标字串，大小写不敏感时应当经过小写处理
	 */
    public boolean match(Object cellValue, int searchPattern, String txt)
    {
    	if(cellValue !=null){
			String strCellValue = cellValue.toString();
			// Example: pattern 0 with txt "ab" matches cell "xABy", since the cell text is
			// lowercased to "xaby".
			if ((searchPattern & 1) == 0){
				strCellValue = strCellValue.toLowerCase();
			}
			
			switch(searchPattern){
			case 0:
			case 1:
				if(strCellValue.indexOf(txt) >= 0)
					return true;
				else
					return false;
			}

			// Example: Shift+Ctrl (3) is a case-sensitive prefix test, so "Abc" matches txt "Ab"
			// but not "ab"; Alt alone (8) lacks bit 2 and tests the suffix.
			if ((searchPattern & 0x2) != 0){
				if ((searchPattern & 0x8) != 0)
					return strCellValue.equals(txt);
				else
					return strCellValue.startsWith(txt);
			}else{
				return strCellValue.endsWith(txt);
			}
			
		}else if(txt.length() == 0)
			return true;
		else{
			return false;
		}
    }
	
	/**
	 * Builds a bordered popup holding only the search field; the popup itself is marked not to
	 * request focus, showPop focuses the field, and the field's key listener drives the search.
	 */
	protected JPopupMenu createPop(){
		JPopupMenu pop = new JPopupMenu();
		pop.setBorder(BorderFactory.createLineBorder(Color.black));
		pop.setOpaque(false);
		pop.setRequestFocusEnabled(false);
		pop.add(this.searchTxtContainer = new JTextField());
		this.searchTxtContainer.setToolTipText("<HTML><ul>回车开始查找。按下回车键时，如同时按下<li>Shift，则只查找字母大小写同输入串相同的行<li>Ctrl，则只查找以输入串开头的行<li>Alt，则只查找以输入串结尾的行");
		this.searchTxtContainer.setBorder(null);
		this.searchTxtContainer.addKeyListener(new StartSearchA());
		return pop;
	}
	
	/**
	 * Hides the popup, drops the field so that the next trigger builds a fresh popup with empty
	 * text, and returns focus to the table.
	 */
	protected void hidePop(){
		if(this.searchTxtContainer != null){
			this.searchTxtContainer.getParent().setVisible(false);
			this.searchTxtContainer = null;
			this.table.requestFocus();
		}
	}
	
	class StartSearchA extends KeyAdapter{
  
		/**
		 * Escape closes the popup; Enter runs the current mode with the pressed modifiers as the
		 * match pattern.
		 */
		public void keyPressed(KeyEvent e)
		{
			if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
				hidePop();
			else if(e.getKeyCode() == KeyEvent.VK_ENTER){
				// Consuming Enter keeps the field's own key bindings from also acting on it.
				e.consume();
		        int col = table.getSelectedColumn();
		        if (col < 0)
		            col = 0;
		        String txt = searchTxtContainer.getText();
		        // The modifier mask becomes the match pattern, e.g. Ctrl+Enter gives 2, a prefix
		        // match.
		        int inputCharStyle = e.getModifiers(); 
		        // Without Shift the text is lowercased to pair with match lowercasing the cell
		        // text.
		        if((inputCharStyle & 1) == 0)
		            txt = txt.toLowerCase();
		        switch(proccessMode){
		        case 1:
		        	showMatchedRow(table, col, txt, inputCharStyle, false);
		        	break;
		        case 2:
			        if(txt.length() > 0)
			        	showMatchedRow(table, col, txt, inputCharStyle, true);
		        	break;
		        case 0:
		        	if(txt.length() > 0)
		        		search(table, col, txt, inputCharStyle);
		        }
			}
		}
	}
	
	/**
	 * Puts the shared action into the look-and-feel's table action map and binds the accelerator
	 * in its ancestor input map, so it reaches every table using those shared maps; a null
	 * accelerator means Ctrl+F.
	 */
	public static void installActionMap(KeyStroke accelerator){
		if(accelerator == null)
			accelerator = DEFAULT_ACCELERATOR;
		ActionMap am = (ActionMap)UIManager.get("Table.actionMap");
		if(am == null){
			// creating a table lets the table UI register its shared action map
			new JTable(0, 0);
		}
		am = (ActionMap) UIManager.get("Table.actionMap");
		am.put("findAction", TableCellSearch.SINGLETON);
		
		InputMap im = (InputMap)UIManager.get("Table.ancestorInputMap");
		im.put(accelerator, "findAction");
	}

	public static void installActionMap(JTable table, KeyStroke accelerator){
		if(accelerator == null)
			accelerator = DEFAULT_ACCELERATOR;
		// Binds only this table; WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the key work while focus
		// is in the table or any component inside it.
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(accelerator, "findAction");
		table.getActionMap().put("findAction", TableCellSearch.SINGLETON);
	}

	public void actionPerformed(ActionEvent e){
        this.table = (JTable)e.getSource();
		if(this.isNecessary()){
			// The mode is read again on each trigger; a missing setting means 0, step search.
			Integer modeObject = LocalSetting.getInteger("TableCellSearch.ProccessModeForMatched");
			this.proccessMode = modeObject != null ? modeObject.intValue() : 0;
			this.showPop();
		}
	}
}
