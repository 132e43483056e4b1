/*
 * Shows one stacker's switch signals as a grid of labels, one per bit entry of a layout element,
 * and keeps their icons in step with the stacker's "signal" value. The constructor subscribes to
 * that property, reads the row count and the bit entries, and fills the grid. Each named label
 * carries its bit index as a client property. propertyChange reads those indexes back and tests
 * each one against the bits of the new long value.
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

class StackSignalPane extends JPanel implements PropertyChangeListener {
    Icon onIcon;
    Icon offIcon;
    private Icon getIcon(String name){
      return UIManager.getIcon(name);
    }

public StackSignalPane(Stacker 堆垛机,Element stackerSignalsPaneElement){
    this.setBorder(BorderFactory.createTitledBorder(堆垛机.getID() +"上主要开关信号"));
    堆垛机.addPropertyChangeListener("signal",this);
    Element signalMap = stackerSignalsPaneElement;
    List<Element> bitElements = new ArrayList<Element>();
    signalMap.storeChildren("bit",bitElements);
    int rowCount = Integer.parseInt(signalMap.getAttributeValue("rows"));
    int n = bitElements.size();
    // Columns round up so every entry fits: 10 entries in 4 rows give ceil(2.5) = 3 columns, a 4 x
    // 3 grid with 2 spare cells.
    int columnCount = (int)Math.ceil((double)n / rowCount);

    this.setLayout(new GridLayout(rowCount,columnCount));
    for(int row = 0 ; row < rowCount ; row++){
        for(int c = 0 ; c < columnCount ; c++){
            // GridLayout fills row by row, so the column-major index puts entries down each
            // column: with 4 rows, row 0 holds entries 0, 4 and 8. Out-of-range cells and entries
            // with an empty name get a blank label so later cells keep their positions.
            int j = c * rowCount + row;
            if(j >= n){ this.add(new JLabel()); continue; }
            Element e = bitElements.get(j);
            String name = e.getAttributeValue("name");
            if(name.length() == 0){
                this.add(new JLabel());
            }else{
                JLabel x = new JLabel(name);

                x.setIcon(getIcon("switch"));
                int index = Integer.parseInt(e.getAttributeValue("index"));
                String fontsize = e.getAttributeValue("fontsize");
                if(fontsize != null){
                    x.setFont(x.getFont().deriveFont(Float.parseFloat(fontsize)));
                }
                // propertyChange tests this stored index; blank labels lack it and are skipped
                // there.
                x.putClientProperty("signValueBitIndex",Integer.valueOf(index));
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
      long signalValue = ((Long)evt.getNewValue()).longValue();
      for (Component x : comps){
          if(x instanceof JLabel){
              JLabel ab = (JLabel)x;
              Integer bitIndex = (Integer)ab.getClientProperty("signValueBitIndex");
              if(bitIndex != null){
                  long bitOnValue = 1L << (bitIndex.intValue());
                  // The shift uses only the low six bits of the index. For bit 63 the mask is
                  // negative, so the AND result is negative too; the second test covers that case,
                  // since a set bit 63 makes signalValue negative.
                  boolean on = ( bitOnValue & signalValue) > 0 || ( bitOnValue < 0 && signalValue < 0);
                  ab.setIcon(getIcon(on ? "on" : "off"));
              }
          }

      }
    }
  }
