/*
 * Shows HTML help pages in a single non-modal dialog, picking the page from the name of the
 * clicked component or its nearest named ancestor. Call getInstance first, since showHelpFor does
 * nothing without the static instance and a help base URL taken from UIManager. showHelp builds
 * the dialog once, then each page goes through showPage. showPage keeps the back/forward history
 * in pageHistory and index, which the Back and Next actions and hyperlink clicks all share.
 */
package com.zaldeza.frame.client;

import com.solrinix.util.ResourceLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;

public
class HelpContentAction
extends AbstractAction
implements HyperlinkListener
{
	private JDialog f;
	private JTextPane content;
	private JTextField txtLocationBar = new JTextField();
	private JButton cmdBack;
	private JButton cmdNext;
	/**
	 * Visited page URLs in order; index points at the page on display, and -1 means none yet.
	 */
	private Vector pageHistory = new Vector(1);
	private int index = -1;
	private URL helpFileLocation = (URL)UIManager.get("helpFileLocation");
	private static HelpContentAction singleton;
	
	HelpContentAction()
	{
		super("在线帮助");
	}
	
	/**
	 * Any dialog the earlier instance has on screen is disposed, so at most one help window stays
	 * from one instance to the next.
	 */
	public static
	Action
	getInstance()
	{
		destroy();
		return singleton = new HelpContentAction();
	}
	
	/**
	 * Listeners are thrown away, so buttons or menu items built from this action won't follow
	 * later changes to its properties.
	 */
	public
	void
	addPropertyChangeListener(PropertyChangeListener l)
	{
		// 不注册属性变化监听器
	}
	
	public
	void
	removePropertyChangeListener(PropertyChangeListener l)
	{
		// 不注册属性变化监听器
	}

	public static
	void
	destroy()
	{
		if (singleton != null) {
			if ((singleton.f != null) && (singleton.f.isShowing())) {
				singleton.f.dispose();
			}
			singleton = null;
		}
	}


	public static
	boolean
	showHelpFor(Component c)
	{
		// Returns true only if a help id was found and its page was requested.
		if(singleton != null && singleton.helpFileLocation != null) {
			final String helpID = getHelpID(c);
			if(helpID != null) {
				singleton.showHelp(helpID + ".html");
			}
			return helpID != null;
		}
		return false; // no help
	}

	/**
	 * Climbs from the component towards the top, following a popup menu's invoker rather than its
	 * parent. The first name that is non-empty and doesn't start with "null.", "dialog", "pane" or
	 * "frame" is the id. A null argument gives "index", but running past the top gives null.
	 */
	public static
	String
	getHelpID(Component c)
	{
		if(c == null) {
			return "index";
		}
		final String name = c.getName();
		if(name != null && name.length() > 0 && !name.startsWith("null.") && !name.startsWith("dialog") && !name.startsWith("pane") && !name.startsWith("frame")) {
			return name;
		}
		c = (c instanceof JPopupMenu) ? ((JPopupMenu)c).getInvoker() : c.getParent();
		return c != null ? getHelpID(c) : null;
	}

	public
	void
	showHelp(String helpFile)
	{
		if(helpFile == null || helpFile.length() == 0) {
			helpFile = "index.html";
		}
		// The dialog and its toolbar are built on the first call only and then reused.
		if(f == null) {
			f = new JDialog(JOptionPane.getRootFrame(), (String)getValue(NAME), false);
			f.setName(null);
			content = new JTextPane();
			content.setEditable(false);
			content.addHyperlinkListener(this);
			JScrollPane scrollContent = new JScrollPane(content);
	
			JToolBar toolbar = new JToolBar();
			toolbar.setFloatable(false);
			toolbar.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
			cmdBack = toolbar.add(new Back());
			cmdBack.setBorder(null);
			cmdBack.setFocusPainted(false);
			toolbar.addSeparator();
			cmdNext = toolbar.add(new Next());
			cmdNext.setBorder(null);
			cmdNext.setFocusPainted(false);
	
			f.getContentPane().add(toolbar, "North");
			f.getContentPane().add(scrollContent);
			f.getContentPane().add(txtLocationBar, "South");
			txtLocationBar.setEditable(false);
			txtLocationBar.setBackground(scrollContent.getBackground());
		}
		if(f.isShowing()) {
			f.toFront();
		} else {
			// Each time the dialog is reopened it is sized and placed from the root frame and
			// starts an empty history.
			Frame rootFrame = JOptionPane.getRootFrame();
			f.setSize(new Dimension(rootFrame.getWidth() - 200, rootFrame.getHeight() - 100));
			f.setLocation(rootFrame.getX() + 200, rootFrame.getY() + 100);
			f.show();
			pageHistory.clear();
			index = -1;
		}
		try {
			// The file is resolved against helpFileLocation; a bad URL is only logged.
			showPage(new URL(helpFileLocation, helpFile));
		} catch(MalformedURLException ex) {
			System.err.println(ex);
		}
	}

	public
	void
	actionPerformed(ActionEvent e)
	{
		showHelpFor((Component)e.getSource());
	}
	
	public
	void
	hyperlinkUpdate(HyperlinkEvent e)
	{
		// ENTERED shows the link's URL in the location bar, any other non-click event puts back
		// the current page's URL, and only ACTIVATED navigates.
		if(e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			if(e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
				txtLocationBar.setText(e.getURL().toExternalForm());
			} else {
				txtLocationBar.setText(content.getPage().toExternalForm());
			}
			return;
		}
		showPage(e.getURL());
	}
	
	private
	void
	showPage(URL url)
	{
		int index = this.index;
		// If the URL is not at the current position, it is looked up anywhere in the history, so a
		// link to an earlier page jumps there without changing the list.
		if(index < 0 || index > pageHistory.size() - 1 || !pageHistory.get(index).equals(url)) {
			index = pageHistory.indexOf(url);
		}
		if(index < 0) {
			// A new URL reached from an earlier position replaces the next entry and drops all
			// later ones. With history [a,b,c] at index 0, opening d gives [a,d] at index 1, and
			// Next is disabled.
			if(this.index >= 0 && this.index < pageHistory.size() - 1) {
				pageHistory.set(index =  1 + this.index, url);
				pageHistory.setSize(index + 1);
			} else {
				pageHistory.add(url);
				index = pageHistory.size() - 1;
			}
		}
		this.index = index;
		txtLocationBar.setText(url.toExternalForm());
		cmdBack.setEnabled(index > 0);
		cmdNext.setEnabled(index >= 0 && index < pageHistory.size() - 1);
		try {
			((AbstractDocument)content.getDocument()).setAsynchronousLoadPriority(2);
			content.setPage(url);
		} catch(IOException ex) {
			// JEditorPane.setPage compares against this document property, and clearing it lets a
			// later request for the same URL load again.
			content.getDocument().putProperty("stream", null); // 清除文档中的流属性
			System.err.println(ex);
			content.setText("<html><H1 style='COLOR:RED'>对不起，未找到相对应的帮助文档");
		}
	}

	class Back
	extends AbstractAction
	{
		Back()
		{
			super("转到上一页");
			setEnabled(false);
			putValue(SHORT_DESCRIPTION, getValue(NAME));
			putValue(SMALL_ICON, ResourceLoader.createImageIcon(null, "leftArrow"));
		}

		public
		void
		actionPerformed(ActionEvent e)
		{
			// Moves the shared index first, so showPage finds the URL at that spot and keeps the
			// history as it is.
			showPage((URL)pageHistory.get(--index));
			setEnabled(index > 0);
		}
	}

	class Next
	extends AbstractAction
	{
		Next()
		{
			super("转到一下页");
			setEnabled(false);
			putValue(SHORT_DESCRIPTION, getValue(NAME));
			putValue(SMALL_ICON, ResourceLoader.createImageIcon(null, "rightArrow"));
		}

		public
		void
		actionPerformed(ActionEvent e)
		{
			showPage((URL)pageHistory.get(++index));
			setEnabled(index < pageHistory.size() - 1);
		}
	}
}
