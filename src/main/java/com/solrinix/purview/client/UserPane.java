/*
 * Lists user records in a main table, shows the groups of the selected user in a detail pane, and
 * opens dialogs to add, modify or delete users or to store a user's rights as a group. Every
 * server call goes through SecureAccesser.commitRequest with 65535 and an operation code, and its
 * result is used only when SecureAccesser.isSuccess accepts it. The edit dialog builds its form
 * through initUserBasicInfoPane(), fills it from the selected row plus rights fetched for that
 * yhm, and reads it back through getUserBasicInfo. The text and password fields are outer fields:
 * the first dialog creates them and later dialogs clear and reuse them. Subclasses can add inputs
 * by overriding addOtherInputComponents and registering them in the field-name-to-component map,
 * which the fill and read steps then handle generically.
 */
package com.solrinix.purview.client;

import com.zaldeza.frame.client.EditPaneHelper;
import com.zaldeza.security.PwdEncryptor;
import com.zaldeza.swing.ValidPrimaryKeyDocument;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.DetailPane;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.frame.client.MainDetailPane;
import com.solrinix.purview.data.Module;
import com.solrinix.purview.data.ModuleStructure;
import com.solrinix.purview.data.UserGroup;
import com.solrinix.purview.data.YHXX;
import com.solrinix.purview.data.YHZXX;
import com.solrinix.swing.ComboItem;
import com.solrinix.swing.LimitedField;
import com.solrinix.swing.SelectPane;
import com.solrinix.swing.TextFieldGroup;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCComboBox;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.query.FilterComp;
import com.solrinix.swing.query.QueryEvent;
import com.solrinix.swing.query.QueryItem;
import com.solrinix.swing.query.QueryPane;
import com.solrinix.util.ZCToolKits;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class UserPane extends MainDetailPane {
  /**
   * Detail pane of the selected user's groups; save reloads it with the saved yhm so it matches
   * the server.
   */
  private UsergroupListPane usergroup = new UsergroupListPane();
  protected JTextField txtYhm;
  protected JTextField txtYhxm;
  protected ZCComboBox sfkybox;
  protected JPasswordField password;
  protected JTextField txtBz;

  /**
   * Maps a field name to its extra input component. It stays null until the first dialog creates
   * it, and both fill and read loops skip it while it is null or empty.
   */
  private Map mapOtherFieldsInputComponent;;

  public UserPane(Object[] columns, String modleID) {
    super(columns, "ZC_YHXX", new boolean[]{false, true, true, true, true, true, true},modleID);

    setColumnRenderer("sfky", ZCToolKits.createSfkyRenderer());
    getMainTable().setVisibleRowCount(28);
    setMx(usergroup);
    cmdText[4] = "权限编组(Z)";
    // The first query shows only rows whose sfky is 1.
    initFilter = "sfky=1";
  }

  public UserPane(String modleID) {
    this(new Object[] {new ComboItem("yhm", "用户名"), new ComboItem("xm", "姓名"), "sfky",
                       "bz"},modleID);
  }
  public UserPane() {
    // null, not "": the tree node then gives its module ID (TreeSelectionLnr sets it only over null).
    this(null);
  }

  /**
   * 从选中行构造出一个用户对象，该用户对象将不包含权限信息
   *
   * @param row int
   * @return YHXX
   */
  protected YHXX getUserBaseInfo(int row) {
    // Copies each column in the column model, keyed by its identifier; getValueAt takes view
    // indices, so using column i from the model keeps keys and values aligned. No rights are
    // included.
    YHXX info = new YHXX();
    TableColumnModel tcm = mainTable.getColumnModel();
    for (int i = 0; i < tcm.getColumnCount(); i++) {
      info.put( (String) tcm.getColumn(i).getIdentifier(),
               mainTable.getValueAt(row, i));
    }
    return info;
  }

  protected YHXX constructedFromRow(int row) {
    YHXX info = getUserBaseInfo(row);
    // Request 16 with the row's yhm returns its ModuleStructure; if it fails, the user is still
    // returned, just without a module structure set.
    ObjectFromServlet ofs = SecureAccesser.commitRequest(65535, 16, info.getYhm());
    if (SecureAccesser.isSuccess(ofs, this)) {
      info.setModuleStructure( (ModuleStructure) ofs.getReturnedValue());
    }
    return info;
  }

  protected void doAdd() {
    UserInfoPane p = new UserInfoPane(true);
    EditPaneRoot.showDefaultDialog(this, getInsertTitle(), false, p);

  }

  protected void doModify() {
    UserInfoPane p = new UserInfoPane(false);
    EditPaneRoot.showDefaultDialog(this, getUpdateTitle(), true, p);
  }



  protected final void doFinish() {
    // The selected row's yhm becomes the dialog's param, which GroupPane.save sends to the server.
    String yhm = (String) getValueAtSelected("yhm");

    GroupPane p = new GroupPane(yhm);
    EditPaneRoot.showDefaultDialog(this, "将已分配权限存入用户组", true, p);

  }

  protected void doDelete() {
    String d = (String) getValueAtSelected("yhm");
    // The check ignores case, so "ADMIN" cannot be deleted either.
    if (d.equalsIgnoreCase("admin")) {
      ZCFixPanel.showMessageDialog(this, "不可删除系统默认用户！",
                                   JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (isSureToDeleteSelectedRow()) {
      // The row leaves the table only after the server accepts request 15 for this yhm.
      ObjectFromServlet ofs = SecureAccesser.commitRequest(65535, 15, d);
      if (SecureAccesser.isSuccess(ofs, this)) {
        deleteSelectedRow();
      }
    }
  }


  protected QueryPane getQueryPane() {
    QueryPane qp = new QueryPane();
    qp.addQueryItem(new QueryItem(new ComboItem[] {new ComboItem("yhm", getString("yhm")),
                                  new ComboItem("xm", getString("xm")),
                                  new ComboItem("bz", getString("bz"))},
                                  new FilterComp(FilterComp.TEXT_OPERATIONS)));
    // Adds an sfky filter item that is selected by default, next to the text filter over yhm, xm
    // and bz.
    QueryItem qi = createQueryItem("sfky", new ZCComboBox(ZCToolKits.createSfkyRenderer()),
                                   (byte) 0);
    qi.setDefaultSelected(true);
    qp.addQueryItem(qi);
    return qp;
  }

  /**
   * 该方法用于创建或编辑用户时，将指定的用户信息显示到编辑框中
   * @param d YHXX
   * @return void
   */
  protected void initUserBasicInfoPane(YHXX d) {

    txtYhm.setText(d.getYhm());
    txtYhxm.setText(d.getYhxm());
    // The literal "admin" is a marker: on modify, getUserBasicInfo keeps the stored password while
    // the field still holds it.
    password.setText("admin");
    sfkybox.setSelectedItem(d.isUse());
    txtBz.setText(d.getBz());

    // Only extra fields with a non-null value in d are shown; the rest keep their current
    // contents.
    if(mapOtherFieldsInputComponent!=null&&mapOtherFieldsInputComponent.size()> 0){
      Iterator others=mapOtherFieldsInputComponent.entrySet().iterator();
      while(others.hasNext()){
        Map.Entry oneField=(Map.Entry)others.next();
        String fieldName=(String)oneField.getKey();
        Object fieldValue=d.get(fieldName);
        if(fieldValue!=null)
        EditPaneHelper.showValueOnComponent(fieldValue,oneField.getValue());
      }
    }

    // yhm is locked while editing; sfky is also locked for the admin user (any case), so it cannot
    // be deactivated here.
    txtYhm.setEnabled(false);
    sfkybox.setEnabled(!d.getYhm().equalsIgnoreCase("admin"));
  }

  /**
   * 获取用户的基本信息
   *
   * @param toAdd 如果是修改操作，则当用户输入的密码为admin时不改变原有密码
   * @return YHXX
   */
  protected YHXX getUserBasicInfo(boolean toAdd) {
    YHXX d = new YHXX();

    // Adding always stores the encrypted password, even if it is "admin"; modifying stores one
    // only if the typed text is not "admin", otherwise d has no password.
    if (toAdd || !new String(password.getPassword()).equals("admin"))
      d.setPassword(new String(PwdEncryptor.encyptBySubClass(password.getPassword())));
    // yhm and yhxm are trimmed; bz is kept as typed.
    d.setYhm(txtYhm.getText().trim());
    d.setYhxm(txtYhxm.getText().trim());
    d.setIsUse( (String) sfkybox.getSelectedItem());
    d.setBz(txtBz.getText());

    if(mapOtherFieldsInputComponent!=null&&mapOtherFieldsInputComponent.size()> 0){
      Iterator others=mapOtherFieldsInputComponent.entrySet().iterator();
      while(others.hasNext()){
        Map.Entry oneField=(Map.Entry)others.next();
        String fieldName=(String)oneField.getKey();
        // Null values are skipped, so d has no key for those fields.
        Object fieldValue=EditPaneHelper.getValueOnComponent(oneField.getValue());
        if(fieldValue!=null)
        d.put(fieldName, fieldValue);
      }
      return d;
    }




    return d;
  }

  /**
   * 将一个用户（仅含基本信息）转换为在表格中显示的行
   * @param nw YHXX
   * @return Vector
   */
  protected Vector convertUserBasicInfoToRow(YHXX nw) {
    JTable table = getMainTable();
    // The vector is sized to the model's column count and each value is put at its model index.
    // With 5 model columns of which 4 are shown, the hidden slot stays null, while a shown column
    // with no value gets "".
    Vector rowData = new Vector(table.getColumnCount());
    rowData.setSize(table.getModel().getColumnCount());
    TableColumnModel tcm = table.getColumnModel();
    for (int i = 0; i < tcm.getColumnCount(); i++) {
      Object fieldValue= nw.get( (String) tcm.getColumn(i).getIdentifier());
      rowData.set(tcm.getColumn(i).getModelIndex(), fieldValue==null? "":fieldValue);
    }
    return rowData;
  }

  /**
   * 该方法用于用户基本信息的编辑，不处理用户权限面板
   * @return ZCFixPanel
   */
  protected ZCFixPanel initUserBasicInfoPane() {
    ZCFixPanel subPane = new ZCFixPanel();
    // The first call creates the fields and the extra-field map; later calls re-enable yhm (a
    // modify may have locked it) and clear the texts.
    if (txtYhm == null) {
      txtYhm = new LimitedField(10, 10);
      txtYhm.setDocument(new ValidPrimaryKeyDocument());
      txtYhxm = new LimitedField(20, 20);
      password = new JPasswordField(20);

      txtBz = new JTextField(20);

      mapOtherFieldsInputComponent=new Hashtable(2,1);

    }
    else {
      txtYhm.setEnabled(true);
      txtYhm.setText(null);
      txtYhxm.setText(null);
      password.setText(null);
      txtBz.setText(null);
    }
    subPane.addComToModel(new JLabel(getString("yhm")));
    subPane.addComToModel(txtYhm, true);
    subPane.addComToModel(new JLabel(getString("xm")));
    subPane.addComToModel(txtYhxm, true);
    subPane.newLine();
    subPane.addComToModel(new JLabel("密码"));
    subPane.addComToModel(password, 3, true);
    subPane.newLine();

    // Extra inputs go between the password row and the bz row.
    addOtherInputComponents(subPane,mapOtherFieldsInputComponent);

    subPane.newLine();
    subPane.addComToModel(new JLabel(getString("bz")));
    subPane.addComToModel(txtBz, 3, true);
    subPane.newLine();
    subPane.addComToModel(new JLabel(getString("sfky")));
    // sfkybox must already be set; UserInfoPane.jbInit creates it just before calling this method.
    subPane.addComToModel(sfkybox, true);
    return subPane;
  }

  /**
   *  提供给子类扩展的方法，若用户在输入对话框中需要增加其他的输入框，则应在该方法中刷新 mapOtherFieldsInputComponent
   * @param basicInfoPane ZCFixPanel：整个对话框在该面板中
   * @param mapOtherFieldsInputComponent Map：<fieldNameInside,FinalComponent>，有意义的输入字段表达的相应组件
   */
  protected void addOtherInputComponents(ZCFixPanel basicInfoPane,Map mapOtherFieldsInputComponent){
  }

  /**
   * Add/modify dialog with a tab for user info and groups and a tab for rights.
   */
  class UserInfoPane extends EditPaneRoot {
    private GroupSelectPane groupPane;
    private RightChoosePane rcp;

    UserInfoPane(boolean toAdd) {
      // No data is passed in. For a modify, initUserGroupPane loads the selected row through init.
      super(null, toAdd);

    }

    protected JPanel jbInit(AbstractButton cmdSave) {
      ModuleStructure ms = null;
      // Request 6 fetches the full module structure for the rights tree; if it fails, the tree
      // gets null.
      ObjectFromServlet ofs = SecureAccesser.commitRequest(65535, 6, null);
      if (SecureAccesser.isSuccess(ofs, this)) {
        ms = (ModuleStructure) ofs.getReturnedValue();
      }
      // rcp must exist before initUserGroupPane runs, because init and the group listeners write
      // into rcp.rPane.
      rcp = new RightChoosePane(ms);

      JTabbedPane tp = new JTabbedPane();
      // A new combo box is made for each dialog and set to "1" before the basic pane adds it.
      sfkybox = new ZCComboBox(ZCToolKits.createSfkyRenderer());
      sfkybox.setSelectedItem("1");
      ZCFixPanel basicPane = initUserBasicInfoPane();

      basicPane.newLine();
      // Runs after the basic pane is built, since for a modify it fills those fields through init.
      JPanel groupPane = initUserGroupPane();
      basicPane.addComToModel(new JLabel("用户所属组："));
      basicPane.newLine();
      basicPane.addComToModel(groupPane, 10, 1, 1);

      tp.add(basicPane, "用户信息");

      tp.add(rcp, "用户权限");
      rcp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      tp.setPreferredSize(new Dimension(600, 550));

      JPanel mainPane = new JPanel(new BorderLayout());
      mainPane.add(tp);
      TextFieldGroup operateGroup = new TextFieldGroup(new JComponent[] {
          txtYhm, password},
          cmdSave);

      return mainPane;
    }

    protected void init(Object newData) {
      super.init(newData);
      YHXX d = (YHXX) newData;
      initUserBasicInfoPane(d);
      // The user's own rights are merged into the tree fetched in jbInit.
      rcp.rPane.addModuleStructure(d.getModuleStructure());
    }

    protected Object getNewData() {
      YHXX d = getUserBasicInfo(toAdd);
      // Groups come from the chosen list and rights from the tree, so both travel in one request.
      d.setUserGroupInfo(groupPane.getSelectedListData());
      d.setModuleStructure(rcp.rPane.getModuleStructure());
      return d;
    }

    public boolean save(AbstractButton cmdSave) {
      YHXX d = (YHXX) getNewData();
      // Code 13 is sent for an add and 14 for a modify.
      ObjectFromServlet ofs = SecureAccesser.commitRequest(65535,
          toAdd ? 13 : 14, d);
      if (SecureAccesser.isSuccess(ofs, this)) {
        Vector row = convertUserBasicInfoToRow(d);
        // After an add, the row is appended and the form returns to the first tab with yhm empty
        // and focused, ready for the next user.
        if (toAdd) {
          addRow(row);
          txtYhm.setText(null);
          JTabbedPane tp = (JTabbedPane) SwingUtilities.
              getAncestorOfClass(JTabbedPane.class, txtYhm);
          if (tp != null) {
            tp.setSelectedIndex(0);
          }
          tp.requestDefaultFocus();
          tp.requestFocus();
          txtYhm.requestFocus();
        }
        else {
          updateSelectedRow(row);
        }

        usergroup.loadData(d.getYhm());
      }

      // Only a successful modify returns true; a successful add returns false after resetting the
      // form for another entry.
      return ofs.isSuccess()&&!toAdd;
    }

    private JPanel initUserGroupPane() {
      Vector left = new Vector(0), right = new Vector(0);
      // For a modify, the fields and rights are filled from the selected row; for an add, sfky is
      // forced to "1" and locked.
      if (!toAdd)
        init(constructedFromRow(mainTable.getSelectedRow()));
      else {
        sfkybox.setSelectedItem("1");
        sfkybox.setEnabled(false);
      }
      // Request 11 with the current yhm text (empty for an add) returns a list: element 0 fills
      // the chosen side and element 1 the available side. If it fails, both lists stay empty.
      ObjectFromServlet ofs = SecureAccesser.commitRequest(65535,
          11, txtYhm.getText());
      if (SecureAccesser.isSuccess(ofs, this)) {
        List ret = (List) ofs.getReturnedValue();
        right = (Vector) ret.get(0);
        left = (Vector) ret.get(1);
      }

      groupPane = new GroupSelectPane(left, right, "所有可选组", "已选组");

      JPanel ret = new JPanel(new BorderLayout(0, 0));
      ret.add(groupPane);
      return ret;
    }

    class GroupSelectPane
        extends SelectPane {
      GroupSelectPane(Vector left, Vector right, String sourceListName,
                      String destineListName) {
        super(left, right, sourceListName, destineListName);
        setPreferredSize(new Dimension(200, 270));
        // Group order is not kept, so reordering is turned off.
        setUpDownOperationEnabled(false);
      }

      /**
       * Choosing a group sends request 10 with a Vector holding the group's yhzbm, and merges the
       * returned rights into the tree.
       */
      protected void notifyItemAddedToSelected(Object item) {
        super.notifyItemAddedToSelected(item);
        UserGroup userGroup = new UserGroup();
        userGroup = (UserGroup) item;
        Vector data = new Vector();
        data.add(userGroup.getYhzbm());
        ObjectFromServlet ofs = SecureAccesser.commitRequest(65535,
            10, data);
        if (SecureAccesser.isSuccess(ofs, this)) {
          rcp.rPane.addModuleStructure( (ModuleStructure) ofs.getReturnedValue());
        }
      }

      /**
       * Removing a group sends request 12. Each returned entry is a list whose first element is a
       * module key; matching modules are dropped from the tree and keys not found there are
       * skipped.
       */
      protected void notifyItemDeletedFromSelected(Object item) {
        super.notifyItemDeletedFromSelected(item);
        UserGroup userGroup = new UserGroup();
        userGroup = (UserGroup) item;
        ObjectFromServlet ofs = SecureAccesser.commitRequest(65535, 12,
            userGroup.getYhzbm());
        if (SecureAccesser.isSuccess(ofs, this)) {
          List res = (List) ofs.getReturnedValue();
          List v;
          String mkbm;
          Module module;
          for (int i = 0; i < res.size(); i++) {
            v = (List) res.get(i);
            mkbm = v.get(0).toString();
            module = rcp.rPane.getModuleStructure().getModule(mkbm);
            if(module!=null)
            rcp.rPane.deleteTreeObject(module);
          }
        }

      }

    }

  }

  class UsergroupListPane
      extends DetailPane {
    public UsergroupListPane() {
      // Joins the group subquery aliased A with ZC_YHYHZXX aliased B; loadData supplies the join
      // and filter condition.
      super(new Object[] {
          new ComboItem("YHZBM", "用户组编码"),
          new ComboItem("YHZMC", "用户组名称")
          }, "(SELECT YHZBM bm, YHZMC FROM ZC_YHZ) A,ZC_YHYHZXX B",
            null,
            "");
      setTitle("用户组信息");
    }

    public void loadData(Object param) {
      // 单引号转义，防止拼接进条件的用户名破坏SQL
      query(new QueryEvent("A.bm=B.YHZBM AND B.YHM='" + String.valueOf(param).replace("'", "''") + "'"));
    }

    /**
     * Calls this class's constructedFromRow, not the outer pane's, once per row.
     */
    public Vector constructedFromTable() {
      Vector all = new Vector();
      for (int i = 0; i < mainTable.getRowCount(); i++)
        all.add(constructedFromRow(i));
      return all;
    }

    YHZXX constructedFromRow(int row) {
      YHZXX groupInfo = new YHZXX();
      return groupInfo;
    }

  }


  /**
   * Dialog that stores the selected user's rights under a new or existing group code and name.
   */
  class GroupPane //组成用户组
      extends EditPaneRoot {
    private JTextField bmField;
    private JTextField nameField;
    private JCheckBox chkDeleteIfExists=new JCheckBox();
    GroupPane(String yhm) {
      // The yhm becomes the inherited param, which save sends as the first array element.
      super(yhm, true);
    }

    protected JPanel jbInit(AbstractButton cmdSave) {
      ZCFixPanel fp = new ZCFixPanel();
      bmField = new LimitedField(10, 8);
      nameField = new LimitedField(12, 20);

      JLabel bmLabel = new JLabel(usergroup.getString("YHZBM") + "(N)");
      JLabel nameLabel = new JLabel(usergroup.getString("YHZMC") + "(M)");
      fp.addComToModel(bmLabel);
      fp.addComToModel(bmField);
      bmLabel.setDisplayedMnemonic(ZCAction.getMnemonic(bmLabel.getText()));
      bmLabel.setLabelFor(bmField);
      fp.newLine();
      fp.addComToModel(nameLabel);
      fp.addComToModel(nameField);
      nameLabel.setDisplayedMnemonic(ZCAction.getMnemonic(nameLabel.getText()));
      nameLabel.setLabelFor(nameField);

      fp.newLine();
      chkDeleteIfExists.setText("如已定义相同编码的用户组，则覆盖(D)");
        chkDeleteIfExists.setMnemonic(ZCAction.getMnemonic(chkDeleteIfExists.getText()));
      // Lets the server overwrite a group that already has the same code.
      fp.addComToModel(chkDeleteIfExists, 3);

      TextFieldGroup operateGroup = new TextFieldGroup(new JComponent[] {
          bmField,
          nameField},
          cmdSave);

      return fp.getSubPane();
    }

    /**
     * save builds its own request data, so nothing is supplied here.
     */
    protected Object getNewData() {
      return null;
    }

    public boolean save(AbstractButton cmdSave) {
      YHZXX yhzxx = new YHZXX();
      yhzxx.setYhzbm(bmField.getText().trim());
      yhzxx.setYhzmc(nameField.getText().trim());

      //以数组形式传递参数
      Object arg = new Object[]{param, yhzxx, chkDeleteIfExists.isSelected()?Boolean.TRUE:Boolean.FALSE};

      ObjectFromServlet ofs = SecureAccesser.commitRequest(65535, 33,
                                                          arg);
      if (SecureAccesser.isSuccess(ofs, this))
        ZCFixPanel.showMessageDialog(this, "生成成功");

      // The result follows the server's success alone; the message is shown only when isSuccess
      // accepts it.
      return ofs.isSuccess();
    }

  }

}
