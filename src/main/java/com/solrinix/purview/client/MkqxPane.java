/*
 * Lists and edits module permission rows (mkbm, qxid, qxmc) in two modes. Standalone mode joins
 * the module table for names and order. Dialog mode shows only the modules passed to loadData,
 * either as one code or as a quoted, comma-separated list. Add and modify open an IUPane whose
 * save sends action 1 or 2, and delete sends action 3, each keyed on mkbm and qxid. A successful
 * result is then mirrored into the table. The single and listed flags decide the query and also
 * whether the module fields are shown and sent.
 */
package com.solrinix.purview.client;

import com.zaldeza.frame.client.MainPaneHelper;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.DetailPane;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.swing.ComboItem;
import com.solrinix.swing.LimitedField;
import com.solrinix.swing.TextFieldGroup;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.ZCIntTextField;
import com.solrinix.swing.query.FilterComp;
import com.solrinix.swing.query.QueryEvent;
import com.solrinix.swing.query.QueryItem;
import com.solrinix.swing.query.QueryPane;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 *
 * 1、当作单独的细节面板显示的构造函数 2、当成对话框，依赖父面板显示的构造函数
 */
public class MkqxPane extends DetailPane {
    /**
     * In dialog mode this holds the raw value last passed to loadData. For a single module it is
     * also the mkbm of every row added, modified or deleted.
     */
    private String mkbm="";
    /**
     * True only for the no-argument constructor; the dialog constructor sets it false.
     */
    private boolean single=true;
    /** Dialog mode showing a quoted list of modules: each row and edit then names its module. */
    private boolean listed;

    public MkqxPane() {
        super(new Object[] {"mkbm", "mkmc","qxid","qxmc"}, "ZC_MODULEQX A JOIN (SELECT mkbm bm, mkmc, shunx FROM zc_module) B ON mkbm=bm", new boolean[] {false,false,false, false,false,true},null);
        orderFilter="ORDER BY shunx,qxid";
        getMainTable().setVisibleRowCount(30);
        setBorder(null);
        setLoadDataByAnotherThread(true);
    }

    /**
     * 构造函数
     *
     */
    public MkqxPane(Object[]columnHead) {
       // Dialog mode shows the rows of the modules chosen by the parent pane. For one module the
       // code is kept in mkbm rather than read from a column.
       super(columnHead, "ZC_MODULEQX", new boolean[] {false,
                 true, true, true}, null);
       setCatalog(65535);
       setOpr(35);
       // Without the module join there is no shunx column, so rows sort by permission id alone.
       orderFilter="ORDER BY qxid" ;
       single=false;
       getMainTable().setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
       setTitle("选定模块的权限");
   }

     /**
      * Standalone mode loads every row with an empty filter and ignores param. Dialog mode builds
      * a filter from param, and a null param runs no query.
      */
     public void loadData(Object param) {
       if(single)
           super.loadData("");
        else{
           mkbm=(String)param;
           if(mkbm!=null){
               // A value starting with a quote is read as a list, so "'A01', 'B''2'" becomes mkbm
               // IN('A01','B''2'). Anything else, including a list that fails to parse, is matched
               // as one code with its quotes doubled, so O'K gives mkbm='O''K'.
               String inList=mkbm.length()>0&&mkbm.charAt(0)=='\''?toInList(mkbm):null;
               // listed must follow the parse result, because doDelete and IUPane use it to choose
               // where mkbm comes from.
               listed=inList!=null;
               if  (inList!=null)
                   query(new QueryEvent("mkbm IN("+inList+")"));
               else
                   query(new QueryEvent("mkbm='"+mkbm.replace("'", "''")+"'"));
           }
       }

    }

    /**
     * 将以逗号分隔的带引号模块编码列表逐项重新组成IN条件的值列表
     * @param list String
     * @return String 格式不符时返回null
     */
    private static String toInList(String list) {
        // Each item is optional whitespace, a quoted value in which '' stands for one quote,
        // optional whitespace, then a comma or the end. For "'A''B' , 'C'" the values are A'B and
        // C, and the result is 'A''B','C'.
        StringBuffer sb=new StringBuffer();
        int n=list.length();
        int i=0;
        while(true){
            while(i<n&&Character.isWhitespace(list.charAt(i)))
                i++;
            // Empty or blank input, an item that does not open with a quote, or a value with no
            // closing quote all fail the parse.
            if(i>=n||list.charAt(i)!='\'')
                return null;
            i++;
            StringBuffer v=new StringBuffer();
            while(true){
                if(i>=n)
                    return null;
                char c=list.charAt(i++);
                if(c=='\''){
                    if(i<n&&list.charAt(i)=='\''){
                        v.append('\'');
                        i++;
                    }
                    else
                        break;
                }
                else
                    v.append(c);
            }
            if(sb.length()>0)
                sb.append(',');
            // Values are unescaped while read and re-escaped here, so the IN list gets each value
            // with its quotes doubled once.
            sb.append('\'').append(v.toString().replace("'", "''")).append('\'');
            while(i<n&&Character.isWhitespace(list.charAt(i)))
                i++;
            if(i>=n)
                return sb.toString();
            // Any text after a value other than a comma fails the parse. A trailing comma also
            // fails, because the next pass finds no opening quote.
            if(list.charAt(i++)!=',')
                return null;
        }
    }

     protected void doAdd() {
        IUPane pane = new IUPane(true);
        // With a row selected, the new-row form starts as a copy of it; with none, it starts
        // empty.
        if (getSelectedRow() != -1) {
            pane.init(MainPaneHelper.
                      constructRow(this, getSelectedRow()));
        }
        EditPaneRoot.showDefaultDialog(this,
                                       this.getInsertTitle(), false,
                                       pane);
    }
    protected void doModify() {
       IUPane pane = new IUPane(false);
       // The fields are filled from the selected row, and the IUPane constructor locks the key
       // fields.
       pane.init(MainPaneHelper.constructRow(this, getSelectedRow()));
       EditPaneRoot.showDefaultDialog(this,
                                      this.getUpdateTitle(), true, pane);
   }

   protected void doDelete() {
        Map d=new HashMap();
        // The delete is keyed on mkbm plus qxid. In dialog mode with one module, mkbm comes from
        // the pane, not from the selected row.
        d.put("mkbm",single||listed?(String)getValueAtSelected("mkbm"):mkbm);
        d.put("qxid",getValueAtSelected("qxid"));
        // Nothing is sent unless the user confirms, and the row leaves the table only after the
        // server reports success.
        if(ZCFixPanel.isSure(this,getDeleteTitle())){
           ObjectFromServlet ofs=commitRequest(3,
                                               new Object[]{d,
                                               "mkbm", "qxid"});
           if(SecureAccesser.isSuccess(ofs,this)){//如果删除没有错误，则删除行
                deleteSelectedRow();
            }
        }

   }
    protected QueryPane getQueryPane() {
        // Offers filters on module code, on permission id with equality and ordering comparisons,
        // and on permission name with like and equality matches.
        QueryPane qp=new QueryPane();
        QueryItem qi;
        qi=new QueryItem(createComboItems(new String[]{
                "mkbm"}), new
                                                     FilterComp(new
                ComboItem[] {FilterComp.RIGHT_LIKE, FilterComp.EQUAL,
                FilterComp.LEFT_LIKE, FilterComp.LIKE}));
        qp.addQueryItem(qi);
        qi=new QueryItem(createComboItems(new String[]{
                 "qxid"}), new
                                  FilterComp(new
         ComboItem[] {FilterComp.EQUAL, FilterComp.NOT_EQUAL,
         FilterComp.GE, FilterComp.LE, FilterComp.GREATER, FilterComp.LESS}));
          qp.addQueryItem(qi);
          qi=new QueryItem(createComboItems(new String[]{
                                                        "qxmc"}), new
                                                     FilterComp(new
                                                                ComboItem[] {FilterComp.BOTH_LIKE, FilterComp.EQUAL,
                FilterComp.LEFT_LIKE, FilterComp.RIGHT_LIKE}));
          qp.addQueryItem(qi);


        return qp;
    }
    /**
     * Add or modify form for one permission row. It reads the enclosing pane's single, listed and
     * mkbm state, so its layout and the data it sends follow the pane's mode.
     */
    class IUPane extends EditPaneRoot {
       private final JTextField txtMkbm = new LimitedField(10,8);
       private final JTextField txtMkmc = new JTextField(20);
       private final JTextField txtQxid = new ZCIntTextField(10);
       private final JTextField txtQxmc = new JTextField(20);
        public IUPane(boolean toAdd) {
            super(toAdd);
            // When modifying, mkbm and qxid form the key sent with the request, so they are shown
            // but cannot be edited.
            if(!toAdd){
               txtMkbm.setEnabled(false);
               txtQxid.setEnabled(false);
            }
        }
        protected void init(Object newData) {
            super.init(newData);
            Map old=(Map)newData;
            // The module fields exist in the layout only in standalone mode or for a list of
            // modules.
            if(single||listed){
                txtMkmc.setText((String)old.get("mkmc"));
                txtMkbm.setText((String)old.get("mkbm"));
            }
            txtQxid.setText((String)old.get("qxid"));
            txtQxmc.setText((String)old.get("qxmc"));
        }
        protected Object getNewData() {
            Map nw=new HashMap();

            // mkmc is shown only and is never sent. In dialog mode with one module every row gets
            // the module code passed to loadData.
            nw.put("mkbm",single||listed?txtMkbm.getText():mkbm);
            nw.put("qxid",txtQxid.getText());
            nw.put("qxmc",txtQxmc.getText());
            return nw;
        }
        protected JPanel jbInit(AbstractButton cmdSave) {
            ZCFixPanel detailPane=new ZCFixPanel();
            if(single||listed){
                   detailPane.addComToModel(new JLabel(MkqxPane.this.getString("mkbm")));
                   detailPane.addComToModel(txtMkbm,true);
                   detailPane.addComToModel(new JLabel(MkqxPane.this.getString("mkmc")));
                   detailPane.addComToModel(txtMkmc,true);
                   detailPane.newLine();
            }

            detailPane.addComToModel(new JLabel(MkqxPane.this.getString("qxid")));
            detailPane.addComToModel(txtQxid,true);
            detailPane.addComToModel(new JLabel(MkqxPane.this.getString("qxmc")));
            detailPane.addComToModel(txtQxmc,true);
            //执行此语句，初始化焦点
            new TextFieldGroup(new JComponent[]{
            single||listed?txtMkbm:null,txtQxid,txtQxmc},cmdSave);
            return detailPane.getSubPane();
        }
        protected void clear() {
            txtQxid.selectAll();
            txtQxmc.selectAll();
            // txtMkbm has a parent only when jbInit added it: standalone mode or a list of modules.
            if(txtMkbm.getParent()!=null){
               txtMkbm.selectAll();
               txtMkmc.selectAll();
               txtMkbm.requestFocus();
            }
            else
               txtQxid.requestFocus();
        }
        public boolean save(AbstractButton cmdSave) {
            Map d=(Map)getNewData();
            // Action 1 is used for an add and 2 for a modify, and the key names mkbm and qxid go
            // along with the data map.
            ObjectFromServlet ofs=MkqxPane.this.commitRequest(toAdd?1:2,new Object[]{d,"mkbm","qxid"});
            if (SecureAccesser.isSuccess(ofs, this)) {
                // After an add the form is cleared for the next entry and the row is appended.
                // After a modify the selected row is replaced with the sent values.
                if (toAdd){
                    clear();
                    MkqxPane.this.addRow(MainPaneHelper.toTableRow(MkqxPane.this, d));
                }
                else {
                    MkqxPane.this.updateSelectedRow(MainPaneHelper.toTableRow(MkqxPane.this, d));
                }
            }
            // Returns true only for a successful modify; an add returns false even when it
            // succeeded.
            if(!toAdd&&ofs.isSuccess())
                return true;
            return false;
        }
    }
}
