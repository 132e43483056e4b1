/*
 * Shows the server's instruction queue as a table and lets a user act on selected instructions
 * through a row popup menu. A low-priority thread, started when the component gains an ancestor
 * and interrupted when it loses one, reloads the table every five seconds unless the busy flag is
 * set. Each menu action sets busy while it runs and clears it at the end, and clearing it loads at
 * once if the last load is older than the delay. Actions find their instruction by the selected
 * row index, so instructionsInTable must stay index-aligned with the model rows.
 */
package com.ralvolor.wcs.client;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.stock.Instruction;
import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.RowIndexTable;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.ZCRenderer;
import com.solrinix.xml.Element;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class InstViewer extends JComponent
  implements Runnable, AncestorListener
{
  private final RWTableModel tm = new RWTableModel(new Object[] { "出入库口", "任务号", "类型", "出库库位", "入库库位", "执行状态", "正执行设备", "托盘号", "指令号", "优先级", "等待时长", "说明" }, 0);

  private final OrderableTable table = new RowIndexTable(this.tm);

  /**
   * Looked up by header text so the status renderer is attached to the right column.
   */
  private final int indexStatus = this.tm.findColumn("执行状态");

  /**
   * Instructions behind the current rows, in row order; replaced on each load that returns a list,
   * null when a successful reply has none.
   */
  private List instructionsInTable;

  private Thread refreshThread;

  /**
   * While true the refresh thread skips its loads, so rows are not replaced under an open menu or
   * a running action.
   */
  private transient boolean busy;

  private final int REFRESH_DELAY = 5000;

  private JCheckBoxMenuItem mnAutoRefresh;

  /**
   * Shared by every instance; decides whether the instruction-changing items in the row popup are
   * enabled.
   */
  static boolean authorizedToCtrl = false;

  private final Element stockRoot;

  public InstViewer(Element stockRoot)
  {
    super.setLayout(new BorderLayout());

    this.stockRoot = stockRoot;

    // Displays each of the four status values as its own label instead of the raw value.
    this.table.getColumnModel().getColumn(this.indexStatus).setCellRenderer(new ZCRenderer(new Object[] { Instruction.READY, Instruction.BUSY, Instruction.FULL_IN, Instruction.FINISHED }, new Object[] { "等待执行", "执行中", "满入", "出库完成" }));

    // Sorting stays off because actions map a view row index straight into instructionsInTable.
    this.table.setOrderable(false);
    this.tm.setColumnClass(1, Number.class);
    this.tm.setColumnClass(8, Number.class);

    // With no entrances configured the entrance column is hidden by giving it zero width.
    if (stockRoot.getChildrenCount("entrances") == 0) {
      this.table.setColWidth(0, 0);
    }

    MouseListener ml = new MouseHandler();
    this.table.addMouseListener(ml);
    this.table.getTableHeader().addMouseListener(ml);

    this.table.setVisibleRowCount(20);

    JScrollPane scroll = new JScrollPane(this.table);
    scroll.setBorder(BorderFactory.createEmptyBorder());
    add(scroll);

    // Ties refreshing to being on screen: ancestorAdded starts the thread, ancestorRemoved stops
    // it.
    addAncestorListener(this);
  }

  public void ancestorAdded(AncestorEvent event)
  {
    startRefresh();
  }

  /**
   * Synchronized and returning early when a thread exists, so repeated calls start at most one
   * refresh thread.
   */
  public synchronized void startRefresh() {
    if (this.refreshThread != null) {
      return;
    }
    this.refreshThread = new Thread(this, "InstViewerRefresh");
    this.refreshThread.setPriority(Thread.MIN_PRIORITY);
    this.refreshThread.start();
  }

  public void ancestorRemoved(AncestorEvent event)
  {
    stopRefresh();
  }

  /**
   * The catch absorbs the failure when refreshThread is already null; clearing busy afterwards can
   * trigger one immediate load on the caller's thread.
   */
  public void stopRefresh() {
    try {
      this.refreshThread.interrupt();
    }
    catch (Exception e)
    {
    }
    this.refreshThread = null;

    setBusy(false);
  }

  /**
   * Loads only on a true-to-false transition past the delay: a menu left open for 8 seconds is
   * refreshed as soon as it closes instead of waiting up to another 5 seconds for the thread.
   */
  void setBusy(boolean yes) {
    boolean last = this.busy;
    this.busy = yes;

    if ((last) && (!yes) && (System.currentTimeMillis() - this.lastLoadTime > REFRESH_DELAY))
      loadData(true);
  }

  public void ancestorMoved(AncestorEvent event)
  {
  }

  /**
   * Any non-interrupt throwable is printed and the outer loop restarts, so one failed load does
   * not end refreshing; only an interrupt during sleep exits.
   */
  public void run()
  {
    while (true)
      try {
        while (true) {
          if (!this.busy) {
            long now = System.currentTimeMillis();
            // lastLoadTime starts at zero, so the first pass loads at once; now < lastLoadTime
            // catches a clock set backwards, which would otherwise stall reloads until the clock
            // caught up.
            if ((now - this.lastLoadTime >= REFRESH_DELAY) || (now < this.lastLoadTime))
              loadData(true);
          }
          Thread.sleep(REFRESH_DELAY);
        }
      }
      catch (InterruptedException ex) {
        return;
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
  }

  /**
   * Written by whichever thread completes a load and read by the refresh thread and event thread,
   * hence volatile.
   */
  private volatile long lastLoadTime;

  /**
   * auto marks the refresh thread's calls: model updates are then posted with invokeLater and
   * failures stay silent, while with auto false the model is updated directly and a failed reply
   * is passed to SecureAccesser.isSuccess with this component.
   */
  public void loadData(boolean auto)
  {
    ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 4, getName());

    // A stop requested while the request was in flight discards the reply.
    if (Thread.currentThread().isInterrupted()) {
      return;
    }
    if (ofs.isSuccess()) {
      this.lastLoadTime = System.currentTimeMillis();

      final List list = (LinkedList)ofs.getReturnedValue();
      if (list != null) {
        final Iterator iter = list.iterator();
        // Rows are built off the event thread in list order, so row i always describes instruction
        // i.
        final Vector rows = new Vector(list.size());

        StringBuffer delayStr = new StringBuffer();
        while (true)
        {
          if (!iter.hasNext()) {
            break;
          }
          Instruction item = (Instruction)iter.next();

          Vector row = new Vector();
          row.add(item.getProducer());
          row.add(Integer.valueOf(item.getJobNo()));
          row.add(item.getType());
          row.add(item.getFrom());
          row.add(item.getTo());
          row.add(item.getStatus());
          row.add(item.getCarrierLoc());
          row.add(item.getCarrier());
          row.add(Integer.valueOf(item.getNo()));
          // Priority is capped for display: 300 is shown as 255.
          row.add(Integer.valueOf(item.priority > 255 ? 255 : item.priority));
          // The wait column is filled only for instructions with a positive start time; others get
          // a null cell.
          long start = item.getStartToExecuteTime();
          if (start > 0L) {
            // One buffer is reused across rows, so it is cleared before each interval is
            // formatted.
            delayStr.setLength(0);
            long delay = System.currentTimeMillis() - start;
            forInterval(delay, delayStr);

            row.add(delayStr.toString());
          } else {
            row.add(null);
          }

          row.add(item.getRemark());

          rows.add(row);
        }

        if (auto)
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              if (!InstViewer.this.table.isEnabled()) {
                InstViewer.this.table.setEnabled(true);
              }
              InstViewer.this.instructionsInTable = list;
              // Automatic reloads skip setDataVector when rows are unchanged, so the model is not
              // reset every five seconds for nothing.
              if (!InstViewer.this.tm.getDataVector().equals(rows))
                InstViewer.this.tm.setDataVector(rows);
            }
          });
        else {
          if (!this.table.isEnabled()) {
            this.table.setEnabled(true);
          }
          this.instructionsInTable = list;
          this.tm.setDataVector(rows);
        }
        return;
      }
      // A successful reply without a list empties and disables the table; the next load with a
      // list re-enables it.
      if (auto) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            InstViewer.this.instructionsInTable = null;
            InstViewer.this.tm.setRowCount(0);
            InstViewer.this.table.setEnabled(false);
          }
        });
        return;
      }
      this.instructionsInTable = null;
      this.tm.setRowCount(0);

      this.table.setEnabled(false);
    }
    else if (!auto)
    {
      SecureAccesser.isSuccess(ofs, this);
    }
  }

  /**
   * Reduces milliseconds to whole minutes, then peels off 30-day months, days and hours, appending
   * only non-zero units; under one minute it writes a fixed approximate text. Example: 90,061,000
   * ms is 1501 minutes, giving 1 day, 61 left, then 1 hour, then 1 minute; exactly 120 minutes
   * appends only the hour part.
   */
  private static void forInterval(long delay, StringBuffer delayStr)
  {
    delay = delay / 1000L / 60L;
    if (delay >= 1L) {
      int hours = 0;
      int minutes = 0;
      int days = 0;
      int oneDay;
      int oneHour;
      if (delay >= (oneHour = 60)) {
        if (delay >= (oneDay = oneHour * 24)) {
          int oneMonth;
          if (delay >= (oneMonth = oneDay * 30)) {
            int months = (int)(delay / oneMonth);
            delay -= months * oneMonth;
            delayStr.append(months).append("月");
          }
          days = (int)(delay / oneDay);
          delay -= days * oneDay;
          if (days > 0) {
            delayStr.append(days).append("天");
          }
        }
        hours = (int)(delay / oneHour);
        delay -= hours * oneHour;
        if (hours > 0) {
          delayStr.append(hours).append("小时");
        }
      }
      minutes = (int)delay;
      if (minutes >= 1)
        delayStr.append(delay).append("分");
    }
    else
    {
      delayStr.append("约1分");
    }
  }

  /**
   * Needs a selected row and a loaded list; returns the instruction at the lowest selected index.
   */
  Instruction createOnSelected()
  {
    return (Instruction)this.instructionsInTable.get(this.table.getSelectedRow());
  }

  /**
   * Cancels every selected instruction after one confirmation.
   */
  class CancelAction extends ZCAction
  {
    CancelAction()
    {
      super(UIManager.getString("OptionPane.cancelButtonText"));
    }

    public void actionPerformed(ActionEvent e)
    {
      InstViewer.this.setBusy(true);

      int row = InstViewer.this.table.getSelectedRow();
      if (row < 0) {
        InstViewer.this.setBusy(false);
        return;
      }
      if (ZCFixPanel.isSure(InstViewer.this.table, "确定取消选中的指令吗？")) {
        int[] selectedRows = InstViewer.this.table.getSelectedRows();
        // Walks selected rows from last to first so removing a row never shifts indices still to
        // be processed; the first failed request stops the loop and leaves that row and all
        // earlier ones in place.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
          row = selectedRows[i];
          Instruction target = (Instruction)InstViewer.this.instructionsInTable.get(row);

          boolean ok = JkPlatform.commitRequest(10, target, InstViewer.this);

          if (!ok) {
            break;
          }
          // Row and list entry are removed together to keep them index-aligned without a reload.
          InstViewer.this.tm.removeRow(row);
          InstViewer.this.instructionsInTable.remove(row);
        }
      }

      InstViewer.this.setBusy(false);
    }
  }

  /**
   * Acts on the lowest selected row only and reloads after confirmation whatever the request
   * returned.
   */
  class ConfirmFinishAction extends ZCAction
  {
    ConfirmFinishAction()
    {
      super("确认完成");
    }

    public void actionPerformed(ActionEvent e)
    {
      InstViewer.this.setBusy(true);

      int row = InstViewer.this.table.getSelectedRow();
      if (row < 0) {
        InstViewer.this.setBusy(false);
        return;
      }
      Instruction target = (Instruction)InstViewer.this.instructionsInTable.get(row);

      if (ZCFixPanel.isSure(InstViewer.this.table, "确定已经人工执行完成选中的指令吗？")) {
        JkPlatform.commitRequest(9, target, InstViewer.this);

        InstViewer.this.loadData(false);
      }

      InstViewer.this.setBusy(false);
    }
  }

  /**
   * Acts on the lowest selected row only; nothing is reloaded, and a message appears only on
   * success.
   */
  class PrioritizeAction extends ZCAction
  {
    PrioritizeAction()
    {
      super("优先执行");
    }

    public void actionPerformed(ActionEvent e)
    {
      InstViewer.this.setBusy(true);

      int row = InstViewer.this.table.getSelectedRow();
      if (row < 0) {
        InstViewer.this.setBusy(false);
        return;
      }
      if (ZCFixPanel.isSure(InstViewer.this, "确定要将选定指令放到执行队列的最前面吗？")) {
        Instruction target = (Instruction)InstViewer.this.instructionsInTable.get(row);

        boolean ok = JkPlatform.commitRequest(21, target, InstViewer.this);

        if (ok) {
          ZCFixPanel.showMessageDialog(InstViewer.this, "成功将选定指令放到执行队列的最前面");
        }
      }

      InstViewer.this.setBusy(false);
    }
  }

  /**
   * Reuses the creator obtained for the stock root: a window already showing it is disposed before
   * it is reinitialised with the selected instruction and shown again.
   */
  class ModifyAction extends ZCAction
  {
    ModifyAction()
    {
      super("修改");
    }

    public void actionPerformed(ActionEvent e)
    {
      InstViewer.this.setBusy(true);

      if (InstViewer.this.table.getSelectedRow() < 0) {
        InstViewer.this.setBusy(false);
        return;
      }
      Instruction target = (Instruction)InstViewer.this.instructionsInTable.get(InstViewer.this.table.getSelectedRow());
      if ("拣选回库".equals(target.getType())) {
        ZCFixPanel.showMessageDialog(InstViewer.this, "不能修改拣选回库指令");

        InstViewer.this.setBusy(false);
        return;
      }

      InstCreator ic = InstCreator.getInstance(InstViewer.this.stockRoot);

      Window root = SwingUtilities.getWindowAncestor(ic);
      if ((root != null) && (root.isShowing())) {
        root.dispose();
      }
      ic.init(target);

      ZCFixPanel.showWithDialog(InstViewer.this, getName(), true, ic);
      InstViewer.this.setBusy(false);
    }
  }

  /**
   * Runs without confirmation on the lowest selected row and reloads only if the request
   * succeeded.
   */
  class ExecuteAgainAction extends ZCAction
  {
    ExecuteAgainAction()
    {
      super("再次执行");
    }

    public void actionPerformed(ActionEvent e)
    {
      InstViewer.this.setBusy(true);

      int row = InstViewer.this.table.getSelectedRow();
      if (row < 0) {
        InstViewer.this.setBusy(false);
        return;
      }

      boolean ok = JkPlatform.commitRequest(16, (Instruction)InstViewer.this.instructionsInTable.get(row), InstViewer.this);
      if (ok) {
        InstViewer.this.loadData(false);
      }

      InstViewer.this.setBusy(false);
    }
  }

  /**
   * Moves all selected instructions to one entrance chosen from a list preselected with the lowest
   * selected row's current entrance.
   */
  class ChangeEntranceAction extends ZCAction
  {
    final String[] entrances;

    ChangeEntranceAction(String[] entrances)
    {
      super("改出入库口");
      this.entrances = entrances;
    }

    public void actionPerformed(ActionEvent e)
    {
      InstViewer.this.setBusy(true);

      int row = InstViewer.this.table.getSelectedRow();
      if (row < 0) {
        InstViewer.this.setBusy(false);
        return;
      }

      Instruction target = (Instruction)InstViewer.this.instructionsInTable.get(row);
      String old = target.getProducer();
      String nw = (String)JOptionPane.showInputDialog(InstViewer.this, "可选出入库口列表", "请选择新的出入库口", JOptionPane.QUESTION_MESSAGE, null, this.entrances, target.getProducer());

      // Cancelling the dialog yields null and picking the current entrance changes nothing;
      // otherwise rows are sent in ascending order until one fails, then the table reloads either
      // way.
      if ((nw != null) && (!nw.equals(old)))
      {
        int[] selectedRows = InstViewer.this.table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
          row = selectedRows[i];
          target = (Instruction)InstViewer.this.instructionsInTable.get(row);
          boolean ok = JkPlatform.commitRequest(60, new Object[] { target, nw }, InstViewer.this);

          if (!ok) {
            break;
          }
        }
        InstViewer.this.loadData(false);
      }

      InstViewer.this.setBusy(false);
    }
  }

  class RefreshAction extends ZCAction
  {
    RefreshAction()
    {
      super("立即刷新");
    }

    public void actionPerformed(ActionEvent e)
    {
      // A manual reload on the event thread, so failures are reported instead of ignored.
      InstViewer.this.loadData(false);
    }
  }

  class AutoRefreshA extends ZCAction
  {
    AutoRefreshA()
    {
      super.putValue("Name", "自动刷新");
    }

    /**
     * Toggles the refresh thread; switching on also loads once straight away on the event thread.
     */
    public void actionPerformed(ActionEvent e)
    {
      if (InstViewer.this.refreshThread != null) {
        InstViewer.this.stopRefresh();
      } else {
        InstViewer.this.startRefresh();

        InstViewer.this.loadData(false);
      }
    }
  }

  class MouseHandler extends MouseAdapter
  {
    MouseHandler()
    {
    }

    /**
     * Double-clicking the out or in location column sends the instruction with a flag telling
     * which of the two was clicked; the executing-device column sends that cell's value. Any other
     * column, or an empty reply, shows nothing.
     */
    public void mouseClicked(MouseEvent e)
    {
      if (e.getClickCount() == 2) {
        ObjectFromServlet ofs = null;

        int selectedColumn = InstViewer.this.table.getSelectedColumn();

        String msg = null;
        if ((selectedColumn == 4) || (selectedColumn == 3)) {
          Instruction target = (Instruction)InstViewer.this.instructionsInTable.get(InstViewer.this.table.getSelectedRow());

          ofs = SecureAccesser.commitRequest(99, 63, new Object[] { target, Boolean.valueOf(selectedColumn == 3) });
        }
        else if (selectedColumn == 6) {
          Object sbid = InstViewer.this.table.getValueAt(InstViewer.this.table.getSelectedRow(), selectedColumn);

          ofs = SecureAccesser.commitRequest(99, 22, sbid);
        }
        else {
          return;
        }
        msg = (String)ofs.getReturnedValue();
        if ((msg == null) || (msg.length() <= 0)) {
          return;
        }

        JPopupMenu pop = new JPopupMenu();
        JLabel lblDetail = new JLabel();
        lblDetail.setBackground(SystemColor.info);

        lblDetail.setText("<html>" + msg);
        Dimension ps = lblDetail.getPreferredSize();
        Dimension nw;
        // The HTML detail popup is capped at 600x400: an 800x300 label gets a 600x300 scrolled
        // viewport, while smaller labels are added directly.
        if ((ps.width > 600) || (ps.height > 400)) {
          nw = ps.getSize();
          nw.setSize(Math.min(600, ps.width), Math.min(400, ps.height));
        } else {
          nw = ps;
        }
        if (!ps.equals(nw)) {
          JScrollPane c = new JScrollPane(lblDetail);
          pop.add(c);
          c.getViewport().setPreferredSize(nw);
        } else {
          pop.add(lblDetail);
        }
        pop.pack();
        pop.show(InstViewer.this.table, e.getX(), e.getY());
      }
    }

    // X11 reports the popup trigger on the press, Windows on the release.
    public void mousePressed(MouseEvent e)
    {
      mouseReleased(e);
    }

    public void mouseReleased(MouseEvent e)
    {
      // Right-clicking a row sets busy and keeps an existing multi-selection when the clicked row
      // is part of it; a canceled popup clears busy, and a chosen item clears it in its action.
      if (e.isPopupTrigger()) {
        int selectedRow = -1;
        if ((e.getSource() == InstViewer.this.table) && ((selectedRow = InstViewer.this.table.rowAtPoint(e.getPoint())) >= 0)) {
          InstViewer.this.setBusy(true);

          if (!InstViewer.this.table.isRowSelected(selectedRow)) {
            InstViewer.this.table.changeSelection(selectedRow, InstViewer.this.table.columnAtPoint(e.getPoint()), false, false);
          }

          JPopupMenu pop = new JPopupMenu();

          Element entrancesElement = InstViewer.this.stockRoot.getChild("entrances");
          if (entrancesElement != null) {
            List<Element> entrances = new ArrayList();
            entrancesElement.storeChildren("entrance", entrances);
            int n = entrances.size();
            // The entrance-change item appears only with more than one entrance element; entrances
            // without a name are left out of its list.
            if (n > 1) {
              List<String> entrancesName = new ArrayList(n);
              for (int i = 0; i < n; i++) {
                String x = entrances.get(i).getAttributeValue("name");
                if ((x != null) && (x.length() > 0)) {
                  entrancesName.add(x);
                }
              }

              pop.add(new InstViewer.ChangeEntranceAction(entrancesName.toArray(new String[0]))).setEnabled(InstViewer.authorizedToCtrl);

              pop.addSeparator();
            }
          }
          pop.add(new InstViewer.PrioritizeAction()).setEnabled(InstViewer.authorizedToCtrl);

          pop.add(new InstViewer.ModifyAction()).setEnabled(InstViewer.authorizedToCtrl);

          pop.add(new InstViewer.ExecuteAgainAction()).setEnabled(InstViewer.authorizedToCtrl);

          pop.addSeparator();
          pop.add(new InstViewer.ConfirmFinishAction()).setEnabled(InstViewer.authorizedToCtrl);

          pop.add(new InstViewer.CancelAction()).setEnabled(InstViewer.authorizedToCtrl);

          pop.show(InstViewer.this.table, e.getX(), e.getY());

          pop.addPopupMenuListener(new PopupMenuListener()
          {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
              InstViewer.this.setBusy(false);
            }
          });
        }
        else if (e.getSource() != InstViewer.this.table)
        {
          showConfigureMenu(e);
        }
      }
    }

    void showConfigureMenu(MouseEvent e)
    {
      JPopupMenu pop = new JPopupMenu();
      pop.add(new InstViewer.RefreshAction());

      // One checkbox item is created lazily and reused, its tick reset each time to whether a
      // refresh thread exists.
      if (InstViewer.this.mnAutoRefresh == null) {
        InstViewer.this.mnAutoRefresh = new JCheckBoxMenuItem(new InstViewer.AutoRefreshA());
      }

      InstViewer.this.mnAutoRefresh.setSelected(InstViewer.this.refreshThread != null);
      pop.add(InstViewer.this.mnAutoRefresh);

      pop.show((Component)e.getSource(), e.getX(), e.getY());
    }
  }
}
