/*
 * Keeps built-in button captions and mnemonic keys in a single resource bundle, and lets callers
 * add further entries to a lazily created map that cannot shadow the built-ins. Keys are a type
 * name plus a suffix: "T" for text, "M" for mnemonic and "I" for icon. get checks the bundle first
 * and then the added map. createButton combines the three lookups for one type into a JButton.
 */
package com.solrinix.swing;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;

public class UIDefaults extends ListResourceBundle {
	private static UIDefaults single = new UIDefaults();
	private static Map appendKeys=null;
	private UIDefaults() {
	}
	protected Object[][] getContents() {
		Object[][] objs={
				{"sureT","确定"},
				{"cancelT","取消"},
				{"closeT","关闭(C)"},
				
				
				{"sureM",new Integer(KeyEvent.VK_ENTER)},
				{"cancelM",new Integer(KeyEvent.VK_ESCAPE)},
				{"closeM",new Integer(KeyEvent.VK_C)},
		};
		return objs;
	}
	
	
	public static Object get(String key){
		Object v=single.handleGetObject(key);
		// Returns null when neither the bundle nor the added map holds the key.
		return v!=null?v:(appendKeys!=null?appendKeys.get(key):null);
	}
	public static void put(String key,Object value){
		Object o=single.handleGetObject(key);
		if(o!=null) throw new IllegalArgumentException(key+" has defined by default, you can't overide it");
		if(appendKeys==null)appendKeys=new HashMap();
		appendKeys.put(key, value);
	}
	
	public static int getMnemonic(String type){
		String id=type+"M";
		Integer mn=(Integer)get(id);
		// A type with no mnemonic entry yields 0; for example, "sure" reads "sureM" and returns
		// VK_ENTER.
		return mn!=null?mn.intValue():0;
	}
	public static void putMnemonic(String type,int mn){
		String id=type+"M";
		put(id,new Integer(mn));
	}
	public static String getText(String type){
		String id=type+"T";
		return (String)get(id);
	}
	public static void putText(String type,String txt){
		String id=type+"T";
		put(id,txt);
	}
	
	
	public static Icon getIcon(String type){
		String id=type+"I";
		return (Icon)get(id);
	}
	public static void putIcon(String type,Icon icon){
		String id=type+"I";
		put(id,icon);
	}
	public static JButton createButton(String type){
		String text=getText(type);
		// Only the text is required; a missing icon stays null and a missing mnemonic becomes 0.
		if(text==null) throw new IllegalArgumentException("not defined "+type);
		JButton cmd=new JButton(text,getIcon(type));
		cmd.setMnemonic(getMnemonic(type));
		return cmd;
	}
}
