/*
 * Makes the combo box searchable: it installs a SearchableTextField editor and answers that
 * editor's item queries itself as its ListItemSelector2. getListItems filters the combo's names by
 * the typed text, using a match mode taken from the key modifiers. With a ZCRenderer, selection is
 * translated between shown names and ids. setSelectedItem reselects the current id when given that
 * id's shown name, and getSelectedItem maps a selected name back to its id. The editor's selector
 * is detached while each selection is set.
 */
package com.solrinix.swing;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.KeyStroke;

public class SearchCombox extends ZCComboBox implements SearchableTextField.ListItemSelector2 {

	public SearchCombox() {
		super();
		setDefaultEditor();
	}
	
	public SearchCombox(Vector ids) {
		super(ids);
		setDefaultEditor();
	}
	
	public SearchCombox(ComboItem[] idAndNames) {
		super(idAndNames);
		setDefaultEditor();
	}
	
	public SearchCombox(ZCRenderer rdr) {
		super(rdr);
		setDefaultEditor();
	}
	
	public void setDefaultEditor() {
		SearchableTextField editor = new SearchableTextField(6);
		// Right arrow is stored under IMMEDIATELY_SEARCH_EQUAL_KEY as a client property of the
		// editor.
		editor.putClientProperty(SearchableTextField.IMMEDIATELY_SEARCH_EQUAL_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
        super.setEditor(editor);
		// When there are more items than the popup rows, the selection starts as empty text; this
		// runs before the selector is attached below.
		if( getItemCount() > getMaximumRowCount() ) {
			setSelectedItem("");
		}
		editor.setListItemsSelector(this);
        editor.addFocusListener(TextFocusGainedListener.SINGLETON);
	}
		
	public Vector getListItems(String intialText) {
		return getListItems(false, intialText, 0);
	}


	public Vector getListItems(boolean searchByKey, String intialText, int modifiers) { 
		Vector temp;
		Vector all = getNames();
		String strValueOfTarget;
		
		temp = new Vector();
		
		int type = convertToMatchType(modifiers);
			
		// Matching ignores case unless Shift is held, by upper-casing both sides. intialText must
		// not be null.
		boolean ignoreCase = (modifiers & KeyEvent.SHIFT_MASK) == 0;
		
		if( ignoreCase ) 
			intialText = intialText.toUpperCase();
		
		for( int i=0; i<all.size(); i++ ) {
			// searchByKey compares against the combo's items instead of its names, but matches are
			// still returned from getNames.
			Object target = searchByKey ? getItemAt(i) : all.get(i);
			if (target == null)
				continue;

			strValueOfTarget = target.toString();
			if( intialText.length() == 0 )
				temp.add( all.get(i) );
			else {
				if( ignoreCase ) 
					strValueOfTarget = strValueOfTarget.toUpperCase();

				if( match(strValueOfTarget, type, intialText) )
					temp.add( all.get(i) );
			}
		}

		return temp;		
	}
	
    // Maps key modifiers to a match type: 0 substring, 1 suffix, 2 prefix, 3 exact
    public int convertToMatchType(int m) {
        // m holds InputEvent masks, with Ctrl as 2 and Alt as 8. Shift alone (1) or Shift with
        // Ctrl (3) falls to the default, which is substring.
        switch(m) {
        case 0:
            m = 0;
            break;
        case 2:
            m = 2;
            break;
        case 8:
            m = 1;
            break;
        case 10:
            m = 3;
            break;
        default:
            m = 0;
        }
        return m;
    }
    
	public boolean match(String strCellValue, int type, String txt) {
		switch (type) {
			case 0 :
				if( strCellValue.indexOf(txt) != -1)
                    return true;
				else
                    return false;
			case 1 :
				return strCellValue.endsWith(txt);
			case 2 :				
				return strCellValue.startsWith(txt);
			default :
				return strCellValue.equals(txt);
		}
	}
	
    @Override
	public void setSelectedItem(Object item) {
		if( item == null || item.equals("") || !(getRenderer() instanceof ZCRenderer) ) {
			ComboBoxEditor editor = getEditor();
			SearchableTextField editorComponent = null;
			if (editor!=null && editor.getEditorComponent() instanceof SearchableTextField) {
                editorComponent = (SearchableTextField) editor.getEditorComponent();
				editorComponent.setListItemsSelector(null);
			}
			super.setSelectedItem(item);
			if (editorComponent!=null) {
                editorComponent.setListItemsSelector(this);
			}
		}else {
			Object id = super.getSelectedItem();
			ZCRenderer rdr = (ZCRenderer) getRenderer();
			// If the text equals what the renderer shows for the current id, the id itself is
			// reselected, so the selection stays an id.
			if( item.equals( rdr.getShow(id) ) )
                super.setSelectedItem(id);
			else {
				ComboBoxEditor editor = getEditor();
				
                SearchableTextField editorComponent = null;
                if (editor != null && editor.getEditorComponent() instanceof SearchableTextField) {
                    editorComponent = (SearchableTextField) editor.getEditorComponent();
                    editorComponent.setListItemsSelector(null);
                }
                super.setSelectedItem(item);
                if( editorComponent!=null ) {
                    editorComponent.setListItemsSelector(this);
                }
			}
		}
	}
	
    @Override
	public Object getSelectedItem() {
		Object selectedItem = super.getSelectedItem();
		if( selectedItem == null || selectedItem.equals("") || !(getRenderer() instanceof ZCRenderer) ) {
			return selectedItem;
		}else {
			ZCRenderer rdr = (ZCRenderer) getRenderer();
			// getNames and getIds are read as parallel arrays; an unmatched value is returned
			// unchanged.
			Object[] items = rdr.getNames();
			for( int i=0; i<items.length; i++ ) {
				if( selectedItem.equals( items[i] ) ) {
					selectedItem = rdr.getIds()[i];
					break;
				}
			}
			return selectedItem;
		}
	}
}
