/*
 * Text field that carries a ListItemSelector, a maximum row count and a short key for its UI
 * delegate. While a BasicSearchableTextFieldUI popup is visible, unmodified Up, Down, Page Up and
 * Page Down keys go to the popup list instead of the text.
 */
package com.solrinix.swing;

import com.solrinix.plaf.laf.BasicSearchableTextFieldUI;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextField;

public class SearchableTextField extends JTextField {
	
	private int shortKey = KeyEvent.VK_RIGHT;
	
    public static interface ListItemSelector {
        Vector getListItems(String initialText);
    }
    
    /**
     * Adds a search-by-key flag and the active key modifiers, which SearchCombox turns into a
     * match mode.
     */
    public static interface ListItemSelector2 extends ListItemSelector {
        Vector getListItems(boolean searchByKey, String initialText, int modifiers);
    }
    
    private ListItemSelector listItemsSelector;
    private int maximumRowCount = 8;

	
	public SearchableTextField() {
        this(null, 0);
	}
	

    public SearchableTextField(int columns) {
        this(null, columns);
    }

    public SearchableTextField(String txt) {
        this(txt, 0);
    }

    public SearchableTextField(String txt, int columns) {
        super(txt, columns);
    }
	
    public void setListItemsSelector(ListItemSelector selecter) {
        this.listItemsSelector = selecter;
    }

    public ListItemSelector getListItemsSelector() {
        return this.listItemsSelector;
    }
    
    /**
     * Swing looks up the UI delegate under this ID, so the look-and-feel defaults need a
     * SearchableTextFieldUI entry.
     */
    public String getUIClassID() {
        return "SearchableTextFieldUI";
    }
    
    public static final Object LIST_RENDERER_KEY         = "listRenderer";      
    public static final Object IMMEDIATELY_SEARCH_EQUAL_KEY = "searchKeyOnInput";
    
    
    
    public void setMaximumRowCount(int cnt) {
        maximumRowCount = cnt;
    }
    public int getMaximumRowCount() {
    	return maximumRowCount;
    }

    public int getShortKey() {
        return shortKey;
    }
    public void setShortKey(int key) {
    	shortKey = key;
    }
    
    public void processKeyEvent(KeyEvent e) {
    	// With any modifier held, or with a different UI, the key gets normal text-field handling.
    	if(e.getModifiers() == 0 && getUI() instanceof BasicSearchableTextFieldUI) {
			BasicSearchableTextFieldUI ui = (BasicSearchableTextFieldUI)getUI();
        	if(ui.isPopupVisible(this)) {
        		int keyCode = e.getKeyCode();
    			if(keyCode==KeyEvent.VK_DOWN || keyCode==KeyEvent.VK_UP || 
    					keyCode==KeyEvent.VK_PAGE_DOWN || keyCode==KeyEvent.VK_PAGE_UP) {
                	JList list = ui.getPopup().getList();
                	// A new event aimed at the list, with no modifiers, moves the list selection.
                	// Consuming the original keeps the caret from moving.
                	list.dispatchEvent(new KeyEvent(list, e.getID(), e.getWhen(), 0, keyCode));
                	e.consume();
                	return;
        		}
            }
        }       
        super.processKeyEvent(e);    
      
    }
}
