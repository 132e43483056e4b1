/*
 * Edits which serial port each linked device uses, in a two-column table of device name and port
 * built from fig. Only the port column is editable, with a drop-down of available ports when there
 * are any. Saving sends the rows as Properties with request 14.
 */
package com.ralvolor.wcs.client;

import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.ZCFixPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class PortConfigPane extends EditPaneRoot {
    /**
     * Column 0 holds the device name and column 1 its port.
     */
    RWTableModel tm = new RWTableModel(0,2);
    OrderableTable table=new OrderableTable(tm);
    public PortConfigPane(Hashtable fig) {
    	// fig maps "linkDevices" to the device names, each device name to its current port, and
    	// "availablePorts" to a Vector of choices.
    	String[] linkDevices=(String[])fig.get("linkDevices");
    	Vector rows=new Vector(linkDevices.length);
    	for(int i=0;i<linkDevices.length;i++){
    		Vector row=new Vector();
    		row.add(linkDevices[i]);
    		row.add(fig.get(linkDevices[i]));
    		rows.add(row);
    	}
    	tm.setDataVector(rows);
    	tm.setCellEditable(1,true);
        Vector availablePorts=(Vector)fig.get("availablePorts");
        // With no available ports, the column keeps the table's default editor.
        if(availablePorts.size()>0) {
        	JComboBox cbPorts=new JComboBox(availablePorts);
        	cbPorts.setRequestFocusEnabled(false);
        	table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cbPorts));
        }
    }

	public boolean save(AbstractButton cmdSave) {
		try{
			return SecureAccesser.isSuccess(JkPlatform.commitRequest(14, getNewData()), this);
		} catch (NullPointerException ex){
			ZCFixPanel.showMessageDialog(this, "尚有未指定通信串口的项");
			return false;
		}
	}

	protected JPanel jbInit(AbstractButton cmdSave) {
		JPanel ret = new JPanel(new BorderLayout());
		ret.setBorder(BorderFactory.createRaisedBevelBorder());
		ret.add(table);
		table.setColWidth(new int[]{150,170});
		table.setShowGrid(false);//去掉内边框
		table.setFont(table.getFont().deriveFont(14.0F));
		//保证表格至少50像素高
		Dimension prefSize=table.getPreferredSize();
		if(prefSize.height<50) {
			prefSize.height=50;
			table.setPreferredSize(prefSize);
		}
		return ret;
	}
    protected Object getNewData(){
        Properties fig = new Properties();
        for(int i=0;i<tm.getRowCount();i++){
            // The device name is the key and the port the value.
            fig.put(tm.getValueAt(i,0),tm.getValueAt(i,1));
        }
        return fig;
    }
}
