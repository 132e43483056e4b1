/*
 * Edits server-held selectable items grouped by sbm: the left list shows each distinct sbm, and
 * selecting one loads that group's xx, sfyx and orderIndex rows into the table. Every read and
 * write is a SecureAccesser.commitRequest, and after adding, deleting or editing the list or table
 * is patched locally instead of reloaded. jbInit decides once, from PurviewManager permissions for
 * MODULE_ID, whether editing, adding and deleting are offered.
 */
package com.zaldeza.frame.client;

import com.zaldeza.frame.data.Xzsrx;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.DataLoader;
import com.solrinix.frame.right.Constant;
import com.solrinix.purview.util.PurviewManager;
import com.solrinix.swing.CellEditorListener;
import com.solrinix.swing.GenericEditor;
import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.TableChecker;
import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.ZCIntTextField;
import com.solrinix.util.ZCToolKits;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class XzsrxPane
	extends JPanel
	implements DataLoader, ListSelectionListener, CellEditorListener, ActionListener
{
	/**
	 * Column 0 is xx, 1 is sfyx and 2 is orderIndex, matching the query in showOptionsOfItem and
	 * the field mapping in updateOption.
	 */
	private final RWTableModel tmOptions=new RWTableModel(
				new String[]{Messages.getString("selectableItems"),Messages.getString("sfyx"),Messages.getString("orderIndex")},0);
	private final OrderableTable tblOptions=new OrderableTable(tmOptions);
	/**
	 * The selected sbm is the group that every table action works on.
	 */
	private final JList listIDs=new JList(new DefaultListModel());
	private final ZCButton cmdDel=new ZCButton(Messages.getString("cmdDelCaption"));
	private final ZCButton cmdAdd=new ZCButton(Messages.getString("cmdAddCaption"));
	
	public static String MODULE_ID="ABCDEFGH";
	public XzsrxPane()
	{
		super.setLayout(new BorderLayout());
		jbInit();
	}
	/**
	 * Ignores arg; the list is emptied first and stays empty if the request fails.
	 */
	public void loadData(Object arg)
	{
		//下载选择项类型
		DefaultListModel lstModel=(DefaultListModel)listIDs.getModel();
		lstModel.removeAllElements();
		
		ObjectFromServlet ofs=SecureAccesser.commitRequest(
			16777214, 1,"SELECT DISTINCT sbm FROM xzsrx");
		if(!SecureAccesser.isSuccess(ofs,this))
			return;
		List data=(List)ofs.getReturnedValue();
		// Each returned row is a List whose first element is the sbm; i advances inside get(i++).
		for(int i=0;i<data.size();lstModel.addElement(((List)data.get(i++)).get(0)));
	}
	/**
	 *选择框类型选择完毕
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		// An open cell edit is ended before the rows change; while the selection is still
		// adjusting, null is passed and the table is simply emptied.
		if(tblOptions.getCellEditor()!=null)
			//停止编辑
			tblOptions.getCellEditor().stopCellEditing();
		//显示该类型的选择项
		showOptionsOfItem(e.getValueIsAdjusting()?null:listIDs.getSelectedValue());
	}
	/**
	 * 删除一个选择项
	 * @param row
	 */
	private void deleteSelectedOption(int row)
	{
		// The server row is matched by the selected sbm and the row's xx, and the table row is
		// removed only after the request succeeds.
		Xzsrx d=new Xzsrx();
		d.sbm=(String)listIDs.getSelectedValue();
		d.xx=(String)tmOptions.getValueAt(row, 0);
		ObjectFromServlet ofs=SecureAccesser.commitRequest(
				16777214, 10,new Object[]{new Integer(3),d});
		if(!SecureAccesser.isSuccess(ofs,this))
			return;

		// With three rows, deleting row 2 leaves two, so the selection moves to row 1; otherwise
		// the same index stays selected if any rows remain.
		tmOptions.removeRow(row);
		if(tmOptions.getRowCount()>0)
			tblOptions.changeSelection(row>=tmOptions.getRowCount()?--row:row, 0, false, false);
	}
	/**
	 * 添加一个选择项，弹出一个对话框供用户输入
	 *
	 */
	private void addOption(String sbm)
	{
		Xzsrx d=new Xzsrx();
		ZCFixPanel inputPane= new ZCFixPanel();
		inputPane.addComToModel(new JLabel(Messages.getString("selectionType")));
		inputPane.newLine();
		JTextField txtSbm=new JTextField(sbm,20);
		// With a group selected the sbm field is disabled, so the new item joins that group.
		txtSbm.setEnabled(sbm==null||sbm.length()==0);
		inputPane.addComToModel(txtSbm);
		inputPane.newLine();
		inputPane.addComToModel(new JLabel(Messages.getString("selectableItems")));
		inputPane.newLine();
		if((d.xx=JOptionPane.showInputDialog(this, inputPane.getSubPane()))==null)
			return;
		// Blank input reopens the dialog recursively with the original sbm, discarding any sbm
		// typed in.
		if((d.xx=d.xx.trim()).length()==0)
		{
			addOption(sbm);
			return;
		}
		if((d.sbm=txtSbm.getText().trim()).length()==0)
		{
			addOption(sbm);
			return;
		}

		ObjectFromServlet ofs=SecureAccesser.commitRequest(
			16777214,
			10,
			new Object[]{new Integer(1),d});
		if(!SecureAccesser.isSuccess(ofs,this))
			return;

		//如果选择框类型不在列表中，将其加入类型列表框中
		DefaultListModel lstModel=(DefaultListModel)listIDs.getModel();
		int index;
		// A new sbm is appended and scrolled to; since it is not selected, the else branch selects
		// it and valueChanged reloads the table from the server.
		if((index=lstModel.indexOf(d.sbm))<0)
		{
			lstModel.addElement(d.sbm);
			listIDs.ensureIndexIsVisible(index=lstModel.getSize()-1);
		}
		//如果是在当前类型中新增选择项，直接显示出来
		if(listIDs.isSelectedIndex(index))
		{
			// The row is added locally with sfyx "1" and the request's returned value as
			// orderIndex.
			tmOptions.addRow(new Object[]{d.xx, "1", ofs.getReturnedValue()});
			tblOptions.changeSelection(tblOptions.getRowCount()-1, 0, false, false);
		}
		//否则，直接选择选择项类型
		else
			listIDs.setSelectedIndex(index);
	}
	/**
	 *更新一个选择项
	 * @param row
	 * @param col
	 * @param old
	 * @param nw
	 */
	private void updateOption(int row, int col ,String old, String nw)
	{
		// Runs for every committed cell edit; an unchanged value sends nothing.
		if(old.equals(nw))
			return;
		String sbm=(String)listIDs.getSelectedValue();
		Map d=new HashMap();
		String field=col==0?"xx":col==2?"orderIndex":"sfyx";
		d.put(field, nw);
		// The row is found by sbm and xx; when xx itself is edited the old value is the key, e.g.
		// renaming A to B matches xx='A'.
		ObjectFromServlet ofs=SecureAccesser.commitRequest(
			16777214,
			11,
			new Object[]{new Integer(2),d, "xzsrx",
				new String[]{"sbm","xx"},
				new Object[]{sbm, col==0?old:tmOptions.getValueAt(row, 0)}});
		// Failure is thrown with the returned value as message instead of being shown here.
		if(!ofs.isSuccess())
			throw new RuntimeException((String)ofs.getReturnedValue());
	}
	/**
	 *显示一个选择项类型中的选择项目
	 * @param item
	 */
	private void showOptionsOfItem(Object item)
	{
		if(item==null)
		{
			tmOptions.setNumRows(0);
			return;
		}
		// Single quotes are doubled, e.g. a'b becomes a''b; rows sort by orderIndex, then xx.
		ObjectFromServlet ofs=SecureAccesser.commitRequest(
				16777214,
				1,
				"SELECT xx,sfyx,orderIndex FROM xzsrx WHERE sbm='"+String.valueOf(item).replace("'", "''")+"' ORDER BY 3,1");
		if(SecureAccesser.isSuccess(ofs, this))
			tmOptions.setDataVector((Vector)ofs.getReturnedValue());
	}
	private void jbInit()
	{//初始化界面
		listIDs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollListIDs=new JScrollPane(listIDs);
		JScrollPane scrollListOptions=new JScrollPane(tblOptions);
		scrollListIDs.setBorder(BorderFactory.createTitledBorder(Messages.getString("selectionType")));
		scrollListOptions.setBorder(BorderFactory.createEmptyBorder());
		JPanel optionsPane=new JPanel(new BorderLayout());
		optionsPane.add(scrollListOptions);
		
		add(scrollListIDs,BorderLayout.LINE_START);
		add(optionsPane);
		listIDs.addListSelectionListener(this);
		
		//如果有权限编辑，设置表的编辑器
		if(PurviewManager.single.existsPurview(MODULE_ID, Constant.MODIFY))
		{
			// Only with MODIFY permission do cells become editable; each editor reports commits to
			// setValueAt through this listener.
			tmOptions.setCellEditable(true);
			GenericEditor cellEditor=new GenericEditor();
			tblOptions.setDefaultEditor(Object.class, cellEditor);
			cellEditor.setEditorListener(this);
			
			// Column 1 gets a combo box editor and renderer, column 2 a ZCIntTextField editor.
			cellEditor=new GenericEditor(ZCToolKits.createSfkyComBox());
			cellEditor.setEditorListener(this);
			tblOptions.getColumnModel().getColumn(1).setCellEditor(cellEditor);
			tblOptions.getColumnModel().getColumn(1).setCellRenderer(ZCToolKits.createSfkyRenderer());
			
			cellEditor=new GenericEditor(new ZCIntTextField());
			cellEditor.setEditorListener(this);
			tblOptions.getColumnModel().getColumn(2).setCellEditor(cellEditor);
			
			tblOptions.getTableHeader().setReorderingAllowed(false);//不允许列移动
			tblOptions.setVisibleRowCount(20);
			tblOptions.getColumnModel().getColumn(1).setMaxWidth(300);
		}
		JPanel buttonPane = new JPanel();
		if(PurviewManager.single.existsPurview(MODULE_ID, Constant.ADD))
		{
			buttonPane.add(cmdAdd);
			cmdAdd.addActionListener(this);
		}
		if(PurviewManager.single.existsPurview(MODULE_ID, Constant.DEL))
		{
			buttonPane.add(cmdDel);
			cmdDel.addActionListener(this);
			TableChecker.bindTable(tblOptions, new Component[]{cmdDel});
		}
		// The button bar appears only if adding or deleting is permitted.
		if(buttonPane.getComponentCount()>0)
			optionsPane.add(buttonPane,BorderLayout.PAGE_END);
		
		this.setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));
	}
	/**
	 * 表格中某个单元格的值发生变化
	 */
	public void setValueAt(TableModel source, Object nw, int row, int col, Object old)
	{
		updateOption(row, col, (String)old, (String)nw);
	}
	/**
	 * 响应按钮事件
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Delete acts on the selected table row, add on the selected sbm, which may be null.
		if(e.getSource()==cmdDel)
			deleteSelectedOption(tblOptions.getSelectedRow());
		else if(e.getSource()==cmdAdd)
			addOption((String)listIDs.getSelectedValue());
	}
}
