/*
 * The adapter registers itself on the main table when constructed. On the first F3 release it
 * opens a non-modal dialog holding an SHPane, and later presses reshow that same dialog. SHPane's
 * save finds the first table-model row whose query columns equal the typed values and selects it.
 * Depending on ztCol and sfxg, it then stops, writes the new status only locally, or sends an
 * UPDATE through SecureAccesser and writes the status locally only if the server reports success.
 * Every save clears the fields afterwards.
 */
package com.solrinix.frame.client;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.swing.TextFieldGroup;
import com.solrinix.swing.ZCFixPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 设置审核状态的实用功能：在表上按F3弹出查找界面，按输入的各查询列的值定位表中的行，
 * 并把该行的状态列设置为修改后的值；需要时同时向服务器提交对应的SQL更新。
 */
public class AuditingKeyAdapter extends KeyAdapter {
	private final MainPaneRoot tablepane;
	private JDialog dialog;
	private final String[] queryCol;
	private final String ztCol;
	private final String mrValue;
	private final String xgValue;
	private final String tableName;
	private final boolean sfxg;

	/**
	 * 
	 * @param tablepane
	 *            客户端数据对象
	 * @param tablelName
	 *            数据库表名
	 * @param queryCol
	 *            提供查询的列
	 * @param ztCol
	 *            状态列
	 * @param mrValue
	 *            修改前的值
	 * @param xgValue
	 *            修改后的值
	 * @param sfxg
	 *            是否向服务器提交修改
	 */
	public AuditingKeyAdapter(MainPaneRoot tablepane, String tablelName,
			String[] queryCol, String ztCol, String mrValue, String xgValue,
			boolean sfxg) {

		this.tablepane = tablepane;
		// Each instance adds its own listener, so two adapters on one table both react to F3.
		this.tablepane.getMainTable().addKeyListener(this);
		this.queryCol = queryCol;
		this.ztCol = ztCol;
		this.mrValue = mrValue;
		this.xgValue = xgValue;
		this.tableName = tablelName;
		this.sfxg = sfxg;
		this.tablepane.mainTable.setToolTipText("选中某行按F3启动快速查找界面！");
	}

	public AuditingKeyAdapter(MainPaneRoot tablepane, String[] queryCol) {
		// An empty status column means save only locates and selects the row.
		this(tablepane, queryCol, "", "", "");
	}

	public AuditingKeyAdapter(MainPaneRoot tablepane, String[] queryCol,
			String ztCol, String mrValue, String xgValue) {
		// With sfxg false and no table name, status changes stay in the client table.
		this(tablepane, "", queryCol, ztCol, mrValue, xgValue, false);
	}

	public AuditingKeyAdapter(MainPaneRoot tablepane, String tablelName,
			String[] queryCol, String ztCol, String xgValue) {
		// The empty mrValue makes the WHERE clause start with "1=1", so the current status value
		// does not restrict the update.
		this(tablepane, tablelName, queryCol, ztCol, "", xgValue, true);
	}

	public AuditingKeyAdapter(MainPaneRoot tablepane, String[] queryCol,
			String ztCol, String xgValue) {
		this(tablepane, queryCol, ztCol, "", xgValue);
	}

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_F3) { // 按下F3键启动查找审核界面
			if (dialog == null) {
				dialog = ZCFixPanel.showWithDialog(tablepane, "审核", false,
						new SHPane());
			} else {
				dialog.show();
			}
		}
	}

	public class SHPane extends EditPaneRoot {
		private final JTextField[] txtQuery;

		public SHPane() {
			// The fields themselves are created in jbInit, so entries stay null until then;
			// focusFirstQueryField checks for this.
			this.txtQuery = new JTextField[queryCol.length];
		}

		@Override
		protected Object getNewData() {
			return null;
		}

		public void addNotify() {
			super.addNotify();
			focusFirstQueryField();
		}

		private void focusFirstQueryField() {
			if (txtQuery[0] != null) {
				txtQuery[0].grabFocus();

			}
		}

		protected JPanel jbInit(AbstractButton cmdSave) {
			ZCFixPanel panel = new ZCFixPanel();
			for (int i = 0; i < queryCol.length; i++) {
				txtQuery[i] = new JTextField(12);
				panel.addComToModel(new JLabel(tablepane
						.getString(queryCol[i])));
				panel.addComToModel(txtQuery[i], true);
				// Two query fields are placed on each line.
				if ((i + 1) % 2 == 0)
					panel.newLine();
			}
			new TextFieldGroup(txtQuery, cmdSave);

			return panel.getSubPane();
		}

		public boolean save(AbstractButton cmdSave) {
			int rowCount = getRowSelected();
			if (rowCount == -1) {
				ZCFixPanel.showMessageDialog(this, "警告", "没有与输入的数据相配的行");
				clear();
				return false;
			}

			// Selects just the matched row, with no toggle or extend, and keeps the currently
			// selected column.
			tablepane.mainTable
					.changeSelection(rowCount, tablepane.mainTable.getSelectedColumn(), false, false);
			if (ztCol.equals("")) { // 状态列为空时,
				// 则无需改变状态即可得到结果
				clear();
				return false;
			}
			if (!sfxg) {
				tablepane.setValueAt(xgValue, rowCount, ztCol);
				clear();
				return false;
			}
			// The reply goes to isSuccess, which shows the server's message in a dialog on
			// failure.
			ObjectFromServlet ofs = SecureAccesser.commitRequest(65535,
					3, createSql());
			if (SecureAccesser.isSuccess(ofs, this)) {
				tablepane.setValueAt(xgValue, rowCount, ztCol);
			}
			clear();
			// Returns false on every path.
			return false;
		}

		public void clear() {
			for (int i = 0; i < this.txtQuery.length; i++) {
				this.txtQuery[i].setText(null);
			}
			focusFirstQueryField();
		}

		/**
		 * For example, with table T, ztCol zt, xgValue 1, mrValue "0,2" and query column bh typed
		 * as O'K, this builds: UPDATE T SET zt = 1 WHERE zt in (0,2) AND rtrim(bh) = 'O''K'.
		 * xgValue and mrValue are inserted unquoted, so they must already be valid SQL literals.
		 */
		private String createSql() {
			StringBuffer sql = new StringBuffer("UPDATE " + tableName + " SET "
					+ ztCol + " = " + xgValue + " WHERE "
					+ (mrValue.equals("") ? "1=1 " : ztCol + " in (" + mrValue
							+ ")"));
			for (int i = 0; i < txtQuery.length; i++) {
				// 输入值中的单引号需转义
				sql.append(" AND rtrim(" + queryCol[i] + ") = '"
						+ txtQuery[i].getText().replace("'", "''") + "'");
			}
			return sql.toString();
		}

		/**
		 * Scans the model's rows in storage order and returns the index of the first match, or -1.
		 */
		private int getRowSelected() {
			Vector rows = tablepane.mainTableModel.getDataVector();
			Vector row;
			for (int i = 0; i < rows.size(); i++) {
				row = (Vector) rows.get(i);
				if (checkRowSelected(row)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Each cell, located through findColumn, must equal the typed text as a String. A cell
		 * holding a non-String value never matches.
		 */
		private boolean checkRowSelected(Vector row) {
			boolean is = true;
			for (int i = 0; i < txtQuery.length && is; is = true, i++) {
				if (!row.get(tablepane.findColumn(queryCol[i])).equals(
						txtQuery[i].getText())) {
					return false;
				}
			}
			return is;
		}
	}
}
