/*
 * Base panel for add and edit input dialogs. Subclasses build the form in jbInit and implement
 * save; this class places save and close buttons under the form and disposes of the enclosing
 * window. The form is built once, on the first addNotify or init, guarded by placed, and
 * addListeners runs once on the first addNotify. commandType records how the dialog ended: reset
 * to cancel on each addNotify, set to OK only after a successful save, and read by isActionOk.
 * addInputOn needs the owning MainPaneRoot, set through setMainPane or by showDefaultDialog.
 */
package com.solrinix.frame.client;

import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCFixPanel;
import com.solrinix.util.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <p>Description: 增加/修改结果数据录入面板的基类，调用#showDialog方法以显示作为模式对话框出现</p>
 */

public abstract class EditPaneRoot extends JPanel implements ActionListener{

	public static final int COMMAND_OK = 1;
	public static final int COMMAND_CANCEL = 0;
	
	/**
	 * Set by initGUI so the form and buttons are added only once.
	 */
	protected boolean placed;

	protected JButton cmdSave;//保存录入内容命令

	protected JButton cmdClose; //放弃录入操作命令

	protected boolean toAdd = true;

	protected Object param = null;//用来存放参数信息

	/**
	 * When true, the close button and doAtLast end the JVM instead of closing the window.
	 */
	protected boolean exit = false; //标记是否退出程序

	protected int commandType = COMMAND_CANCEL;
	
    protected boolean addListenersCalled = false;

    private MainPaneRoot mpr;

	public EditPaneRoot(Object param, boolean toAdd) {
		setLayout(new BorderLayout());

		this.param = param;
		this.toAdd = toAdd;
		cmdSave = new ZCButton(Messages.
				getString("EditPaneRoot.okButtonText"),
				ResourceLoader.createImageIcon(null,
				                                               "ok"));
		// Alt+S triggers the save button.
		cmdSave.setMnemonic(KeyEvent.VK_S);
		cmdClose = new ZCButton(Messages.
				getString("EditPaneRoot.closeButtonText"),
				ResourceLoader.createImageIcon(null,
                "cancel"));
		// Keeps the close button from becoming the dialog's default button.
		cmdClose.setDefaultCapable(false);
	}

	public EditPaneRoot(boolean toAdd){
	    this(null, toAdd);
	}

	public EditPaneRoot() {
		this(null, true);
	}

	/**
	 * Runs each time the panel joins a displayable parent, so reopening a pane resets commandType
	 * and isActionOk reflects only the latest showing.
	 */
	public void addNotify(){
		super.addNotify();
		if (!placed)
			initGUI();

		if (!addListenersCalled) {
			addListeners();
			addListenersCalled = true;
		}

		commandType = COMMAND_CANCEL;
	}

    protected void addListeners(){
    }

    private void initGUI() {
		placed = true;
		// jbInit receives cmdSave so the form can refer to the same save button.
		add(jbInit(cmdSave), BorderLayout.CENTER);

        List commands = new ArrayList(2);
		// A null button is skipped, leaving it out of the bar and unwired.
		if (cmdSave != null) {
		    commands.add(cmdSave);
			cmdSave.addActionListener(this);
		}
        if (cmdClose != null) {
            commands.add(cmdClose);
		    cmdClose.addActionListener(this);
		}

        // If createButtonsBar returns null, no button area is added.
        Container buttonsBar = createButtonsBar(commands);
        if(buttonsBar != null) {
            add(buttonsBar, BorderLayout.SOUTH);
        }
	}

    /**
     * Override to lay out the save and close buttons differently.
     */
    protected Container createButtonsBar(List commands) {
        return ZCFixPanel.getButtonPane(true, (Component[])commands.toArray(new Component[commands.size()]));
    }

    public synchronized void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == cmdSave) {
		    // Save runs only if the save button holds focus. Focus arrives through the event queue,
		    // so without it the check is retried once, after the focus events already queued. If
		    // focus is refused, the click does nothing.
		    cmdSave.requestFocus();
            Runnable saveIfFocused = new Runnable() {
                public void run() {
                    // A false result from save keeps the dialog open with commandType unchanged.
                    if(cmdSave.hasFocus() && save(cmdSave)){
                        commandType = COMMAND_OK;
                        closeParent(false);
                    }
                }
            };
            if(cmdSave.hasFocus())
                saveIfFocused.run();
            else
                SwingUtilities.invokeLater(saveIfFocused);
		} else if (o == cmdClose) {
            // closeAction can veto closing by returning false.
            if(closeAction()){
            	commandType = COMMAND_CANCEL;
	        	closeParent(exit);
            }
		}
	}

	public boolean isActionOk(){
		if(commandType == COMMAND_OK)
			return true;
		else
			return false;
	}

	/**
	 * Runs closeAction as final cleanup, then exits the program if exit is set.
	 */
	public void doAtLast(){
		closeAction();
        if(exit){
        	System.exit(0);
		}
    }

	protected boolean closeAction(){
        commandType=COMMAND_CANCEL;
		return true;
    }

  /**
	* 关闭所在的窗口，或者退出程序
	* @param isExit boolean
	*/
    private void closeParent(boolean isExit){
    	// Closing without exit needs the panel to sit inside a Window.
    	if(isExit){
    		System.exit(0);
		}else{
	        ((Window)
	          SwingUtilities.getAncestorOfClass(Window.class,
								   this)).dispose();
    	}
    }

	protected Action[] getOtherCommands(){
		return null;
	}

    /**
     * 重载此方法
     */
    protected void init(Object newData){
        // Stores the new data and builds the form if it is not built yet.
        param = newData;
	    if(!placed)
	        initGUI();
	}

    /**
     * 用于传递更新后的数据
     * @return Object
     */
    protected abstract Object getNewData();

    /**
	* 子类重载时，添加合适的组件即可。
    * @param save 保存命令按钮
	* @return JPanel
	*/
	protected abstract JPanel jbInit(AbstractButton save);

    /**
     *
     * @param save 保存命令按钮，与传给jbInit(AbstractButton)的相同
     * @return boolean
     */
    public abstract boolean save(AbstractButton save);


    public static void showDefaultDialog(
                                   Component owner,
                                   String title,
                                   boolean modal,
                                   EditPaneRoot pane){
        // Only fills an unset main pane; one already set is kept.
        if(owner instanceof MainPaneRoot && pane.mpr == null){
            pane.setMainPane((MainPaneRoot)owner);
        }
        ZCFixPanel.showWithDialog(owner, title, modal, pane);
    }

    public void setMainPane(MainPaneRoot mpr){
        this.mpr = mpr;
    }

    public void showDialog(Component owner, String title, boolean modal){
        showDefaultDialog(owner, title, modal, this);
    }

    /**
     * Uses the stored main pane as owner, which stays null until setMainPane or showDefaultDialog
     * sets it.
     */
    public void showDialog(String title, boolean modal){
        showDefaultDialog(mpr, title, modal, this);
    }

    public boolean addInputOn(ZCFixPanel container, String fieldName,
            Component input, boolean fillHorizontal){
        return addInputOn(container, fieldName, input, 1, fillHorizontal);
    }

    public boolean addInputOn(ZCFixPanel container, String fieldName,
            Component input, int inputGridWidth, boolean fillHorizontal){
        if(mpr == null){
            throw new IllegalStateException("请先调用#setMainPane方法");
        }
        // Hidden columns get neither a label nor an input; false tells the caller nothing was
        // added.
        if(mpr.isHideColumn(fieldName)){
            return false;
        }
        // The label text is the main pane's display string for the field name.
        container.addComToModel(new JLabel(mpr.getString(fieldName)));
        container.addComToModel(input, inputGridWidth, fillHorizontal);
        return true;
    }

}
