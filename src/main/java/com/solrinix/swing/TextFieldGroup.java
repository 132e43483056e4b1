/*
 * Enables or disables a set of bound components according to a set of input controls and optional
 * Checker objects. Each added input gets a listener (text change, combo data and item events, or
 * list selection) that calls check. check fails on the first empty or rejected input, then asks
 * every checker, and pushes the result to each bound component, through its Action when a button
 * has one. Inputs are tinted with bgColor while they belong to the group.
 */
package com.solrinix.swing;

import com.zaldeza.swing.TextComponentTextChangeListen;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * 可以控制多个Component的是否有效性。
 * 主要应用在绑定一个或多个输入控件作为输入约束，当输入全部有效时，其它控件有效；否则，无效。
 * 提供的记录检查器除了对输入控件（对于文本控件可以添加InputVerifier）的输入是否为空的检查以外，
 * 也可以绑定表格(使用TableChecker)作为额外检查，以实现表格为空时其他控件无效的功能。
 */
public final class TextFieldGroup{
	private final Vector bindedComps = new Vector(1, 1);//需要被控制的
	private final Vector inputs = new Vector(5, 5);//约束输入的控件
	/**
	 * Null until the first addChecker and again after removeAllChecker; a null list passes.
	 */
	private java.util.List checkers = null;
	/**
	 * Created lazily and shared by all text inputs; combListener likewise serves every combo box
	 * and list.
	 */
	private TextChecker txtChecker;
	private ListChecker combListener;

	/**
	 * Given to inputs when they are added; changing it affects only inputs added afterwards.
	 */
	public static Color bgColor = SystemColor.info;

	/** 用于自由的添加输入控件和需要被控制的控件。该构造必须跟随addInput()和addBindedComponent()调用 */
	public TextFieldGroup(){}

	public TextFieldGroup(JComponent input, Component binded){
		this(new JComponent[]{input}, new Component[]{binded});
	}

	public TextFieldGroup(JComponent[] inputs, Component binded){
		this(inputs, new Component[]{binded});
	}

	public TextFieldGroup(JComponent input, Component[] bindeds){
		this(new JComponent[]{input}, bindeds);
	}

	/**
	 * Null arrays and null elements are skipped; the final check sets the bound components'
	 * initial state.
	 */
	public TextFieldGroup(JComponent[] inputs, Component[] bindeds){
		if(inputs != null)
			for(int i = 0; i < inputs.length; i++){
				JComponent c = inputs[i];
				if(c != null)
					this.addInput(c);
			}
		if(bindeds != null)
			for(int i = 0; i < bindeds.length; i++)
				if(bindeds[i] != null)
					this.bindedComps.add(bindeds[i]);
		this.check();
	}

	@Deprecated
	public void addTextComponent(JTextComponent field){
		// A field already present is ignored, so adding it twice registers one listener.
		if(this.inputs.indexOf(field) == -1){
			field.setBackground(bgColor);
			if(this.txtChecker == null)
				txtChecker = new TextChecker();
			TextComponentTextChangeListen.enableTextComponent(field, txtChecker);
			this.inputs.add(field);
			this.check();
		}
	}

	public void addInput(JComponent input){
		if(this.inputs.indexOf(input) >= 0)
			return;
		// Text components take the dedicated path, which adds and checks by itself, hence the
		// return.
		if(input instanceof JTextComponent){
			this.addTextComponent((JTextComponent)input);
			return;
		}else if(input instanceof JComboBox){
			if(this.combListener == null)
				this.combListener = new ListChecker();
			((JComboBox)input).getModel().addListDataListener(this.combListener);
			((JComboBox)input).addItemListener(this.combListener);
			// Watching the model property lets ListChecker move its data listener when the combo
			// gets a new model.
			input.addPropertyChangeListener("model", this.combListener);
		}else if(input instanceof JList){
			if(this.combListener == null)
				this.combListener = new ListChecker();
			((JList)input).getSelectionModel().addListSelectionListener(this.combListener);
		}
		// Other components get no listener; their InputVerifier is consulted only when check runs
		// for another reason.
		input.setBackground(this.bgColor);
		this.inputs.add(input);
		this.check();
	}

	public void removeInput(JComponent input){
        if(input==null || this.inputs.indexOf(input) == -1)
            return;
		this.inputs.remove(input);
		// Only text components get their background reset to the look-and-feel default; other
		// inputs keep bgColor.
		if(input instanceof JTextComponent){
			input.setBackground(UIManager.getColor("TextField.background"));
			TextComponentTextChangeListen.disableTextComponent((JTextComponent)input);
		}else if(input instanceof JComboBox){
			((JComboBox)input).getModel().removeListDataListener(combListener);
			((JComboBox)input).removeItemListener(combListener);
			input.removePropertyChangeListener("model", combListener);
		}else if(input instanceof JList){
			((JList)input).getSelectionModel().removeListSelectionListener(combListener);
		}
		this.check();
	}

	public void addBindedComponent(Component comp){
		if(comp != null && this.bindedComps.indexOf(comp) == -1){
			this.bindedComps.add(comp);
			this.check();
		}
	}

	/**
	 * No check runs, so the removed component keeps its last enabled state.
	 */
	public void removeBindedComponent(JComponent comp){
		this.bindedComps.remove(comp);
	}

	private void setEnabled(boolean enable){
		for(int i = 0; i < this.bindedComps.size(); i++){
			Component comp = (Component)this.bindedComps.get(i);
			Action action;
			// A button bound to an Action takes its enabled state from that Action, so the Action
			// is switched, which also affects every other control sharing it.
			if(comp instanceof AbstractButton && (action = ((AbstractButton)comp).getAction()) != null)
				action.setEnabled(enable);
			else
				comp.setEnabled(enable);
		}
	}

	/** 根据输入控件的内容或状态决定被控制控件的有效性 */
	public boolean check(){
		// Without bound components nothing is checked, not even the checkers, and true is
		// returned.
		if(this.bindedComps.size() == 0)
			return true;
		boolean ok = true;
		Vector fs = this.inputs;
		for(int i = 0; i < fs.size(); i++){
			JComponent c = (JComponent)fs.get(i);
            
			// Example: a text field holding only spaces, a combo showing an empty string, or a
			// list with no selection fails and stops the loop.
			if((c instanceof JTextComponent && ((JTextComponent)c).getText().trim().length() == 0) ||
                (c.getInputVerifier() != null && ! c.getInputVerifier().verify(c)) ||
                (c instanceof JComboBox && (((JComboBox)c).getSelectedItem() == null || ((JComboBox)c).getSelectedItem().toString().trim().equals(""))) ||
					c instanceof JList && ((JList)c).getSelectedIndex() < 0){
				ok = false;
				break;
			}
		}
		// Checkers are asked only once every input passes.
		if(ok) ok = this.passCheckers();
		this.setEnabled(ok);
		return ok;
	}

	public void addChecker(Checker ck){
		if(ck != null){
			// A duplicate checker is ignored; each new one triggers a check.
			if(this.checkers == null)
				this.checkers = new Vector(1, 1);
			else if(this.checkers.indexOf(ck) != -1)
				return;
			this.checkers.add(ck);
			this.check();
		}
	}

	public void removeChecker(Checker ck){
		if(this.checkers != null){
			this.checkers.remove(ck);
			this.check();
		}
	}

	public void removeAllChecker(){
		// Unlike removeChecker, this does not re-run check.
		this.checkers = null;
	}

	public void removeAllInputs(){
		while (this.inputs.size() > 0)
		{
			// Always takes the first element, since removeInput shrinks the vector; each removal
			// re-runs check.
			this.removeInput((JComponent)this.inputs.get(0));
		}
	}

	private boolean passCheckers(){
		final java.util.List list = this.checkers;
		if(list != null){
			for(int i = 0; i < list.size(); i++)
				if(!((Checker)list.get(i)).toSetEnabled())
					return false;
			return true;
		}
		return true;
	}

	//inner class
	class TextChecker implements TextComponentTextChangeListen.TextChangeListener{

		public void textChanged(JTextComponent txtInput){
			TextFieldGroup.this.check();
		}
	}

	//inner class
	class ListChecker implements ListDataListener, ListSelectionListener, PropertyChangeListener, ItemListener
	{
		/**
		 * Registered only for a combo box's model property; moves the data listener from the old
		 * model to the new one.
		 */
		public void propertyChange(PropertyChangeEvent evt){
			ListModel oldModel = (ListModel)evt.getOldValue();
			if(oldModel != null)
				oldModel.removeListDataListener(combListener);
			ListModel newModel = (ListModel)evt.getNewValue();
			if(newModel != null)
				newModel.addListDataListener(combListener);
			TextFieldGroup.this.check();
		}

		public void intervalAdded(ListDataEvent e){
            TextFieldGroup.this.check();
		}

		public void intervalRemoved(ListDataEvent e){
			// A removal re-checks only once the combo model is empty; only combo models carry this
			// listener, hence the cast.
			if( ((ComboBoxModel)e.getSource()).getSize() < 1){
				TextFieldGroup.this.check();
			}
		}

		public void valueChanged(ListSelectionEvent e){
			TextFieldGroup.this.check();
		}

		public void contentsChanged(ListDataEvent e){
			if(e.getType() == ListDataEvent.CONTENTS_CHANGED)
				TextFieldGroup.this.check();
		}

		public void itemStateChanged(ItemEvent e){
			// Only the SELECTED half of a selection change re-checks, so switching items runs
			// check once.
			if(e.getStateChange() == ItemEvent.SELECTED)
				TextFieldGroup.this.check();
		}
	}

	public interface Checker{

		/**
		 * Returning false keeps the bound components disabled even when every input is filled.
		 */
		boolean toSetEnabled();
	}	

}
