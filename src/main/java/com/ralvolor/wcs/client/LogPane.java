/*
 * Shows one server-side log at a time and lets the user page backwards and forwards, search it and
 * save it locally. Every fetch goes through showLogContent. It sends operation opr with a read
 * flag, the Calendar held in month, the search text and a size limit, then fills the file name,
 * content and size label from the reply. PageAction moves month by a day when opr is 64 and by a
 * month otherwise, and it enables paging forward only while month differs from today.
 */
package com.ralvolor.wcs.client;

import com.zaldeza.frame.client.MethodCallAction;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.file.FileUtil;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCFixPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/**
 * <p>
 * Description: 日志查看器
 * </p>
 * 
 */
public class LogPane extends EditPaneRoot {
	private final JTextArea txtContent = new JTextArea(20, 80);
	private final JTextField txtLogFileName = new JTextField(20);
	private final JTextField txtSearchText = new JTextField(20);
	/**
	 * Operation code passed to every JkPlatform request.
	 */
	private final int opr;
	/**
	 * month starts as a copy of today and is the only calendar that paging moves; today stays
	 * fixed for the comparison.
	 */
	private final Calendar today = Calendar.getInstance(), month = (Calendar) today
			.clone();
	private final Action preA = new PageAction(true), nextA = new PageAction(
			false);
	private final JLabel lblFileSize= new JLabel();
	/**
	 * Size limit in megabytes, from 0 to 100 with a default of 1, sent with each request.
	 */
	private final JSpinner cbSize = new JSpinner(
			new SpinnerNumberModel(1, 0, 100, 1));

	public LogPane(int opr) {
		this.opr = opr;
	}

	boolean showLogOfCurrentMonth() {
		return showLogContent(month);
	}

	/**
	 * The search button's MethodCallAction names this method. It reloads the current day or month
	 * with the new search text.
	 */
	public void search(ZCAction a) {
		showLogContent(month);
	}

	/** 向服务器请求指定日期的日志内容并显示。 */
	private boolean showLogContent(Calendar month) {
		Integer size=(Integer)cbSize.getValue();
		if(size==null)size=0;
		ObjectFromServlet ofs = JkPlatform.commitRequest(opr, new Object[]{new Character(
				'R'), month, this.txtSearchText.getText().trim(),size});
		if (SecureAccesser.isSuccess(ofs, this)) {
			// Reply layout: the file name, the content and, optionally, the size in kilobytes as
			// text.
			String[] ret = (String[]) ofs.getReturnedValue();
			if (ret != null) {
				txtLogFileName.setText(ret[0]);
				txtContent.setText(ret[1]);				
			} 
			if(ret != null && ret.length>2){ 
				String fileSize=ret[2];
				// Sizes over 1024 K are shown in M and the fraction is cut off. For example,
				// "2560" gives 2.5, formatted as "2.5" and shown as 2M.
				float kSize=Float.parseFloat(fileSize);
				String sizeUnit=String.valueOf('K');
				if(kSize>1024){
					kSize/=1024;
					sizeUnit=String.valueOf('M');
				} 
				fileSize=DecimalFormat.getInstance().format(kSize);
				int indexDot=fileSize.indexOf('.');
				if(indexDot>0) fileSize=fileSize.substring(0,indexDot);
				String sizeInfo="大小："+fileSize+sizeUnit;
				lblFileSize.setText(sizeInfo);
			} else {
				lblFileSize.setText("");
			}
			// Paging back stays possible only while the server names a file.
			preA.setEnabled(ret!=null&&ret[0]!=null);
		}
		return ofs.isSuccess();
	}

	public boolean save(AbstractButton cmdSave) {
		String file = this.txtLogFileName.getText();
		// 从全路径中抽出名字
		int indexSeparator = file.lastIndexOf('/');
		if (indexSeparator < 0)
			indexSeparator = file.lastIndexOf('\\');
		// With no separator the index is -1 and the whole name is kept; "logs/a.log" gives
		// "a.log".
		file = file.substring(1 + indexSeparator);

		try {
			// Saves the trimmed content shown in the text area under the bare file name.
			FileUtil.saveFile(this, null, new File(file),
					(String) getNewData());
		} catch (IOException e) {
			ZCFixPanel.showMessageDialog(this, e.getMessage());
			return false;
		}
		return true;
	}

	protected JPanel jbInit(AbstractButton cmdSave) {
		ZCFixPanel ret = new ZCFixPanel();
		ret.setBorder(UIManager.getBorder("OptionPane.border"));

		ret.addComToModel(new JScrollPane(txtContent), 5, 1, 1);
		ret.newLine();
		
		ret.addComToModel(new JLabel("限定最后"));
		ret.addComToModel(cbSize);
		ret.addComToModel(new JLabel("兆字节"));
		
		ret.addComToModel(this.txtSearchText,true);
		ret.addComToModel(new ZCButton(new MethodCallAction("搜索(F)",this,"search")));
		ret.newLine();
		ret.addComToModel(new JLabel("日志文件"));
		ret.addComToModel(txtLogFileName,3,true);
		ret.addComToModel(this.lblFileSize);
		lblFileSize.setHorizontalAlignment(JLabel.TRAILING);
		lblFileSize.setForeground(Color.BLUE);

		txtLogFileName.setEditable(false);
		cmdSave.setMnemonic(KeyEvent.VK_ENTER);
		cmdSave.setText("保存日志");
		return ret.getSubPane();
	}

	protected Object getNewData() {
		return txtContent.getText().trim();
	}

	protected Container createButtonsBar(List commands) {
		// Each insert at index 0 pushes earlier ones to the right, so the bar reads previous,
		// next, then the given commands.
		commands.add(0, new JButton(nextA));
		commands.add(0, new JButton(preA));
		return ZCFixPanel.getButtonPane(true,
				(Component[]) commands
						.toArray(new Component[commands.size()]));
	}

	// 自己把更换月份事件处理好
	class PageAction extends ZCAction {
		int step;

		PageAction(boolean up) {
			super(up ? "前一个" : "后一个");
			setMnemonic(up ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT);
			// Previous starts enabled and next starts disabled, because month starts at today.
			this.step = up ? -1 : +1;
			setEnabled(up);
		}

		public void actionPerformed(ActionEvent e) {
			if(opr==64){
				LogPane.this.month.add(Calendar.DATE, step);
			} else {
				LogPane.this.month.add(Calendar.MONTH, step);
			}
			// Reloads before next is updated. In day mode the whole Calendar must match today,
			// which holds after equal numbers of days back and forward. Month mode compares only
			// the year and month.
			showLogContent(LogPane.this.month);
			//到达今天时禁用后一个
			LogPane.this.nextA.setEnabled(opr==64
					? !LogPane.this.month.equals(LogPane.this.today)
					: LogPane.this.month.get(Calendar.YEAR)!=LogPane.this.today.get(Calendar.YEAR)
						|| LogPane.this.month.get(Calendar.MONTH)!=LogPane.this.today.get(Calendar.MONTH));
		}
	}

}
