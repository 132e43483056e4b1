/*
 * Two-list picker panel. It has a source list and a destination list, with buttons, double-clicks
 * and the Insert/Delete keys to move items between them, plus up/down buttons that reorder the
 * destination list. Each list keeps a backing Vector in its "raw" client property next to its
 * DefaultListModel; setListData fills both, addRecords and deleteRecords update both, and
 * getAllListData/getSelectedListData return copies of the vectors. The isDelete flag picks copy
 * mode, where the source keeps every item and the destination refuses duplicates, or move mode,
 * where an item sits in one list at a time. The panel is its own LayoutManager: getPreferredSize
 * sizes both scroll panes, then preferredLayoutSize and layoutContainer place the panes at the
 * sides and the button column between them.
 */
package com.solrinix.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p> 描述: 二级联动选择器面板 </p>
 * <p> 依赖  : ZCButton,ZCAction</p>
 * <p> 功能  : 有源列表和目标列表,可在它们之间进行各项数据的移动操作.
 * 可自由定制标题.</p>
 * <p> 例  :    SelectPane selectPane1 = new SelectPane(LIST2,LIST1, "可选项目列表", "选定的项目列表");
 * 			或  selectPane1 = new SelectPane();
 *          selectPane1.setAllListData(LIST2);
 *			selectPane1.setSelectedListData(LIST1);
 * </p>
 * 组件的大小由控件自动调整
 */
public class SelectPane extends JPanel implements LayoutManager {

	//用于排局的常量
	private final int buttonHeight = 20;
	/**
	 * Fixed pixel sizes shared by preferredLayoutSize and layoutContainer, so both compute the
	 * same geometry.
	 */
	private final int buttonWidth = 50;
	private final int separator = 15;
	private final int gap = 5;

	/**
	 * The models hold what is displayed; the "raw" client-property vectors hold the data returned
	 * to callers, and every mutation below updates both.
	 */
	private final DefaultListModel sourceListModel = new DefaultListModel();
	private final DefaultListModel destineListModel = new DefaultListModel();
	protected JList sourceList = new JList(sourceListModel);
	protected JList destineList = new JList(destineListModel);
	private final ZCButton addRecord = new ZCButton(new AddRecord());
	private final ZCButton addAllRecord = new ZCButton(new AddAllRecord());
	private final ZCButton deleteRecord = new ZCButton(new DeleteRecord());
	private final ZCButton deleteAllRecord = new ZCButton(new DeleteAllRecord());
	private JPanel sourcePane;
	private JPanel destinePane;
	private ZCButton cmdUp;
	private ZCButton cmdDown;
	/**
	 * When true, moving an item removes it from the list it came from. When false, the source list
	 * is never changed and the destination rejects items already present.
	 */
	private boolean isDelete = false;
	private int allIndex;
	private int selectedIndex;

	/**
	 * Empty data and empty titles, so the headers read just "(S)" and "(U)".
	 */
	public SelectPane() {
		this(false, new Vector(0), new Vector(0), "", "");
	}

	public SelectPane(Vector allListData, Vector selectedListData, String sourceListName, String destineListName) {
		this(false, allListData, selectedListData, sourceListName, destineListName);
	}

	/**
	 * 重载构造函数
	 * @param isdelete boolean 是否是删除操作,即删除目标列表并在源列表中没有显示
	 * @param allListData Vector 要显示的全部项目列表
	 * @param selectedListData Vector 被选择的项目列表
	 * @param sourceListName String 源列表标题
	 * @param destineListName String 目标列表标题
	 */
	public SelectPane(boolean isdelete, Vector allListData, Vector selectedListData, String sourceListName, String destineListName) {
		// The input vectors are cloned so that later moves never touch the caller's collections.
		setLayout(this);
		isDelete = isdelete;
		// Data is loaded before jbInit so the visible row count set there reflects the initial
		// item counts.
		setListData((Vector) allListData.clone(), (Vector) selectedListData.clone());
		MouseAdapter clickAddOrDel = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A left double-click moves only the current selection: from the source it adds,
				// from the destination it removes.
				if (e.getClickCount() >= 2 && SwingUtilities.isLeftMouseButton(e))
					if (e.getSource() == sourceList)
						addRecords(false);
					else if (e.getSource() == destineList)
						deleteRecords(false);
			}
		};
		sourceList.addMouseListener(clickAddOrDel);
		destineList.addMouseListener(clickAddOrDel);
		jbInit(sourceListName, destineListName);
	}

	/**
	 * Copies (isDelete false) or moves (isDelete true) the selected source items, or all of them
	 * when all is true, to the end of the destination list.
	 */
	protected void addRecords(boolean all){
		int[] indices;
		if(all) {
			indices = new int[sourceList.getModel().getSize()];
			// The all case uses every index from 0 to size-1, so an empty source returns below
			// without changes.
			for(int i=0; i<indices.length; i++) indices[i] = i;
		}
		else indices = sourceList.getSelectedIndices();
		if(indices.length < 1) return;
		Vector rawFrom = (Vector) sourceList.getClientProperty("raw");
		Vector rawTo = (Vector) destineList.getClientProperty("raw");
		for(int i = 0; i < indices.length; i++) {
			// Removing one by one shifts later rows up, so each ascending index is reduced by the
			// count already removed; selection {1,3,4} removes rows 1, 2 and 2. For "all", items
			// are only read here and cleared together after the loop.
			Object item = (isDelete && !all) ?
				sourceListModel.remove(indices[i] - i) :
				sourceListModel.get(indices[i]);
			//把左侧的选中项给右侧
			//防止添加到目的列表的项目重复
			if (isDelete || rawTo.indexOf(item) < 0) {
				if (isDelete) rawFrom.remove(item);
				rawTo.add(item);
				destineListModel.addElement(item);
				//通知调用者（SelectPane的子类）已增加了一项到“目标”列表
				notifyItemAddedToSelected(item);
			}
		}
		if(isDelete && all) sourceListModel.removeAllElements();
		else {
			// Reselects the last moved row; if the list shrank past it, the row above the first
			// moved one is chosen, e.g. five rows with {3,4} moved leaves three rows, so row 2 is
			// selected. A negative result leaves no selection.
			int selectedIndex = indices[indices.length - 1];
			//移动选定的行
			if (selectedIndex >= sourceList.getModel().getSize()) selectedIndex = indices[0] - 1;
			if(selectedIndex >= 0) {
				//位置最后一个
				sourceList.setSelectedIndex(selectedIndex);
				sourceList.ensureIndexIsVisible(selectedIndex);
			}
		}
		setButtonsEnableState();
	}

	/**
	 * Reverse of addRecords: removes the selected destination items, or all of them, and in move
	 * mode appends each one back to the source.
	 */
	private void deleteRecords(boolean all){
		int[] indices;
		if(all){
			indices = new int[destineList.getModel().getSize()];
			for(int i=0; i<indices.length; i++) indices[i] = i;
		}
		else indices = destineList.getSelectedIndices();
		if(indices.length < 1) return;
		Vector rawFrom = (Vector) sourceList.getClientProperty("raw");
		Vector rawTo = (Vector) destineList.getClientProperty("raw");
		for(int i = 0; i < indices.length; i++) {
			// Same index shifting as in addRecords; in the all case items are only read, and the
			// model is cleared once after the loop.
			Object item = all ? destineListModel.get(indices[i]) :
				destineListModel.remove(indices[i] - i);
			if(isDelete){
				//当前为“删除”操作,把右侧的项目还给左侧
				rawFrom.add(item);
				sourceListModel.addElement(item);
			}
			// Vector.remove drops only the first equal element from the backing data.
			rawTo.remove(item);
			notifyItemDeletedFromSelected(item);
		}
		if (all) destineListModel.removeAllElements();
		else {
			// Selection after removal follows the same rule as in addRecords.
			int selectedIndex = indices[indices.length - 1];
			//移动选定的行
			if (selectedIndex >= destineList.getModel().getSize())
				selectedIndex = indices[0] - 1;
			if(selectedIndex >= 0) {
				//位置最后一个
				destineList.setSelectedIndex(selectedIndex);
				destineList.ensureIndexIsVisible(selectedIndex);
			}
		}
		setButtonsEnableState();
	}

	private void jbInit(String sourceListName, String destineListName) {
		// Up and down buttons exist only from here on, so setButtonsEnableState, which runs
		// earlier via setListData in the constructor, must tolerate them being null.
		cmdUp = new ZCButton(new Move("\u2227", Move.UP));
		cmdUp.setMnemonic(KeyEvent.VK_UP);
		cmdDown = new ZCButton(new Move("\u2228", Move.DOWN));
		cmdDown.setMnemonic(KeyEvent.VK_DOWN);

		sourceList.addListSelectionListener(new SelectionLnr());
		JScrollPane sourceScrollPane = new JScrollPane(sourceList);
		// The header label's mnemonic, tied by setLabelFor, moves focus to its list.
		JLabel label = new JLabel(sourceListName + "(S)");
		label.setDisplayedMnemonic('S');
		label.setLabelFor(sourceList);
		sourceScrollPane.setColumnHeaderView(label);
		// Shows up to 20 rows; the row count comes from the data loaded before this call.
		sourceList.setVisibleRowCount(Math.min(sourceList.getModel().getSize(),20));

		destineList.addListSelectionListener(new SelectionLnr());
		JScrollPane destineScrollPane = new JScrollPane(destineList);
		label = new JLabel(destineListName + "(U)");
		label.setDisplayedMnemonic('U');
		label.setLabelFor(destineList);
		destineScrollPane.setColumnHeaderView(label);
		destineList.setVisibleRowCount(Math.min(destineList.getModel().getSize(),20));

		add(sourcePane = createSourcePane(sourceScrollPane));
		add(addRecord);
		add(addAllRecord);
		add(deleteRecord);
		add(deleteAllRecord);
		add(cmdUp);
		add(cmdDown);
		// A threshold of 0 lets rapid repeated clicks each fire the button.
		addRecord.setMultiClickThreshhold(0);
		addAllRecord.setMultiClickThreshhold(0);
		deleteRecord.setMultiClickThreshhold(0);
		deleteAllRecord.setMultiClickThreshhold(0);
		cmdUp.setMultiClickThreshhold(0);
		cmdDown.setMultiClickThreshhold(0);
		add(destinePane = createDestinePane(destineScrollPane));
		// Insert adds from anywhere in the window, while Delete removes only when the destination
		// list has focus.
		sourceList.registerKeyboardAction(addRecord.getAction(), KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		destineList.registerKeyboardAction(deleteRecord.getAction(), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);

		setButtonsEnableState();
	}

	/**
	 * Builds one size for both scroll panes and then lets the layout manager size the panel. Width
	 * and height take the larger of the two lists (only the destination's when the source is
	 * empty). The header label and the border are added, a scrollbar width is added when either
	 * list has more rows than it shows, and the result is capped at 450 by 500. This call sets the
	 * scroll panes' preferred sizes, so it needs the panes built by jbInit.
	 */
	public Dimension getPreferredSize(){
		Dimension sourceListSize = sourceList.getPreferredScrollableViewportSize();
		int rowsCntOfSourceList  = sourceList.getModel().getSize();
		int rowsCntOfDestineList  = destineList.getModel().getSize();
		//取宽度
		if(rowsCntOfDestineList > 0){
			Dimension destListSize = destineList.getPreferredScrollableViewportSize();
			if(rowsCntOfSourceList == 0 ||
				sourceListSize.width < destListSize.width) sourceListSize.width = destListSize.width;
			if(rowsCntOfSourceList == 0 ||
				sourceListSize.height < destListSize.height) sourceListSize.height = destListSize.height;
		}
		JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, sourceList);
		// Example: a 200x160 source viewport and a 260x120 destination give 260x160; a
		// 20-pixel-high header makes 260x180.
		if(scroll.getColumnHeader().getView() != null){
			Dimension columnHeaderSize = scroll.getColumnHeader().getView().getPreferredSize();
			if(columnHeaderSize.width > sourceListSize.width) sourceListSize.width = columnHeaderSize.width;
			sourceListSize.height += columnHeaderSize.height;
		}
		//包含边界大小
		if(scroll.getBorder() != null){
			Insets borderInsets = scroll.getBorder().getBorderInsets(scroll);
			sourceListSize.width += borderInsets.left + borderInsets.right;
			sourceListSize.height += borderInsets.top + borderInsets.bottom;
		}
		//加入滚动条
		if(rowsCntOfSourceList > sourceList.getVisibleRowCount() ||
			rowsCntOfDestineList > destineList.getVisibleRowCount()){
			sourceListSize.width += scroll.getVerticalScrollBar().getPreferredSize().width;
			// The horizontal scrollbar height is added only above 500, so it is always removed by
			// the 500 cap that follows.
			if(sourceListSize.height > 500)
				sourceListSize.height += scroll.getHorizontalScrollBar().getPreferredSize().height;
		}
		//最大值
		scroll.setPreferredSize(new Dimension(
			Math.min(sourceListSize.width, 450),
			Math.min(sourceListSize.height, 500)
		));
		//目标列表与源列表同样大小
		JScrollPane scroll2 = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, destineList);
		scroll2.setPreferredSize(scroll.getPreferredSize());
		// With the panel as its own layout, this ends in preferredLayoutSize, which reads the pane
		// sizes set just above.
		return super.getPreferredSize();
	}

	/**
	 * 返回源列表容器（滚动面板）
	 * @param sourceListContainer JScrollPane
	 * @return JPanel
	 */
	protected JPanel createSourcePane(JScrollPane sourceListContainer) {
		JPanel sourcePane = new JPanel(new BorderLayout());
		sourcePane.add(sourceListContainer);
		return sourcePane;
	}

	/**
	 * 返回目标列表容器（滚动面板）
	 * @param destineListContainer JScrollPane
	 * @return JPanel
	 */
	protected JPanel createDestinePane(JScrollPane destineListContainer){
		JPanel destinePane = new JPanel(new BorderLayout());
		destinePane.add(destineListContainer);
		return destinePane;
	}

	/**
	 * 设置上/下移动按钮是否可用及可见
	 */
	public void setUpDownOperationEnabled(boolean enable) {
		cmdUp.setEnabled(enable);
		cmdDown.setEnabled(enable);
		// Disabling forces both buttons off, while enabling recomputes them from the current
		// selection. Hidden buttons also stop counting toward the height in preferredLayoutSize.
		if (enable) setButtonsEnableState();
		cmdUp.setVisible(enable);
		cmdDown.setVisible(enable);
	}

	class SelectionLnr implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {setButtonsEnableState();}
	}

	/**
	 * 设置按钮的有效性动态改变
	 */
	private void setButtonsEnableState() {
		// Enables or disables the actions: add needs a source selection, remove needs a
		// destination selection, and the "all" actions need a non-empty list.
		addAllRecord.getAction().setEnabled(sourceListModel.size() > 0);
		addRecord.getAction().setEnabled(sourceList.getSelectedIndex() >= 0);
		deleteRecord.getAction().setEnabled(destineList.getSelectedIndex() >= 0);
		deleteAllRecord.getAction().setEnabled(destineList.getModel().getSize() > 0);
		if (cmdUp != null) {
			// getSelectedIndex returns the lowest selected row, so up needs it above row 0 and
			// down needs it before the last row.
			cmdUp.getAction().setEnabled(destineList.getSelectedIndex() > 0);
		}
		if (cmdDown != null) {
			cmdDown.getAction().setEnabled(destineList.getSelectedIndex() >= 0 &&
																		 destineList.getSelectedIndex() < (destineList.getModel().getSize() - 1));
		}

	}

	/**
	 * Swaps the lowest selected destination row with its neighbour in the given direction (UP -1,
	 * DOWN 1) and moves the selection with it; e.g. row 2 UP swaps rows 2 and 1 and selects 1.
	 */
	class Move extends ZCAction{
		private int direction = 0;
		private final static int UP = -1;
		private final static int DOWN = 1;
		public Move(String name, int direction){
			super(name);
			setEnabled(false);
			this.direction = direction;
		}

		public void actionPerformed(ActionEvent e) {
			int index = destineList.getSelectedIndex();
			// Does nothing at either end of the list, or when no row is selected and moving up.
			if(index + direction < 0
				|| index + direction >=destineList.getModel().getSize())
				return;
			Object item =  destineList.getModel().getElementAt(index);
			destineListModel.setElementAt(destineList.getModel().getElementAt(index + direction), index);
			destineListModel.setElementAt(item, index + direction);
			destineList.setSelectedIndex(index + direction);
			destineList.ensureIndexIsVisible(index + direction);
		}
	}

	/**
	 * Empty hooks for subclasses. Added is called once for each item actually placed in the
	 * destination; deleted is called for each item removed from it.
	 */
	protected void notifyItemAddedToSelected(Object item) {
	}

	protected void notifyItemDeletedFromSelected(Object item) {
	}
	
	class AddRecord extends ZCAction{
		public AddRecord(){
			super(">");
			setEnabled(false);
			setMnemonic(KeyEvent.VK_RIGHT);
		}

		public void actionPerformed(ActionEvent e) {addRecords(false);}
	}

	class AddAllRecord  extends ZCAction{
		public AddAllRecord(){
			super(">>");
			setMnemonic(KeyEvent.VK_INSERT);
		}

		public void actionPerformed(ActionEvent e) {addRecords(true);}
	}

	class DeleteRecord extends ZCAction{
		public DeleteRecord(){
			super("<");
			setEnabled(false);
			setMnemonic(KeyEvent.VK_LEFT);
		}

		public void actionPerformed(ActionEvent e) {deleteRecords(false);}
	}

	class DeleteAllRecord  extends ZCAction{
		public DeleteAllRecord(){
			super("<<");
			setMnemonic(KeyEvent.VK_DELETE);
		}

		public void actionPerformed(ActionEvent e) {deleteRecords(true);}
	}

	/**
	 * Both getters return shallow copies of the backing vectors, so callers cannot change the
	 * panel's data through them.
	 */
	public Vector getSelectedListData(){
		Vector raw = (Vector) destineList.getClientProperty("raw");
		return (Vector) raw.clone();
	}

	public Vector getAllListData(){
		Vector raw = (Vector) sourceList.getClientProperty("raw");
		return (Vector) raw.clone();
	}

	/**
	 * In move mode the source data lacks the current selection, so the selection is added back to
	 * rebuild the full set. Example: all {A,B,C,D} with {B} selected stores source {A,C,D};
	 * passing {C,E} rebuilds {A,C,D,B}, keeps only {C} selected and leaves {A,D,B} in the source.
	 */
	public void setSelectedListData(Vector selectedListData){
		//只能操作副本,不能影响原始数据
		Vector allListData = getAllListData();
		if (isDelete) allListData.addAll(getSelectedListData());
		setListData(allListData, (Vector) selectedListData.clone());
	}

	/**
	 * Stores both vectors as the lists' "raw" data without copying them, so callers pass vectors
	 * nobody else holds. It then rebuilds both models and refreshes the buttons.
	 */
	protected void setListData(Vector allListData, Vector selectedListData) {
		//只在删除模式下进行
		if (isDelete) {
			// In move mode the selection is limited to items present in the full list, and those
			// items are taken out of the source.
			selectedListData.retainAll(allListData); 	// 保留重合部分
			allListData.removeAll(selectedListData);
		}
		sourceList.putClientProperty("raw", allListData);
		destineList.putClientProperty("raw", selectedListData);		if(sourceListModel.getSize() > 0) sourceListModel.removeAllElements();		int size = allListData.size();
		for(int i=0; i<size; i++)
			sourceListModel.addElement(allListData.get(i));
		if(destineListModel.getSize() > 0) destineListModel.removeAllElements();
		size = selectedListData.size();
		for(int i=0; i<size; i++)
			destineListModel.addElement(selectedListData.get(i));		setButtonsEnableState();
	}

	/**
	 * Keeps the current selection; in move mode, selected items absent from the new list are
	 * dropped by setListData.
	 */
	public void setAllListData(Vector allListData){
		//操作副本,不影响原始数据
		setListData((Vector) allListData.clone(), getSelectedListData());
	}

	//以下是LayoutManager实现
	public Dimension preferredLayoutSize(Container c) {
		// The width is both panes plus 20 for the four 5-pixel gaps, the button column and 1
		// pixel. The height is the source pane plus 10 for the top and bottom gaps, but grows to
		// fit the visible buttons.
		Dimension sourcePanePrefSize = sourcePane.getPreferredSize();
				//1px
		int w = sourcePanePrefSize.width + destinePane.getPreferredSize().width + 20 + buttonWidth + 1,
							h = sourcePanePrefSize.height + 10;
		/**
		 * 按可见按钮的数目计算最适高度
		 * 这样当方向按钮不可见时,两列表可以达到最高度
		 */
		//1.取得按钮最大值
		int compWithMaxY = 0;
		//2.由按钮最大值计算面板最大高度
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component component = c.getComponent(i);
			if (component instanceof AbstractButton && component.isVisible())
				compWithMaxY += (buttonHeight + separator);
		}
		if (compWithMaxY != 0) {
			// Each visible AbstractButton child counts 35 pixels; the trailing separator is
			// removed and the gaps added, so six buttons need 210-15+10=205 and four need 135.
			compWithMaxY = compWithMaxY - separator + gap * 2; // 调整大小至原有大小
			h = Math.max(h, compWithMaxY);
		}
		return new Dimension(w, h);
	}

	public Dimension minimumLayoutSize(Container c) {
		return	preferredLayoutSize(c);
	}

	public void addLayoutComponent(String name,  Component c)	{
		// Adding or removing a child triggers a full re-layout right away.
		layoutContainer(c.getParent());
	}

	public void removeLayoutComponent(Component c) {
		layoutContainer(c.getParent());
		c.setBounds(0, 0, 0, 0);
	}

	public void layoutContainer(Container c) {
		Rectangle b = c.getBounds();
		// The buttons are centred horizontally. The vertical start is from a four-button block,
		// e.g. height 300 gives (300-140-15)/2=72, and the up/down buttons continue below it. The
		// two panes share the remaining width equally.
		int x = ( b.width  - buttonWidth) / 2,
		//按钮组居中
		y = (b.height - 4 * (buttonHeight + separator) - separator) / 2,
		width = (b.width - buttonWidth - 4 * gap ) / 2;

		sourcePane.setBounds(gap, gap, width, b.height - 2 * gap);
		// Example: width 470 gives panes 200 wide at x=5 and x=265, with the buttons at x=210,
		// leaving 5-pixel gaps on each side.
		destinePane.setBounds(buttonWidth + width + 3 * gap, gap, width, b.height - 2 * gap);
		addRecord.setBounds(x, y, buttonWidth, buttonHeight);
		y += (buttonHeight + separator);
		addAllRecord.setBounds(x, y, buttonWidth, buttonHeight);
		y += (buttonHeight + separator);
		deleteRecord.setBounds(x, y, buttonWidth, buttonHeight);
		y += (buttonHeight + separator);
		deleteAllRecord.setBounds(x, y, buttonWidth, buttonHeight);
		y += (buttonHeight + separator);
		cmdUp.setBounds(x, y, buttonWidth, buttonHeight);
		y += (buttonHeight + separator);
		cmdDown.setBounds(x, y, buttonWidth, buttonHeight);
	}

	public JList getSourceList() {
		return sourceList;
	}

	public JList getDestineList() {
		return destineList;
	}

	///////////// Renderer Setup Methods ////////////////////

	/**
	 * Sets the cell renderer for both source and destine list.
	 * @param lcr ListCellRenderer
	 */
	public void setCellRenderer(ListCellRenderer lcr) {
		// The same renderer instance draws both lists.
		sourceList.setCellRenderer(lcr);
		destineList.setCellRenderer(lcr);
	}
}
