/*
 * Fetches query rows from the server on a background thread and streams them into the main table
 * of a MainPaneRoot, either all at once or one page at a time. startLoad resets the PageData,
 * clears the table and starts a thread whose run sends the request. The request layer then reports
 * each returned object to notifyInputOneObject and the finish to notifyEndRequest. Rows are
 * buffered and handed to the table in blocks of 50. A floating panel on the layered pane shows
 * progress and holds stop, next-page and last-page buttons, and LoadingStepControl performs those
 * UI steps on the Swing thread; the loadingThreadInterrupted flag makes late callbacks from a
 * stopped load drop their rows.
 */
package com.solrinix.frame.client;

import com.zaldeza.frame.client.LocalSetting;
import com.zaldeza.swing.table.LV;
import com.zaldeza.swing.table.TableSumSupport;
import com.solrinix.client.HTTPRequest;
import com.solrinix.client.HTTPRequestMonitor;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.dbvisit.PageData;
import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.event.WindowAutoCloseListener;
import com.solrinix.util.ResourceLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public final class RemoteDataLoader extends HTTPRequest implements HTTPRequestMonitor, Runnable, javax.swing.event.AncestorListener
{
  private final MainPaneRoot mpr;
  /**
   * Thread of the request in progress; notifyEndRequest sets it back to null, and while it is
   * non-null the page buttons do nothing.
   */
  private Thread lastThread;
  /**
   * Row-count label inside the floating panel; its parent is the panel itself, and null means no
   * panel is shown.
   */
  private javax.swing.JLabel tipRowsLoaded;
  /**
   * Whether the table adapted column widths on change before loading turned that off, so doEnd can
   * turn it back on.
   */
  private transient boolean columnWidthAdaptedOnChange;
  /**
   * Sum support taken off the table model while rows arrive and put back by doEnd.
   */
  private transient TableSumSupport tss;
  /**
   * Volatile so a write from one thread, such as stop on the Swing thread, is seen at once by the
   * thread delivering rows.
   */
  private transient volatile int cntRowsLoadedOnThisBatch;
  /**
   * Counts rows over every page fetched since startLoad, while the counter above counts only the
   * current request.
   */
  private transient volatile int cntRowsLoadedAfterStart;
  private transient volatile boolean loadingThreadInterrupted; //为true不再表格中加入数据
  private javax.swing.JButton cmdNextPage;
  private javax.swing.JButton cmdLastPage;
  private javax.swing.JButton cmdStop;
  private javax.swing.Icon loadingMarkIcon;
  private javax.swing.JLabel lblLoading;
  /**
   * Holds up to 50 wrapped rows not yet handed to the table; notifyEndRequest flushes whatever is
   * left.
   */
  private transient java.util.ArrayList rowsAddedPerBatch;
  /**
   * Passed unchanged to SecureAccesser.commitRequest to pick the server operation.
   */
  private final int fetchDataCatalog, fetchDataOprCode;

  public RemoteDataLoader(MainPaneRoot mpr)
  {
    this(mpr, 0xffff, 3);
  }

  public RemoteDataLoader(MainPaneRoot mpr, int fetchDataCatalog, int fetchDataOprCode)
  {
    // Listening to the pane's ancestors lets the loader move the panel, or stop loading, when the
    // pane is moved or its window closes.
    mpr.addAncestorListener(this);
    this.mpr = mpr;
    // Registers itself so the request layer reports each received object and the end of the
    // request back here.
    setProgressMonitor(this);
    this.fetchDataCatalog = fetchDataCatalog;
    this.fetchDataOprCode = fetchDataOprCode;
  }

  public void startLoad(PageData pd)
  {
    // A load still running is flagged and interrupted first, so its remaining callbacks are
    // ignored before the new PageData replaces arg.
    Thread t = this.lastThread;

    if (t != null && !this.loadingThreadInterrupted)
    {
      try
      {
        this.loadingThreadInterrupted = true; //通知线程可以立即结束了

        t.interrupt();

      }
      catch (Exception ex)
      {
        System.err.println(ex);
        return;
      }

      // Gives the old thread one short pause; it is not joined, and the flag set above already
      // keeps it from adding rows.
      if (t.isAlive())
      {
        try
        {
          Thread.sleep(20);
        } catch (InterruptedException ex)
        {
          return;
        }
      }

      // Restores the cursor, sum support and column-width adaptation that the old load had
      // changed.
      doEnd(null);
    }

    // The callbacks and the page buttons read the PageData back from arg.
    this.arg = pd;

    try
    {
      // A missing setting gives 0 rows per page, which every check here treats as an unpaged load;
      // any exception is swallowed and the load still starts.
      Integer rowsPerPage = (Integer) LocalSetting.getInstanceForCurrentSystemAndUser().getValue("options.table.rowsPerPage");

      pd.setPageRows(rowsPerPage != null ? rowsPerPage.intValue() : 0);
      // Current page -1 with next page 0 means the first fetch asks for page 0, which becomes
      // current once data for it arrives.
      pd.setCurrentPage(-1);
      pd.setNextPage(0);
      pd.setPageCount(0);
    }
    catch (Exception e)
    {
    }

    this.cntRowsLoadedAfterStart = 0;
    this.mpr.clearTable();
    // Must be cleared before the thread starts, or the new request's rows would be dropped.
    this.loadingThreadInterrupted = false;
    this.lastThread = new Thread(this, "DataLoader");

    this.lastThread.start();

    // Only an explicit false hides the panel; a missing setting shows it.
    if (!Boolean.FALSE.equals(LocalSetting.getInstanceForCurrentSystemAndUser().getValue("options.table.showLoadingWindow")))
    {
      SwingUtilities.invokeLater(new LoadingStepControl(0, pd)); //不要阻塞在当前线程
    }
  }

  public void run()
  { //发送到服务器端执行查询，并将接收到的记录通此DataLoad对象加入到表格中
    // The wait cursor stays until doEnd restores the default.
    this.mpr.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    cntRowsLoadedOnThisBatch = 0;
    // Reused between pages; a fresh request empties any rows an interrupted one left behind.
    if (rowsAddedPerBatch == null)
      rowsAddedPerBatch = new java.util.ArrayList(50);
    else
      rowsAddedPerBatch.clear();

    //“正在加载中……”
    if (this.lblLoading != null)
      this.lblLoading.setIcon(this.loadingMarkIcon);

    // Page buttons stay off during the fetch; notifyEndRequest turns them back on while pages
    // remain.
    if (this.cmdNextPage != null)
      this.cmdNextPage.setEnabled(false);

    if (this.cmdLastPage != null)
      this.cmdLastPage.setEnabled(false);

    // Sends the request; replies come back through the HTTPRequestMonitor callbacks below.
    com.solrinix.client.SecureAccesser.commitRequest(fetchDataCatalog, fetchDataOprCode, this);
  }

  private void setProgressBarWindowLocation()
  { //设置窗口JPanel在父容器的位置
    // Nothing to place before the panel is built.
    if (this.tipRowsLoaded == null)
      return;

    Component w = null;
    try
    {
      JInternalFrame jif = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this.mpr);
      w = this.tipRowsLoaded.getParent();

      if (w == null)
        return;

      if (jif != null)
      {
        JInternalFrame.JDesktopIcon deskIcon = jif.getDesktopIcon();
        if (jif.isIcon())
        { //窗口被表现为图标
          deskIcon.getDesktopPane();
          // While the frame is iconified the listener is moved to the desktop icon; removing it
          // first keeps it from being added twice.
          deskIcon.removeAncestorListener(this);
          deskIcon.addAncestorListener(this);
        }
        else
          deskIcon.removeAncestorListener(this);
      }

      if (this.mpr.isShowing())
      { //主容器有效
        Container parent = this.mpr.getParent();
        if (parent instanceof JTabbedPane)
        { //主容器在tab页中
          JTabbedPane tp = (JTabbedPane) parent;
          int index = tp.indexOfComponent(this.mpr);
          // The panel is placed at the location of this pane's tab bounds.
          Point p = tp.getBoundsAt(index).getLocation();
          w.setLocation(p);
        }
      }

    }
    catch (Exception e)
    {
    }
  }

  /**
   * Runs one UI step chosen by id on the Swing thread: 0 builds the panel, 1 removes it, 2 shows
   * an error, 3 adapts column widths, 4 resizes the panel, 5 adds a list of rows; it also handles
   * the panel's buttons.
   */
  class LoadingStepControl implements Runnable, ActionListener
  {
    int id;
    Object arg;

    LoadingStepControl(int id)
    {
      this.id = id;
    }

    LoadingStepControl(int id, Object arg)
    {
      this.id = id;
      this.arg = arg;
    }

    public void run()
    {
      switch (this.id)
      {
        case 0: //已经进行了查询
        {
          PageData pd = (PageData) this.arg;

          // A paged load that ended before this step still gets the bar while pages are left, so
          // the page buttons are reachable.
          if (lastThread != null || pd.getPageRows() > 0 && pd.getCurrentPage() < pd.getPageCount() - 1)
          { //启动了装载数据线程
            JLayeredPane layeredPane = (JLayeredPane) SwingUtilities.getAncestorOfClass(JLayeredPane.class, mpr);
            if (layeredPane == null)
              return;

            // A panel left from a previous load is removed before a new one is built.
            if (tipRowsLoaded != null)
              close();

            tipRowsLoaded = new JLabel("   ");

            JButton cmd = cmdStop;

            // The stop button is built once and reused; Escape in the focused window triggers it
            // too.
            if (cmd == null)
            {
              cmdStop = new JButton(ResourceLoader.createImageIcon(null, "cancel"));

              cmd = cmdStop;

              cmd.setToolTipText(Messages.getString("RemoteDataLoader.stopButtonTip"));

              cmd.setBackground(Color.red);

              cmd.setBorder(BorderFactory.createMatteBorder(2, 5, 2, 4, cmdStop.getBackground()));

              cmd.addActionListener(this);

              cmd.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            }

            JLabel lbl = lblLoading;
            Icon icon = loadingMarkIcon;

            // The label is sized to the icon so the panel keeps its width when the icon is
            // cleared.
            if (lbl == null)
            {
              icon = loadingMarkIcon = ResourceLoader.createImageIcon(null, "loading");
              lbl = lblLoading = new JLabel();

              if (icon != null)
              {
                int w = icon.getIconWidth(), h = icon.getIconHeight();

                lbl.setPreferredSize(new Dimension(w, h));
              }
            }

            // A load that has already ended shows no loading icon.
            lbl.setIcon(lastThread != null ? icon : null);

            JPanel tb = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 2));

            Border border = UIManager.getBorder("InternalFrame.paletteBorder");

            if (border == null)
              border = UIManager.getBorder("InternalFrame.border");

            tb.setBorder(border);
            tb.add(lbl);
            tb.add(new JToolBar.Separator());
            tb.add(tipRowsLoaded);

            // Page buttons are created on the first paged load and reused; their tooltips are
            // cleared until new page data fills them in.
            if (pd.getPageRows() > 0)
            { //分页查询
              JButton cmdL = cmdLastPage;
              JButton cmdN = cmdNextPage;

              if (cmdL == null)
              {
                cmdNextPage = new JButton(Messages.getString("RemoteDataLoader.nextPage"));
                cmdLastPage = new JButton(Messages.getString("RemoteDataLoader.lastPage"));

                cmdL = cmdLastPage;
                cmdN = cmdNextPage;

                cmdN.addActionListener(this);
                cmdL.addActionListener(this);

                cmdN.setBorder(BorderFactory.createRaisedBevelBorder());
                cmdL.setBorder(BorderFactory.createRaisedBevelBorder());
              }

              tb.add(new JToolBar.Separator());
              tb.add(cmdN);
              tb.add(cmdL);

              cmdN.setToolTipText(null);
              cmdL.setToolTipText(null);
            }

            tb.add(cmd);

            // A layered pane has no layout manager, so the panel must be sized before it is added.
            Dimension dim = tb.getPreferredSize();
            tb.setSize(dim);

            layeredPane.add(tb, JLayeredPane.POPUP_LAYER);

            setProgressBarWindowLocation();
          }

          break;
        }
        case 1: //loading finished
        {
          if (tipRowsLoaded != null)
          {
            close();
            tipRowsLoaded = null;
          }

          break;
        }
        case 2: //后台处理失败
        {
          JOptionPane pane = new JOptionPane(this.arg, JOptionPane.ERROR_MESSAGE);
          JDialog dialog = pane.createDialog(mpr, mpr.getReportTitle());

          dialog.setModal(false); //不要阻塞当前线程，因此非模式

          dialog.addWindowListener(new WindowAutoCloseListener(mpr, dialog));

          if (mpr.isShowing())
          {
            dialog.setLocation(mpr.getLocationOnScreen());
            dialog.setVisible(true);
          }

          break;
        }
        case 3:
        {
          mpr.getMainTable().adaptAllColWidth();
          break;
        }
        case 4:
        {
          // Grows the panel when the row count gains a digit.
          tipRowsLoaded.getParent().setSize(tipRowsLoaded.getParent().getPreferredSize());
          break;
        }
        case 5:
        {
          mpr.addRows((List) this.arg);
          break;
        }
      }
    }

    private void close()
    {
      // The panel is the label's parent and the layered pane is the panel's parent; failures such
      // as an already detached panel are ignored.
      try
      {
        Container parent = RemoteDataLoader.this.tipRowsLoaded.getParent();
        final Rectangle bounds = parent.getBounds();
        Container layeredPane = parent.getParent();

        layeredPane.remove(parent);
        layeredPane.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
      }
      catch (Exception e)
      {
      }
    }

    /**
     * 按停止、下一页或最后一页按钮时
     */
    public void actionPerformed(ActionEvent e)
    {
      PageData pd = (PageData) RemoteDataLoader.this.arg;

      if (e.getSource() == cmdNextPage || e.getSource() == cmdLastPage)
      {
        // No other page is fetched while a request is running.
        Thread t = RemoteDataLoader.this.lastThread;
        if (t != null)
          return;

        //设定要获取数据的下一页编号
        pd.setNextPage((e.getSource() == cmdNextPage) ? pd.getCurrentPage() + 1 : pd.getPageCount() - 1);

        // cntRowsLoadedAfterStart is not reset here, so the panel keeps counting rows from every
        // page fetched since startLoad.
        RemoteDataLoader.this.lastThread = new Thread(RemoteDataLoader.this, "RemoteDataLoader");
        RemoteDataLoader.this.lastThread.start();
      }
      else
      { //中断查询
        // Reached from the stop button or from Escape.
        stop();
      }
    }
  }

  public void notifyOutputBytes(int cntBytes)
  {
  }

  public void notifyOutputEnd()
  {
  }

  public void notifyInputOneObject(Object objectBeforeEndFromServer)
  { //每得到一个服务器返回的数据块
    // Rows from a stopped load are dropped.
    if (loadingThreadInterrupted)
      return;

    Object[] newRow = (Object[]) null;
    PageData pd = (PageData) this.arg;

    if (objectBeforeEndFromServer instanceof Object[])
    {
      newRow = (Object[]) objectBeforeEndFromServer;

      if (cntRowsLoadedOnThisBatch == 0)
      { //获取到一行数据
        // The requested page becomes the current one only when its first row arrives.
        if (pd.getPageRows() > 0)
        { //多页多行显示
          //将原PageData中数据安全移入
          pd.setCurrentPage(pd.getNextPage());

          if (cmdNextPage != null)
            cmdNextPage.setToolTipText(Messages.getString("RemoteDataLoader.currentPage") + (pd.getNextPage() + 1));
        }

        OrderableTable table = this.mpr.getMainTable();
        RWTableModel tm = this.mpr.getMainTableModel();

        // Totals and column-width adaptation are switched off while rows arrive; doEnd switches
        // them back on.
        if (!loadingThreadInterrupted)
          this.tss = TableSumSupport.unstall(tm);

        this.columnWidthAdaptedOnChange = table.isColumnWidthAdaptedOnChange();
        if (columnWidthAdaptedOnChange)
        {
          if (!loadingThreadInterrupted)
            table.setColumnWidthAdaptedOnChange(false);
        }
      }

      cntRowsLoadedOnThisBatch++;
      cntRowsLoadedAfterStart++;
      java.util.ArrayList rowsData = this.rowsAddedPerBatch;

      rowsData.add(new LV(newRow));
      // Example: 120 rows reach the table in blocks at rows 50 and 100, and the last 20 in
      // notifyEndRequest.
      if (rowsData.size() == 50)
      {
        if (!loadingThreadInterrupted)
        {
          this.mpr.addRows(this.rowsAddedPerBatch);
        }

        rowsData.clear();
      }

      // Local copy, because the Swing thread sets the field to null when it closes the panel.
      JLabel tipRowsLoaded = this.tipRowsLoaded;
      if (tipRowsLoaded == null)
        return;

      try
      { //显示当前行的编号，等于从【0】开始计算到那一行的
        int lastTextLength = tipRowsLoaded.getText().length();
        String rowsLoaded;

        // Paged loads show rows so far over the total, such as 120/250; unpaged loads show only
        // this request's count.
        if (pd.getPageRows() > 0)
        {
          rowsLoaded = Integer.toString(this.cntRowsLoadedAfterStart);
          rowsLoaded = rowsLoaded + "/" + Integer.toString(pd.getRowCount());
        }
        else
        {
          rowsLoaded = Integer.toString(this.cntRowsLoadedOnThisBatch);
        }

        // Going from 9 to 10 rows adds a digit, which schedules step 4 to widen the panel.
        if (!loadingThreadInterrupted)
        {
          tipRowsLoaded.setText(rowsLoaded);

          //Swing 组件即时修改大小
          if (rowsLoaded.length() > lastTextLength)
            SwingUtilities.invokeLater(new LoadingStepControl(4));
        }
      }
      catch (Exception e)
      {
      }
    }
    else if (objectBeforeEndFromServer instanceof PageData)
    { //在第一个数据块中返回的只是查询出记录数和每页记录数
      PageData np = (PageData) objectBeforeEndFromServer;

      // The server's next page becomes current, along with its page and row counts.
      pd.setCurrentPage(np.getNextPage());
      pd.setPageCount(np.getPageCount());
      pd.setRowCount(np.getRowCount());

      // The panel is built here when none is showing yet and there is more than one page, for
      // example when the opening step found no layered pane.
      if (this.tipRowsLoaded == null && np.getPageCount() > 1
              && !loadingThreadInterrupted)
      { //创建最后一页按钮和下一页按钮
        SwingUtilities.invokeLater(new LoadingStepControl(0, pd));
      }

      if (cmdLastPage != null)
        cmdLastPage.setToolTipText(Messages.getString("RemoteDataLoader.page1") + np.getPageCount() +
                Messages.getString("RemoteDataLoader.page2"));

      if (cmdNextPage != null)
        cmdNextPage.setToolTipText(Messages.getString("RemoteDataLoader.currentPage") + (np.getNextPage() + 1));
    }
  }

  public void notifyEndRequest(ObjectFromServlet ofs)
  {
    // Only the owning thread clears lastThread, so a replaced thread that ends late leaves the
    // newer one in place.
    if (Thread.currentThread() == this.lastThread)
      this.lastThread = null;

    // A stopped load has already run doEnd in stop or startLoad.
    if (loadingThreadInterrupted)
      return;

    // Rows left in the buffer, fewer than 50, are handed over now.
    if (this.rowsAddedPerBatch != null && this.rowsAddedPerBatch.size() > 0)
    {
      try
      {
        this.mpr.addRows(this.rowsAddedPerBatch);
      }
      catch (Throwable e)
      { //可能没有编译时能确定的异常抛出
      }
      this.rowsAddedPerBatch.clear();
    }

    if (ofs.isSuccess())
    {
      PageData np = (PageData) this.arg;

      if (np.getPageRows() > 0 && this.cmdNextPage != null)
      {
        // Example: with 5 pages and page 4 current, 4 < 4 is false and both buttons stay disabled;
        // on page 2 they are enabled.
        this.cmdNextPage.setEnabled(np.getCurrentPage() < np.getPageCount() - 1);
        this.cmdLastPage.setEnabled(this.cmdNextPage.isEnabled());
      }
    }

    doEnd(ofs);

    // Failures caused by interruption, or arriving after a stop, show no dialog.
    if (!ofs.isSuccess() && !loadingThreadInterrupted && !(ofs.getReturnedValue() instanceof InterruptedException))
    { //后台处理失败
      if (this.mpr.isShowing())
        SwingUtilities.invokeLater(new LoadingStepControl(2, ofs.getReturnedValue()));
    }
  }

  /**
   * Undoes what loading changed: cursor, table sums, column-width adaptation, the panel and the
   * selection; ofs is null when a load is stopped or replaced.
   */
  private void doEnd(ObjectFromServlet ofs)
  {
    this.mpr.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    if (this.tss != null)
    {
      TableSumSupport.reinstall(this.mpr.getMainTableModel(), this.tss);
      this.tss = null;
    }

    if (this.columnWidthAdaptedOnChange)
    {
      this.mpr.getMainTable().setColumnWidthAdaptedOnChange(true);

      // Widths are adapted after a finished request, not after a stop.
      if (ofs != null)
        SwingUtilities.invokeLater(new LoadingStepControl(3));

      this.columnWidthAdaptedOnChange = false;
    }

    // An enabled last-page button means more pages remain, so the panel stays with only its
    // loading icon cleared; otherwise it is closed.
    if (ofs != null && ofs.isSuccess() && this.cmdLastPage != null && this.cmdLastPage.isEnabled())
    { //分页查询
      if (this.lblLoading != null)
        this.lblLoading.setIcon(null);
    }
    else if (this.tipRowsLoaded != null)
    {
      SwingUtilities.invokeLater(new LoadingStepControl(1));
    }

    if (!loadingThreadInterrupted && this.mpr.getMainTable().getRowCount() > 0)
    { //不是用户停止加载
      // Selects the first row only if nothing is selected and the setting is explicitly true.
      if (this.mpr.getSelectedRow() < 0 && Boolean.TRUE.equals(LocalSetting.getInstanceForCurrentSystemAndUser().getValue("options.selectFirstRowAfterLoad")))
      {
        this.mpr.getMainTable().getSelectionModel().addSelectionInterval(0, 0);
      }
    }
  }

  private void stop()
  {
    // Setting the flag first makes any callback still arriving drop its rows.
    this.loadingThreadInterrupted = true;
    Thread t = this.lastThread;

    if (t != null && t.isAlive())
    { //线程还未结束，用户已经停止了
      try
      {
        t.interrupt();
      }
      catch (Exception ex)
      {
        System.err.println(ex);
      }

      doEnd(null);

      if (!Boolean.FALSE.equals(LocalSetting.getInstanceForCurrentSystemAndUser().getValue("options.table.showInterruptedDialog")))
      {
        // Reports how many rows the current request had loaded when it was stopped.
        String message = Messages.getString("RemoteDataLoader.stopTip") + this.cntRowsLoadedOnThisBatch;
        JOptionPane pane = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);

        JDialog dialog = pane.createDialog(mpr, mpr.getReportTitle());

        dialog.setModal(false);
        dialog.show();
      }
    }
    else //没有等待加载的动作
      doEnd(null);
  }

  public void ancestorAdded(javax.swing.event.AncestorEvent e)
  {
    if (this.tipRowsLoaded == null)
      return; //在加载中，才继续

    JInternalFrame jif = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this.mpr);
    if (jif != null)
    {
      setProgressBarWindowLocation();
    }
  }

  public void ancestorRemoved(javax.swing.event.AncestorEvent e)
  {
    JInternalFrame jif = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this.mpr);
    // Leaving the internal frame, or that frame closing, stops the load; other ancestor changes
    // only reposition the panel.
    if (jif == null || jif.isClosed())
    {
      stop();
    }
    else
      setProgressBarWindowLocation();
  }

  public void ancestorMoved(javax.swing.event.AncestorEvent e)
  {
  }
}
