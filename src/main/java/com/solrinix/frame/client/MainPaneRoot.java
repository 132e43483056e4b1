/*
 * Provides a Swing panel that lists server rows in a sortable table, with permission-checked
 * command buttons, a matching context menu and report printing. The constructor builds the model,
 * the column identifiers and a comma-joined field list. Buttons and menus are built only in
 * addNotify, once the panel becomes displayable. Queries become SQL in query and createSQLBy and
 * run through a RemoteDataLoader or synchronously through SecureAccesser, and the result vector
 * then fills the model. Column widths, hidden and locked columns, auto-resize and visible row
 * count are stored per user under keys built from getStoreIDForProperties.
 */
package com.solrinix.frame.client;

import com.zaldeza.frame.client.LocalSetting;
import com.zaldeza.swing.table.SumRowData;
import com.zaldeza.util.StringMatch;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.dbvisit.PageData;
import com.solrinix.frame.right.Constant;
import com.solrinix.purview.util.PurviewManager;
import com.solrinix.swing.ComboItem;
import com.solrinix.swing.GenericTableCellRenderer;
import com.solrinix.swing.OrderableTable;
import com.solrinix.swing.RWTableModel;
import com.solrinix.swing.RowIndexTable;
import com.solrinix.swing.TableChecker;
import com.solrinix.swing.TableTransferHandler;
import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.query.QueryDialog;
import com.solrinix.swing.query.QueryEvent;
import com.solrinix.swing.query.QueryItem;
import com.solrinix.swing.query.QueryListener;
import com.solrinix.swing.query.QueryPane;
import com.solrinix.tools.sreport.data.BodyTitle;
import com.solrinix.tools.sreport.data.ColumnFilter;
import com.solrinix.tools.sreport.data.RDataItem;
import com.solrinix.tools.sreport.data.ReportPageConfig;
import com.solrinix.tools.sreport.data.ReportTableModel;
import com.solrinix.tools.sreport.print.PrintPreview;
import com.solrinix.util.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements QueryListener so a QueryDialog can call back query and the createQueryItem methods.
 * doPrint passes this panel to ReportTableModel.createRowDataArray as the column filter, whose
 * choices come from toPrint.
 */
public class MainPaneRoot extends JPanel
    implements QueryListener, ActionListener, Constant, DataLoader, ColumnFilter {
  /**
   * Created by doQuery on first use and reused after that; stays null while getQueryPane returns
   * null.
   */
  protected QueryDialog qd = null;

  /**
   * One flag per cmdText index; only indexes set to true get a button, and hasCommandRight also
   * requires the flag. When null, no standard buttons are made.
   */
  private final boolean[] cmdShowList;

  /**
   * The seven standard command labels. actionPerformed and clickButton match action commands
   * against these entries, so their order must match cmdID and cmdIcon.
   */
  protected String[] cmdText = {
      Messages.getString("MainPaneRoot.refreshButtonText"),
      Messages.getString("MainPaneRoot.addButtonText"),
      Messages.getString("MainPaneRoot.modifyButtonText"),
      Messages.getString("MainPaneRoot.deleteButtonText"),
      Messages.getString("MainPaneRoot.checkButtonText"),
      Messages.getString("MainPaneRoot.queryButtonText"),
      Messages.getString("MainPaneRoot.printButtonText"),};
  /**
   * Permission IDs parallel to cmdText, checked through PurviewManager when buttons are created
   * and in hasCommandRight.
   */
  protected static final int[] cmdID = {
      USE, ADD, MODIFY, DEL, CHECK, QUERY, PRINT
  };
  /**
   * Icon resource names parallel to cmdText, loaded through ResourceLoader in jbInit.
   */
  protected final String[] cmdIcon = {
      "refresh", "add", "modify", "del", "finish", "query", "print"
  };

  protected OrderableTable mainTable;
  protected RWTableModel mainTableModel;
  /**
   * Comma-joined column identifiers built in init; query places it after SELECT, and replaceField
   * rewrites single entries of it.
   */
  protected String fieldList;
  /**
   * Text placed after FROM. For an instance of exactly this class it is also the base of every
   * stored-setting key.
   */
  protected String tableList;
  /**
   * True until the first loadData call, which runs initFilter instead of repeating the last SQL.
   */
  protected boolean firstLoad = true;
  protected String defaultFilter; // 主表查询附加条件
  public String groupFilter; // 分组条件
  public String orderFilter; // 排序条件
  /**
   * Filter used only by the first query that loadData issues.
   */
  protected String initFilter;
  /**
   * Holds the last SQL run; doRefresh and later loadData calls run it again, and the background
   * loader receives this object.
   */
  protected PageData pageData = new PageData();
  /**
   * Created in jbInit only when some buttons must follow the row selection.
   */
  protected TableChecker tableChecker;
  /**
   * Bundle name read by getRb the first time each instance needs its bundle.
   */
  public static String resourceName = "Project";
  private ResourceBundle rb;

  /**
   * 用于权限检查的模块编号
   */
  protected String moduleID = null;
  /**
   * the session catalog indicates that session id is for which application
   */
  protected int catalog = -1;// 未初始化
  /**
   * the default operation
   */
  protected int opr;

  /** 标题到表格头间距 */
  protected int TITLE_GAP = 4;
  /**
   * Used as the print job name and as the base of the add, modify and delete titles.
   */
  protected String reportTitle = "";
  /**
   * Each element's toString becomes one label line in the report header or footer; null means no
   * lines.
   */
  protected Vector pageHeader, pageFooter;

  /**
   * 报表标题字体
   */
  protected Font titleFont;

  /**
   * 表头字体
   */
  protected Font headFont;

  /**
   * 表主体字体
   */
  protected Font bodyFont;
  /**
   * Set from the column chooser dialog and passed to createRowDataArray to limit printing to the
   * selected rows.
   */
  protected boolean isPrintSelected = false;
  /**
   * Turns on per-column filtering in toPrint and, together with isShowSelectedPane, the chooser
   * dialog in doPrint.
   */
  protected boolean isSelectedColumn = false;
  /**
   * Indexed by model column, not view column; selectPrintColumn allocates it with every entry true
   * on first use.
   */
  protected boolean[] isPrintColumn;
  protected boolean isShowSelectedPane = false;
  /**
   * Stays -1 until addReportTitle sets it; setReportHead places header lines below this height.
   */
  protected int titleHeight = -1;
  protected boolean printRowIndex; // 打印预览是否包括行号列

  /**
   * Set once initColumnRender completes without throwing, so the hook does not run again after
   * success; while false it is retried on the next data load or insert.
   */
  protected transient boolean columnRendererHasSet;

  /**
   * 设置为false将不显示`复制'菜单
   */
  public static boolean HAS_COPY_RIGHT = true;
  /**
   * 设置为false将不显示`导出'菜单
   */
  public static boolean HAS_EXPORT_RIGHT = true;

  /**
   * Context menu items in button order; a null entry marks a separator.
   */
  protected ArrayList menuItems = new ArrayList(5);

  /**
   * Most recent event seen by actionPerformed or by a ProxyAction.
   */
  protected transient ActionEvent lastActionEvent = null;

  /**
   * default is `true'
   */
  public static boolean defaultLoadDataByAnotherThread = true;
  /**
   * When true getQueryResult hands work to dataLoader; when false it queries synchronously.
   */
  private boolean loadDataByAnotherThread;
  protected String buttonsPaneLocation = BorderLayout.SOUTH;

  /**
   * Non-null only while background loading is enabled.
   */
  private RemoteDataLoader dataLoader;

  /**
   * Same as the four-argument constructor with an empty module ID, which setModuleID keeps from
   * renaming the panel.
   */
  public MainPaneRoot(Object[] columns, String tableList, boolean[] cmdShowList) {
    this(columns, tableList, cmdShowList, "");
  }

  /**
   * Widths of all columns in current view order as displayed now, so hidden columns report 0.
   */
  public int[] getColWidths(){
	  TableColumnModel tcm = this.getMainTable().getColumnModel();
	  	Enumeration vColumns = tcm.getColumns();
	  	int cNum = tcm.getColumnCount();
	  	int[] originalColWidth =new int[cNum];
	  	for(int i=0;i<cNum;i++){
	  		TableColumn item = (TableColumn) vColumns.nextElement();
	  		originalColWidth[i] = item.getWidth();
	  	}
	  	return originalColWidth;
  }
  /**
   * Sum of the displayed widths, e.g. widths 100, 0 and 250 give 350; setPageConfig chooses the
   * page layout from it.
   */
  public int getColTotalWidth(){
	  int[] cols = getColWidths();
	  int colWidth = 0;
	  for(int i = 0;i<cols.length;i++){
		  colWidth +=cols[i];
	  }
	  return colWidth;
  }
  /**
   * tableList, cmdShowList and the module ID are set before init because init already reads stored
   * settings whose key may come from tableList. The buttons are not built here but in addNotify.
   */
  public MainPaneRoot(Object[] columns, String tableList, boolean[] cmdShowList, String moduleID) {
    super(new BorderLayout());
    this.tableList = tableList;
    this.cmdShowList = cmdShowList;
    setModuleID(moduleID);
    init(columns);
    // Takes the static default at construction time; changing the static flag later does not
    // affect existing panels.
    setLoadDataByAnotherThread(defaultLoadDataByAnotherThread);
  }

  /**
   * 初始化数据表格
   */
  protected void init(Object[] columns) {
    // Header captions: a ComboItem shows its name; any other entry is looked up in the resource
    // bundle by its alias and keeps its raw text when the lookup fails. Null entries are skipped,
    // so the model may have fewer columns than the array.
    Vector columnsHeaderValue = new Vector(columns.length);
    int i;
    for (i = 0; i < columns.length; i++) {
      Object columnCaption = columns[i];

      if (columnCaption != null) {
        if (columnCaption instanceof com.solrinix.swing.ComboItem) {
          columnCaption = String.valueOf(
              ((com.solrinix.swing.ComboItem) columnCaption).getName());
        }
        else {
          columnCaption = columnCaption.toString();
          try {
            // Any failure, such as a missing key, leaves the caption as the raw text.
            String field = fetchFieldAlias( (String) columnCaption);
            columnCaption = getRb().getString(field);
          }
          catch (Exception ex) {
          }
        }
        columnsHeaderValue.add(columnCaption);
      }
    }
    // The model starts with no rows; data arrives through loadDataToTable or the row methods.
    mainTableModel = new RWTableModel(columnsHeaderValue, 0);
    mainTable = createTable(mainTableModel);

    TableColumnModel tcm = mainTable.getColumnModel();
    // castToString also drops nulls, so identifiers line up with the model columns by position.
    // Identifiers use ComboItem ids while captions used their names; n guards any length mismatch.
    String[] strFields = castToString(columns);
    int n = Math.min(tcm.getColumnCount(), strFields.length);
    for (i = 0; i < n; i++) {
      // DATA TYPE
      tcm.getColumn(i).setIdentifier(fetchFieldAlias(strFields[i]));
      // A column whose header the renderer class treats as numeric is typed Number, unless the
      // model already gives it a class other than Object.
      if (GenericTableCellRenderer.isNumericColumn(mainTableModel.getColumnName(i))
          && mainTableModel.getColumnClass(i) == Object.class) {
        mainTableModel.setColumnClass(i, Number.class);
      }
    }
    // E.g. strFields {"a.id", "name"} gives "a.id,name"; fields keep their full text, not just the
    // alias.
    fieldList = createFieldList(strFields);

    // Every caption is a String at this point because both branches above produce one, so the
    // array cast holds.
    hideColumns(strFields, (String[]) columnsHeaderValue.toArray(new String[0]));
    // null applies only a stored auto-resize choice and stores nothing.
    setColumnWidthAutoResize(null);
    // Only a RowIndexTable gets the properties menu; each entry uses a shared singleton listener.
    if (mainTable instanceof RowIndexTable) {
      JPopupMenu propertiesMenu = new JPopupMenu();
      JMenuItem mi = propertiesMenu.add(Messages.getString("MainPaneRoot.columnHideMenuText"));
      mi.addActionListener(ColoumnVisibleSetAction.getInstance());
      mi = propertiesMenu.add(Messages.getString("MainPaneRoot.lockColunnMenuText"));
      mi.addActionListener(ColoumnLockAction.getInstance());
      mi = propertiesMenu.add(Messages.getString("MainPaneRoot.defaultShowRowCountMenuText"));
      mi.addActionListener(TableRowCntAction.getInstance());
      mi = propertiesMenu.add(new JCheckBoxMenuItem(Messages.getString("MainPaneRoot.columnWidthAutoResizeMenuText"),
                                                    mainTable.isColumnWidthAdaptedOnChange()));
      mi.addItemListener(ColumnWidthAutoResizeSetAction.getInstance());

      ( (RowIndexTable) mainTable).setPropertiesMenu(propertiesMenu);
    }

    // Later replaced by any stored value when jbInit calls setVisibleRowCnt.
    mainTable.setVisibleRowCount(20);
  }

  /**
   * @param raw 字段定义
   * @return 最后一个空格或'.'之后的别名; 以')'或引号结尾时返回原值
   */
  protected static String fetchFieldAlias(String raw) {
    // Scans backward from the end. A space or dot stops the scan and the text after it is
    // returned: "t.name" gives "name" and "count(*) cnt" gives "cnt". A closing parenthesis or
    // quote stops it too, and when that character is last k becomes -1, so "sum(x)" is returned
    // unchanged. An empty string is returned as is.
    int k = raw.length();
    while (k > 0) {
      char c = raw.charAt(--k);
      if (c == ')' || c == '\'' || c == '"') {
        if (k == raw.length() - 1) {
          k = - 1;
        }
        break;
      }
      if (c == ' ' || c == '.') {
        break;
      }
    }
    // The stop must lie after index 0 and before the last character: ".x" and "abc " come back
    // unchanged, as does text with no stop character.
    if (k > 0 && k < raw.length() - 1) {
      raw = raw.substring(k + 1);
    }
    return raw;
  }

  // ------- from table loader ---------

  public void loadData(Object param) {

    // The first call runs the initial query only when both the FROM text and field list exist, and
    // clears firstLoad either way; later calls repeat the last SQL if one has run.
    if (this.firstLoad) {
      if (this.tableList != null && this.fieldList != null) {
        // The event carries initFilter, possibly null, as its filter; query then appends
        // defaultFilter.
        query(new QueryEvent(null, this.initFilter, false));
      }
      this.firstLoad = false;
    }
    else if (this.pageData.getSqlQuery() != null) {
      getQueryResult(this.pageData.getSqlQuery());
    }
  }

  /**
   * catalog and opr are sent with every commitRequest; catalog stays -1 until set.
   */
  public void setCatalog(int newCatalog) {
    this.catalog = newCatalog;
  }

  public void setOpr(int newOpr) {
    this.opr = newOpr;
  }

  public int getCatalog() {
    return this.catalog;
  }

  public int getOpr() {
    return this.opr;
  }

  /**
   * @param  model cannot be null
   * @return       如果要替换表格, 需重写createScrollPane方法
   */
  protected OrderableTable createTable(final RWTableModel model) {
    // Single selection, draggable headers and smart sorting; setMultiSelectionEnabled can widen
    // the selection mode later.
    final RowIndexTable table = new RowIndexTable(model);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setReorderingAllowed(true);
    table.setSmartSortEnabled(true);
    return table;
  }

  /**
   * Hook for wrapping the table; getCenterContainer can wrap the result again.
   */
  protected JScrollPane createScrollPane(JTable table) {
    return new JScrollPane(table);
  }

  private void jbInit() {
    // Runs once from addNotify. Adding the center component first makes getComponentCount nonzero,
    // which keeps addNotify from building everything again.
    add(getCenterContainer(createScrollPane(mainTable)));

    // commands collects every created button; bindedCommands collects those that should be enabled
    // only with a selected row.
    final Vector commands = new Vector();
    final Vector bindedCommands = new Vector();
    // Nothing in the first loop sets this to true, so the standard items get no separators between
    // them.
    boolean shouldAddSeparator = false;
    menuItems.trimToSize();
    if (this.cmdShowList != null) {
      for (int i = 0; i < this.cmdShowList.length; i++) {
        if (this.cmdShowList[i]) {
          // createDefaultButton returns null without the permission, and then neither a button nor
          // a menu item is made for that command.
          final JButton cmd = createDefaultButton(this.cmdText[i], cmdID[i]);
          if (cmd != null) {
            cmd.setIcon(ResourceLoader.createImageIcon( (this.cmdIcon[i])));
            cmd.addActionListener(this);
            commands.add(cmd);
            JMenuItem menuItem = createDefaultMenuItem(cmd.getText(), cmdID[i]);
            // Indexes 2 to 4 (modify, delete, check) need a selected row: their buttons go to the
            // TableChecker and their menu items are marked enableOnSelected.
            if (i > 1 && i < 5) {
              bindedCommands.add(cmd);
              setPropertyForMenuItem(menuItem);
            }
            menuItem.setIcon(cmd.getIcon());
            menuItem.setMnemonic(cmd.getMnemonic());
            // The menu item carries the button's text and uses the same listener, so
            // actionPerformed dispatches it like the button.
            menuItem.addActionListener(this);
            if (shouldAddSeparator) {
              menuItems.add(null);
              shouldAddSeparator = false;
            }
            menuItems.add(menuItem);
          }
        }
      }
    }

    // A separator goes before the first extra action only when standard items already exist.
    shouldAddSeparator = shouldAddSeparator || menuItems.size() > 0;
    final Action[] otherCommands = getOtherCommands();
    if (otherCommands != null) {
      for (int i = 0; i < otherCommands.length; i++) {
        final Action a = otherCommands[i];
        if (a != null) {
          final Integer rightID = (Integer) a.getValue("rightID");
          // Without a rightID value the permission ID is 64 * 2^(i+1): the first action gets 128,
          // the second 256, the third 512.
          final int intRightID = rightID != null ? rightID.intValue() : 64 * (int) Math.pow(2, i + 1);
          // Wrapped in a ProxyAction so lastActionEvent is recorded before the action runs.
          final JButton cmd = createDefaultButton(new ProxyAction(a), intRightID);
          if (cmd != null) {
            commands.add(cmd);
            final JMenuItem menuItem = createDefaultMenuItem(cmd.getText(), intRightID);
            // An action disabled when the buttons are built is treated as selection-dependent: the
            // TableChecker drives its button and its menu item shows only with a selected row.
            if (!a.isEnabled()) {
              bindedCommands.add(cmd);
              setPropertyForMenuItem(menuItem);
            }
            // The menu item takes the button's action, the proxy, so menu clicks also record
            // lastActionEvent.
            menuItem.setAction(cmd.getAction() != null ? cmd.getAction() : a);
            if (shouldAddSeparator) {
              menuItems.add(null);
              shouldAddSeparator = false;
            }
            menuItems.add(menuItem);
          }
        }
      }
    }

    if (commands.size() > 0) {
      Component[] abs = new Component[commands.size()];
      commands.toArray(abs);
      // Buttons line up horizontally when the pane sits at the top or bottom, and vertically at
      // either side.
      final boolean horizonal = this.buttonsPaneLocation == BorderLayout.SOUTH
          || this.buttonsPaneLocation == BorderLayout.NORTH;
      add(ZCFixPanel.getButtonPane(horizonal, abs), this.buttonsPaneLocation);

      if (bindedCommands.size() > 0) {
        abs = new Component[bindedCommands.size()];
        bindedCommands.toArray(abs);
        this.tableChecker = new TableChecker(mainTable, abs);
      }
    }
    // After the layout exists, stored column widths, locked columns and row count are applied;
    // null means use the stored values without storing anything.
    enableShowContextMenu();
    setColumnsWidth(null);
    setLockedColumns(null);
    setVisibleRowCnt(null);
  }

  /**
   * This method is guaranteed to invoke before the component is displayed by Swing. But, the component's parent may
   * being null.
   */
  public void addNotify() {
    // super.addNotify runs first so the panel is displayable; the build runs only while the panel
    // has no children, so adding the panel to a new parent does not duplicate it.
    super.addNotify();
    if (getComponentCount() == 0) {
      jbInit();
    }
  }

  /**
   * Hook returning the component placed in the center; by default the scroll pane itself.
   */
  protected Container getCenterContainer(final JScrollPane tableScrollPane) {
    return tableScrollPane;
  }

  public void actionPerformed(java.awt.event.ActionEvent e) {
    // Dispatches by cmdText index: 0 refresh, 1 add, 2 modify, 3 delete, 4 check (doFinish), 5
    // query, 6 print.
    this.lastActionEvent = e;
    Object o = e.getActionCommand();
    if (o == this.cmdText[0]) {
      doRefresh();
    }
    else if (o == this.cmdText[1]) {
      doAdd();
    }
    else if (o == this.cmdText[2]) {
      doModify();
    }
    else if (o == this.cmdText[3]) {
      doDelete();
    }
    else if (o == this.cmdText[4]) {
      doFinish();
    }
    else if (o == this.cmdText[5]) {
      doQuery();
    }
    else if (o == this.cmdText[6]) {
      doPrint();
    }
    else { // when this component is in the content of JOptionPane of user clicked `OK' or `Cancel'
      // The fallback serves the Yes/No buttons built in isSureToDeleteSelectedRow: setting the
      // option pane's value ends its dialog with that button as the answer.
      JComponent source = null;
      if (e.getSource() instanceof AbstractButton) {
        source = (AbstractButton) e.getSource();
        // when this component is in the content of a JOptionPane, the JOptionPane's value property should be set
        JOptionPane op = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, source);
        if (op != null) {
          op.setValue(source);
        }
      }
    }
  }

  /**
   * <br>Purpose  : emulate as the actoin occurred for the command specified by given id
   * <br>Notes  : clicks every menu item whose action command is the command text of the given id, if the user has the right to it.
   */
  public void clickButton(final int commandID) {
    // commandID indexes cmdText, so it must lie within that array. Every menu item carrying that
    // command is clicked, and selection-dependent ones only while a row is selected.
    final boolean hasRight = hasCommandRight(commandID);
    if (hasRight) {
      final String commandName = this.cmdText[commandID];
      for (int i = 0; i < this.menuItems.size(); i++) {
        final JMenuItem mi = (JMenuItem) this.menuItems.get(i);
        if (mi != null && mi.getActionCommand() == commandName) {
          final boolean onlyShowOnHasSelectedRow = Boolean.TRUE.equals(mi.getClientProperty("enableOnSelected"));
          if (!onlyShowOnHasSelectedRow
              || mainTable.getSelectedRow() >= 0 && this.mainTable.getRowCount() > 0) {
            mi.doClick();
          }
        }
      }
    }
  }

  /**
   * @param columnFieldName identifier of the column
   * @return 列的视图序号, 不存在时返回-1
   */
  public int findColumn(final String columnFieldName) {
    // getColumnIndex throws for an unknown identifier, which maps to -1; a found column gives its
    // view index.
    final TableColumnModel tcm = getMainTable().getColumnModel();
    try {
      return tcm.getColumnIndex(columnFieldName);
    }
    catch (Exception ex) {
    }
    return - 1;
  }

  /**
   * Turns the view index into the model index: if the user drags model column 1 to view position
   * 0, findColumn gives 0 and this returns 1.
   */
  public int getModelIndexColumn(final String columnFieldName) {
    int index = findColumn(columnFieldName);
    if (index >= 0) {
      index = getMainTable().getColumnModel().getColumn(index).getModelIndex();
    }
    return index;
  }

  /**
   * 重写该方法设置列的renderer
   */
  protected void initColumnRender() {
  }

  /**
   * get a string separated with comma that contains all the given fields' identifier defined in the given array
   */
  public static String createFieldList(Object[] columnsIdentifier) {
    // null or empty input gives null rather than an empty string.
    if (columnsIdentifier == null || columnsIdentifier.length == 0) {
      return null;
    }
    // else
    StringBuffer fields = new StringBuffer();
    // Non-String arrays go through castToString, which also drops nulls and uses ComboItem ids.
    if (! (columnsIdentifier instanceof String[])) {
      columnsIdentifier = castToString(columnsIdentifier);
    }
    for (int i = 0; i < columnsIdentifier.length; i++) {
      if (i > 0) {
        fields.append(',');
      }
      fields.append(columnsIdentifier[i]);
    }
    return fields.toString();
  }

  /**
   * @param  source all the element will convert to the string if it's not has already been a string
   * @return        source中非null元素转换成的字符串数组, ComboItem取其id
   */
  public static String[] castToString(final Object[] source) {
    // E.g. {ComboItem with id "u.id", null, 5} gives {"u.id", "5"}; a null array gives null.
    if (source == null) {
      return null;
    }
    final List ret = new ArrayList(source.length);

    for (int i = 0; i < source.length; i++) {
      Object name = source[i];
      if (name != null) {
        ret.add(String.valueOf( (name instanceof ComboItem) ? ( (ComboItem) name).getId() : name));
      }
    }
    return (String[]) ret.toArray(new String[ret.size()]);
  }

  protected QueryPane getQueryPane() {
    return null;
  }

  /**
   * 执行查询并将结果装载到表格
   */
  protected void getQueryResult(String sql) {
    // The SQL is saved before loading so doRefresh and loadData can repeat it. Background mode
    // hands pageData to the loader; otherwise the request runs at once, and an unsuccessful result
    // clears the table.
    this.pageData.setSqlQuery(sql);
    if (this.loadDataByAnotherThread) {
      this.dataLoader.startLoad(this.pageData);
    }
    else {
      ObjectFromServlet ofs = SecureAccesser.commitRequest(0XFFFF, 3, sql);
      if (SecureAccesser.isSuccess(ofs, this)) {
        loadDataToTable( (Vector) ofs.getReturnedValue());
      }
      else {
        clearTable();
      }
    }
  }

  /**
   * Does nothing until some query has run.
   */
  protected void doRefresh() {
    if (this.pageData.getSqlQuery() != null) {
      getQueryResult(this.pageData.getSqlQuery());
    }
  }

  /**
   * Empty in this class; actionPerformed calls it for the add command.
   */
  protected void doAdd() {
  }

  /**
   * Empty in this class; actionPerformed calls it for the modify command.
   */
  protected void doModify() {
  }

  /**
   * Empty in this class; actionPerformed calls it for the delete command.
   */
  protected void doDelete() {
  }

  /**
   * 确认是否删除选中行, 本地设置DeleteOptionPane.defaultButtonIndex为1时默认按钮为`否'
   */
  public boolean isSureToDeleteSelectedRow() {
    // The title gets a red HTML prefix unless it already starts with one.
    String title = getDeleteTitle();
    final String format = "<html><font color=red>";
    if (! title.startsWith(format)) {
      title = format + title;
    }

    // Only the stored number 1 builds a custom Yes/No dialog with No as the default button; any
    // other value falls back to ZCFixPanel.isSure.
    final Object defaultIndex = LocalSetting.get("DeleteOptionPane.defaultButtonIndex");
    if (defaultIndex instanceof Number && ( (Number) defaultIndex).intValue() == 1) {
      final JButton[] options = {
          new JButton(UIManager.getString("OptionPane.yesButtonText"), UIManager.getIcon("OptionPane.yesIcon")),
          new JButton(UIManager.getString("OptionPane.noButtonText"), UIManager.getIcon("OptionPane.noIcon"))
      };
      options[0].setMnemonic(getMnemonic("OptionPane.yesButtonMnemonic"));
      options[1].setMnemonic(getMnemonic("OptionPane.noButtonMnemonic"));
      // These buttons report to actionPerformed, whose fallback branch sets the option pane value
      // that ends the dialog.
      options[0].addActionListener(this);
      options[1].addActionListener(this);
      final int option = JOptionPane.showOptionDialog(this,
          title,
          ResourceLoader.getString("ZCFixPanel.sureDialogTitle"),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null,
          options,
          options[ ( (Number) defaultIndex).intValue()]);
      // showOptionDialog returns the index of the chosen button, so Yes at index 0 matches
      // YES_OPTION; closing the window returns CLOSED_OPTION and gives false.
      if (option == JOptionPane.YES_OPTION) {
        return true;
      }
      return false;
    }
    return ZCFixPanel.isSure(this, title);
  }

  /**
   * Reads the UIManager value as a number; a missing or non-numeric value gives 0.
   */
  private int getMnemonic(String key) {
    final String value = (String) UIManager.get(key);
    if (value == null) {
      return 0;
    }
    try {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
    }
    return 0;
  }

  protected void doFinish() {
  }

  /**
   * Returns at once while getQueryPane returns null, as it does in this class.
   */
  protected void doQuery() {
    if (this.qd == null) {
      final QueryPane qp = getQueryPane();
      if (qp == null) {
        return;
      }
      this.qd = new QueryDialog(this, Messages.getString("MainPaneRoot.queryDialogTitle"), qp, this);
    }
    this.qd.show();
  }

  protected void setPageConfig(final ReportTableModel rtm) {
	  // Picks a page config from the stored paper type and the total displayed column width; both
	  // margin arguments are always 36.
	  int width = this.getColTotalWidth();
	  Integer paperType = LocalSetting.getInteger("reportPaperType");
	  ReportPageConfig rpf;
	  // A null stored type or type 5 uses the last branch: width 500 gives config 0 and 700 gives
	  // config 1.
	  if(paperType!=null && paperType.intValue()!=5){
		  switch(paperType.intValue()){
		  // Type 2 switches at 613: width 600 gives config 2 and 613 gives config 3.
		  case 2 :
			  if(width<613){
				  rpf = new ReportPageConfig(2,36d,36d);
			  }else{
				  rpf = new ReportPageConfig(3,36d,36d);
			  }
			  break;
		  // Any other type switches at 843: width 800 gives config 5 and 900 gives config 4.
		  default:
			  if(width<843){
				  rpf = new ReportPageConfig(5,36d,36d);
			  }else{
				  rpf = new ReportPageConfig(4,36d,36d);
			  }
			  
		  }
	  }else{
		  if(width<596){
			  rpf = new ReportPageConfig(0,36d,36d);
		  }else{
			  rpf = new ReportPageConfig(1,36d,36d);
		  }
	  }
	
	  rtm.setPageConfig(rpf);
  }

  /**
   * 在该方法中根据实际情况过滤需要打印的列
   */
  public boolean toPrint(final JTable table, final int columnIndex) {
    // columnIndex is a view index; hidden columns never print. With column selection on, the flag
    // is read at the column's model index.
    if (isHideColumn(table, columnIndex)) {
      return false;
    }
    // else
    if (this.isSelectedColumn && isPrintColumn != null && isPrintColumn.length > columnIndex
        && ! this.isPrintColumn[mainTable.convertColumnIndexToModel(columnIndex)]) {
      return false;
    }
    return true;
  }

  protected void doPrint() {
    // The page config, title, header, footer and page numbers are prepared before the column
    // chooser, so cancelling the chooser drops this model without printing.
    final ReportTableModel rtm = new ReportTableModel();
    setPageConfig(rtm);
    addReportTitle(rtm);
    setReportHead(rtm);
    setReportBottom(rtm);
    setReportPageNos(rtm);

    if (this.isSelectedColumn && this.isShowSelectedPane && ! selectPrintColumn()) {
      return;
    }

    // With no printable column left there is no preview.
    final List bodyTitle = createReportTitle();
    if (bodyTitle == null || bodyTitle.size() == 0) {
      return;
    }
    // The row number title goes first so it lines up with the number cell added to each row below.
    if (this.printRowIndex) {
      bodyTitle.add(0, new BodyTitle(Messages.getString("MainPaneRoot.rowNumber"), (short) 0));
    }
    rtm.addReportBodyTitle(bodyTitle);

    // Rows come from the table, limited by this panel's toPrint and, when isPrintSelected is set,
    // to the selected rows.
    final List rowDataList = ReportTableModel.createRowDataArray(mainTable, this.isPrintSelected, this);
    rtm.addReportBody(rowDataList);
    if (this.printRowIndex) {
      // Row numbers start at 1 and go in front of each row's items.
      for (int i = 0; i < rowDataList.size(); i++) {
        final List rowData = (List) rowDataList.get(i);
        rowData.add(0, new RDataItem(Integer.toString(i + 1), 1, 0));
      }
    }

    // autoAdjust runs by default after the body is added.
    setPrintOther(rtm);
    rtm.setPrintJobName(getReportTitle());
    final PrintPreview pp = new PrintPreview(this, rtm);
    pp.show();
  }

  private boolean selectPrintColumn() {
    // On first use every model column starts printable. Returns whether the dialog closed with OK;
    // ColumnSelectPane.save writes the choices back.
    if (this.isPrintColumn == null) {
      this.isPrintColumn = new boolean[mainTableModel.getColumnCount()];
      Arrays.fill(this.isPrintColumn, true);
    }
    final ColumnSelectPane csp = new ColumnSelectPane();
    EditPaneRoot.showDefaultDialog(this, Messages.getString("MainPaneRoot.selectToPrintColumns"), true, csp);
    return csp.isActionOk();
  }

  /**
   * columnIndex is a view index.
   */
  public boolean isHideColumn(int columnIndex) {
    return isHideColumn(getMainTable(), columnIndex);
  }

  /**
   * An unknown field gives -1 from findColumn and so counts as visible.
   */
  public boolean isHideColumn(String fieldName) {
    return isHideColumn(getMainTable(), findColumn(fieldName));
  }

  /**
   * @param  columnIndex 根据列的视图序号判断
   * @return             true if this column defined by the given columnIndex is hidden
   */
  public static boolean isHideColumn(final JTable table, int columnIndex) {
    // A column is hidden when its max width is 0 or its current width is 0; indexes outside the
    // view, including -1, count as visible.
    if (columnIndex >= 0 && columnIndex < table.getColumnCount()) {
      TableColumn tc = table.getColumnModel().getColumn(columnIndex);
      if (tc.getMaxWidth() == 0) {
        return true;
      }
      // else
      tc = table.getColumn(tc.getIdentifier());
      return tc.getWidth() == 0;
    }
    //else
    return false;
  }

  /**
   * 根据主表字段名称获取字段后生成查询条件sql语句
   */
  public static String createSQLBy(final StringBuffer fieldList, final String tableList, final String filter) {
    // No group or order clause is added.
    return createSQLBy(fieldList, tableList, filter, null, null);
  }

  /**
   * 根据主表字段名称、主表名称、过滤条件, 获取完整的sql语句
   */
  public static String createSQLBy(final StringBuffer fieldList, final String tableList, final String filter,
                                   final String groupFilter, final String orderbyFilter) {
    // Appends to the caller's buffer and returns the whole text: "SELECT a,b", table "t", filter
    // "x=1" and order "ORDER BY a" give "SELECT a,b FROM t\nWHERE x=1\nORDER BY a". Null or empty
    // clauses are skipped; group and order text is added verbatim, so it must carry its own
    // keyword.
    fieldList.append(" FROM ").append(tableList);
    String clause = filter;
    // filter and clause are the same reference here, so the null check covers the length call.
    if (filter != null && clause.length() > 0) {
      fieldList.append("\nWHERE ").append(clause);
    }
    clause = groupFilter;
    if (groupFilter != null && clause.length() > 0) {
      fieldList.append('\n').append(clause);
    }
    clause = orderbyFilter;
    if (orderbyFilter != null && clause.length() > 0) {
      fieldList.append('\n').append(clause);
    }
    return fieldList.toString();
  }

  /**
   * Extra commands placed after the standard ones in jbInit; each may carry an Integer "rightID"
   * value used as its permission ID.
   */
  protected Action[] getOtherCommands() {
    return null;
  }

  //--------- QueryListener
  public QueryItem createQueryItem(final int columnIndex, final Component inputComponent, final byte matchPattern) {
    // columnIndex is a view index; grid width 1 is the default.
    return createQueryItem(columnIndex, inputComponent, matchPattern, 1);
  }

  public QueryItem createQueryItem(
      final int columnIndex,
      final Component inputComponent,
      final byte matchPattern,
      final int gridWidth) {
    // A column of width 0 gives an empty item with no input component.
    final TableColumn column = getMainTable().getColumnModel().getColumn(columnIndex);
    if (column.getWidth() == 0) { // 该字段被隐藏
      return new QueryItem("", null, "");
    }
    // else
    final QueryItem qi = new QueryItem(
        String.valueOf(column.getHeaderValue()), (inputComponent == null ? new JTextField(10) : inputComponent),
        String.valueOf(column.getIdentifier()), matchPattern);
    if (gridWidth != 1) {
      qi.setGridWidth(gridWidth);
    }
    return qi;
  }

  /**
   * @param  fields 必须是定义在resource中的字段alias, id是字段名称, name是有别于表头列名称的显示值比如,ComboBox字段以外键编号
   *                为表头名称的显示值
   * @return        每个字段对应的元素, id为字段名, name为其显示名称
   */
  public ComboItem[] createComboItems(String[] fields) {
    // Each id is the field name; the name comes from getString, so the header caption wins over
    // the bundle text.
    ComboItem[] ret = new ComboItem[fields.length];

    for (int i = 0; i < ret.length; i++) {
      ret[i] = new ComboItem(fields[i], getString(fields[i]));
    }
    return ret;
  }

  /**
   * Grid width 1 is the default.
   */
  public QueryItem createQueryItem(final String columnID, final Component inputComponent, final byte matchPattern) {
    return createQueryItem(columnID, inputComponent, matchPattern, 1);
  }

  public QueryItem createQueryItem(
      final String columnID,
      final Component inputComponent,
      final byte matchPattern,
      final int gridWidth) {
    // A hidden column gives an empty item; an unknown field counts as visible and still gets an
    // item.
    if (isHideColumn(columnID)) { // 该字段被隐藏
      return new QueryItem("", null, "");
    }
    // else
    final QueryItem qi = new QueryItem(
        getString(columnID), (inputComponent == null ? new JTextField(10) : inputComponent),
        columnID, matchPattern);
    if (gridWidth != 1) {
      qi.setGridWidth(gridWidth);
    }
    return qi;
  }

  /**
   * defaultFilter is added to the event's filter first, then the SELECT built from fieldList,
   * tableList, group and order runs through getQueryResult.
   */
  public void query(final QueryEvent e) {
    if (this.defaultFilter != null) {
      e.appendFilter(this.defaultFilter);
    }
    String sql = createSQLBy(new StringBuffer("SELECT ").append(this.fieldList),
                             this.tableList, e.getFilter(), this.groupFilter, this.orderFilter);
    getQueryResult(sql);
  }

  //--------- end QueryListener

  //---action of add,delete, modify

  public void loadDataToTable(final Vector rawDataFromServer) {
    // The renderer hook runs once before the first nonempty data; null or empty data leaves it
    // pending.
    if (rawDataFromServer != null && rawDataFromServer.size() > 0 && ! this.columnRendererHasSet) {
      initColumnsRendererImpl();
    }
    // should use this in the AWT event Thread to prevent multiple cell editor concurrent initializing
    mainTableModel.setDataVector(rawDataFromServer);
  }

  private void initColumnsRendererImpl() {
    // Any Throwable from the hook is printed and ignored, leaving the flag false so the next load
    // tries again.
    try {
      initColumnRender();
      this.columnRendererHasSet = true;
    }
    catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  /**
   * @return 该字段的表头名称, 否则为resource中定义的名称, 都没有时返回fieldName
   */
  public String getString(final String fieldName) {
    // Prefers the model column name (the header caption) for the identifier, then the resource
    // bundle, then fieldName itself; a name found in neither comes back unchanged.
    String v = null;
    try {
      int index = getModelIndexColumn(fieldName);
      if (index >= 0) {
        v = getMainTableModel().getColumnName(index);
      }
    }
    catch (Exception e) {
    }
    if (v == null) {
      try {
        v = getRb().getString(fieldName);
      }
      catch (MissingResourceException ex) {
      }
    }
    return (v != null ? v : fieldName);
  }

  /**
   * 重置查询源
   */
  public void setTableList(String tableList) {
    // Affects later queries and, for an instance of exactly this class, also the stored-setting
    // keys.
    this.tableList = tableList;
  }

  public String getTableList() {
    return this.tableList;
  }

  /**
   * 由创建的field list产生
   */
  public String getFieldList() {
    // Reflects any edits made by replaceField.
    return this.fieldList;
  }

  /**
   * 获取当前显示的字符串值, 如果该对象的TableCellRenderer返回的renderer对象总是JLabel对象
   */
  public String getShowValueAtSelected(String fieldName) {
    // Uses the selected view row.
    return getShowValueAt(getSelectedRow(), fieldName);
  }

  /**
   * 获取当前显示的字符串值, 如果该对象的TableCellRenderer返回的renderer对象总是JLabel对象
   */
  public String getShowValueAt(final int row, final String fieldName) {
    // Renders the cell as unselected and unfocused and returns the label text, so renderer
    // formatting is included. Other renderers fall back to the value's toString, and null becomes
    // "". Returns null when the field is not in the view.
    final int columnIndex = findColumn(fieldName);
    if (columnIndex < 0) {
      return null;
    }
    Object value = this.mainTable.getValueAt(row, columnIndex);
    final TableCellRenderer cellRenderer = this.mainTable.getCellRenderer(row, columnIndex);
    if (cellRenderer != null) {
      final Component renderer = cellRenderer.getTableCellRendererComponent(this.mainTable, value, false, false, row,
          columnIndex);
      if (renderer instanceof JLabel) {
        value = ( (JLabel) renderer).getText();
      }
    }
    return (value != null ? value.toString() : "");
  }

  /**
   * Uses the selected view row and the field's view column.
   */
  public Object getValueAtSelected(final String fieldName) {
    return getValueAt(this.mainTable.getSelectedRow(), fieldName);
  }

  /**
   * @param fieldName
   * @return 如果该字段不在表格中, 则返回null
   */
  public Object getValueAt(final int row, final String fieldName) {
    // row and the found column are view indexes, so sorting and column moves are taken into
    // account.
    final int index = findColumn(fieldName);
    if (index < 0) {
      return null;
    }
    return this.mainTable.getValueAt(row, index);
  }

  /**
   * 执行之前, 使用者应该保证row是有效的索引
   */
  public String getStringValueAt(final int row, final String fieldName) {
    // The value must be a String or null, otherwise the cast throws.
    return (String) getValueAt(row, fieldName);
  }

  /**
   * Writes to the selected view row.
   */
  public void setValueAtSelected(final String fieldName, final Object value) {
    setValueAt(value, this.mainTable.getSelectedRow(), fieldName);
  }

  public String getStringValueAtSelected(final String fieldName) {
    // The value must be a String or null, otherwise the cast throws.
    return (String) getValueAtSelected(fieldName);
  }

  public int getSelectedRow() {
    return this.mainTable.getSelectedRow();
  }

  public int[] getSelectedRows() {
    return this.mainTable.getSelectedRows();
  }

  /**
   * row and the found column are view indexes.
   */
  public void setValueAt(Object value, int row, String fieldName) {
    this.mainTable.setValueAt(value, row, findColumn(fieldName));
  }

  /**
   * 默认选中新插入的行
   */
  public void addRow(Vector newRow) {
    // -1 is clamped to the row count, so the row is appended.
    insertRow(newRow, - 1, true);
  }

  /**
   * @param selectIt 是否选中新插入的行
   */
  public void addRow(Vector newRow, boolean selectIt) {
    // -1 is clamped to the row count, so the row is appended.
    insertRow(newRow, - 1, selectIt);
  }

  /**
   * @param afterSelectedRow 是否插在当前已经有选中行的下面一行,如果当前没有任何选中行或明确要求需要插在没有选中行的第一个, 则用于忽略该参数
   */
  public void insertRow(Vector newRow, boolean afterSelectedRow) {
    // With no selection, true appends and false inserts at 0. With row 3 selected, true inserts at
    // 4 and false at 3, above the selected row.
    int selectedRow = this.mainTable.getSelectedRow();
    if (selectedRow < 0) {
      selectedRow = (afterSelectedRow ? this.mainTable.getRowCount() : 0);
    }
    else if (afterSelectedRow) {
      selectedRow++;
    }
    insertRow(newRow, selectedRow, true);
  }

  /**
   * <br>Requires  : rowIndex is a valid row position that is high than zero and less than every rows' count; if rowIndex is
   * <br>	    less than zero or high than every rows' count, will insert as the last row.
   */
  public void insertRow(Vector newRow, int rowIndex, boolean selectIt) {
    // The renderer hook must run before the first row appears.
    if (! this.columnRendererHasSet) {
      initColumnsRendererImpl();
    }
    // An index outside 0..rowCount appends: with 10 rows, 15 or -1 both become 10.
    if (rowIndex < 0 || rowIndex > this.mainTable.getRowCount()) {
      rowIndex = this.mainTable.getRowCount();
    }
    this.mainTableModel.insertRow(rowIndex, newRow);
    if (selectIt) {
      final int column = this.mainTable.getSelectedColumn();
      // The match compares Vector references, so an equal but distinct row is never chosen; the
      // current selected column is kept.
      for (int i = this.mainTable.getRowCount() - 1; i >= 0; i--) {// 当前存在与新行元素一样的行时, 将作为目的行
        if (this.mainTableModel.getRow(i) == newRow) {
          this.mainTable.changeSelection(i, column, false, false);// param index is relatively with the table's view
          break;
        }
      }
    }
  }

  /**
   * 批量添加行
   */
  public void addRows(List rows) {
    // The renderer hook runs only for a nonempty list, as in loadDataToTable.
    if (rows != null && rows.size() > 0 && ! this.columnRendererHasSet) {
      initColumnsRendererImpl();
    }
    this.mainTableModel.addRows(rows, 0);
  }

  /**
   * This can used as replace the method of loadDataToTable
   */
  public final void setTableVector(final Vector datas) {
    // Final, so it always goes through loadDataToTable and its renderer hook.
    loadDataToTable(datas);
  }

  public void updateSelectedRow(Vector newRow) {
    // Replaces the row at the selected index, so a row must be selected.
    this.mainTableModel.replaceRow(this.mainTable.getSelectedRow(), newRow);
  }

  public void deleteSelectedRow() {
    // The selection moves before the removal. With 5 rows and row 4 selected it moves to 3; with
    // row 2 selected it moves to 3, and once row 2 is gone that row stays selected. With no
    // selection and some rows, row 0 becomes selected and nothing is removed.
    final int row = this.mainTable.getSelectedRow();
    int nextSelectedRow = row + 1;
    if (nextSelectedRow >= this.mainTable.getRowCount()) {
      nextSelectedRow = row - 1;
    }
    if (nextSelectedRow > - 1) {
      this.mainTable.changeSelection(nextSelectedRow, this.mainTable.getSelectedColumn(), false, false);
    }
    if (row > - 1) {
      this.mainTableModel.removeRow(row);
    }
  }

  /**
   * 使用默认的opr提交请求
   */
  public ObjectFromServlet commitRequest(int type, Object[] param) {
    // Uses the opr set through setOpr.
    return commitRequest(this.opr, type, param);
  }

  /**
   * 使用通用数据提交请求
   */
  public ObjectFromServlet commitRequest(int opr, int type, Object[] param) {
    // type goes first: type 5 with {a, b} sends {5, a, b}, and a null param sends {5}; this
    // panel's catalog goes along.
    Object[] param2 = new Object[ (param != null ? param.length : 0) + 1];
    param2[0] = new Integer(type);
    if (param != null) {
      System.arraycopy(param, 0, param2, 1, param.length);
    }
    return SecureAccesser.commitRequest(this.catalog, opr, param2);
  }

  /**
   * 使用默认的opr
   */
  public boolean request(int type, Object[] param) {
    // True when SecureAccesser.isSuccess accepts the result for this panel.
    return SecureAccesser.isSuccess(commitRequest(this.opr, type, param), this);
  }

  /**
   * 使用指定的opr
   */
  public boolean request(int opr, int type, Object[] param) {
    return SecureAccesser.isSuccess(commitRequest(opr, type, param), this);
  }

  /**
   * @param  fieldName must consist with identifier of the column
   */
  public void setColumnVisible(final String fieldName, final boolean visible) {
    // Showing fits the width to the cell contents rather than restoring a former width; hiding
    // sets width 0. Unknown fields are ignored, and nothing is stored.
    final int colIndx = findColumn(fieldName);
    if (colIndx >= 0) {
      if (visible) {
        this.mainTable.adaptColWidthOnCell(colIndx);
      }
      else {
        this.mainTable.setColWidth(colIndx, 0);
      }
      notifyColumnVisibilityChanged(fieldName, ! visible, true);
    }
  }

  /**
   * 在表格初始化后调用才有效
   */
  public void hideColumn(String fieldName) {
    // Reports the change with mandatory true, like hideColumns.
    setColumnVisible(fieldName, false);
  }

  /**
   * fieldName不在表格中时忽略
   */
  public void setColumnRenderer(String fieldName, TableCellRenderer renderer) {
    // An unknown field gives -1, and the exception from getColumn is ignored.
    try {
      getMainTable().getColumnModel().getColumn(findColumn(fieldName)).setCellRenderer(renderer);
    }
    catch (Exception e) {
    }
  }

  /**
   * Loaded once per instance, using resourceName as it is at the first call.
   */
  public ResourceBundle getRb() {
    if (this.rb == null) {
      this.rb = ResourceLoader.getBundle(resourceName);
    }
    return this.rb;
  }

  public String getModuleID() {
    return this.moduleID;
  }

  /**
   * A non-empty ID also becomes the component name when none is set or the name is still the
   * previous ID, so later IDs keep replacing it; any other name is kept.
   */
  public void setModuleID(final String mid) {
    if (mid != null && mid.length() > 0) {
      if (getName() == null || getName() == moduleID) {
        setName(mid);
      }
    }
    this.moduleID = mid;
  }

  public OrderableTable getMainTable() {
    return this.mainTable;
  }

  public RWTableModel getMainTableModel() {
    return this.mainTableModel;
  }

  /**
   * @return 没有该操作权限时返回null
   */
  protected JButton createDefaultButton(String text, final int oprID) {
    // Without a PurviewManager instance every command is allowed; otherwise a missing permission
    // gives null and no button.
    final PurviewManager pm = PurviewManager.getSingleInstance();
    if (pm != null && ! pm.existsPurview(this.moduleID, oprID)) {
      return null;
    }
    return new ZCButton(text);
  }

  /**
   * Same permission rule as the text version, but the button is built from the action.
   */
  public JButton createDefaultButton(final Action a, final int oprID) {
    final PurviewManager pm = PurviewManager.getSingleInstance();
    if (pm != null && ! pm.existsPurview(this.moduleID, oprID)) {
      return null;
    }
    return new ZCButton(a);
  }

  /**
   * Only the text is used here.
   */
  protected JMenuItem createDefaultMenuItem(final String text, final int oprID) {
    return new JMenuItem(text);
  }

  /**
   * Keeps the columns and removes every row.
   */
  public void clearTable() {
    this.mainTableModel.setRowCount(0);
  }

  /**
   * The border shows the title around the whole panel.
   */
  public void setTitle(String title) {
    TitledBorder DEFAULT_BORDER = BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(
        Color.blue,
        Color.gray), title);
    this.setBorder(DEFAULT_BORDER);
  }

  /**
   * Walks from the last row down so removals don't shift rows still to be checked; rows whose
   * value is null never match.
   */
  public void removeRow(String column, String columnValue) {
    Vector vec = this.mainTableModel.getDataVector();
    for (int row = vec.size() - 1; row >= 0; row--) {
      Object value = getValueAt(row, column);
      if (value != null && value.equals(columnValue)) {
        this.mainTableModel.removeRow(row);
      }
    }
  }

  /**
   * 方便子类修改添加标题，如：在标题标尾增加“类型和名称” 方便记录操作标题显示；
   */

  protected String getInsertTitle() {
    // Report title followed by the add suffix.
    String title = getReportTitle();
    title += Messages.getString("MainPaneRoot.addRecordTile"); //添加记录
    return title;
  }

  /**
   * Report title followed by the modify suffix.
   */
  protected String getUpdateTitle() {
    String title = getReportTitle();
    title += Messages.getString("MainPaneRoot.modifyRecordTitle"); //修改记录

    return title;
  }

  /**
   * Report title wrapped in the delete prompt text; isSureToDeleteSelectedRow shows it in red.
   */
  protected String getDeleteTitle() {
    String title = getReportTitle();
    title = (Messages.getString("MainPaneRoot.deleteRecordTip")) + title
        + (Messages.getString("MainPaneRoot.deleteRecordTip2"));

    return title;
  }

  /**
   * 根据表格中可打印列的表头生成报表表头, 表头中第一个空格前的部分作为上级标题
   */
  protected Vector createReportTitle() {
    // Builds a two-level title tree from the printable columns and gives each leaf the width of
    // its column.
    boolean hasSubtitle = false;

    //create report table header and sub header
    LinkedList topTitles = new LinkedList();
    List subTitles = new ArrayList();
    int i = 0;
    OrderableTable table = getMainTable();
    final int cNum = table.getColumnCount(); //number of columns

    // Only printable columns in view order are kept, packed so originalColWidth[k] belongs to the
    // k-th printable column.
    ArrayList originalColumns = new ArrayList(cNum);
    int[] originalColWidth = new int[cNum];
    ArrayList identifiers = new ArrayList(cNum);
    for (i = 0; i < cNum; i++) {
      if (toPrint(table, i)) { // not hide or un-select column
        TableColumn column = table.getColumnModel().getColumn(i);
        // The width comes from the column found again by identifier, as in isHideColumn.
        column = table.getColumn(column.getIdentifier());
        originalColWidth[originalColumns.size()] = column.getWidth();
        originalColumns.add(column.getHeaderValue());
      }
    }
    int colCount = originalColumns.size();

    //Constructs body title data
    for (i = 0; i < colCount; i++) {
      // Captions group by the text before the first space: "Sales Qty" then "Sales Amount" become
      // top title "Sales" with subtitles "Qty" and "Amount"; a caption without a space stands
      // alone with a null subtitle slot. Captions must be Strings.
      String colName = (String) originalColumns.get(i);

      int space = analyseString(colName);
      if ( -1 == space) {
        topTitles.add(colName);
        subTitles.add(null);
      }
      else {
        String prefixA = colName.substring(0, space);
        // Merging joins only the immediately preceding top title, and only if it already has
        // subtitles: "A x", "B", "A y" give three top titles, and "Sales" then "Sales Qty" give
        // two.
        if (i != 0 && topTitles.getLast().equals(prefixA) && subTitles.get(subTitles.size() - 1) != null) {
          ( (List) subTitles.get(subTitles.size() - 1)).add(colName.substring(space + 1));
        }
        else {
          topTitles.add(prefixA);
          subTitles.add(new ArrayList(Arrays.asList(colName.substring(space + 1))));
        }
      }

    }
    Vector title = new Vector();

    // topTitles and subTitles are parallel lists, so index i pairs a top title with its subtitles
    // or null.
    for (i = 0; i < topTitles.size(); i++) {
      final String item = (String) topTitles.get(i);

      BodyTitle titleUpper = new BodyTitle(item);
      List tmpV = (List) subTitles.get(i);
      int subSize = (tmpV != null ? tmpV.size() : 0);

      for (int j = 0; j < subSize; j++) {
        BodyTitle sub = new BodyTitle( (String) tmpV.get(j));
        titleUpper.addSubTitle(sub);
      }
      title.add(titleUpper);
    }

    // Leaves are walked in column order, so currentCol stays aligned with originalColWidth. A
    // subtitle gets ceil(width × len(sub) / (len(top) + len(sub))): "Sales" (5) and "Qty" (3) over
    // 80 gives ceil(80 × 3/8) = 30. A top title without subtitles takes the full column width.
    int currentCol = -1;
    // set the width of columns
    for (i = 0; i < title.size(); i++) {
      BodyTitle titleUpper = (BodyTitle) title.get(i);
      if (titleUpper.containsSubTitle()) {
        subTitles = titleUpper.getSubTitles();
        for (int j = 0; j < subTitles.size(); j++) {
          BodyTitle subtitle = (BodyTitle) subTitles.get(j);
          float percent = (float) subtitle.getCaption().length() /
              (titleUpper.getCaption().length() + subtitle.getCaption().length());

          currentCol++;
          subtitle.setColWidth((int) Math.ceil(originalColWidth[currentCol] * percent));
        }
      }
      else {
        currentCol++;
        titleUpper.setColWidth(originalColWidth[currentCol]);
      }

    }

    return title;

  }

  /**
   * Runs after the body and title are added.
   */
  protected void setPrintOther(ReportTableModel rtm) {
    rtm.autoAdjust();
  }

  protected void setReportPageNos(final ReportTableModel rtm) {
    // Two page-number entries: one with no font, one with headFont (possibly null) and the print
    // time caption.
    rtm.addPageNos(0, null);
    rtm.addPageNos(2, this.headFont,
                   "dyrq",
                   Messages.getString("MainPaneRoot.printTime"));
  }

  /**
   * set report table title
   */
  protected void addReportTitle(final ReportTableModel rtm) {
    // The default is an 18-point plain font. titleHeight becomes size + 2 × TITLE_GAP, e.g. 18 + 8
    // = 26 with a gap of 4; the label sits TITLE_GAP below the top.
    Font titleFont = this.titleFont;
    if (titleFont == null) {
      titleFont = new Font(Messages.getString("MainPaneRoot.defaultPrintFontName"), Font.PLAIN, 18);
    }
    this.titleHeight = titleFont.getSize(); //简略处理
    this.titleHeight += TITLE_GAP << 1;

    rtm.addLabel(0, getReportTitle(), titleFont, new Point(0, TITLE_GAP), 1);
  }

  /**
   * set the report table's head
   */
  protected void setReportHead(final ReportTableModel rtm) {
    // Line i goes at y = titleHeight + i × (font size + TITLE_GAP): with titleHeight 26, a
    // 12-point font and a gap of 4 that is 26, 42, 58. Without headFont the report body font is
    // used.
    final int headerCount = (this.pageHeader != null ? this.pageHeader.size() : 0);
    Font headFont = this.headFont;
    if (headFont == null) {
      headFont = rtm.getReportBodyFont();
    }

    for (int i = 0; i < headerCount; i++) {
      final Object item = this.pageHeader.get(i);
      final int align = 2;
      int y = this.titleHeight + (headFont.getSize() + TITLE_GAP) * i;
      final Point location = new Point(0, y);
      rtm.addLabel(0, item.toString(), headFont, location, align);
    }

  }

  /**
   * set the report table's bottom
   */
  protected void setReportBottom(final ReportTableModel rtm) {
    // Even-indexed lines use alignment value 2 and odd ones 3; y = i × (size + gap) + gap, so a
    // 12-point font with a gap of 4 gives 4, 20, 36.
    final int footerCount = (this.pageFooter != null ? this.pageFooter.size() : 0);
    Font headFont = this.headFont;
    if (headFont == null) {
      headFont = rtm.getReportBodyFont();
    }
    for (int i = 0; i < footerCount; i++) {
      final Object item = this.pageFooter.get(i);
      int align;
      if (i % 2 == 0) {
        align = 2;
      }
      else {
        align = 3;
      }
      final Point location = new Point(0, ( (headFont.getSize() + TITLE_GAP) * i) + TITLE_GAP);
      rtm.addLabel(1, item.toString(), headFont, location, align);
    }
  }

  /**
   * @param s
   * @return 去掉首尾空白后第一个空格的位置, 没有时返回-1
   */
  public int analyseString(String s) {
    // The index counts within the trimmed string.
    s = s.trim();
    int index = s.indexOf(' ');

    return index;
  }

  public String getReportTitle() {
    return this.reportTitle;
  }

  public void setReportTitle(String reportTitle) {
    this.reportTitle = reportTitle;
  }

  /**
   * Index 2 is the modify command.
   */
  public boolean hasUpdateRight() {
    return hasCommandRight(2);
  }

  /**
   * @return the execute operation of the command ID has been right
   */
  public boolean hasCommandRight(final int id) {
    // Requires the command's flag and, when a PurviewManager singleton exists, permission for
    // cmdID[id] in this module; a null list or an out-of-range id gives false.
    if (this.cmdShowList != null && this.cmdShowList.length > id) {
      return this.cmdShowList[id]
                           && (PurviewManager.single == null
                               || PurviewManager.single.existsPurview(this.moduleID, cmdID[id]));
    }
    return false;
  }

  //------------------------------------------------
  class ColumnSelectPane
      extends EditPaneRoot {
    /**
     * Prints only the selected rows; enabled only when a row is selected as the pane is built.
     */
    private final JCheckBox chk;
    /**
     * One checkbox per view column, null for hidden ones, sized to the smaller of isPrintColumn
     * and the column count.
     */
    private final JCheckBox[] chkCol;

    public ColumnSelectPane() {
      // isPrintColumn must already exist; selectPrintColumn allocates it before creating this
      // pane.
      final int columnCount = mainTable.getColumnCount();
      this.chkCol = new JCheckBox[Math.min(isPrintColumn.length, columnCount)];
      for (int i = 0; i < columnCount; i++) {
        if (!isHideColumn(i)) {
          this.chkCol[i] = new JCheckBox(
              mainTable.getColumnName(i), isPrintColumn[mainTable.convertColumnIndexToModel(i)]);
        }
      }
      this.chk = new JCheckBox(Messages.getString("MainPaneRoot.onlyPrintSelectedRows"), isPrintSelected);
      this.chk.setEnabled(getSelectedRow() >= 0);
      this.chk.setMnemonic('L');
    }

    /**
     * The pane edits no record, so there is no new data.
     */
    protected Object getNewData() {
      return null;
    }

    /**
     * count advances only for real checkboxes, so lines of three count visible columns.
     */
    protected JPanel jbInit(AbstractButton cmdSave) {
      final ZCFixPanel c = new ZCFixPanel();
      int count = 0;
      for (int i = 0; i < this.chkCol.length; i++) {
        if (count % 3 == 0) {
          c.newLine();
        }
        if (this.chkCol[i] != null) {
          c.addComToModel(this.chkCol[i]);
          count++;
        }
      }
      final JPanel pane = new JPanel(new BorderLayout());
      pane.add(c, BorderLayout.CENTER);
      pane.add(this.chk, BorderLayout.SOUTH);

      return pane;
    }

    /**
     * Each view column's checkbox is written to its model-indexed flag, so hidden columns become
     * not printable; the rows option counts only if it was enabled. Always accepts.
     */
    public boolean save(AbstractButton cmdSave) {
      for (int i = 0; i < this.chkCol.length; i++) {
        isPrintColumn[mainTable.convertColumnIndexToModel(i)] = (this.chkCol[i] != null && this.chkCol[i].isSelected());
      }
      isPrintSelected = (this.chk.isEnabled() && this.chk.isSelected());
      return true;
    }
  }

  /**
   * 为表格及表头加入鼠标监听, 用于显示右键菜单
   */
  protected void enableShowContextMenu() {
    // The same listener instance from MouseChickListener serves both table and header.
    mainTable.addMouseListener(MouseChickListener.getInstance());
    mainTable.getTableHeader().addMouseListener(MouseChickListener.getInstance());
  }

  /**
   * @param  e MouseEvent that have been check whether not be due to corresponding MOUSE CLICKED event or event source is this table that is the only one instance.
   * <br>         In this time, table has been selected cell.
   * @return true内部将先处理到双击事件即为将把选中记录的明细内容在编辑面板中打开event, false将直接根据编辑权限直接打开编辑面板
   */
  protected boolean processDoubleClick(MouseEvent e) {
    // false here.
    return false;
  }

  public void query(String field, String value) {
    // Always throws in this class.
    throw new UnsupportedOperationException();
  }

  /**
   * the context menu style can be changed through override addPublicMenuItems method
   */
  public JPopupMenu getContextMenu(MouseEvent e) {
    // A fresh popup each time: the shared items first, a separator, then the command items in
    // build order, with null entries as separators. Selection-dependent items are left out while
    // no row is selected. Reusing the same menu items works because adding a Swing component
    // removes it from its previous parent.
    final JPopupMenu popup = new JPopupMenu();
    addPublicMenuItems(popup);
    if (this.menuItems.size() > 0) {
      if (popup.getComponentCount() > 0) {
        popup.addSeparator();
      }
      final boolean hasSelectedRow = mainTable.getSelectedRow() >= 0 && mainTable.getRowCount() > 0;
      for (int i = 0; i < this.menuItems.size(); i++) {
        final JMenuItem mi = (JMenuItem) this.menuItems.get(i);
        if (mi == null) {
          popup.addSeparator();
        }
        else {
          final boolean onlyShowOnHasSelectedRow = Boolean.TRUE.equals(mi.getClientProperty("enableOnSelected"));
          if (!onlyShowOnHasSelectedRow || hasSelectedRow) {
            popup.add(mi);
          }
        }
      }
      return popup;
    }
    else {
      return popup;
    }
  }

  protected void addPublicMenuItems(JPopupMenu popup) {
    // The sum-row toggle appears only when there are more than two rows and the last model row is
    // a SumRowData.
    final int rowCount = mainTable.getRowCount();
    final boolean hasSumRow = rowCount > 2 && (mainTableModel.getRow(rowCount - 1) instanceof SumRowData);
    if (hasSumRow) {
      final JMenuItem mi = popup.add(new JCheckBoxMenuItem(Messages.getString("MainPaneRoot.onlyShowSumRow"),
                                                           mainTable.isOnlyShowSumRows()));
      mi.addActionListener(SumRowShowControlAction.getInstance());
      popup.addSeparator();
    }

    final boolean hasSelectedRow = getSelectedRow() >= 0;
    final boolean hasSelectedColumn = mainTable.getSelectedColumn() >= 0;
    // Copy entries 1 and 2 need a selected row, 4 needs a selected column, and 3 always shows.
    if (HAS_COPY_RIGHT && rowCount > 0) {
      JMenu copyMenu;
      popup.add(copyMenu = new JMenu(Messages.getString("MainPaneRoot.copyMenuText")));
      if (hasSelectedRow) {
        JMenuItem mi = copyMenu.add(TableCopyAction.getInstance(1));
        mi = copyMenu.add(TableCopyAction.getInstance(2));
      }
      copyMenu.add(TableCopyAction.getInstance(3));
      if (hasSelectedColumn) {
        copyMenu.add(TableCopyAction.getInstance(4));
      }
    }
    else if (rowCount > 0 && hasSelectedRow) {
      final ActionMap actionMap = mainTable.getActionMap();
      if (actionMap.get(TableTransferHandler.getCopyAction().getValue(Action.NAME)) != null) {
        final Action copyAction = TableCopyAction.getInstance(1);
        final JMenuItem mi = popup.add(copyAction);
        mi.setText(Messages.getString("MainPaneRoot.copyMenuText"));
      }
    }
    // Export entries: 5 needs a selected row, 6 always shows, 7 needs a selected column and is
    // also marked selection-dependent.
    if (HAS_EXPORT_RIGHT && rowCount > 0) {
      JMenu exportMenu;
      popup.add(exportMenu = new JMenu(Messages.getString("MainPaneRoot.exportMenuText")));
      if (hasSelectedRow) {
        exportMenu.add(TableCopyAction.getInstance(5));
      }
      exportMenu.add(TableCopyAction.getInstance(6));
      if (hasSelectedColumn) {
        final JMenuItem mi = exportMenu.add(TableCopyAction.getInstance(7));
        setPropertyForMenuItem(mi);
      }
    }
    if (rowCount > 0) {
      // The graph entry appears for any nonempty table.
      popup.add(new ShowGraphAction("图表(G)...", mainTable));
    }
  }

  /**
   * clickButton and getContextMenu read this property to skip the item while no row is selected.
   */
  private void setPropertyForMenuItem(final JMenuItem mi) {
    mi.putClientProperty("enableOnSelected", Boolean.TRUE);
  }

  /**
   * @param settings 每两项依次为列的identifier和列的宽度或false; 为null时应用存储的设置, 否则应用并存储该设置
   */
  protected void setColumnsWidth(List settings) {
    // settings is a flat list of pairs: ["name", 120, "pwd", FALSE] sets name to 120 and hides
    // pwd. With null the stored list is applied and columns are also moved to their stored order;
    // explicit settings are applied and stored without moving columns.
    boolean toStore = (settings != null);
    final String storeID = getStoreIDForProperties() + "#columnVisiblitySetting";
    final List oldSetting = (List) LocalSetting.getInstanceForCurrentSystemAndUser().
        getValue(storeID);
    if (settings == null) {
      if (oldSetting == null) {
        return;
      }
      settings = oldSetting;
    }
    // 因为锁定多少列对下面的主表编号造成影响,所以都先解锁,最后再加锁
    int lastLockedColumns = 0;
    if (mainTable instanceof RowIndexTable) {
      lastLockedColumns = ( (RowIndexTable) mainTable).getLockedColumns();
      if (lastLockedColumns > 0) {
        ( (RowIndexTable) mainTable).setLockedColumns(0);
      }
    }
    final TableColumnModel tcm = mainTable.getColumnModel();
    String identifier;
    int columnIndex = - 1;
    int cntChanged = 0;
    for (int i = 0,
         n = Math.min(tcm.getColumnCount(), settings.size() >> 1); i < n; i++) {
      identifier = settings.get(i << 1).toString();
      // An identifier missing from the table skips its pair.
      try {
        columnIndex = tcm.getColumnIndex(identifier);
      }
      catch (Exception ex) {
        continue;
      }
      if (columnIndex >= 0) {
        final TableColumn column = tcm.getColumn(columnIndex);
        // Pair i moves its column to view position i, restoring the stored order.
        if (!toStore && columnIndex != i) {
          try {
            tcm.moveColumn(columnIndex, i);
          }
          catch (Exception e) {
          }
        }
        final Object state = settings.get( (i << 1) + 1);
        int width = - 1;
        // An Integer is a width, FALSE hides, and anything else leaves -1, which means fit to the
        // cell contents.
        if (state instanceof Integer) {
          width = ( (Integer) state).intValue();
        }
        else if (Boolean.FALSE.equals(state)) { // hide column happen
          width = 0;
        }

        final int oldWidth = column.getWidth();
        // Hiding acts only on a visible column: zero min, preferred and current width, and no
        // resizing.
        if (width == 0) {
          if (oldWidth > 0) {
            column.setMinWidth(0);
            column.setPreferredWidth(0);
            column.setWidth(0);
            column.setResizable(false);
            cntChanged++;
            notifyColumnVisibilityChanged(identifier, true, false);
          }
        }
        else if (oldWidth != width && column.getMaxWidth() > 0) {
          column.setResizable(true);
          column.setMinWidth(15);
          if (width < 0) {
            mainTable.adaptColWidthOnCell(columnIndex);
          }
          else {
            column.setPreferredWidth(width);
          }
          cntChanged++;
          if (oldWidth == 0) {// 之前被隐藏
            notifyColumnVisibilityChanged(identifier, false, false);
          }
        }
      }
    }

    // Relocks the same number of columns after all moves and width changes.
    if (lastLockedColumns > 0) {
      ( (RowIndexTable) mainTable).setLockedColumns(lastLockedColumns);
    }

    // Stores only explicit settings, and only when something changed, nothing was stored before,
    // or the stored list differs.
    if (toStore && (cntChanged > 0 || oldSetting == null || oldSetting != null && ! oldSetting.equals(settings))) {
      if (oldSetting != null) {
        final List newSettings = new ArrayList(Math.max(oldSetting.size(), settings.size()));
        newSettings.addAll(settings); // first fill by caller's setting
        // Old pairs whose identifier is missing from the new list are kept: old [a, 10, b, 20] and
        // new [a, 30] store [a, 30, b, 20].
        for (int i = oldSetting.size() - 2; i >= 0; i -= 2) {// 保留旧设置中未出现在新设置中的列
          identifier = oldSetting.get(i).toString();
          if (newSettings.indexOf(identifier) == - 1) {
            newSettings.add(identifier);
            newSettings.add(oldSetting.get(i + 1));
          }
        }
        settings = newSettings;
      }
      LocalSetting.getInstanceForCurrentSystemAndUser().
          putValue(storeID, settings, true);
      // One summary notification after storing, with the number of columns changed.
      if (cntChanged > 0) {
        notifyColumnVisibilityChanged(cntChanged);
      }
    }
  }

  /**
   * 当前类是MainPaneRoot的子类时取类名, 否则取表名称
   */
  protected String getStoreIDForProperties() {
    // An instance of a subclass uses its class name as the key base; an instance of exactly this
    // class uses tableList, e.g. "<base>#visibleRowCnt".
    final Class c = getClass();
    if (c.getSuperclass() != JPanel.class) {
      return getClass().getName();
    }
    return this.tableList;
  }

  public void setMultiSelectionEnabled(boolean enable) {
    // Multi-selection allows any set of row intervals.
    this.mainTable.setSelectionMode(enable
                                    ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                                    : ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * @param  old 当前可能用表别名的方式限定有否相同字段名来源于不同表时, 是以.来区分, 不使用表别名时传入oldField.substring(oldField.indexOf
   *             ('.')+1), 使用表别名时传入oldField
   * @param  nw
   * @return the replaced count
   * 引号、[]和括号中的逗号不作为字段的分割符
   */
  public int replaceField(String old, String nw) {
    // Replaces each top-level field whose text ends with old (ignoring case), starting at the
    // field start, a dot or whitespace, by nw as the whole field. Commas inside quotes, [ ] or
    // parentheses don't split fields. E.g. "t.id,t.name,count(a,b) c" with old "name" and nw
    // "u.title" becomes "t.id,u.title,count(a,b) c" and returns 1.
    int replacedCnt = 0;
    if (old == null || nw == null) {
      return replacedCnt;
    }
    final int oldStringLength = old.length();
    if (oldStringLength == 0 || nw.length() == 0 || this.fieldList.length() < oldStringLength) {
      return replacedCnt;
    }
    // executing
    String fieldList = this.fieldList;
    int last = 0;
    boolean inQuot = false;
    boolean inQuot2 = false;
    boolean inFkh = false;
    int ykh = 0;
    // Runs one past the end with a virtual comma, so the last field is checked like the others.
    for (int i = 0; i <= fieldList.length(); i++) {
      char c = (i < fieldList.length())
          ? fieldList.charAt(i)
          : ','; // tail add a comma for convienence
      // Inside [ ] everything up to the closing bracket is skipped.
      if (inFkh) {
        if (c != ']') {
          continue;
        }
        inFkh = false;
      }
      // A single quote toggles quoted mode, and characters up to the closing quote are skipped;
      // double quotes below work the same way.
      if (c == '\'') {
        inQuot = ! inQuot;
      }
      if (inQuot) {
        continue;
      }
      if (c == '"') {
        inQuot2 = ! inQuot2;
      }
      if (inQuot2) {
        continue;
      }
      if (c == '[') {
        inFkh = true;
        continue;
      }
      // ykh counts open parentheses; only commas at depth 0 end a field.
      if (c == '(') {
        ykh++;
      }
      else if (c == ')') {
        ykh--;
      }
      else if (c == ',' && ykh == 0) {
        // start is where old would begin if the field ends with it; the character before must be
        // the field start, a dot or whitespace, so old "id" never matches "uid".
        final int start = i - oldStringLength;
        if (start >= last
            && (start == last || fieldList.charAt(start - 1) == '.'
                || Character.isWhitespace(fieldList.charAt(start - 1)))
            && fieldList.regionMatches(true, start, old, 0, oldStringLength)) {
          // The whole field from last to the comma is replaced, so "t.name" becomes nw, not "t."
          // plus nw.
          fieldList = fieldList.substring(0, last) + nw + fieldList.substring(i);
          // The scan resumes at the comma that follows nw, and last then moves past it.
          i = last + nw.length();
          replacedCnt++;
        }
        last = i + 1;
      }
    }
    // fieldList changes only when at least one field was replaced.
    if (replacedCnt > 0) {
      this.fieldList = fieldList.toString();
    }
    return replacedCnt;
  }

  /**
   * 设置锁定列数,0表示不锁定而取消, null表示取用存储的设置
   */
  protected void setLockedColumns(Integer cnt) {
    // Only a RowIndexTable supports locking. null applies the stored count; a value is applied and
    // stored, and 0 or less removes the stored entry.
    if (! (mainTable instanceof RowIndexTable)) {
      return;
    }
    final String storeID = getStoreIDForProperties() + "#columnLockedCnt";
    if (cnt == null) {
      cnt = (Integer) LocalSetting.getInstanceForCurrentSystemAndUser().getValue(storeID);
      if (cnt == null) {
        return;
      }
    }
    else {
      LocalSetting.getInstanceForCurrentSystemAndUser()
          .putValue(storeID, (cnt.intValue() > 0 ? cnt : null), true);
    }
    ( (RowIndexTable) mainTable).setLockedColumns(cnt.intValue());
  }

  /**
   * 设置默认显示多少行, 0或负数表示不设置默认显示行数, null表示取用存储的设置
   */
  protected void setVisibleRowCnt(Integer cnt) {
    // null applies the stored count; a value is applied and stored, and 0 or less removes the
    // stored entry.
    final String storeID = getStoreIDForProperties() + "#visibleRowCnt";
    if (cnt == null) {
      cnt = (Integer) LocalSetting.getInstanceForCurrentSystemAndUser().getValue(storeID);
      if (cnt == null) {
        return;
      }
    }
    else {
      LocalSetting.getInstanceForCurrentSystemAndUser()
          .putValue(storeID, (cnt.intValue() > 0 ? cnt : null), true);
    }
    mainTable.setVisibleRowCount(cnt.intValue());
  }

  /**
   * @param  yes 非null时应用并存储该设置, null仅根据存储的设置进行调整
   */
  protected void setColumnWidthAutoResize(Boolean yes) {
    // null applies a stored value if one exists. An explicit value is applied and stored, but true
    // is stored as null, which clears the entry, so only a turned-off state persists.
    final String storeID = getStoreIDForProperties() + "#columnWidthAutoResize";
    final boolean toStore = yes != null;
    if (yes == null) {
      yes = (Boolean) LocalSetting.getInstanceForCurrentSystemAndUser().getValue(storeID);
      if (yes == null) {
        return;
      }
    }
    // When the state already matches, an explicit true still refits every column.
    if (mainTable.isColumnWidthAdaptedOnChange() == yes.booleanValue()) {
      if (toStore && yes.booleanValue()) {
        mainTable.adaptAllColWidth();
      }
      return;
    }
    mainTable.setColumnWidthAdaptedOnChange(yes.booleanValue());
    if (yes.booleanValue()) {
      mainTable.adaptAllColWidth();
    }
    if (toStore) {
      if (yes.booleanValue()) {
        yes = null;// 为true时清除存储的设置
      }
      LocalSetting.getInstanceForCurrentSystemAndUser().putValue(storeID, yes, true);
    }
  }

  /**
   * Empty hook. toHide tells the direction; mandatory is true from setColumnVisible and
   * hideColumns and false from stored settings.
   */
  protected void notifyColumnVisibilityChanged(String columnIdentifier, boolean toHide, boolean mandatory) {
  }

  /**
   * Empty hook called once after stored settings change, with the number of columns changed.
   */
  protected void notifyColumnVisibilityChanged(int cntChanged) {
  }

  /**
   * 隐藏identifier或表头与UIManager中globalHidedColumnsIdentifier或globalHidedColumnsHeaderValue匹配的列,
   * 用于隐藏一些应该不显示或管理员不希望曝露的一些字段, 如密码等
   * @param columnsIdentifier
   * @param columnsHeaderValue
   */
  protected void hideColumns(final String[] columnsIdentifier, final String[] columnsHeaderValue) {
    // Optional lists of char[] patterns come from UIManager. A column is hidden when its
    // identifier matches an identifier pattern or, failing that, its header matches a header
    // pattern, using StringMatch.matchingString with the false flag. Columns are walked from last
    // to first.
    final List globalHidedColumnsIdentifier = (List) UIManager.get("globalHidedColumnsIdentifier");
    final List globalHidedColumnsHeaderValue = (List) UIManager.get("globalHidedColumnsHeaderValue");
    final OrderableTable table = getMainTable();
    final TableColumnModel tcm = table.getColumnModel();
    char[] identifier, headerName, a;
    TableColumn tc;
    boolean toHide;
    for (int col = tcm.getColumnCount() - 1; col >= 0; col--) {
      tc = tcm.getColumn(col);
      identifier = tc.getIdentifier().toString().toCharArray();
      toHide = false;
      if (globalHidedColumnsIdentifier != null && globalHidedColumnsIdentifier.size() > 0) {
        for (int i = 0; i < globalHidedColumnsIdentifier.size(); i++) {
          a = (char[]) globalHidedColumnsIdentifier.get(i);
          if (StringMatch.matchingString(identifier, a, false)) {
            toHide = true;
            break;
          }
        }
      }
      if (!toHide && globalHidedColumnsHeaderValue != null && globalHidedColumnsHeaderValue.size() > 0) {
        headerName = tc.getHeaderValue().toString().toCharArray();
        for (int i = 0; i < globalHidedColumnsHeaderValue.size(); i++) {
          a = (char[]) globalHidedColumnsHeaderValue.get(i);
          if (StringMatch.matchingString(headerName, a, false)) {
            toHide = true;
            break;
          }
        }
      }
      if (toHide) {
        table.setColWidth(col, 0);
        notifyColumnVisibilityChanged(tc.getIdentifier().toString(), true, true);
      }
    }
  }

  public boolean isLoadDataByAnotherThread() {
    return this.loadDataByAnotherThread;
  }

  /**
   * true builds a new loader on every call; false drops it, so getQueryResult runs synchronously.
   */
  public void setLoadDataByAnotherThread(boolean yes) {
    this.loadDataByAnotherThread = yes;
    if (yes) {
      this.dataLoader = createDataLoader();
    }
    else {
      this.dataLoader = null;
    }
  }

  /**
   * Hook for the background loader; receives this panel.
   */
  protected RemoteDataLoader createDataLoader() {
    return new RemoteDataLoader(this);
  }

  // --- interal class ---
  class ProxyAction
      implements Action {
    /**
     * Every Action method is forwarded to the wrapped action; only actionPerformed adds behaviour.
     */
    private Action raw = null;

    ProxyAction(Action raw) {
      this.raw = raw;
    }

    public void actionPerformed(ActionEvent e) {
      // The event is recorded on the enclosing panel before the wrapped action runs, so it can
      // read lastActionEvent.
      MainPaneRoot.this.lastActionEvent = e;
      this.raw.actionPerformed(e);
    }

    public Object getValue(String key) {
      return this.raw.getValue(key);
    }

    public void putValue(String key, Object value) {
      this.raw.putValue(key, value);
    }

    public void setEnabled(boolean b) {
      this.raw.setEnabled(b);
    }

    public boolean isEnabled() {
      return this.raw.isEnabled();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
      this.raw.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
      this.raw.removePropertyChangeListener(listener);
    }

  }

}
