/*
 * A plain document that cuts inserted text so that an insertion never pushes its length past
 * maxSize.
 */
package com.solrinix.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedSizeDocument extends PlainDocument {
    private int maxSize = Integer.MAX_VALUE;

    public LimitedSizeDocument(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int newMaxSize) {
        maxSize = newMaxSize;
    }

    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
        if (str == null || str.length() == 0) {
            return;
        }

        // Room left for new text. With maxSize 5 and 3 characters present, inserting abcd stores
        // only ab. When there is no room, the inserted text is dropped silently.
        int exceptedLength = getMaxSize() - getLength();

        if (str.length() <= exceptedLength) {
            super.insertString(offs, str, attributes);
        } else if (exceptedLength > 0) {
            super.insertString(offs, str.substring(0, exceptedLength), attributes);
        }
    }
}
