/*
 * A combo box whose model holds the whole set of chosen items, picked from a separate candidate
 * array, allItems. A double-click or F2 calls dblClickLnr, which opens a non-modal SelectDialog
 * with an NSelectPane showing the candidates and the current choices. Confirming the dialog, or
 * letting it lose activation, passes the pane's chosen list to setSelectedObjects, which replaces
 * the model. getExtra and getFilterDiscription turn the model into a quoted id list and a display
 * list, and getSelectedIDsList and setSelectedItemsFromList convert the model to and from a plain
 * comma list.
 */
package com.solrinix.swing;

import com.solrinix.swing.query.ExtraCondition;
import com.solrinix.util.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * 多选JComboBox
 * 
 */
@SuppressWarnings("unchecked")
public class MultiComboBox extends JComboBox implements ExtraCondition {
	/**
	 * Passed to NSelectPane as its first argument.
	 */
	private boolean isDelete = true;

	/**
	 * This text and str_all are passed to NSelectPane together with the two lists. str_title
	 * becomes the dialog title.
	 */
	private String str_selected = "";

	private String str_all = "";

	private String str_title = "";

	/**
	 * Candidates shown in the dialog. Selecting items does not change this array. While it is
	 * null, the dialog does not open.
	 */
	private Object[] allItems;

	/**
	 * Builds both texts by prefixing fixed text to the title. A null title contributes an empty
	 * string.
	 */
	public MultiComboBox(String strTitle) {
		this(
			"\u5df2\u9009 ".concat( null != strTitle ? strTitle : "" ),
			"\u53ef\u9009 ".concat( null != strTitle ? strTitle : "" ),
			strTitle,
			true );
	}

	/**
	 * A null array is rejected only after the base setup has run.
	 */
	public MultiComboBox(String strTitle, Object[] allItems) {
		this( strTitle );
		if( null == allItems ){
			throw new NullPointerException( "allItems" );
		}
		setAllItems( allItems );
	}

	public MultiComboBox(String strSelected, String strAll, String strTitle) {
		this( strSelected, strAll, strTitle, true );
	}

	public MultiComboBox(String strSelected, String strAll, String strTitle, boolean delete) {
		super();
		this.str_selected = null != strSelected ? strSelected : "";
		this.str_all = null != strAll ? strAll : "";
		this.str_title = null != strTitle ? strTitle : "";
		this.isDelete = delete;
		// A double-click on the box opens the selection dialog.
		addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if( e.getClickCount() == 2 ){
					dblClickLnr();
				}
			}
		} );
	}

	/**
	 * When the box is empty and enabled, a hint is painted in place of the normal look. The inner
	 * area uses the selection color if the box has focus, and the background color otherwise. The
	 * tooltip text is drawn in the disabled color, with its baseline at the top inset plus one
	 * plus the font ascent.
	 */
	public void paint(Graphics g) {
		// disegna un tooltip sopra il textfield
		if( getItemCount() == 0 && isEnabled() ){
			Insets insets = getBorder() != null ? getBorder().getBorderInsets( this ) : new Insets( 0, 0, 0, 0 );

			if( hasFocus() ){
				g.setColor( UIManager.getColor( "ComboBox.selectionBackground" ) );
			}else{
				g.setColor( super.getBackground() );
			}

			g.fillRect( insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom );
			g.setColor( UIManager.getColor( "ComboBox.disabledForeground" ) );
			int y = insets.top + 1 + g.getFontMetrics().getAscent();
			int x = insets.left + 1;
			g.drawString( getToolTipText(), x, y );
			super.paintBorder( g );
			super.paintComponents( g );
		}else{
			super.paint( g );
		}
	}

	/**
	 * An enabled box returns a fixed hint whose wording depends on focus. A disabled box uses the
	 * normal tooltip.
	 */
	public String getToolTipText() {
		return isEnabled() ? (hasFocus() ? "\u53cc\u51fb\u6216\u6309F2\u952e" : "\u53cc\u51fb")
				+ "\u5f39\u51fa\u591a\u9009\u6846" : super.getToolTipText();
	}

	public final String getExtra(String value) {
		return getExtra( null, value );
	}

	/**
	 * Each non-null model element is quoted and the results are joined with commas, with a
	 * ComboItem replaced by its id: ids 3 and 7 give '3','7'. An empty model gives an empty
	 * string. Both arguments are ignored.
	 */
	public String getExtra(String field, String value) {
		Object[] comLists = getSelectedObjects();
		if( comLists == null ){
			return (""); // Non trovato nulla
		}
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < comLists.length; i++ ){
			Object oo = comLists[i];
			if( oo == null ){
				continue;
			}else if( oo instanceof ComboItem ){
				oo = ((ComboItem) oo).getId();
			}
			if( sb.length() > 0 ){
				sb.append( ',' );
			}
			sb.append( '\'' ).append( oo ).append( '\'' );
		}
		return sb.toString();
	}

	public boolean containsField() {
		return false;
	}

	/**
	 * Walks the model the same way as getExtra but without quotes. Each element is shown through
	 * ZCRenderer.getShow when that is the renderer, and as the element itself otherwise.
	 */
	public String getFilterDiscription(String field, String value) {
		Object[] comLists = getSelectedObjects();
		if( comLists == null ){
			return (""); // Non trovato nulla
		}
		ZCRenderer rdr = null;
		if( getRenderer() instanceof ZCRenderer ){
			rdr = (ZCRenderer) getRenderer();
		}
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < comLists.length; i++ ){
			Object oo = comLists[i];
			if(oo==null){
				continue;
			}
			if( sb.length() > 0 ){
				sb.append( ',' );
			}
			sb.append( null != rdr ? rdr.getShow( oo ) : oo );
		}
		return sb.toString();
	}

	/**
	 * Returns without opening a dialog when allItems is unset. The dialog's owner is the enclosing
	 * Dialog or Frame, or the shared root frame otherwise. Because the dialog is non-modal, the
	 * choice is applied later by its listeners, not here.
	 */
	private void dblClickLnr() {
		Vector allListData = new Vector();
		Vector selectedListData = new Vector();
		Object[] selecedModel = getSelectedObjects();
		Object[] allItems = getAllItems();
		if( allItems == null){
			return;
		}
		for( int i = 0; i < allItems.length; i++ ){
			allListData.add( allItems[i] );
		}
		if( selecedModel != null){
			for( int i = 0; i < selecedModel.length; i++ ){
				selectedListData.add( selecedModel[i] );
			}
		}
		SelectDialog jd;
		Window parentWindow = SwingUtilities.getWindowAncestor( this );
		if( parentWindow instanceof Dialog ){
			jd = new SelectDialog( (Dialog) parentWindow, str_title );
		}else if( parentWindow instanceof Frame ){
			jd = new SelectDialog( (Frame) parentWindow, str_title );
		}else{
			jd = new SelectDialog( JOptionPane.getRootFrame(), str_title );
		}
		jd.init( allListData, selectedListData );
		jd.pack();
		jd.setLocationRelativeTo( this );
		jd.show();
	}

	/**
	 * Replaces the whole model. A DefaultComboBoxModel built from a non-empty array selects its
	 * first element, so item events fire only when that first element differs from the previous
	 * selection: changing from a,b to a,c fires none.
	 */
	public void setSelectedObjects(Object[] items) {
		Object itemOld = getSelectedItem();
		setModel( new DefaultComboBoxModel( items ) );
		Object itemNew = getSelectedItem();
		if(!(itemOld==null?itemNew==null:itemOld.equals( itemNew ))){
			fireItemStateChanged( new ItemEvent( this, ItemEvent.ITEM_STATE_CHANGED, itemOld, ItemEvent.DESELECTED ) );
			fireItemStateChanged( new ItemEvent( this, ItemEvent.ITEM_STATE_CHANGED, itemNew, ItemEvent.SELECTED ) );
		}
	}

	/**
	 * Returns every model element in order, not only the selected one. An empty model gives an
	 * empty array.
	 */
	public Object[] getSelectedObjects() {
		ComboBoxModel cbm = getModel();
		Object[] items = new Object[cbm.getSize()];
		int i = 0;
		while( i < items.length ){
			items[i] = cbm.getElementAt( i );
			i++;
		}
		return items;
	}

	/**
	 * Joins the model with commas and no quotes, with a ComboItem shown as its id: a ComboItem
	 * with id 3 followed by x gives 3,x.
	 */
	public String getSelectedIDsList() {
		Object[] cbm = getSelectedObjects();
		if( cbm.length==0 ){
			return (""); // Non trovato nulla
		}
		StringBuffer list = new StringBuffer();
		for( int i = 0; i < cbm.length; i++ ){
			Object cellValue = cbm[i];
			if( cellValue instanceof ComboItem ){
				cellValue = ((ComboItem) cellValue).getId();
			}
			if( i > 0 ){
				list.append( ',' );
			}
			list.append( cellValue );
		}
		return list.toString();
	}

	public void setSelectedItemsFromList(String idsList) {
		this.setSelectedItemsFromList( idsList, true );
	}

	/**
	 * StringTokenizer skips empty tokens and nothing is trimmed, so a,,b gives two tokens and " b"
	 * does not match b. A token matches a ComboItem whose id equals it, or a plain item equal to
	 * it, and the first match wins. Unmatched tokens are kept as strings when
	 * showNotFoundInAllItems is true and dropped otherwise. A null list empties the model.
	 */
	public void setSelectedItemsFromList(String idsList, boolean showNotFoundInAllItems) {
		StringTokenizer listStr = new StringTokenizer( idsList != null ? idsList : "", "," );
		List itemsArray = new ArrayList( listStr.countTokens() );
		while( listStr.hasMoreTokens() ){
			String one = listStr.nextToken();
			Object itemEquals = null;
			if( allItems != null ){
				for( int i = 0; i < allItems.length; i++ ){
					Object checkItem = allItems[i];
					if( checkItem instanceof ComboItem ){
						if( one.equals( ((ComboItem) checkItem).getId() ) ){
							itemEquals = checkItem;
							break;
						}
					}else if( one.equals( checkItem ) ){
						itemEquals = checkItem;
						break;
					}
				}
			}
			if( itemEquals == null){
				if( showNotFoundInAllItems ){
					itemEquals = one;
				}else{
					continue;
				}
			}
			itemsArray.add( itemEquals );
		}
		setSelectedObjects( itemsArray.toArray() );
	}

	public Object[] getAllItems() {
		return allItems;
	}

	public void setAllItems(Object[] items) {
		allItems = items;
		// Clearing the preferred size makes getPreferredSize measure the new items.
		setPreferredSize( null );
	}

	public Dimension getPreferredSize() {
		// 设置preferredSize
		if( (!isPreferredSizeSet()) && allItems!=null && allItems.length>0 ){
			JComboBox cb = new JComboBox();
			cb.setModel( new DefaultComboBoxModel( allItems ) );
			cb.setFont( getFont() );

			try{
				// If reflection fails, the failure is ignored and the throwaway combo is measured
				// without a prototype.
				Method m = cb.getClass().getMethod( "setPrototypeDisplayValue", new Class[] {Object.class} );
				String itemString = "";
				for(int i=0;i<allItems.length;i++){
					String s=allItems[i].toString();
					if(s.length()>itemString.length()){
						itemString=s;
					}
				}
				m.invoke( cb, new Object[] {itemString} );
			}catch( Exception e ){ //omit
			}
			Dimension prefSizeForAll = cb.getUI().getPreferredSize( cb );
			Dimension thisPrefSize   = this.ui.getPreferredSize( this );
			if(prefSizeForAll.width>thisPrefSize.width){
				thisPrefSize.width = prefSizeForAll.width;
			}
			if(prefSizeForAll.height>thisPrefSize.height){
				thisPrefSize.height = prefSizeForAll.height;
			}
			super.setPreferredSize( thisPrefSize );
		}
		// 返回父类的preferredSize
		return super.getPreferredSize();
	}

	/**
	 * A non-modal selection dialog. It reads the outer combo's texts, isDelete and renderer, and
	 * writes the choice back through setSelectedObjects.
	 */
	class SelectDialog extends JDialog implements ActionListener {
		private NSelectPane selectPane;

		private JButton cmdYes;

		private JButton cmdNo;

		public SelectDialog(Frame f, String title) {
			super( f, title, false );
			init();
		}

		public SelectDialog(Dialog d, String title) {
			super( d, title, false );
			init();
		}

		private void init() {
			cmdYes = new ZCButton( "\u786e\u8ba4(W)" );
			cmdNo = new ZCButton( UIDefaults.getText( "close" ));
			// Escape anywhere in the window acts as the close button.
			cmdNo.registerKeyboardAction( this, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );

			cmdYes.setIcon( ResourceLoader.createImageIcon( null, "ok" ) );
			cmdNo.setIcon( ResourceLoader.createImageIcon( null, "cancel" ) );
			cmdYes.addActionListener( this );
			cmdYes.setDefaultCapable( true );
			cmdNo.addActionListener( this );
			addWindowListener( new WindowAdapter() {
				public void windowDeactivated(WindowEvent e) {
					// Losing activation while still showing commits the current choice, just as
					// confirming does. A dialog that was disposed first no longer shows, so it is
					// not committed again here.
					if( isShowing() ){
						dispose();
						setSelectedObjects( selectPane.getSelectedListData().toArray() );
					}
				}
			} );
		}

		/**
		 * Rebuilds the content each time the dialog opens. The combo's renderer is reused when it
		 * has one, and up/down reordering is turned off.
		 */
		void init(Vector allListData, Vector selectedListData) {
			selectPane = new NSelectPane( isDelete, allListData, selectedListData, str_all, str_selected );
			if( getRenderer() instanceof ListCellRenderer ){
				selectPane.setCellRenderer( getRenderer() );
			}
			selectPane.setUpDownOperationEnabled( false );
			getContentPane().removeAll();
			getContentPane().add( selectPane, BorderLayout.CENTER );
			JPanel southPane = new JPanel( new ButtonLayout() );
			southPane.add( cmdYes );
			southPane.add( cmdNo );
			getContentPane().add( southPane, BorderLayout.SOUTH );
		}

		public void actionPerformed(ActionEvent e) {
			if( e.getSource() == cmdYes ){
				// The dialog is disposed before the choice is applied, so the deactivation check
				// finds it no longer showing.
				dispose();
				setSelectedObjects( selectPane.getSelectedListData().toArray() );
			}else{
				dispose();
			}
		}
	}

	@Override
	public void processKeyEvent( KeyEvent e ) {
		// F2 without modifiers opens the dialog, and the event still reaches the normal handling.
		if( e.getKeyCode()==KeyEvent.VK_F2 && e.getModifiers()==0 )dblClickLnr();
		super.processKeyEvent( e );
	}
}
