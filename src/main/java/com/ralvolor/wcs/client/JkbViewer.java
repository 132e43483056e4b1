/*
 * Shows the job instructions held by the server in a table and lets the user refresh, execute,
 * delete or mark them finished, each through a SecureAccesser request. The constructor turns eight
 * field keys into column names and a comma-joined code list, and every refresh sends that list so
 * the server returns those columns in that order. Execute, delete and finish remove the affected
 * rows locally after a successful request instead of reloading. A checkbox drives one shared Swing
 * Timer whose ticks call the same refresh. When the server reports an environment flag, a bar at
 * the top shows it and lets the user flip it.
 */
package com.ralvolor.wcs.client;

import com.zaldeza.frame.client.LocalSetting;
import com.ralvolor.mcs.data.DbField;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.CloseAction;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.RowIndexTable;
import com.solrinix.swing.TableChecker;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.ZCIntTextField;
import com.solrinix.swing.ZCRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * <p>Description: 作业指令查看面板，可执行、删除或标示完成指令。</p>
 * 
 */
public class JkbViewer extends JPanel implements ItemListener, ActionListener {
    /**
     * Refresh interval in seconds; itemStateChanged reads its text each time auto refresh is
     * switched on.
     */
    private final ZCIntTextField txtAutoRefreshInterval=new ZCIntTextField(3);
    /**
     * Created the first time auto refresh is switched on and reused afterwards; this panel is its
     * listener.
     */
    private Timer timerAutoRefresh;
    private RowIndexTable table;

    private RWTableModel tm;
    private final JCheckBox chkAutoRefresh=new JCheckBox("每隔(A)");
    /** 在刷新的时候告诉服务器的字段。 */
    private final String fieldList;
    private final JLabel lblStatus = new JLabel();
    private final JButton cmdChangeStatus=new JButton("点击切换");

    /**
     * Construct the panel
     */
    public JkbViewer(Map mapTableFields) {
        // The order here fixes the column order: column 0 holds the instruction number that the
        // actions use as the id, column 1 the type and column 2 the status, which jbInit gives
        // renderers. Each key must be in mapTableFields, or field is null and the constructor
        // fails with a NullPointerException.
        String[] fields={"field_zlh","field_lx","field_zt","field_ckkw","field_rkkw","field_tph","field_bz","field_scsj"};
        Vector columns=new Vector(fields.length);
        StringBuffer fieldListBuffer=new StringBuffer();
        for(int i=0;i<fields.length;i++){
            DbField field=(DbField)mapTableFields.get(fields[i]);
            columns.add(field.getName());
            // Every code gets a comma in front, so codes a and b build ",a,b", and the substring
            // below yields "a,b".
            fieldListBuffer.append(',').append(field.getCode());
        }
        fieldList=fieldListBuffer.substring(1);//去掉头部的一个逗号
        jbInit(columns);
    }

    /**
     * Component initialization
     */
    private void jbInit(Vector columns) {
        tm = new RWTableModel(columns, 0);
        table = new RowIndexTable(tm);
        // Type column: the codes O, S, R, P and T show as whole-pallet out, picking out,
        // empty-slot in, combined-pallet in and transfer.
        table.getColumnModel().getColumn(1).setCellRenderer(
                new ZCRenderer(new Object[]{"O", "S", "R", "P", "T"},
                        new Object[]{"整盘出库", "拣选出库", "空位入库", "拼盘入库", "转库"}));
        // Status column: 0 to 4 show as pending, executed, completed, full in and empty out, and
        // -1 shows as voided.
        table.getColumnModel().getColumn(2).setCellRenderer(
                new ZCRenderer(new Object[]{"0", "1", "2", "3", "4", "-1"},
                        new Object[]{"待执行", "已执行", "执行完成", "满入", "空出", "已作废"}));
        Integer userDefinedInterval=LocalSetting.getInteger("wxzd.wmcs.JkbViewer.autoRefreshInterval");
        
        // A missing setting or one under 5 seconds falls back to 60, which keeps to the minimum of
        // 5 set on the field below.
        if(userDefinedInterval==null||userDefinedInterval.intValue()<5) userDefinedInterval=60;//默认为60秒
        this.txtAutoRefreshInterval.setText(userDefinedInterval.toString());
        this.txtAutoRefreshInterval.setMin(5);//最小5
        this.txtAutoRefreshInterval.addFocusListener(new FocusAdapter(){
            // Holds the text seen when focus arrived, so leaving the field without a change
            // neither stores the value nor restarts the timer.
            String lastValue="";
            public void focusGained(FocusEvent e){
                lastValue=((JTextField)e.getSource()).getText();
            }
            public void focusLost(FocusEvent e){
                // A temporary focus loss, such as a switch to another window, does not count as
                // leaving the field.
                if(e.isTemporary()) return;
                String newValue=((JTextField)e.getSource()).getText();
                if(newValue.equals(lastValue)) return;
                // Stores the value so that jbInit reads it back through getInteger when a panel is
                // next built.
                LocalSetting.put("wxzd.wmcs.JkbViewer.autoRefreshInterval",Integer.valueOf(newValue));
                //停了又定义定时器
                if(chkAutoRefresh.isSelected()) chkAutoRefresh.setSelected(false);
                // Selecting fires itemStateChanged, which loads the new interval into the timer;
                // if auto refresh was off, editing the interval also switches it on.
                chkAutoRefresh.setSelected(true);
            }
        });
        JButton cmdExecute = new ZCButton(new ExecuteAction());
        JButton cmdRefresh = new ZCButton(new RefreshAction());
        JButton cmdDel = new ZCButton(new DeleteAction());
        JButton cmdFinish = new ZCButton(new FinishAction());
        // The checkbox reports to itemStateChanged, which starts or stops the timer.
        chkAutoRefresh.addItemListener(this);
        chkAutoRefresh.setMnemonic(KeyEvent.VK_A);
        ZCFixPanel buttonPane=new ZCFixPanel();
        buttonPane.addComToModel(cmdRefresh);
        buttonPane.addComToModel(chkAutoRefresh);
        buttonPane.addComToModel(txtAutoRefreshInterval);
        JLabel lblInterval=new JLabel("(M)秒自动刷新");
        lblInterval.setDisplayedMnemonic(KeyEvent.VK_M);
        lblInterval.setLabelFor(txtAutoRefreshInterval);
        Insets buttonMargin=cmdRefresh.getMargin();
        lblInterval.setBorder(BorderFactory.createEmptyBorder(buttonMargin.top,0,buttonMargin.bottom,0));
        txtAutoRefreshInterval.setBorder(lblInterval.getBorder());
        buttonPane.addComToModel(lblInterval);
        buttonPane.addComToModel(cmdRefresh);
        buttonPane.addComToModel(Box.createHorizontalStrut(10));
        buttonPane.addComToModel(cmdExecute);
        buttonPane.addComToModel(Box.createHorizontalStrut(10));
        buttonPane.addComToModel(cmdDel);
        buttonPane.addComToModel(cmdFinish);
        setLayout(new BorderLayout());
        // 顶部提示当前连接的是测试还是生产环境
        {
            // Request 100/-2 with a null argument only reads the current environment flag. The
            // status bar is built only when this succeeds with a non-null value; TRUE means test
            // and any other value means production.
            ObjectFromServlet ofs = SecureAccesser
                    .commitRequest(100, -2, null);
            if (ofs.isSuccess()) {
                if (ofs.getReturnedValue() != null) {//没取到当前状态，说明是空白合同库
                    JPanel statusPane = new JPanel();
                    lblStatus.setOpaque(true);
                    statusPane.add(new JLabel("当前连接的是"));
                    statusPane.add(lblStatus);
                    statusPane.add(cmdChangeStatus);
                    statusPane.add(new JLabel(
                            "<html><font color=blue>操作提示：请在任务都执行完毕后再做切换。"));
                    statusPane.add(Box.createHorizontalStrut(10));
                    statusPane.add(new ZCButton(new CloseAction()));
                    paintInfoForStatus(Boolean.TRUE.equals(ofs.getReturnedValue()));
                    cmdChangeStatus.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                            String cmd=e.getActionCommand();
                            // paintInfoForStatus sets the command to the opposite of what is
                            // shown. In test mode the command is therefore "0" and the click
                            // requests FALSE, production. The bar is then repainted from the flag
                            // the server returns.
                            Boolean targetStatus="0".equals(cmd)?Boolean.FALSE:Boolean.TRUE;
                            ObjectFromServlet ofs=SecureAccesser
                            .commitRequest(100, -2,targetStatus);
                            if (SecureAccesser
                                    .isSuccess(ofs, cmdChangeStatus)) {
                                paintInfoForStatus(Boolean.TRUE.equals(ofs.getReturnedValue()));
                            }
                        }
                    });
                    add(statusPane, BorderLayout.PAGE_START);
                }
            } else {
                // On failure the returned value is printed and no status bar is added.
                System.err.println(ofs.getReturnedValue());
            }
        }
        JScrollPane scrollTable = new JScrollPane(table);
        scrollTable.setBorder(BorderFactory.createTitledBorder("接收到的作业指令清单"));
        add(scrollTable);
        add(buttonPane.getSubPane(), BorderLayout.PAGE_END);
        table.setVisibleRowCount(20);
        TableChecker.bindTable(table,new Component[]{cmdExecute ,cmdDel});//对于0状态的可以执行指令
    }

    /**
     * True gives a yellow "test" label, false a green "production" one.
     */
    private void paintInfoForStatus(boolean forTest) {
        lblStatus.setBackground(forTest?Color.yellow:Color.green);
        lblStatus.setText(forTest?"测试环境":"生产环境");
        cmdChangeStatus.setActionCommand(forTest?"0":"1");//实现反向,点击后状态翻转
    }


    /**
     * Replaces all rows with the Vector the server returns for request 51. Any failure empties the
     * table, so stale instructions are not left on screen.
     */
    private void doRefresh() {
        ObjectFromServlet ofs = SecureAccesser
        //把要显示的字段告诉服务器，否则自定义字段取不到值。
                .commitRequest(100, 51, this.fieldList);
        if (SecureAccesser.isSuccess(ofs, this)) {
            tm.setDataVector((Vector) ofs.getReturnedValue());
        } else {
            tm.setNumRows(0);
        }
    }

    // 执行指令 -----------------
    private class ExecuteAction extends ZCAction {
        private ExecuteAction() {
            super("执行(G)");
        }

        public void actionPerformed(ActionEvent e) {
            // Sends only the lead selected row's column 0 value, parsed from its String form into
            // an Integer, and on success drops that row from the model.
            ObjectFromServlet ofs = SecureAccesser.commitRequest(
                    100, 52,
                    new Integer((String)tm.getValueAt(table.getSelectedRow(), 0)));
            if (SecureAccesser.isSuccess(ofs, (Component) e.getSource())) {
                tm.removeRow(table.getSelectedRow());
            }
        }
    }

    // 删除指令 -----------------
    private class DeleteAction extends ZCAction {
        private DeleteAction() {
            super("删除(D)");
        }

        public void actionPerformed(ActionEvent e) {
            if (!ZCFixPanel.isSure((Component)e.getSource(),"确定删除选中的指令吗？")) return;
            // All selected ids go in one request, so on success every selected row is removed
            // locally and on failure none is.
            int[] rowsToDelete = table.getSelectedRows();
            Integer[] ids=new Integer[rowsToDelete.length];
            int idColumn=0;
            for(int i=0;i<rowsToDelete.length;i++){
                ids[i] = new Integer((String )tm.getValueAt(rowsToDelete[i], idColumn));
            }
            ObjectFromServlet ofs = SecureAccesser
                    .commitRequest(100, 54, ids);
            if (SecureAccesser.isSuccess(ofs, (Component) e.getSource())) {
                tm.removeRows(rowsToDelete);
            }
        }
    }

    // 标示完成指令 -----------------
    private class FinishAction extends ZCAction {
        private FinishAction() {
            super("标示完成(W)");
        }

        public void actionPerformed(ActionEvent e) {
            if (!ZCFixPanel.isSure((Component)e.getSource(),"确定选中的指令都执行完毕了吗？")) return;
            // Same flow as deletion but with request 55; the confirmation is asked before any row
            // is read.
            int[] rowsToFinish = table.getSelectedRows();
            Integer[] ids=new Integer[rowsToFinish.length];
            int idColumn=0;
            for(int i=0;i<rowsToFinish.length;i++){
                ids[i] = new Integer((String )tm.getValueAt(rowsToFinish[i], idColumn));
            }
            ObjectFromServlet ofs = SecureAccesser
                    .commitRequest(100, 55, ids);
            if (SecureAccesser.isSuccess(ofs, (Component) e.getSource())) {
                tm.removeRows(rowsToFinish);
            }
        }
    }

    // 刷新
    private class RefreshAction extends ZCAction {
        private RefreshAction() {
            super("立即刷新(R)");
        }

        public void actionPerformed(ActionEvent e) {
            doRefresh();
        }
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Converts seconds to milliseconds, e.g. 60 gives 60000.
            int delay=1000*Integer.parseInt(this.txtAutoRefreshInterval.getText());//秒
            if(this.timerAutoRefresh==null){//为了应对设置的间隔变化所以每次检查一下
                this.timerAutoRefresh=new Timer(delay, this);
                timerAutoRefresh.setRepeats(true);
            } else {
                // Both delays are updated, so the first tick after the restart also uses the new
                // interval.
                this.timerAutoRefresh.setInitialDelay(delay);
                this.timerAutoRefresh.setDelay(delay);
            }
            this.timerAutoRefresh.restart();
        } else {
            if(this.timerAutoRefresh!=null){
                this.timerAutoRefresh.stop();
            }
        }
    }

    // 定时器触发时调用doRefresh
    public void actionPerformed(ActionEvent e) {
        // Called by timerAutoRefresh on each tick; a Swing Timer fires on the event thread, so the
        // table model is updated there.
        this.doRefresh();
    }
    //面板被移除时停止自动刷新
    public void removeNotify(){
        super.removeNotify();
        // Deselecting runs itemStateChanged, the only place the timer is stopped, so a removed
        // panel stops polling the server.
        chkAutoRefresh.setSelected(false);//停止定时器
    }
}
