/*
 * A master-detail screen for user groups. The main table lists group codes and names from ZC_YHZ,
 * and the detail pane lists the users joined to the selected group. Each server call goes through
 * SecureAccesser.commitRequest with the same first argument and a varying request number: 6 loads
 * the full module tree, 7 or 8 saves depending on add or modify, 9 deletes, and 10 loads one
 * group's rights. Modify first builds a YHZXX from the selected row, including its rights. It then
 * feeds that object to the edit dialog through init.
 */
package com.solrinix.purview.client;

import com.zaldeza.swing.ValidPrimaryKeyDocument;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.DetailPane;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.frame.client.MainDetailPane;
import com.solrinix.purview.data.ModuleStructure;
import com.solrinix.purview.data.YHZXX;
import com.solrinix.swing.ComboItem;
import com.solrinix.swing.LimitedField;
import com.solrinix.swing.TextFieldGroup;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.query.QueryEvent;
import com.solrinix.util.ZCToolKits;

import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UserGroupPane extends MainDetailPane {

  public UserGroupPane() {
    // null, not "": the tree node then gives its module ID (TreeSelectionLnr sets it only over null).
    this(null);
  }

  /**
   * The two ComboItems pair the column names YHZBM and YHZMC with their display labels, and mkbm
   * is passed on unchanged.
   */
  public UserGroupPane(String mkbm) {
    super(new ComboItem[] {
      new ComboItem("YHZBM", "用户组编码"),
      new ComboItem("YHZMC", "用户组名称")},
          "ZC_YHZ", new boolean[] {false, true, true, true}, mkbm);
    setMx(new UserListPane());
  }

  /**
   * Only the code and name come from the table; the rights need a request keyed by the group code.
   * If that request fails, the group is still returned, with no module structure set.
   */
  YHZXX constructedFromRow(int row) {
    YHZXX yhzxx = new YHZXX();
    yhzxx.setYhzbm( (String) getValueAt(row, "YHZBM"));
    yhzxx.setYhzmc( (String) getValueAt(row, "YHZMC"));
    Vector data = new Vector();
    data.add(yhzxx.getYhzbm());
    //fetch the rights of this user group
    ObjectFromServlet ofs = SecureAccesser.commitRequest(65535,
        10, data);
    if(SecureAccesser.isSuccess(ofs, this))
      yhzxx.setModuleStructure( (ModuleStructure) ofs.getReturnedValue());
    return yhzxx;
  }

  protected void doAdd() {
    EditPaneRoot.showDefaultDialog(this, getInsertTitle(),
                               true, new UserGroupInfoPane(true));
  }


  protected void doModify() {
    UserGroupInfoPane pane = new UserGroupInfoPane(false);
    pane.init(constructedFromRow(mainTable.getSelectedRow()));
    // The code is locked in modify mode because it is the key sent with the update.
    pane.bmField.setEditable(false);
    EditPaneRoot.showDefaultDialog(this, getUpdateTitle(),
                               true, pane);
  }

  protected void doDelete() {
    // The code is read before the confirmation prompt, while the selection is still the one the
    // user chose.
    String bm = (String) getValueAtSelected("YHZBM");
    if (!ZCFixPanel.isSure(this, getDeleteTitle()))
      return;
    ObjectFromServlet ofs = SecureAccesser.commitRequest(65535,
        9, bm);
    if (ofs != null) {
      if (SecureAccesser.isSuccess(ofs, this))
        deleteSelectedRow();
    }
    else {
      deleteSelectedRow();
    }
  }

  class UserGroupInfoPane extends EditPaneRoot {


    private JTextField bmField, nameField;
    private RightChoosePane rcp;
    private JCheckBox chkSetUserRights = new JCheckBox();

    UserGroupInfoPane(boolean toAdd) {
      super(null, toAdd);
    }

    /**
     * The module tree is requested each time the form is built. On failure ms stays null, and
     * RightChoosePane is built from null.
     */
    protected JPanel jbInit(AbstractButton cmdSave) {
      ZCFixPanel fp = new ZCFixPanel();
      bmField = new LimitedField(10, 8);
      bmField.setDocument(new ValidPrimaryKeyDocument());
      nameField = new LimitedField(12, 20);
      //构造标签，加充取键显示
      JLabel bmLabel = new JLabel(UserGroupPane.this.getString("YHZBM") + "(N)"),
          nameLabel = new JLabel(UserGroupPane.this.getString("YHZMC") + "(M)");
      //基本信息
      fp.addComToModel(bmLabel);
      fp.addComToModel(bmField); //bmField没有corner
      bmLabel.setDisplayedMnemonic(ZCAction.getMnemonic(bmLabel.getText()));   //设置热键
      bmLabel.setLabelFor(bmField);
      fp.addComToModel(nameLabel);
      fp.addComToModel(nameField);
      nameLabel.setDisplayedMnemonic(ZCAction.getMnemonic(nameLabel.getText()));
      nameLabel.setLabelFor(nameField);
      fp.newLine();
      // The checkbox is only added when modifying. When adding, it is never shown, so isSelected
      // stays false and getNewData always sends Boolean.FALSE.
      if(!toAdd){
        String txt = "自动更新所属组为本用户组的系统用户的权限(Z)";
        chkSetUserRights.setText(txt);
        chkSetUserRights.setMnemonic(ZCAction.getMnemonic(txt));
        fp.addComToModel(chkSetUserRights,4);
      }
      fp.newLine();
      //rcp
      ModuleStructure ms = null;
      //fetch the full module structure to choose rights from
      ObjectFromServlet ofs = SecureAccesser.commitRequest(65535,
          6, null);
      if (SecureAccesser.isSuccess(ofs, this))
        ms = (ModuleStructure) ofs.getReturnedValue();
      rcp = new RightChoosePane(ms);
      fp.addComToModel(new JLabel("用户组权限："));
      fp.newLine();
      fp.addComToModel(rcp, 4, 1, 1);
      //group
      new TextFieldGroup(new JComponent[] {
                                              bmField,
                                              nameField}, cmdSave);
      return fp.getSubPane();
    }

    /**
     * This relies on bmField, nameField and rcp already being created by jbInit. The code and name
     * must be non-null because they are trimmed.
     */
    protected void init(Object newData) {
      super.init(newData);
      YHZXX old = (YHZXX) newData;
      bmField.setText(old.getYhzbm().trim());
      nameField.setText(old.getYhzmc().trim());

      rcp.rPane.addModuleStructure(old.getModuleStructure());
    }

    /**
     * Returns a two-element array, the group and the checkbox flag, which is the request data for
     * save.
     */
    protected Object getNewData() {
      YHZXX yhzxx = new YHZXX();
      yhzxx.setYhzbm(bmField.getText());
      yhzxx.setYhzmc(nameField.getText());
      yhzxx.setModuleStructure(rcp.rPane.getModuleStructure());
      return new Object[]{yhzxx, new Boolean(chkSetUserRights.isSelected())};
    }

    public boolean save(AbstractButton cmdSave) {
      ObjectFromServlet ofs = SecureAccesser.commitRequest(65535,
          toAdd ? 7 : 8,
          getNewData());
      // The table row is updated only after the server accepts the change. It takes the field text
      // as typed, without trimming.
      if (SecureAccesser.isSuccess(ofs, this)) {
        Vector row = new Vector();
        row.add(bmField.getText());
        row.add(nameField.getText());
        if (toAdd)
          UserGroupPane.this.addRow(row);
        else
          UserGroupPane.this.updateSelectedRow(row);
      }
      return ofs.isSuccess();
    }

  }

  /**
   * Lists the users of one group by joining the user table A with the user-group link table B on
   * the user name.
   */
  class UserListPane extends DetailPane {

    UserListPane() {
      super(new Object[] {
            new ComboItem("B.YHM", "用户名"),
            "sfky",
            "bz"},
             "ZC_YHXX A,ZC_YHYHZXX B", new boolean[6], "");
      setTitle("用户信息");
      defaultFilter = "A.YHM=B.YHM";
      setColumnRenderer("sfky",ZCToolKits.createSfkyRenderer());
    }

    /**
     * The param is the selected group's code. For example, O'K becomes YHZBM='O''K'. A null param
     * becomes the text null through String.valueOf.
     */
    public void loadData(Object param) {
      //quotes are doubled so the value stays inside the SQL literal
      query(new QueryEvent(null, "YHZBM='" + String.valueOf(param).replace("'", "''") + "'", false));
    }

  }

}
