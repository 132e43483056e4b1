/*
 * Builds on SelectPane by putting a search field and a filter button under each of its two lists.
 * Typing in a field moves the selection to an item whose text contains the input, ignoring case.
 * The up and down keys step to the previous or next match. One FindRecord per field keeps the last
 * query and handles typing, keys and the button. The button cuts its list's model down to the
 * matching items, taken from a vector stored as the list's "raw" client property. All searching
 * goes through findAndSelect, which lets query scan the items and then selects the hit or clears
 * the selection.
 */
package com.solrinix.swing;

import com.zaldeza.swing.TextComponentTextChangeListen;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class NSelectPane extends com.solrinix.swing.SelectPane
    implements LayoutManager {
  private JButton cmdAllQuery;

  protected JPanel createSourcePane(JScrollPane sourceListContainer) {
    JTextField txtInput = new JTextField(5);
    // The action is tied to sourceList and this field, so its searching and filtering act only on
    // the source list.
    cmdAllQuery = new ZCButton(new FindRecord(sourceList, txtInput, "筛选(F)"));
    // The focus accelerator lets a key combination with this letter move focus into the field; the
    // destination field uses 'R'.
    txtInput.setFocusAccelerator('L');
    cmdAllQuery.setMargin(new Insets(1, 2, 1, 1));

    // The field stretches across the centre and the button sits at its right; this row then goes
    // under the list.
    JPanel temp = new JPanel(new BorderLayout());
    temp.add(txtInput);
    temp.add(cmdAllQuery, BorderLayout.EAST);

    JPanel sourcePane = new JPanel(new BorderLayout());
    sourcePane.add(temp, BorderLayout.SOUTH);
    sourcePane.add(sourceListContainer);
    return sourcePane;
  }

  protected JPanel createDestinePane(JScrollPane destineListContainer) {
    JTextField txtInput = new JTextField(5);
    JButton cmdQuery = new ZCButton(new FindRecord(destineList, txtInput, "筛选(Z)"));
    txtInput.setFocusAccelerator('R');
    cmdQuery.setMargin(new Insets(1, 2, 1, 1));

    JPanel temp = new JPanel(new BorderLayout());
    temp.add(txtInput);
    temp.add(cmdQuery, BorderLayout.EAST);

    JPanel destinePane = new JPanel(new BorderLayout());
    destinePane.add(temp, BorderLayout.SOUTH);
    destinePane.add(destineListContainer);

    return destinePane;

  }

  public NSelectPane() {
    // Starts with empty source and destination vectors, empty list names and false as the isdelete
    // flag.
    super(false, new Vector(0), new Vector(0), "", "");
  }

  public NSelectPane(Vector allListData, Vector selectedListData, String sourceListName, String
                     destineListName) {
    super(false, allListData, selectedListData, sourceListName, destineListName);
  }

  public NSelectPane(boolean isdelete, Vector allListData, Vector selectedListData,
                     String sourceListName,
                     String destineListName) {
    super(isdelete, allListData, selectedListData, sourceListName, destineListName);
  }

  /**
   * Binds one list to one text field: edits to the field search live, its arrow and paging keys
   * reach the list, and the action filters the list. oldQuery holds the text seen at the previous
   * change, and the arrows and the button search for it.
   */
  class FindRecord extends ZCAction
      implements TextComponentTextChangeListen.TextChangeListener, KeyListener {

    private JList list;
    private JTextField txtInput;
    private String oldQuery = ""; //查询字符串

    /**
     * @param jlist JList
     * @param txt JTextField
     * @param name String
     */
    public FindRecord(JList jlist, JTextField txt, String name) {
      super(name);
      this.list = jlist;
      this.txtInput = txt;
      // Hands this object to TextComponentTextChangeListen as the field's text-change listener.
      TextComponentTextChangeListen.enableTextComponent(txt, this);
      setTooltip("点击时，列表中将删除不匹配的行");
      txt.addKeyListener(this);
      txt.setToolTipText("按上、下方向键查找前、后一个");
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
      // Only arrow, page, home and end keys are handled; every other key is left to the field.
      int code = e.getKeyCode();
      if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN) {
        // With a query, the arrow searches from the current selection, down for the next match and
        // up for the previous; with none, the key is re-sent to the list so it moves its own
        // selection.
        if (oldQuery.length() > 0)
          findAndSelect(list, oldQuery, true, code == KeyEvent.VK_DOWN, null);
        else
          list.dispatchEvent(e);
      }
      else if (code == KeyEvent.VK_PAGE_DOWN || code == KeyEvent.VK_PAGE_UP
               || code == KeyEvent.VK_END || code == KeyEvent.VK_HOME)
        list.dispatchEvent(e);
    }

    public void keyReleased(KeyEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
      // The "raw" property holds the full item vector to filter from; when it is unset, available
      // is null and a click just moves to the next match of oldQuery.
      Vector searchItemsStore = (Vector) list.getClientProperty("raw");
      findAndSelect(list, oldQuery, true, true, searchItemsStore);
    }

    public void textChanged(JTextComponent e) {
      String input = e.getText();
      // Continuing means the new text still contains the previous query, e.g. "ab" then "abc" or
      // "xab"; the search then starts just after the current selection instead of from the first
      // item.
      boolean searchContinue = oldQuery.length() > 0 && input.indexOf(oldQuery) >= 0;
      // A selected item that still matches the extended query stays selected.
      Object selected = list.getSelectedValue();
      // Example: old query "ab", selected "Cabin", new input "abi": "CABIN" still contains "ABI",
      // so nothing moves; with input "abx" the search runs on from the next item.
      if (!(searchContinue && selected != null
            && selected.toString().toUpperCase().indexOf(input.toUpperCase()) != -1))
        findAndSelect(list, input, searchContinue, true, null);
      // Saved only after the search, so the next edit and the arrow keys compare against this
      // text.
      oldQuery = input;
    }
  }

  /**
   *
   * @param list JList
   * @param input String
   * @param searchContinue boolean 继续上次的查找
   * @param incremental boolean 向增序方向
   * @param available Vector 如不为null,list中列表被调整
   */
  private void findAndSelect(JList list, String input, boolean searchContinue, boolean incremental,
                             Vector available) {
    // -1 makes query start from the first item, or from the last when searching backwards.
    int indexToSearchFrom = -1;
    if (searchContinue) { //继续查找
      indexToSearchFrom = list.getSelectedIndex();
    }
    int indexNew = query(
        (DefaultListModel) list.getModel(), input, indexToSearchFrom, incremental,
        available);
    // A miss clears the selection rather than leaving the old one.
    if (indexNew >= 0) { //命中处理
      list.setSelectedIndex(indexNew);
      list.ensureIndexIsVisible(indexNew);
    }
    else
      list.clearSelection();
  }

  /**
   *
   * @param model DefaultListModel
   * @param text String
   * @param index int
   * @param next boolean
   * @param available Vector 如不为null,model中列表被调整
   * @return int
   */
  private static int query(DefaultListModel model, String text, int index, boolean next,
                           Vector available) {
    // A non-null available turns on filter mode: every matching item of available is collected and
    // the model is refilled with them. Otherwise the first match in the model is returned.
    boolean deleteNotMatched = available != null;
    boolean found = false;
    int step = next || deleteNotMatched ? 1 : -1;
    // Search mode starts one step past index, so the current item is skipped. With 5 items and
    // index 2, a forward search checks 3 then 4, and a backward one checks 1 then 0; there is no
    // wrap-around. Filter mode ignores index and, with next true as actionPerformed passes, starts
    // at 0.
    int i = index >= 0 && !deleteNotMatched ? index + step : next ? 0 : model.getSize() - 1;
    // Both sides are upper-cased, so matching ignores case; an empty text is contained in every
    // item and matches all.
    text = text.toUpperCase();
    ArrayList foundItems = deleteNotMatched ? new ArrayList() : null;
    for (; i >= 0 && i < (deleteNotMatched ? available.size() : model.getSize()); i += step) {
      Object item = deleteNotMatched ? available.get(i) : model.getElementAt(i);
      if (item.toString().toUpperCase().indexOf(text) != -1) {
        if (!deleteNotMatched)
          return i;
        else {
          foundItems.add(item);
          found = true;
        }
      }
    }
    // Filter mode replaces the whole model: an empty text restores every item of available, and no
    // match empties the list.
    if (foundItems != null) {
      model.removeAllElements();
      for (i = 0; i < foundItems.size(); i++) {
        model.addElement(foundItems.get(i));
      }
    }
    // In filter mode a hit returns 0, the first kept item; search mode reaches here only on a
    // miss.
    return found ? 0 : -1;
  }
}
