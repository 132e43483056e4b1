/*
 * Master-detail pane: the master table inherited from MainPaneRoot sits on top of a vertical
 * split, with a DetailPane below. setMx registers this pane as the master table's selection
 * listener. valueChanged then sends each finished selection to notifySelectRow, which loads the
 * detail with getDetailArgument, or to notifyUnselectAnyRow, which clears it. The pane can also
 * print the selected master row's visible fields as a report header above the detail table. It can
 * fill a TicketModel from both tables for printing.
 */
package com.solrinix.frame.client;

import com.solrinix.swing.OrderableTable;
import com.solrinix.tools.sreport.data.ReportTableModel;
import com.solrinix.tools.sreport.print.PrintPreview;
import com.solrinix.tools.tm.data.TicketModel;

import java.awt.Container;
import java.awt.Cursor;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>
 * Description: 主从结构面板
 * </p>
 */

public abstract class MainDetailPane extends MainPaneRoot implements ListSelectionListener {
    
    /** 明细窗体 */
    private DetailPane mx;

    /**
     * The top is filled by getCenterContainer and the bottom by setMx.
     */
    protected JSplitPane centerPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    public MainDetailPane(Object[] columns, String tableList,
            boolean[] cmdShowList) {
        this(columns, tableList, cmdShowList, "");
    }
    
    public MainDetailPane(Object[] columns, String tableList,
            boolean[] cmdShowList, String modelID) {
        super(columns, tableList, cmdShowList, modelID);
    }
    
  /**
   * 当主窗体选择某一行时联动的行为。<br>
   * 默认实现：如果没有选择行，则清除明细窗口内容，否则明细窗口调用loadData将指定行的唯一标识作为参数传递进去，
   * 默认为将第一列值作为定义方法定义的参数。
   */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are skipped, so the detail loads once per finished
        // selection.
        if(e.getValueIsAdjusting())
            return;
        // The lowest selected index stands for the selection; it is -1 when nothing is selected.
        int selected = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
        //当主窗体因数据载入错误而没有数据时，会导致越界
        if((selected > -1) && (selected < mainTable.getRowCount())){
            notifySelectRow(selected);
        }else{
            notifyUnselectAnyRow();
        }
    }
    
    /**
     * 主窗体没有选择时，通知明细窗体的处置。
     * 默认实现是调用mx#clear。
     */
    protected void notifyUnselectAnyRow(){
        if (mx != null)
            mx.clear();
    }

    /**
     * 明细窗体的默认联动动作包括将鼠标设置为等待指针，加载明细数据，最后将鼠标指针恢复原状。
     * 通过#getDetailArgument(int)取明细数据的查询参数，
     * 默认使用的是主窗口当前行的第一列的值。
     * 
     * @param selectedRow
     *            主窗体选择的行的序号
     * @see #getDetailArgument(int)
     */
    protected void notifySelectRow(int selectedRow) {
        if (mx == null)
            return;
        // The finally block restores the cursor even if loadData throws.
        Cursor old = getCursor();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            mx.loadData(getDetailArgument(selectedRow));
        } finally {
            setCursor(old);
        }
    }

    /**
     * 提供实际打印支持的打印预览，供子类根据需要显示不同内容定制使用，
     * 没有选择行则作为普通的表格打印
     */
    protected void doMainDetailPrint() {
        if (getSelectedRow() == -1) {// 如果没有选择行，当作普通的表格进行打印
            super.doPrint();
            return;
        }
        ReportTableModel rm = new ReportTableModel();
        // 设置页面
        setPageConfig(rm);
        // 设置报表标题
        addReportTitle(rm);
        // 设置报表页码号
        setReportPageNos(rm);
        // 报表正文使用10号字
        rm.setReportBodyFont(rm.getReportBodyFont().deriveFont(10.0f));
        // Each header entry reads "column name：displayed value" for the selected row.
        pageHeader = new Vector();
        // 生成页头
        JTable table = mainTable;
        int columnCnt = table.getColumnCount();
        TableColumnModel tcm = table.getColumnModel();
        TableColumn tc;
        String field;
        for (int col = 0; col < columnCnt; col++) {
            tc = tcm.getColumn(col); // 这样可以舍弃被隐藏的列
            field = (String) tc.getIdentifier();
            // Width is looked up by identifier; columns of zero width are left out of the header.
            tc = table.getColumn(field);
            if (tc.getWidth() > 0)
                pageHeader.add(table.getColumnName(col) + "："
                        + getShowValueAtSelected(field));
        }
        setReportHead(rm);
        // 报表打印实际内容
        rm.addReport(getMx().getMainTable(), false);
        rm.autoAdjust();
        rm.setPrintJobName(getReportTitle());//设置打印任务名称
        (new PrintPreview(this, rm)).show();
    }

    /**
     * 详单打印单张小票时设置框
     * @param tm
     */
    protected void printTicketForRow(TicketModel tm) {
        int row = getSelectedRow();
        if (row < 0) {// 如果没有选择行，当作普通的表格进行打印
            super.doPrint();
            return;
        }
        if (tm == null)
            return;
        
        tm.setTextData("title", getReportTitle());
        
        JTable table = getMainTable();
        // Without a job name already set, it becomes the title, "-", and the selected row's first
        // model column.
        if(tm.getPrintJobName() == null)
            tm.setPrintJobName(getReportTitle() + "-" + table.getModel().getValueAt(row, 0));
        TableColumnModel tcm = table.getColumnModel();
        // Every master column identifier becomes a text field holding that row's displayed value.
        for (int column = 0; column < tcm.getColumnCount(); column++) {
            Object columnName = tcm.getColumn(column).getIdentifier();
            if (columnName != null) {
                tm.setTextData(columnName.toString(), getShowValueAt(row
                        , columnName.toString()));
            }
        }
        
        table = mx.getMainTable();
        tcm = table.getColumnModel();
        // Detail rows are appended row by row, one addColumnValue per column identifier.
        for (row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < tcm.getColumnCount(); column++) {
                Object columnName = tcm.getColumn(column).getIdentifier();
                if (columnName != null) {
                    tm.addColumnValue(columnName.toString(), mx.getShowValueAt(row
                            , columnName.toString()));
                }
            }
        }
       
        com.solrinix.tools.tm.print.PrintPreview pp = new com.solrinix.tools.tm.print.PrintPreview(
                this, tm);
        pp.show();
    }

    /**
     * 用于主窗口行选择后编辑明细，默认实现是查询明细表格以显示详细信息
     */
    protected void doModify() {
        // Reloads the detail for the selected row. It does nothing without a selection and needs a
        // detail pane set.
        int selected = mainTable.getSelectedRow();
        if (selected != -1)
            mx.loadData(getDetailArgument(selected));
    }

    /**
     * 取明细单查询参数，默认实现是取第一列值
     * 
     * @param mainSelectedRow
     *            主单选择的记录的序号
     * @return 唯一标识字段组成的明细表查询语句的条件依据
     */
    protected Object getDetailArgument(int mainSelectedRow) {
        return mainTableModel.getValueAt(mainSelectedRow, 0);
    }

    /**
     * 设置明细表窗口
     * 
     * @param newMx
     *            明细表窗口
     */
    public void setMx(DetailPane newMx) {
        mx = newMx;

        // Removing before adding keeps a single registration when setMx is called repeatedly.
        if (newMx == null)
            mainTable.getSelectionModel().removeListSelectionListener(this);
        else{
            mainTable.getSelectionModel().removeListSelectionListener(this);
            mainTable.getSelectionModel().addListSelectionListener(this);
            mainTable.setVisibleRowCount(15);
        }
        // A null detail pane empties the bottom of the split.
        centerPane.setBottomComponent(newMx);
    }
    
    protected Container getCenterContainer(JScrollPane tableScrollPane) {
        // The master table's scroll pane becomes the top of the split, and the split is returned
        // as the center content.
        centerPane.setTopComponent(tableScrollPane);
        return centerPane;
    }

    /**
     * 获取明细表窗口
     * 
     * @return 明细表窗口
     */
    public DetailPane getMx() {
        return mx;
    }
    
    public void addNotify(){
        super.addNotify();
        if(mx != null){
            OrderableTable t = mainTable;
            // The table's grandparent is its scroll pane, so the divider sits at the scroll pane's
            // preferred height and the master shows its preferred rows.
            centerPane.setDividerLocation(
                mainTable.getParent().getParent(
                ).getPreferredSize().height);
        }
    }
}
