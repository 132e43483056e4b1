/*
 * Builds and drives an edit pane for creating or editing a stock Instruction. The constructor
 * reads line definitions and entrances from the stock XML element, and jbInit builds the type
 * radio buttons, an entrance chooser, source and target cell pickers and the text fields. init
 * loads an existing Instruction into those controls or clears them for a new one. getNewData reads
 * the controls back into an Instruction, and save checks it, asks the server about cell occupancy
 * and commits it. itemStateChanged enables or disables parts as the type changes, while
 * LineItemListener cascades each picker from line to column to layer and skips excluded cells.
 */
package com.ralvolor.wcs.client;

import com.zaldeza.frame.client.LocalSetting;
import com.zaldeza.util.StringMatch;
import com.ralvolor.mcs.client.DblClkToEnableLnr;
import com.ralvolor.mcs.data.Line;
import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.frame.client.EditPaneRoot;
import com.solrinix.stock.CellNoPane;
import com.solrinix.stock.Instruction;
import com.solrinix.stock.StockCell;
import com.solrinix.stock.StockPane;
import com.solrinix.swing.ButtonLayout;
import com.solrinix.swing.IndexComboBox;
import com.solrinix.swing.LimitedField;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.swing.ZCIntTextField;
import com.solrinix.xml.Element;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class InstCreator extends EditPaneRoot implements ItemListener { 
	
	/**
	 * LocalSetting key that holds the last entrance chosen while creating; jbInit restores it and
	 * itemStateChanged updates it.
	 */
	private final static String KEY_DEFAULT_ENTRANCE = "usun.wmcs.defaultEntranceID";
	/**
	 * Filled once by the constructor; a line is left out of one list when its element carries the
	 * opposite "only for" child.
	 */
	private final Line[] 可选出库排, 可选入库排;
	/**
	 * Created lazily by getInstance and cleared by release.
	 */
	private static InstCreator singleton;
	
	/**
	 * Configuration root, read by the constructor, jbInit and createCellNoComp.
	 */
	private final Element stockRoot;
	/**
	 * Each button's action command is an instruction type id, which getNewData reads when the
	 * instruction has no type yet.
	 */
	private final ButtonGroup bgType = new ButtonGroup();
	/**
	 * Stays null when there is no entrances element or it has no entrance children, so every use
	 * checks for null.
	 */
	private EntrancesPane cbEntrance;
	private CellNoPane cnpOut, cnpIn;
	/**
	 * txtPalletNo exists only when the root has a "托盘有条码" child; txt空盘数 is always created in
	 * jbInit.
	 */
	private JTextComponent txtRemark, txtPalletNo, txt空盘数; 
	/**
	 * chkSecureCheck exists only with a layersHeightDifferent child, and chkDpj only when the
	 * attribute "有拆叠盘机" is "true".
	 */
	private JCheckBox chkSecureCheck, chkDpj;
	
	/**
	 * Once the instance exists, later calls return it and ignore the stockRoot they pass.
	 */
	public static InstCreator getInstance(Element stockRoot){
		if (singleton == null)
			singleton = new InstCreator(stockRoot);
		return singleton;
	}
	
	public static void release(){
		if (singleton != null){
			// The window is disposed and the reference dropped, so the next getInstance builds a
			// fresh pane from whatever root it is given.
			SwingUtilities.getWindowAncestor(singleton).dispose();
			singleton = null;
		}
	}
	
	private InstCreator(Element stockRoot){
		this.stockRoot = stockRoot;
		
		installEntrances(stockRoot);
		
		Iterator lines = stockRoot.getChildren("line");
		// no counts every line element, including the ones skipped for having no layers, so
		// generated numbers follow element position.
		int no = 1;
		List<Line> 可选出库排 = new ArrayList<Line>(4),
			 	 可选入库排 = new ArrayList<Line>(4);
		Element one;
		while (lines.hasNext()){
			one = (Element) lines.next();
			
			// cntLayer must parse as an integer; a missing or non-numeric value throws
			// NumberFormatException and construction fails.
			int 层数 = Integer.parseInt(one.getAttributeValue("cntLayer"));
			if (层数 > 0){
				String noString = one.getAttributeValue("no");
				if (noString == null || noString.length() == 0){
					noString = Integer.toString(no);
					// Example: the third element, with no "no" attribute and 12 layers, becomes
					// "03"; with 5 layers it becomes "3".
					if (层数 > 9) noString = "0" + noString;
				}
				
				Line line = new Line(noString);
				line.setCntLayer(层数);
				line.setIndexStartColumn(Integer.parseInt(one.getAttributeValue("indexStartColumn")));
				line.setIndexEndColumn(Integer.parseInt(one.getAttributeValue("indexEndColumn")));
				line.setExcludeCellsString(one.getAttributeValue("excludeCells"));
				
				// Without either marker a line is offered in both pickers; with both markers it is
				// offered in neither.
				if (one.getChild("仅用于入库") == null)
					可选出库排.add(line);
				if (one.getChild("仅用于出库") == null)
					可选入库排.add(line);
			}
			++no;
		}
		this.可选出库排 = 可选出库排.toArray(new Line[可选出库排.size()]);
		this.可选入库排 = 可选入库排.toArray(new Line[可选入库排.size()]);
		
	}
	
	private void installEntrances(Element stockRoot) {
		Element entrancesElement = stockRoot.getChild("entrances");
    	if (entrancesElement != null){
    		List<Element> entrances = new LinkedList<Element>();
    		entrancesElement.storeChildren("entrance", entrances);
    		// When an entrances element exists, rows and columns must be numeric even if it holds
    		// no entrance children.
    		int rows = Integer.parseInt(entrancesElement.getAttributeValue("rows"));
    		int columns = Integer.parseInt(entrancesElement.getAttributeValue("columns"));
    		if (entrances.size() > 0) 
    			cbEntrance = new EntrancesPane(entrances, rows, columns);
    	}
		
	}

	//================================ init =========================================
	public void init(Instruction old){
		super.init(old);
		
		// An action command matching old.getType() selects that button, which fires
		// itemStateChanged and sets the pickers for the type.
		if (old != null) {
			if (cbEntrance != null && old.getProducer() != null) 
				cbEntrance.setSelectedItem(old.getProducer());
			
			Enumeration types = bgType.getElements();
			AbstractButton type;
			while (types.hasMoreElements()) {
				type = (AbstractButton) types.nextElement();
				if (type.getActionCommand().equals(old.getType())) {
					type.setSelected(true);
					break;
				}
			}
			// Cleared first and ticked again below only when the target's line number parses to 0.
			if (chkDpj != null) chkDpj.setSelected(false);
			
			StockCell sc = null;
			if ((old.getFrom() instanceof StockCell))
				setCellNo(cnpOut, sc = old.getFrom());
			if ((old.getTo() instanceof StockCell)){
				// getLineNo must parse as an integer here, or the call throws.
				if (chkDpj != null && Integer.parseInt(old.getTo().getLineNo()) == 0)
					chkDpj.setSelected(true);
				
				if (sc == null)
					setCellNo(cnpIn, sc = old.getTo());
				else
					setCellNo(cnpIn, old.getTo());
			}
			txtRemark.setText(old.getRemark());
			if (txtPalletNo != null)
				txtPalletNo.setText(old.getCarrier());
			if (txt空盘数 != null)
				txt空盘数.setText(Integer.toString(old.emptySalvers));
			if (chkSecureCheck != null)
				chkSecureCheck.setSelected(old.isSecureCheck());
		} else
			txtRemark.setText(null);
		
		// An existing instruction keeps its type and the checkbox locked; a new one leaves them
		// free.
		boolean enabled = (old == null);
		Enumeration types = bgType.getElements();
		while (types.hasMoreElements())
			((AbstractButton) types.nextElement()).setEnabled(enabled);

		if (chkDpj != null) chkDpj.setEnabled(enabled);
		if (cbEntrance != null) {
			// The listener is removed before it may be added again, so repeated init calls never
			// register it twice. With a fixed producer on an edited instruction, the chooser is
			// disabled instead.
			cbEntrance.removeMouseListener(DblClkToEnableLnr.single);
			if (enabled || old.getProducer() == null)
				cbEntrance.addMouseListener(DblClkToEnableLnr.single);
			else if (cbEntrance.isEnabled())
				cbEntrance.setEnabled(false);
		}
		// Save stays off until an item change in itemStateChanged turns it on.
		cmdSave.setEnabled(false);
	}
	
	/**
	 * Scans the line combo from its last item for a matching number and keeps the current line
	 * when none matches. The line is set first so LineItemListener rebuilds the column and layer
	 * models before their values are chosen.
	 */
	private void setCellNo(CellNoPane cnp, StockCell c){
		JComboBox cbLine = (JComboBox) cnp.getLine();
		String lineNo = c.getLine();
		for (int i = cbLine.getItemCount() - 1; i >= 0; --i) {
			Line item = (Line) cbLine.getItemAt(i);
			if (item.getNo().equals(lineNo)) {
				cbLine.setSelectedIndex(i);
				break;
			}
		}
		((JComboBox) cnp.getColumn()).setSelectedItem(new Integer(c.getColumn()));
		((JComboBox) cnp.getLayer()).setSelectedItem(new Integer(c.getLayer()));
	}
	
	//=============================== save ======================================	
	public boolean save(AbstractButton cmdSave) {
		Instruction inst = (Instruction) getNewData();
		
		// An entrance is demanded only when the instruction has no producer and the chooser exists
		// with nothing picked.
		if (inst.getProducer() == null && cbEntrance != null && cbEntrance.entrancesGroup.getSelection() == null){
			ZCFixPanel.showMessageDialog(this, "请选择出入库口");
			return false;
		}

		// A target with no source needs a pallet number whenever the pallet field exists.
		if (inst.getTo() != null && inst.getFrom() == null && txtPalletNo != null && inst.getCarrier() == null) {
			ZCFixPanel.showMessageDialog(this, "请输入托盘号");
			txtPalletNo.requestFocus();
			return false;
		}
		
		if (inst.getFrom() instanceof StockCell){
			StockCell sc = getCellInfoFromServer(inst.getFrom());
			// A null answer from the server skips the prompt. Otherwise the user confirms before
			// taking from a cell whose getZyl() is 0.
			if (sc != null && sc.getZyl() == 0 
					&& !ZCFixPanel.isSure(this, "出库库位是空库位，很可能导致空出，是否继续？"))
				return false;
		}
		// When the target equals the source, as after a same-cell transfer, the occupancy check is
		// skipped.
		if (inst.getTo() instanceof StockCell && !inst.getTo().equals(inst.getFrom())){
			StockCell sc = getCellInfoFromServer(inst.getTo());
			if (sc != null && sc.getZyl() == 1 
					&& !ZCFixPanel.isSure(this, "入库库位不是空库位，很可能导致满入，是否继续？"))
				return false;
		}
		
		// On success the remark and pallet fields are cleared and Save is disabled. The method
		// returns true only when the commit succeeded while editing an existing instruction (param
		// set).
		ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 5, inst);
		if (SecureAccesser.isSuccess(ofs, this)){
			txtRemark.setText(null);
			if (txtPalletNo != null) txtPalletNo.setText(null);
			cmdSave.setEnabled(false);
		}
		return ofs.isSuccess() && param != null;
	}

	private CellNoPane createCellNoComp(String name, boolean 入库库位){
		Line[] allLines = 入库库位? 可选入库排 : 可选出库排;
		IndexComboBox cbLine = new IndexComboBox(allLines);
		IndexComboBox cbColumn = new IndexComboBox();
		IndexComboBox cbLayer = new IndexComboBox();
		
		// The popup is capped at 20 rows, and typed-input mode is switched on from 10 lines
		// upward.
		cbLine.setMaximumRowCount(allLines.length > 20? 20 : allLines.length);
		cbLine.setShowInputTextOnePopupMenu(allLines.length >= 10);

		LineItemListener il = new LineItemListener(cbLine, cbColumn, cbLayer);
		// Called directly once so the column and layer combos are filled for the first line before
		// any event fires.
		il.selectLine((Line) cbLine.getSelectedItem());

		CellNoPane cn =  new CellNoPane(name, CellNoPane.DEFAULT_LABEL, new JComponent[] {
			cbLine, cbColumn, cbLayer
		});
	    // Holds three comma-separated values, the line, column and layer maxima, e.g. "2,3,2". On
	    // a parse failure or fewer than three parts the error is printed; maxima set before the
	    // failure stay set.
	    String cellNoDigitMax = stockRoot.getAttributeValue("cellNoDigitMax"); 
		if (cellNoDigitMax != null && cellNoDigitMax.length() > 0) {
			String[] digits = cellNoDigitMax.split(",");
			try {
				cn.setMaxLineNo(Short.parseShort(digits[0]));
				cn.setMaxColumnNo(Short.parseShort(digits[1]));
				cn.setMaxLayerNo(Short.parseShort(digits[2]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cn;
	}
	
	@SuppressWarnings("unchecked")
	protected JPanel jbInit(AbstractButton cmdSave) {
		ZCFixPanel f = new ZCFixPanel();
		JLabel lbl;
		
		//type：
		f.addComToModel(lbl = new JLabel("作业类型"));
		List<Element> types = new ArrayList<Element>(4);
		// The root must have an instructionTypes child, or getChild's result is dereferenced as
		// null.
		stockRoot.getChild("instructionTypes").storeChildren("type", types);
		AbstractButton[] rbStore = createTypeChoices(types.toArray(new Element[types.size()]));
		
        JPanel typesChoosePane = new JPanel(new ButtonLayout(3, 0, 0));
        for (int i = 0; i < rbStore.length; i++) 
        	typesChoosePane.add(rbStore[i]);
	    f.addComToModel(typesChoosePane, 3, true);
	    f.newLine();
	    
	    //出入库口
	    if (cbEntrance != null){
		    String label = "出入库口(E)";
		    f.addComToModel(lbl = new JLabel(label));
		    lbl.setLabelFor(cbEntrance);
		    lbl.setDisplayedMnemonic(ZCAction.getMnemonic(label));
	
	    	// Restored before this pane listens to the chooser, so restoring neither enables Save
	    	// nor rewrites the setting.
	    	Object defaultEntranceID = LocalSetting.get(KEY_DEFAULT_ENTRANCE);
	    	if (defaultEntranceID != null)
	    		cbEntrance.setSelectedItem(defaultEntranceID);
	    	
	    	cbEntrance.addItemListener(this);
			f.addComToModel(cbEntrance);
			f.newLine();
	    }
	    
	    //出库库位:
	    String label = "出库库位(R)";
	    f.addComToModel(cnpOut = createCellNoComp("出库库位(R)", false), 4, true);
	    cnpOut.getNameLabel().setLabelFor(cnpOut.getLine());
	    cnpOut.getNameLabel().setDisplayedMnemonic(ZCAction.getMnemonic(label));
	    f.newLine();
	    
	    //入库库位:
	    label = "入库库位(S)";
	    f.addComToModel(cnpIn = createCellNoComp("入库库位(S)", true), 4, true);
	    if ("true".equals(stockRoot.getAttributeValue("有拆叠盘机"))){
		    // The checkbox sits inside cnpIn, so enabling or disabling cnpIn also reaches it;
		    // itemStateChanged relies on this.
		    cnpIn.add(chkDpj = new JCheckBox("拆叠盘机(D)"));
	    	chkDpj.setMnemonic(ZCAction.getMnemonic(chkDpj.getText()));
	    	chkDpj.addItemListener(this);
	    }
	    cnpIn.getNameLabel().setLabelFor(cnpIn.getLine());
	    cnpIn.getNameLabel().setDisplayedMnemonic(ZCAction.getMnemonic(label));
	    f.newLine();
	    
	    //指令说明：
	    label = "说明(M)";
	    f.addComToModel(lbl = new JLabel(label));
	    lbl.setLabelFor(txtRemark = new JTextField(30));
	    lbl.setDisplayedMnemonic(ZCAction.getMnemonic(label));
	    f.addComToModel(txtRemark, true);
	    f.newLine();
	    
	    if (stockRoot.getChild("托盘有条码") != null) {
	    	//托盘号:
	    	label = "托盘号(P)";
		    f.addComToModel(lbl = new JLabel(label));
		    lbl.setLabelFor(txtPalletNo = new LimitedField(20));
		    lbl.setDisplayedMnemonic(ZCAction.getMnemonic(label));
		    f.addComToModel(txtPalletNo, false);
		    f.newLine();
	    }
	    //空盘数：
	    label = "空盘数(N)";
		f.addComToModel(lbl = new JLabel(label));
		lbl.setLabelFor(txt空盘数 = new ZCIntTextField(0, 99, 3));
		lbl.setDisplayedMnemonic(ZCAction.getMnemonic(label));
	    f.addComToModel(txt空盘数, false);
	    f.newLine();
	    
	    if (stockRoot.getChild("layersHeightDifferent") != null) {
	    	label = "执行安全操作检查(H)";
		    chkSecureCheck = new JCheckBox("执行安全操作检查(H)", true);
		    f.addComToModel(chkSecureCheck, 5, true);
		    chkSecureCheck.setMnemonic(ZCAction.getMnemonic(label));
		    chkSecureCheck.setEnabled(false);
		    chkSecureCheck.addMouseListener(DblClkToEnableLnr.single);
	    }
	    
	    // Registered after createCellNoComp has filled the combos, so those first fills never
	    // reach itemStateChanged.
	    installListener(cnpIn);
	    installListener(cnpOut);
	    // Needs at least one type element. Selecting it fires itemStateChanged, which sets the
	    // pickers' enabled state for that type.
	    rbStore[0].setSelected(true);
	    cmdSave.addMouseListener(DblClkToEnableLnr.single);
		return f.getSubPane();
	}
	//-----------------------------------------------------------------------------
	private AbstractButton[] createTypeChoices(Element[] instructionTypes){
		AbstractButton[] buttons = new AbstractButton[instructionTypes.length];
		AbstractButton rb;
		String label;
		for (int i = 0; i < buttons.length; ++i){
			label = instructionTypes[i].getAttributeValue("label");
			if (label == null) label = "";
			rb = buttons[i] = new JRadioButton(label + "(" + (i+1) + ")");
			URL imageURL = StockPane.getImageURL(
					instructionTypes[i].getAttributeValue("image"));
			if (imageURL != null)
				rb.setIcon(new ImageIcon(imageURL));
			rb.setActionCommand(instructionTypes[i].getAttributeValue("id"));
			rb.setMnemonic('1' + i);
			bgType.add(rb);
			rb.addItemListener(this);
		}
		return buttons;
	}
	
	private void installListener(CellNoPane cnp){
		((JComboBox) cnp.getLine()).addItemListener(this);
		((JComboBox) cnp.getColumn()).addItemListener(this);
	    ((JComboBox) cnp.getLayer()).addItemListener(this);
	}

	protected Object getNewData() {
		// When editing, param is reused, so its producer and type stay and only missing ones are
		// filled from the controls.
		Instruction nw = (param != null)? (Instruction) param : 
			new Instruction(0);
		if (nw.getProducer() == null){
			if (cbEntrance != null)
				nw.setProducer((String) cbEntrance.getSelectedItem());
			else if (param != null)
				nw.setProducer(((Instruction) param).getProducer());
		}
		if (nw.getType() == null)
			nw.setType(bgType.getSelection().getActionCommand());
		String type = nw.getType();
		// Types "入库" and "拣选回库" set only the target, "转库" sets source and target, and any other
		// type sets only the source. A ticked chkDpj makes the target the fixed cell "011".
		if ("入库".equals(type) || "拣选回库".equals(type)) {
			if (chkDpj != null && chkDpj.isSelected())
				nw.setTo(new StockCell("011"));
			else 
				nw.setTo(new StockCell(cnpIn.getValue()));
		} else if ("转库".equals(type)) {
			nw.setFrom(new StockCell(cnpOut.getValue()));
			nw.setTo(new StockCell(cnpIn.getValue()));
		}
		else
			nw.setFrom(new StockCell(cnpOut.getValue()));
			
		nw.setRemark(txtRemark.getText());
		nw.setSecureCheck(chkSecureCheck != null && chkSecureCheck.isSelected());
		if (txtPalletNo != null){
			// Trimmed and upper-cased; a blank field leaves the carrier as it was, which is null
			// for a new instruction.
			String no = txtPalletNo.getText().trim().toUpperCase();
			if (no.length() > 0)
				nw.setCarrier(no);
		}
		// An empty field leaves emptySalvers unchanged; other text is parsed with
		// Short.parseShort.
		if (txt空盘数 != null && txt空盘数.getDocument().getLength() > 0) {
			nw.emptySalvers = Short.parseShort(txt空盘数.getText());
		}
		return nw;
		
	}

	public void itemStateChanged(ItemEvent e) {
		// Checkbox events are handled in both states: the target picker is off while it is ticked.
		// The checkbox is then re-enabled because disabling cnpIn also disables it.
		if (chkDpj == e.getSource()){
			cnpIn.setEnabled(e.getStateChange() != ItemEvent.SELECTED);
			chkDpj.setEnabled(true);
		} else if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		
		// AbstractButton sources are the type buttons and chkDpj. The checkbox's command is its
		// label, so it reaches the final else, which enables Save.
		if (e.getSource() instanceof AbstractButton){
			String instructionType = ((AbstractButton) e.getSource()).getActionCommand();
			if ("入库".equals(instructionType) || "拣选回库".equals(instructionType)) {
				cnpOut.setEnabled(false);
				cnpIn.setEnabled(true);
				if (chkDpj != null && chkDpj.isSelected())
					chkDpj.setSelected(false);
			} else if ("转库".equals(instructionType)) {
				cnpOut.setEnabled(true);
				cnpIn.setEnabled(true);
				if (chkDpj != null) {
					if (chkDpj.isSelected()) 
						chkDpj.setSelected(false);
					chkDpj.setEnabled(false);
				}
			} else if ("整盘出库".equals(instructionType) || "拣选出库".equals(instructionType)) {
				cnpOut.setEnabled(true);
				cnpIn.setEnabled(false);
			} else {
				if (chkDpj == e.getSource())
					cmdSave.setEnabled(true);
				// An unknown type id returns here, leaving Save as it was.
				return;
			}
			setEntrancesState(instructionType);
		} else if (e.getSource() == cbEntrance){
			// Entrance choices are remembered only while creating, not while editing.
			if (param == null)
				LocalSetting.put(KEY_DEFAULT_ENTRANCE, cbEntrance.getSelectedItem());
		}
			
		// Reached for known types, entrance changes and cell combo changes.
		cmdSave.setEnabled(true);
	}
	//-----------------------------------------------------------------------------
	private StockCell getCellInfoFromServer(StockCell cell){
		// Returns null without a request when the column is "00", and also on a failed request or
		// a null reply.
		if (!"00".equals(cell.getColumn())){
			ObjectFromServlet ofs = SecureAccesser.commitRequest(99, 25, cell);
	    	if (SecureAccesser.isSuccess(ofs, this)){
	    		StockCell nw = (StockCell) ofs.getReturnedValue();
	    		if (nw != null)
	    			return nw;
	    	}
		}
		return null;
	}
	
	/**
	 * An entrance whose enabledOnlyFor text lacks the type as a substring is disabled. Example:
	 * "入库,转库" with type "转库" stays enabled. If the selected entrance gets disabled, the first
	 * enabled one is selected.
	 */
	private void setEntrancesState(String type){
		if (cbEntrance == null)
			return;
		
		ButtonGroup entrancesGroup = cbEntrance.entrancesGroup;
		Enumeration<AbstractButton> entrances = entrancesGroup.getElements();
		boolean selectedChanged = false;
		AbstractButton firstEnabled = null;
		while (entrances.hasMoreElements()){
			AbstractButton one = entrances.nextElement();
			String enabledOnlyForType = (String) one.getClientProperty("enabledOnlyFor");
			if (enabledOnlyForType != null && enabledOnlyForType.indexOf(type) < 0){
				if (one.isEnabled()){
					one.setEnabled(false);
					if (one.isSelected()){
						one.setSelected(false);
						selectedChanged = true;
					}
				}
			} else {
				if (!one.isEnabled())
					one.setEnabled(true);
				if (firstEnabled == null)
					firstEnabled = one;
			}
		}
		if (selectedChanged && firstEnabled != null)
			firstEnabled.setSelected(true);
	}
	//============================= LineItemListener ===============================
	class LineItemListener implements ItemListener{
		JComboBox cbLine, cbColumn, cbLayer;

		LineItemListener(JComboBox cbLine, JComboBox cbColumn, JComboBox cbLayer) {
			this.cbLine = cbLine;
			this.cbColumn = cbColumn;
			this.cbLayer = cbLayer;
			// The layer combo is not listened to here, since no choice depends on it.
			cbLine.addItemListener(this);
			cbColumn.addItemListener(this);
		}

		public void itemStateChanged(ItemEvent e) {
			// Events from cbLine carry a Line and go to selectLine; events from the column combo
			// go to selectColumn.
			if (e.getStateChange() == ItemEvent.SELECTED)
				if (e.getSource() != cbColumn)
					this.selectLine((Line) e.getItem());
				else
					this.selectColumn((Line) cbLine.getSelectedItem(), (Integer) e.getItem());
		}

		@SuppressWarnings("unchecked")
		private void selectLine(Line line) {
			Vector availColumns = new Vector();
			// Columns run from start to end inclusive, and each is kept only when at least one of
			// its layers is not excluded.
			for (int i = line.getIndexStartColumn(); i <= line.getIndexEndColumn(); i++) {
				Integer column = new Integer(i);
				if (this.getAvailableLayers(line, column).size() > 0) 
					availColumns.addElement(column);
			}
			Integer oldSelectedColumn = (Integer) cbColumn.getSelectedItem();
			int oldIndex = availColumns.indexOf(oldSelectedColumn);
			// The own listener is detached while the model is swapped, so the swap does not call
			// selectColumn; selectColumn is then called once explicitly.
			cbColumn.removeItemListener(this);
			cbColumn.setModel(new DefaultComboBoxModel(availColumns));
			// The new model already selects its first item, so only a later position needs
			// restoring.
			if (oldIndex > 0)
				cbColumn.setSelectedIndex(oldIndex);
			if (cbColumn instanceof IndexComboBox)
				((IndexComboBox) cbColumn).setShowInputTextOnePopupMenu(availColumns.size() >= 10);

			this.selectColumn(line, (Integer) cbColumn.getSelectedItem());
			cbColumn.addItemListener(this);
			cbColumn.setMaximumRowCount(availColumns.size() > 20? 20 : availColumns.size());
		}

		@SuppressWarnings("unchecked")
		private void selectColumn(Line line, Integer column) {
			Integer oldSelectedLayer = (Integer) cbLayer.getSelectedItem();
			Vector availLayers = this.getAvailableLayers(line, column);
			int oldIndex = availLayers.indexOf(oldSelectedLayer);
			// With an earlier layer still available, the pane's listener is detached for setModel
			// and reattached before the old layer is reselected, so it sees only the reselection.
			if (oldIndex > 0)
				cbLayer.removeItemListener(InstCreator.this);
			cbLayer.setModel(new DefaultComboBoxModel(availLayers));
			if (oldIndex > 0) {
				cbLayer.addItemListener(InstCreator.this);
				cbLayer.setSelectedIndex(oldIndex);
			}
			if (cbLayer instanceof IndexComboBox) 
				((IndexComboBox) cbLayer).setShowInputTextOnePopupMenu(cbLayer.getItemCount() >= 10);
		    cbLayer.setMaximumRowCount(availLayers.size() > 20? 20 : availLayers.size());
		}

		/**
		 * Tests layers 1 to cntLayer as the text "column.layer" against the exclude pattern.
		 * Example: column 5, layer 3 is checked as "5.3", and a match drops that layer.
		 */
		private Vector<Integer> getAvailableLayers(Line line, Integer column) {
			char[] excludesCharacters = line.getExcludeCells();
			StringMatch sm = null;
			if (excludesCharacters != null) sm = new StringMatch(excludesCharacters, true, true);
			@SuppressWarnings("unchecked")
			Vector availLayers = new Vector();
			for (int i = 1; i <= line.getCntLayer(); i++) {
				if (sm != null) {
					char[] targetCell = (column.toString() + "." + i).toCharArray();
					if (sm.multiMatchingString(targetCell)) continue;
				}
				availLayers.addElement(new Integer(i));
			}
			return availLayers;
		}
	}
	//============================= EntrancesPane ===============================
	class EntrancesPane extends JPanel implements ItemListener, ItemSelectable{
		private final ButtonGroup entrancesGroup = new ButtonGroup();
		
		EntrancesPane(List<Element> entances, int rows, int columns){
			super(new GridBagLayout());
			this.setBackground(super.getBackground().darker());
		    
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// Every cell gets an equal share of the width, 1/columns.
			gbc.weightx = 1.0 / columns;
	
			gbc.gridx = 0;
			gbc.gridy = 0;
			boolean first = true;
			for (Element one : entances){
				String entranceName = one.getAttributeValue("name");
				// A colspan applies to this element only; the next element falls back to width 1.
				String colspan = one.getAttributeValue("colspan");
				if (colspan != null && colspan.length() > 0)
					gbc.gridwidth = Integer.parseInt(colspan);
				else if (gbc.gridwidth != 1)
					gbc.gridwidth = 1;
					
				// An element with an empty name fills its cells with glue; only the first named
				// entrance starts selected.
				if (entranceName.length() > 0){
					AbstractButton rb = new JRadioButton(entranceName, first);
					first = false;
					rb.setActionCommand(entranceName);
					String enabledOnlyFor = one.getAttributeValue("enabledOnlyFor");
					if (enabledOnlyFor != null)
						rb.putClientProperty("enabledOnlyFor", enabledOnlyFor);
					entrancesGroup.add(rb);
					rb.addItemListener(this);
					
					this.add(rb, gbc);
				} else
					this.add(Box.createHorizontalGlue(), gbc);
				
				// Example with 3 columns: spans of 2 and then 1 fill row 0, and the next entrance
				// starts row 1 at column 0.
				gbc.gridx += gbc.gridwidth;
				if (gbc.gridx >= columns) {
					gbc.gridy++;
					gbc.gridx = 0;
				}
			}
		}
		
		/**
		 * Matches by action command, which is the entrance name. A null item or an unknown name
		 * matches no button.
		 */
		public void setSelectedItem(Object item){
			Enumeration choices = entrancesGroup.getElements();
			while (choices.hasMoreElements()){
				AbstractButton one = (AbstractButton) choices.nextElement();
				if (one.getActionCommand().equals(item)){
					one.setSelected(true);
					break;
				} else if (one.isSelected())
					one.setSelected(false);
			}
		}
		
		public Object getSelectedItem(){
			// With none selected, getSelection() is null and so is the item.
			ButtonModel selection = entrancesGroup.getSelection();
			return selection != null ? selection.getActionCommand() : null;
		}
		
		/**
		 * Passes the state on to every child button and glue, so disabling the pane disables each
		 * entrance.
		 */
		public void setEnabled(boolean yes){
			super.setEnabled(yes);
			
			for (int i = this.getComponentCount() - 1; i >= 0; i--)
				this.getComponent(i).setEnabled(yes);
		}

		public void itemStateChanged(ItemEvent event) {
			// The listener list stores class and listener pairs. One event is built lazily and
			// delivered, newest listener first, only to ItemListeners.
			Object[] listeners = listenerList.getListenerList();
			ItemEvent e = null;

			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ItemListener.class) {
					if (e == null) {
						String item = ((AbstractButton) event.getSource()).getActionCommand();
						e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
								item, event.getStateChange());
					}
					((ItemListener) listeners[i + 1]).itemStateChanged(e);
				}
			}
		}
		
		public Object[] getSelectedObjects() {
	        // Always one element, which is null when no entrance is selected.
	        Object[] selectedObjects = new Object[1];
	        selectedObjects[0] = getSelectedItem();
	        return selectedObjects;
	    }
		
		public void addItemListener(ItemListener l) {
			listenerList.add(ItemListener.class, l);
        }

        public void removeItemListener(ItemListener l) {
        	listenerList.remove(ItemListener.class, l);
        }
        
        /**
         * Gives focus to the selected entrance button; nothing happens when none is selected.
         */
        public void requestFocus(){
			Enumeration choices = entrancesGroup.getElements();
			while (choices.hasMoreElements()){
				AbstractButton one = (AbstractButton) choices.nextElement();
				if (one.isSelected()){
					one.requestFocus();
					break;
				}
			}
        }
	}
}
