/*
 * Ticks a query item's checkbox when the user changes that item's input. Every input gets a focus
 * listener that compares the item's SQL string at focus gain and at focus loss. A JComboBox also
 * gets a "model" property listener, on its editor component when it is editable, which sets the
 * box from whether the string is non-empty. For a JScrollPane the listeners go on its viewport's
 * view.
 */
package com.solrinix.swing.query;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;

class CheckedOnInputLnr extends FocusAdapter implements PropertyChangeListener {
    private JCheckBox checkComponent;

    private QueryItem txtInput;

    /**
     * SQL string captured when focus was gained, compared on focus loss.
     */
    private Object last;

    public static final void enableAutoSelectable(JCheckBox checkComponent, QueryItem qi) {
        Component input = qi.getComponent();

        if (input instanceof JComboBox) {
            JComboBox cbInput = (JComboBox) input;
            if (cbInput.isEditable()) {
                input = cbInput.getEditor().getEditorComponent();
            }
            input.addPropertyChangeListener("model", new CheckedOnInputLnr(checkComponent, qi));
        } else if (input instanceof JScrollPane) {
            JScrollPane scInput = (JScrollPane) input;

            input = scInput.getViewport().getView();
            scInput.getTopLevelAncestor();
        }

        input.addFocusListener(new CheckedOnInputLnr(checkComponent, qi));
    }

    private CheckedOnInputLnr(JCheckBox checkComponent, QueryItem txtInput) {
        this.checkComponent = checkComponent;
        this.txtInput = txtInput;
    }

    public void focusGained(FocusEvent e) {
        last = QueryPane.getSQLString(txtInput);
    }

    public void focusLost(FocusEvent e) {
        String now = QueryPane.getSQLString(txtInput);
        // && binds tighter than ||, so this is true when the text differs, including a change from
        // non-null to null.
        if (now != null && !now.equals(last) || (now == null && last != null)) { //有变化
            // Only an unselected box is touched, so focus loss can tick but never untick; for
            // example, a change from "a" to "" leaves an unselected box unselected.
            if (!checkComponent.isSelected()) {
                checkComponent.setSelected(now != null && now.length() > 0);
            }
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String now = QueryPane.getSQLString(txtInput);
        // Unlike focus loss, this can untick the box when the string becomes null or empty.
        checkComponent.setSelected(now != null && now.length() > 0);
    }
}
