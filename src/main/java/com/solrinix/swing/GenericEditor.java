/*
 * Edits table cells through a text field, combo box or check box and converts the result to the
 * column's class. At each edit start, getTableCellEditorComponent stores the row, the model column
 * and the model, and resolves the column class; Object and abstract classes become String. It then
 * looks up that class's constructor taking one String. stopCellEditing builds the value with that
 * constructor and hands a changed value to the optional editor listener before finishing. A failed
 * conversion or listener call instead marks the editor red and keeps editing open, so
 * getCellEditorValue is meaningful only after a successful stop.
 */
package com.solrinix.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableModel;

/**
 * 适合几乎所有类型的单元格编辑器
 * 
 */
@SuppressWarnings("serial")
public class GenericEditor extends DefaultCellEditor
{
	/**
	 * Parameter list for the getConstructor lookup, so only constructors taking a single String
	 * qualify.
	 */
	private final Class[] argTypes = new Class[] { String.class };
	private Constructor constructor;
	/**
	 * Converted result of the last stopCellEditing; it is reset to null at each edit start, so
	 * empty input in a non-String column yields null.
	 */
	private Object value;
	private int row;
	private int column;
	private CellEditorListener editorListener;
	private TableModel tm;
	/**
	 * Applied to the editor component at each edit start, which also clears the red border left by
	 * a failed stop; null by default.
	 */
	public static Border DEFAULT_BORDER = null;
	private boolean shouldSelectCellForEditing = true;

	public GenericEditor()
	{
		this(new JTextField());
	}

	public GenericEditor(final JTextField textField)
	{
		super(textField);
		textField.removeActionListener(delegate);
		// Replaces the default delegate so a Date is shown through the date field's setDate, and
		// the text is fully selected so typing replaces it.
		delegate = new DefaultCellEditor.EditorDelegate()
		{
			public void setValue(Object value)
			{
				if (value instanceof Date && textField instanceof ZCDateTextField)
					((ZCDateTextField) textField).setDate((Date) value);
				else
					textField.setText((value != null) ? value.toString() : "");
				textField.selectAll();
			}

			public Object getCellEditorValue()
			{
				return textField.getText();
			}
		};
		textField.addActionListener(delegate);
	}

	public GenericEditor(final JComboBox comboBox)
	{
		super(comboBox);
		comboBox.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Heavyweight");
		// Without the delegate listener, moving through items does not end editing; KeyHandler
		// ends it on a pick with the popup closed or on a plain Enter.
		comboBox.removeActionListener(delegate);
		KeyHandler kh = new KeyHandler();
		comboBox.addActionListener(kh);
		comboBox.addKeyListener(kh);
	}

	public GenericEditor(final JCheckBox checkBox)
	{
		super(checkBox);
		checkBox.removeActionListener(delegate);
		delegate = new EditorDelegate()
		{
			// Records the form of the input so the result comes back the same way: 0 for Boolean
			// or other values, 1 for longer strings, 2 for one-character strings. For example, "1"
			// checked gives "1", unchecked gives "0", and "true" unchecked gives "false".
			int valueType = 0;

			public void setValue(Object value)
			{
				boolean selected = false;
				valueType = 0;
				if (value instanceof Boolean)
					selected = ((Boolean) value).booleanValue();
				else if (value instanceof String)
				{
					selected = value.equals("true") || value.equals("1");
					valueType = ((String) value).length() > 1 ? 1 : 2;
				}
				checkBox.setSelected(selected);
			}

			public Object getCellEditorValue()
			{
				if (checkBox.isSelected())
					return (valueType == 0) ? Boolean.TRUE : (valueType == 2 ? "1" : "true");
				else
					return (valueType == 0) ? Boolean.FALSE : (valueType == 2 ? "0" : "false");
			}
		};

		checkBox.addActionListener(delegate);
	}

	public boolean stopCellEditing()
	{
		Object s;
		// A Date column edited in a ZCDateTextField is read as a Date, which then passes through
		// unconverted because it is not a String.
		if (constructor != null && constructor.getDeclaringClass().isAssignableFrom(Date.class) && editorComponent instanceof ZCDateTextField)
		{
			s = ((ZCDateTextField) editorComponent).getDate();
		} else
			s = super.getCellEditorValue();
		try
		{
			// Empty text becomes "" only for String columns; otherwise value stays null from the
			// edit start.
			if ("".equals(s))
			{
				if (constructor != null && constructor.getDeclaringClass() == String.class)
					value = s;
			} else if (s instanceof String && constructor != null)
			{
				// For example, an Integer column with text "42" yields Integer 42 through its
				// String constructor, while "4x" makes the constructor throw and lands in the
				// catch below.
				value = (constructor.getDeclaringClass() == String.class) ? s : constructor.newInstance(new Object[] { s });
			} else
				value = s;
			if (editorListener != null)
				ableToSetValue();
		} catch (Exception e)
		{
			if (editorComponent instanceof JComponent)
			{
				editorComponent.setToolTipText(e.getMessage());
				editorComponent.setBorder(new LineBorder(Color.red));
			}
			// Returning false keeps the editor open so the input can be corrected.
			return false;
		}
		return super.stopCellEditing();
	}

	void ableToSetValue() throws Exception
	{
		// The listener is called only when the new value differs from the model's current one, and
		// never for null over null; row is used exactly as it was passed in at edit start.
		Object old = tm.getValueAt(row, column);
		if (old == null && value != null || old != null && !old.equals(value))
			editorListener.setValueAt(tm, value, row, column, old);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.value = null;
		this.row = row;
		this.column = table.convertColumnIndexToModel(column);
		this.tm = table.getModel();
		Component editorComp = getComponent();
		if (editorComp instanceof JComponent)
		{
			((JComponent) editorComp).setToolTipText(null);
			((JComponent) editorComp).setBorder(DEFAULT_BORDER);
		}
		Class type;
		constructor = null;
		try
		{
			type = table.getColumnClass(column);
			type = (type == Object.class || (type.getModifiers() & Modifier.ABSTRACT) != 0) ? String.class : type;
			// Direct Number subclasses such as Integer or Double are right-aligned; other types
			// are left-aligned.
			if (type.getSuperclass() == Number.class && (editorComp instanceof JTextField))
				((JTextField) editorComp).setHorizontalAlignment(SwingConstants.TRAILING);
			else if (editorComp instanceof JTextField)
				((JTextField) editorComp).setHorizontalAlignment(SwingConstants.LEADING);
			// This throws when the class has no public String constructor; constructor then stays
			// null and the edited object is stored as is.
			constructor = type.getConstructor(argTypes);
		} catch (Exception e)
		{
		}
		delegate.setValue(value);
		return editorComp;
	}

	public Object getCellEditorValue()
	{
		return value;
	}

	public CellEditorListener getEditorListener()
	{
		return editorListener;
	}

	public void setEditorListener(CellEditorListener editorListener)
	{
		this.editorListener = editorListener;
	}

	public boolean shouldSelectCell(EventObject e)
	{
		// Returns false whenever the flag is off, otherwise the superclass's answer.
		return super.shouldSelectCell(e) ? shouldSelectCellForEditing : false;
	}

	public void setShouldSelectCellForEditing(boolean yes)
	{
		shouldSelectCellForEditing = yes;
	}

	public boolean isShouldSelectCellForEditing()
	{
		return shouldSelectCellForEditing;
	}

	class KeyHandler extends KeyAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent e) // Selection from mouse
		{
			// The action also fires while moving through the open popup; only once the popup is
			// closed is the choice taken as final.
			if (!((JComboBox) e.getSource()).isPopupVisible())
				stopCellEditing();
		}

		public void keyTyped(KeyEvent e) // Selection from keyboard
		{
			if (e.getKeyChar() == KeyEvent.VK_ENTER && e.getModifiers() == 0)
				stopCellEditing();
		}
	}
}
