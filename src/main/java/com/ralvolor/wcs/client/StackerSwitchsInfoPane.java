/*
 * Builds a titled grid of switch labels for one stacker from a layout element and updates their
 * on/off icons whenever the stacker's "signal" property changes. The constructor subscribes, sizes
 * the grid from the rows attribute, and tags each named label with its bit index. propertyChange
 * reads those tags to test each bit of the new long value. Layout and bit logic match
 * StackSignalPane.
 */
package com.ralvolor.wcs.client;

import com.solrinix.stock.Stacker;
import com.solrinix.xml.Element;

import java.awt.Component;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

class StackerSwitchsInfoPane extends JPanel implements PropertyChangeListener {
  Icon onIcon;
  Icon offIcon;
  private Icon getIcon(String name){
    return UIManager.getIcon(name);
  }

public StackerSwitchsInfoPane(Stacker 堆垛机,Element stackerSignalsPaneElement){
  //实现实际的显示
  this.setBorder(BorderFactory.createTitledBorder(堆垛机.getID() +"上主要开关信号"));
  堆垛机.addPropertyChangeListener("signal", this);
  Element signalMap = stackerSignalsPaneElement;
  List<Element> bitElements = new ArrayList<Element>();
  signalMap.storeChildren("bit", bitElements);
  int rowCount = Integer.parseInt(signalMap.getAttributeValue("rows"));
  int n = bitElements.size();
  // 10 entries over 3 rows give ceil(3.33) = 4 columns, a 3 x 4 grid with 2 blank cells.
  int columnCount = (int) Math.ceil( (double) n / rowCount);

  this.setLayout(new GridLayout(rowCount, columnCount));
  for (int row = 0; row < rowCount; row++) {
    for (int c = 0; c < columnCount; c++) {
      // The column-major index makes entries run down each column, although GridLayout adds cells
      // row by row. With 3 rows and 10 entries, row 1 holds entries 1, 4 and 7, then a blank cell.
      int j = c * rowCount + row;
      if (j >= n) { this.add(new JLabel()); continue; }
      Element e = bitElements.get(j);
      String name = e.getAttributeValue("name");
      if (name.length() == 0) {
        this.add(new JLabel());
      }
      else {
        JLabel x = new JLabel(name);

        x.setIcon(getIcon("switch"));
        int index = Integer.parseInt(e.getAttributeValue("index"));
        String fontsize = e.getAttributeValue("fontsize");
        if (fontsize != null) {
          x.setFont(x.getFont().deriveFont(Float.parseFloat(fontsize)));
        }
        // The stored index is what propertyChange later tests; blank labels lack it and are
        // skipped there.
        x.putClientProperty("signValueBitIndex", Integer.valueOf(index));
        this.add(x);
      }
    } // end for for fill a column;
  } // end outter for;
  }


    /**
     * propertyChange
     *
     * @param evt PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent evt) {
      Component[] comps = this.getComponents();
      // The new value must be a Long.
      long signalValue = ( (Long) evt.getNewValue()).longValue();
      for (Component x : comps) {
        if (x instanceof JLabel) {
          JLabel ab = (JLabel) x;
          Integer bitIndex = (Integer) ab.getClientProperty("signValueBitIndex");
          if (bitIndex != null) {
            long bitOnValue = 1L << (bitIndex.intValue());
            // A negative mask means bit 63; the AND result is then negative, so that bit counts as
            // on when signalValue is negative.
            boolean on = (bitOnValue & signalValue) > 0 ||
                (bitOnValue < 0 && signalValue < 0);
            ab.setIcon(getIcon(on ? "on" : "off"));
          }
        }

      }
    }
  }
