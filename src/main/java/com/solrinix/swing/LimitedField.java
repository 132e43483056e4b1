/*
 * A text field whose document caps its length at limitLength. When it permanently loses focus, it
 * rewrites its text through ZCToolKits.formatLimitString using that limit.
 */
package com.solrinix.swing;

import com.solrinix.util.ZCToolKits;

import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class LimitedField extends JTextField {

    private int limitLength;

    public LimitedField(int limitLength) {
        // Columns are 20 for limits of 20 or more, otherwise at least 13. For example, a limit of
        // 5 gives 13 columns.
        this(limitLength >= 20 ? 20 : Math.max(limitLength, 13), limitLength);
    }

    public LimitedField(int columns, int limitLength) {
        super(columns);
        this.limitLength = limitLength;
        setDocument(new LimitedSizeDocument(limitLength));
    }

    protected void processFocusEvent(FocusEvent e) {
        if (e.getID() == FocusEvent.FOCUS_LOST && !e.isTemporary()) {
            String text = getText();
            String temp = ZCToolKits.formatLimitString(text, limitLength);
            // setText is called only when formatting changed the text.
            if (!text.equals(temp)) {
                setText(temp);
            }
        }
        super.processFocusEvent(e);
    }

}
