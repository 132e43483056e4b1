/*
 * Combo box whose model holds item ids, while an installed ZCRenderer keeps a parallel list of
 * display names. The add, insert and remove methods update both, so positions stay aligned. The
 * setItems variants swap in a new model and either a new ZCRenderer or a default renderer. When
 * the box is editable and not accepting new values, actionPerformed maps typed text to an existing
 * item: an exact name match first, then the name in which the text, ignoring case, occurs
 * earliest, otherwise an empty selection. setSelectedItem likewise replaces values not found in
 * the model with null unless acceptNew is set.
 */
package com.solrinix.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class ZCComboBox extends IndexComboBox {
	private boolean acceptNew=false;
	private boolean replaceWithLikeItem=true;
	public ZCComboBox(){
		super();
		// The name renderer is installed before any items are added, so addItem keeps the names in
		// step.
		super.setRenderer(new ZCRenderer());
	}
	public ZCComboBox(ComboBoxModel aModel){
		super(aModel);
	}
	public void addItem(final Object anObject) {
		if(getRenderer() instanceof ZCRenderer){
			ZCRenderer rdr=(ZCRenderer)getRenderer();
			// A plain item serves as its own name.
			rdr.addItem(anObject,anObject);
		}
		super.addItem(anObject);
	}
	
	public void addItem(final Object objectId,final Object objectName) {
		// Requires a ZCRenderer as the renderer; the cast fails otherwise.
		ZCRenderer rdr=(ZCRenderer)getRenderer();
		rdr.addItem(objectId,objectName);
		super.addItem(objectId);
	}
	
	public void removeItem(Object anObject) {
		if (anObject == null)return;
		int index;
		// Searches from the end by id equality, so among duplicates the last match is removed.
		for(index=getItemCount()-1;index>=0;index--){
			Object itemID=getItemAt(index);
			if(anObject.equals(itemID))break;
		}
		if(index>=0)
			removeItemAt(index);
	}
	
	public void removeItemAt(int index){
		getItemAt(index);
		super.removeItemAt(index);
		if(getRenderer() instanceof ZCRenderer){
			ZCRenderer rdr=(ZCRenderer)getRenderer();
			// The name is removed at the same index after the model removal, keeping both lists
			// aligned.
			rdr.removeItem(index);
		}
	}
	
	public void insertItemAt(Object objectId, Object objectName,int index) {
		ZCRenderer rdr=(ZCRenderer)getRenderer();
		rdr.insertItemAt(objectId, objectName,index);
		super.insertItemAt(objectId, index);
	}
	
	public void insertItemAt(final Object anObject, final int index) {
		if(getRenderer() instanceof ZCRenderer){
			ZCRenderer rdr=(ZCRenderer)getRenderer();
			rdr.insertItemAt(anObject,anObject,index);
		}
		super.insertItemAt(anObject,index);
	}
	
	public Vector getNames() {//renderder类型不为ZCRenderder时，ids和names是一样的
		Vector ret = new Vector(getItemCount());
		// Without a ZCRenderer the ids double as names.
		if(!(getRenderer() instanceof ZCRenderer)){
			for (int i=0;i<getItemCount();i++)
				ret.add( getItemAt(i) );
			return ret;
		}
		Object[] names=((ZCRenderer)getRenderer()).getNames();
		if (names!=null){
			for (int i=0;i<names.length;i++)
				ret.add(names[i]);
			return ret;
		}
		return ret;
	}
	
	public ZCComboBox(Object[] items){
		super(items);
	}
	
	public ZCComboBox(java.util.Vector items){
		super();
		setItems(items);
	}
	
	public ZCComboBox(Object[] ids,Object[] names){
		super();
		setItems(ids,names);
	}
	
	public ZCComboBox(Object[][] idNames){
		super();
		ComboItem[] its=new ComboItem[idNames.length];
		// The first element of each row is the id and the second is the name.
		for(int i=0;i<idNames.length;i++) its[i]=new ComboItem(idNames[i][0], idNames[i][1]);
		setItems(its);
	}
	
	public ZCComboBox(ComboItem[] idAndNames){
		super();
		setItems(idAndNames);
	}
	public ZCComboBox(ZCRenderer rdr){
		super(rdr.getIds());
		setRenderer(rdr);
	}
	public void setItems(Object[] ids,Object[] names){
		// The renderer is installed before the model, so the item event raised by setModel already
		// sees the new names.
		super.setRenderer(new ZCRenderer(ids,names));
		setModel(new DefaultComboBoxModel(ids));
	}
	
	public void setItems(ComboItem[] idAndNames){
		ZCRenderer rdr=new ZCRenderer(idAndNames);
		super.setRenderer(rdr);
		setModel(new DefaultComboBoxModel(rdr.getIds()));
	}
	public void setItems(Object[] items){
		setModel(new DefaultComboBoxModel(items));
		// Plain items carry no names, so a ZCRenderer is replaced by a default renderer.
		if(getRenderer() instanceof ZCRenderer)
			setRenderer(new DefaultListCellRenderer());
	}
	public void setItems(java.util.Vector items){
		if(items==null) items=new java.util.Vector(0);
		// Only the first element is checked, and a Vector that starts with a ComboItem is
		// converted as if every element were one.
		if(items.size()>0 && items.get(0) instanceof ComboItem){
			setItems((ComboItem[])items.toArray(new ComboItem[items.size()]));
		}else{
			setModel(new DefaultComboBoxModel(items));
			if(getRenderer()!=null && getRenderer() instanceof ZCRenderer)
				setRenderer(new DefaultListCellRenderer());
		}
	}
	public Object getSelectedItemName(){
		if(getRenderer()!=null && getRenderer() instanceof ZCRenderer ){
			ZCRenderer rdr=(ZCRenderer)getRenderer();
			return rdr.getShow(super.getSelectedItem());
		}
		return super.getSelectedItem();
	}

	public void setModel(ComboBoxModel model) {
		super.setModel(model);
		// Fires SELECTED for the new model's selection even when nothing changed, and that item
		// may be null.
		super.fireItemStateChanged(new ItemEvent(this,ItemEvent.ITEM_STATE_CHANGED,
				                                 model.getSelectedItem(),ItemEvent.SELECTED));
	}
	public void fireItemStateChanged(ItemEvent e) {
		super.fireItemStateChanged(e);
	}
	
	public void configureEditor(ComboBoxEditor anEditor, Object anItem){
		if(getRenderer() instanceof ZCRenderer)
			anItem=((ZCRenderer)getRenderer()).getShow(anItem);
		super.configureEditor(anEditor,anItem);
	}
	/**
	 * 监听ComboBoxEditor改变事件，当不接收新值时把改变值置为当前modelItem
	 * 组件kernel不允许选择同样的item时不抛出 事件
	 * 同时renderder中两个name有同样的id时如果把另一个renderder中设的name当成同样的值且接受新值处理成selectItem
	 * 
	 */
	
	public void actionPerformed(ActionEvent e) {
		if (isEditable() && !isAcceptNew()) {
			Object typed = getEditor().getItem().toString();
			// Empty text goes straight to the default handling.
			if (typed.equals("")) {
				super.actionPerformed(e);
				return;
			}
			Object equalsId = null, likeId = null;
			// When the text still equals the name of the current selection, that id is kept even
			// if another id shares the name.
			if (getRenderer() instanceof ZCRenderer&&typed.equals(((ZCRenderer) getRenderer()).getShow(getSelectedItem()))) {//选择原有的值时 不找同样的
				equalsId = getSelectedItem();//编辑时相同则保留原值()
			} else {
				Vector all = getNames();
				int indexLike = -1, minIndex = Integer.MAX_VALUE;

				String upperShow = ((String) typed).toUpperCase();

				for (int i=0;i<all.size();i++) {
					String one = all.get(i).toString();
					// Matching is case-insensitive containment. Typing "app" against "Pineapple"
					// and "Apple" gives indexes 4 and 0, so Apple becomes the like match; a
					// case-sensitive exact match stops the loop at once.
					int index = one.toUpperCase().indexOf(upperShow);
					if (index < 0) continue;
					if (one.equals(typed)){
						equalsId = getItemAt(i);
						typed = one;
						break;
					}
					// The strict comparison means ties keep the earlier item.
					if (index < minIndex) {
						likeId = getItemAt(i);
						indexLike = i;
						minIndex = index;
					} 
				}
				if(equalsId==null && indexLike>=0){
					// With replacement off, the partial match is discarded and the input counts as
					// unmatched.
					if(replaceWithLikeItem) typed=all.get(indexLike).toString();
					else likeId=null;
				}
			}

			Object selectedId;
			if (equalsId == null && likeId == null){
				if(acceptNew){
					selectedId = typed;
				}else{
					// Without a match, the text is cleared and the empty string is selected.
					typed = selectedId = "";
				}
			}else selectedId = equalsId != null ? equalsId : likeId;
			ZCComboBoxEditor editor=null;//当接受新值是name==Id
			if(getEditor() instanceof ZCComboBoxEditor)
				editor=(ZCComboBoxEditor) getEditor();
			// An unchanged selection would raise no model event, so the default handling runs
			// instead.
			boolean equal = selectedId.equals(getModel().getSelectedItem() ); //控制事件不再激发
			Object newId;
			if(!equal){
				if(isPopupVisible())//防止seletedItem事件发生改变后的字符串与原来一样时不执行宿主的actionPerformed函数
					hidePopup();//否则最后一个removeCurrentItem，把text清空
				getModel().setSelectedItem(selectedId);
				newId=getModel().getSelectedItem();
				// The model may hold no selection after the call, and that case is treated as an
				// empty id.
				if(newId==null)newId="";
				if(editor!=null && !newId.equals(editor.getItem()))//修改过的text在rendderer中存在
					editor.changeItem(newId);
			}else{
				super.actionPerformed(e);
				newId=selectedId;
			}
			// This is a reference comparison: it holds when the model kept the exact object
			// passed, or always in the unchanged branch.
			if (selectedId == newId) {
				if (editor!=null && !editor.getShowText().equals(typed)) {
				    // The editor text is forced to the matched name, or to "" when nothing
				    // matched.
				    editor.setShowText((String)typed);
				}
			}
		} else{
			super.actionPerformed(e);
		}
	}
	public void setEditor(javax.swing.JTextField editor){
		// A null editor makes the box non-editable; otherwise the text field is wrapped.
		super.setEditable(editor!=null);
		super.setEditor(editor!=null?new ZCComboBoxEditor(editor):null);
	}
	public void setBackground(Color c){
		super.setBackground(c);
		// The colour is applied to the editor component as well.
		if(getEditor()!=null){
			getEditor().getEditorComponent().setBackground(c);
		}
	}
	public void setForeground(Color c){
		super.setForeground(c);
		if(getEditor()!=null){
			getEditor().getEditorComponent().setForeground(c);
		}
	}
	public boolean isAcceptNew() {
		return acceptNew;
	}
	public void setAcceptNew(boolean acceptNew) {
		this.acceptNew = acceptNew;
	}
	public boolean isReplaceWithLikeItem() {
		return this.replaceWithLikeItem;
	}
	public void setReplaceWithLikeItem(boolean yes) {
		this.replaceWithLikeItem = yes;
	}
	public void setSelectedItem(Object anObject) {
		// Re-selecting the previous selection skips the model lookup.
		Object oldSelection = selectedItemReminder;
		Object objectToSelect = anObject;
		if (anObject != null && !acceptNew &&
		    !(oldSelection != null && oldSelection.equals(anObject))) {
			boolean found=false;
			for(int i = 0; i <dataModel.getSize(); i++){
				Object element=dataModel.getElementAt(i);
			    if(anObject.equals(element)){
			    	found=true;
			    	// The model's own equal element is selected rather than the argument.
			    	objectToSelect=element;
			    	break;
			    }
			}
			if(!found && !isAcceptNew())
				objectToSelect=null;
		}
		super.setSelectedItem(objectToSelect);
	}
	public void removeAllItems() {
		super.removeAllItems();
		ListCellRenderer rdr=getRenderer();
		if(rdr instanceof ZCRenderer)
		    ((ZCRenderer)rdr).setIdAndNames(null,null);
	}
}
