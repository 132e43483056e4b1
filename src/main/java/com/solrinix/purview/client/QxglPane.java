/*
 * Main screen for maintaining module records in the ZC_MODULE table, made of a filtered list, a
 * detail pane and a dialog for adding and editing. The constructor fixes the columns, sets an
 * initial filter of enabled modules ordered by shunx, and allows multi-row selection. doAdd and
 * doModify open IUPane. Its save sends the form map to the server with request code 1 or 2 and
 * then adds or updates the table row. doDelete sends code 3 and removes the selected row when the
 * request succeeds. getDetailArgument gives the detail pane either the default argument or a list
 * of the selected codes.
 */
package com.solrinix.purview.client;

import com.zaldeza.frame.client.MainPaneHelper;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.frame.client.MainDetailPane;
import com.solrinix.swing.ComboItem;
import com.solrinix.swing.LimitedField;
import com.solrinix.swing.RangeIndxPane;
import com.solrinix.swing.TextFieldGroup;
import com.solrinix.swing.ZCComboBox;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.ZCIntTextField;
import com.solrinix.swing.ZCRenderer;
import com.solrinix.swing.query.FilterComp;
import com.solrinix.swing.query.QueryItem;
import com.solrinix.swing.query.QueryPane;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * <p>Title: 权限管理主界面</p>
 *
 */
public class QxglPane extends MainDetailPane
{
    /**
     * Maps status codes "0" and "1" to the labels for disabled and enabled. Used for the table
     * column and the query combo, and through copy() for the dialog combo.
     */
    private final ZCRenderer rdrMkzt = new ZCRenderer(new ComboItem[]{
        new ComboItem("0", "禁用"), new ComboItem("1", "启用")
    });

    public QxglPane()
    {
        super(new Object[]
              {"mkbm", "sjmkbm", "mkmc", "mklx", "mkzt", "shunx", "blsx1",
              "blsx2", "bz"}
              , "ZC_MODULE", new boolean[]
              {false, true, true, true, false, true, false}, null);
        setCatalog(0xffff);
        setOpr(34);
        // At first only rows with status 1 are listed, the code the renderer shows as enabled.
        initFilter = "mkzt=1";
        orderFilter = "ORDER BY shunx";
        // The detail pane is set up with the columns mkbm, qxid and qxmc.
        setMx(new MkqxPane(new Object[]{"mkbm", "qxid", "qxmc"}));
        // Allows several selected rows, which getDetailArgument handles separately.
        setMultiSelectionEnabled(true);
    }

    protected void initColumnRender()
    {
        setColumnRenderer("mkzt", rdrMkzt);
    }

    protected void doAdd()
    {
        IUPane pane = new IUPane(true);
        // When a row is selected its values prefill the new record, so a similar module can be
        // entered by changing only the fields that differ.
        if (this.getSelectedRow() != -1)
        {
            pane.init(MainPaneHelper.constructRow(this, getSelectedRow()));
        }
        EditPaneRoot.showDefaultDialog(this, getInsertTitle(), true, pane);
    }

    protected void doModify()
    {
        IUPane pane = new IUPane(false);
        // Expects a selected row, whose values fill the dialog.
        pane.init(MainPaneHelper.constructRow(this, getSelectedRow()));
        EditPaneRoot.showDefaultDialog(this, getUpdateTitle(), true, pane);
    }

    protected Object getDetailArgument(int selectedRow)
    {
        int[] selectedRows = getSelectedRows();
        if (selectedRows.length == 1)
            return super.getDetailArgument(selectedRow);

        // Several selected rows become a quoted, comma-separated list of codes; rows with codes
        // A01 and A02 give 'A01','A02'. With no rows selected the loop does not run and the result
        // is empty.
        StringBuffer selectedLists = new StringBuffer();
        String mkbm = null;
        for (int i = 0; i < selectedRows.length; i++)
        {
            mkbm = (String) getValueAt(selectedRows[i], "mkbm");
            if (i > 0)
                selectedLists.append(',');
            selectedLists.append('\'').append(mkbm).append('\'');

        }

        return selectedLists.toString();
    }

    protected void doDelete()
    {
        Map d = new java.util.HashMap();
        d.put("mkbm", getValueAtSelected("mkbm"));

        // The server is asked only after the user confirms, and the table row is removed only if
        // the request succeeds.
        if (ZCFixPanel.isSure(this, getDeleteTitle()))
        {
            // Request code 3 sits alongside codes 1 and 2, which IUPane.save uses for insert and
            // update.
            ObjectFromServlet ofs = commitRequest(3,
                                                  new Object[]
                                                  {d});
            if (SecureAccesser.isSuccess(ofs, this))
            {
                deleteSelectedRow();
            }
        }
    }

    /**
     * Builds the filter pane. Text columns get their own operator lists, status is chosen from the
     * same renderer values as the table, and shunx takes a range entered in two integer fields of
     * five columns each.
     */
    protected QueryPane getQueryPane()
    {
        QueryPane qp = new QueryPane();

        // For the code the right-like operator comes first, while the name field below lists
        // both-like first.
        QueryItem qi = new QueryItem(createComboItems(new String[]{"mkbm"}),
                                     new FilterComp(new ComboItem[]
          {FilterComp.RIGHT_LIKE, FilterComp.EQUAL, FilterComp.LEFT_LIKE
          , FilterComp.LIKE}));

        qp.addQueryItem(qi);
        qi = new QueryItem(createComboItems(new String[]{"sjmkbm"}), new FilterComp(FilterComp.TEXT_OPERATIONS_LIKE_FIRST));
        qp.addQueryItem(qi);

        qi = new QueryItem(createComboItems(new String[]{"mkmc"}), new FilterComp(new ComboItem[]
                                 {FilterComp.BOTH_LIKE, FilterComp.EQUAL, FilterComp.LEFT_LIKE, FilterComp.
                                 RIGHT_LIKE}));
        qp.addQueryItem(qi);

        qi = createQueryItem("mkzt", new ZCComboBox(rdrMkzt), (byte) 0);
        qp.addQueryItem(qi);

        qi = new QueryItem(createComboItems(new String[]{"bz"}), new FilterComp(FilterComp.TEXT_OPERATIONS_LIKE_FIRST));
        qp.addQueryItem(qi);

        qi = createQueryItem("shunx", new RangeIndxPane(new JTextField[]
                                {new ZCIntTextField(5), new ZCIntTextField(5)}), (byte) 0);
        qp.addQueryItem(qi);

        return qp;
    }

    /**
     * Dialog body for one module record; toAdd decides whether save inserts or updates.
     */
    class IUPane extends EditPaneRoot
    {
        private final JTextField txtMkbm = new LimitedField(10,8);
        private final JTextField txtMkmc = new JTextField(10);
        private final JTextField txtSjmkbm = new JTextField(10);
        private final JTextField txtMklx = new JTextField(10);
        /**
         * Builds its items from copy() of the outer renderer rather than from the renderer
         * instance itself.
         */
        private final JComboBox comMkzt = new ZCComboBox(QxglPane.this.rdrMkzt.copy());
        private final JTextField txtBz = new JTextField(30);
        private final JTextField txtShunx = new JTextField(10);
        private final JTextField txtBlsx1 = new JTextField(10);
        private final JTextField txtBlsx2 = new JTextField(10);

        public IUPane(boolean toAdd)
        {
            super(toAdd);

            // When editing, the code stays locked. Name and parent code start disabled and are
            // unlocked by a double click.
            if (!toAdd)
            {
                txtMkbm.setEnabled(false);

                ClickEnableLnr.enableField(txtMkmc);
                ClickEnableLnr.enableField(txtSjmkbm);
            }
        }

        protected void init(Object newData)
        {
            super.init(newData);
            Map old = (Map) newData;
            txtMkbm.setText( (String) old.get("mkbm"));
            txtSjmkbm.setText( (String) old.get("sjmkbm"));
            txtMkmc.setText( (String) old.get("mkmc"));

            // The type is overwritten only when the row has a non-empty value; otherwise the field
            // keeps its current text, which jbInit sets to "0".
            String mklx = (String)old.get("mklx");
            if(mklx != null && mklx.length()>0)
                txtMklx.setText(mklx);
            // Selects by the stored status value; the combo's items come from the renderer's
            // ComboItems.
            comMkzt.setSelectedItem(old.get("mkzt"));
            txtBz.setText( (String) old.get("bz"));
            txtShunx.setText( (String) old.get("shunx"));
            txtBlsx1.setText( (String) old.get("blsx1"));
            txtBlsx2.setText( (String) old.get("blsx2"));
        }

        /**
         * Collects the form into a map keyed by column name. Every text except the code is
         * trimmed, and the status is the combo's selected item.
         */
        protected Object getNewData()
        {
            Map nw = new java.util.HashMap();
            nw.put("mkbm", txtMkbm.getText());
            nw.put("sjmkbm", txtSjmkbm.getText().trim());
            nw.put("mkmc", txtMkmc.getText().trim());
            nw.put("mklx", txtMklx.getText().trim());
            nw.put("mkzt", comMkzt.getSelectedItem());
            nw.put("bz", txtBz.getText().trim());
            nw.put("shunx", txtShunx.getText().trim());
            nw.put("blsx1", txtBlsx1.getText().trim());
            nw.put("blsx2", txtBlsx2.getText().trim());
            return nw;
        }

        protected JPanel jbInit(AbstractButton cmdSave)
        {
            ZCFixPanel detailPane = new ZCFixPanel();

            detailPane.addComToModel(new JLabel(QxglPane.this.getString("mkbm")));
            detailPane.addComToModel(txtMkbm, true);
            detailPane.addComToModel(new JLabel(QxglPane.this.getString("sjmkbm")));
            detailPane.addComToModel(txtSjmkbm, true);
            detailPane.newLine();

            detailPane.addComToModel(new JLabel(QxglPane.this.getString("mkmc")));
            detailPane.addComToModel(txtMkmc, true);
            detailPane.newLine();

            detailPane.addComToModel(new JLabel(QxglPane.this.getString("mklx")));
            detailPane.addComToModel(txtMklx, true);
            // Default type for a new record; init replaces it when the row has a type.
            txtMklx.setText("0");
            detailPane.addComToModel(new JLabel(QxglPane.this.getString("mkzt")));
            detailPane.addComToModel(comMkzt, 3, true);
            detailPane.newLine(2);

            detailPane.addComToModel(new JLabel(QxglPane.this.getString("shunx")));
            detailPane.addComToModel(txtShunx, true);
            detailPane.newLine();

            detailPane.addComToModel(new JLabel(QxglPane.this.getString("blsx1")));
            detailPane.addComToModel(txtBlsx1, 3, true);
            detailPane.newLine();

            detailPane.addComToModel(new JLabel(QxglPane.this.getString("blsx2")));
            detailPane.addComToModel(txtBlsx2, 3, true);
            detailPane.newLine();

            detailPane.addComToModel(new JLabel(QxglPane.this.getString("bz")));
            detailPane.addComToModel(txtBz, 3, true);
            detailPane.newLine();

            // Ties the save button to the code, name, type, status and order fields; parent code,
            // the two extra fields and the remark are not in the group.
            new TextFieldGroup(new JComponent[]
                               {txtMkbm, txtMkmc, txtMklx, comMkzt, txtShunx},
                               cmdSave);

            return detailPane.getSubPane();
        }

        /**
         * Runs after a successful insert: selects the name text and puts focus back on the code
         * for the next entry.
         */
        protected void clear()
        {
            txtMkmc.selectAll();
            txtMkbm.requestFocus();
        }

        public boolean save(AbstractButton cmdSave)
        {
            Map d = (Map)getNewData();
            // Code 1 inserts and code 2 updates.
            ObjectFromServlet ofs = QxglPane.this.commitRequest(toAdd?1:2
                                                  , new Object[] {d});
            if(SecureAccesser.isSuccess(ofs, this)){
              // An insert appends a table row and leaves the dialog open for the next record; an
              // update replaces the selected row.
              if(toAdd){
                clear();
                QxglPane.this.addRow(MainPaneHelper.toTableRow(QxglPane.this, d));
              }else{
                QxglPane.this.updateSelectedRow(MainPaneHelper.toTableRow(QxglPane.this, d));
              }
            }

            // only a successful update closes the dialog
            if (toAdd || !ofs.isSuccess())
            {
                return false;
            }
            return true;
        }
    }

    /**
     * Mouse listener that re-enables a field on a double left click. One shared instance serves
     * every field, since it acts only on the event's source.
     */
    static class ClickEnableLnr extends MouseAdapter
    {
        private static ClickEnableLnr singleton = null;

        private ClickEnableLnr()
        {

        }

        /**
         * Creates the shared instance on first use and returns the same one afterwards.
         */
        private static MouseListener getInstance()
        {

            if (singleton == null)
            {
                singleton = new ClickEnableLnr();
            }
            return singleton;
        }

        /**
         * Disables the field and attaches the shared listener to it.
         */
        public static void enableField(Component txtSource)
        {
            txtSource.setEnabled(false);
            txtSource.addMouseListener(getInstance());
        }

        public void mouseClicked(MouseEvent e)
        {
            // Needs the left button and a click count above one, so a single click leaves the
            // field disabled.
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1)
            {
                ( (Component) e.getSource()).setEnabled(true);
            }
        }
    }
}
