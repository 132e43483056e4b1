/*
 * Abstract Swing action whose setters write the standard Action keys, with names parsed for
 * mnemonics. An '&' marks the following character as the mnemonic; otherwise the character right
 * after the last '(' that comes before a closing ')' is used. setName stores the mnemonic and then
 * the name with its first '&' removed. getName further strips a trailing parenthesised part, the
 * '&' and a trailing "...". The static helpers are also used by ZCButton to parse plain text.
 */
package com.solrinix.swing;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class ZCAction extends AbstractAction {
	public ZCAction(){
		super();
	}
	public ZCAction(String name){
		super();
		setName(name);
	}
	public ZCAction(String name,Icon icon){
		super();
		setName(name);
		setIcon(icon);
	}
	public void setType(String type){
		setName(UIDefaults.getText(type));
		setIcon(UIDefaults.getIcon(type));
	}
	public void setTooltip(String txt){//设置菜单与按钮的提示
		super.putValue(Action.SHORT_DESCRIPTION,txt);
	}
	
	public void setName(String name){//setName要放在setMnemonic之前会影响mnemonic
		//处理助记
		char mn=getMnemonic(name);
		// A name without a marker leaves any earlier mnemonic untouched.
		if(mn>0)setMnemonic(mn);
		super.putValue(Action.NAME,getNormalText(name));
	}
	
	public static final String KEY_RIGHT_ID="rightID";//权限ID
	public void setRightID(int id){//id 为权限ID
		super.putValue(KEY_RIGHT_ID, new Integer(id));
	}
	public int getRightID(){
		Integer id=(Integer)super.getValue(KEY_RIGHT_ID);
		// Defaults to 1 when no right ID has been stored.
		return id!=null?id.intValue():1;
	}
	
	/**
	 * For example, "Save(&S)" puts 'S' into mnemonic[0] and returns "Save(S)".
	 */
	public static String getNameFrom(String name,int[] mnemonic){//返回正常显示的name并将mnemonic设置到第一个元素
		mnemonic[0]=getMnemonic(name);
		return getNormalText(name);
	}
	public void setMnemonic(int mnemonic){
		// A value of zero or less removes the mnemonic by storing null.
		super.putValue(Action.MNEMONIC_KEY,mnemonic>0?new Integer(mnemonic):null);
	}
	public void setIcon(Icon icon){
		super.putValue(Action.SMALL_ICON,icon);
	}
	public void setAccelerator(KeyStroke key){
		super.putValue(Action.ACCELERATOR_KEY,key);
	}
	public String getName(){
		String name=(String)super.getValue(Action.NAME);
        return name!=null?getName(name):name;
	}
	
	private static String getName(String text){//忽略括号，与助记加前面的内容
        int index=text.lastIndexOf('(');
        // The check is index>0, so a '(' at position 0 is kept; "Save(S)" becomes "Save".
        if(index>0) text=text.substring(0,index);
        index=text.lastIndexOf('&');
        if(index!=-1){
        	// The '&' is dropped wherever it sits, and any characters after it stay.
        	text=text.substring(0,index).concat(index<text.length()-1?text.substring(index+1):"");
        }
        if(text.endsWith("...")){
            text=text.substring(0, text.length()-3);
        }
        return text;
	}
	public static char getMnemonic(String name){
		//两种规则，一种名称中有&,这时&后面连续一个字符，
		//					另一个规则名称最后有(&+),这时括号里面的字符去掉括号
		char mn=0;
		int index;
	 	if(name!=null && (index=name.indexOf('&'))>=0 && index<(name.length()-1)){
			mn=name.charAt(index+1);
		}else{
			int index1;
			if(name!=null && (index1=name.lastIndexOf(')'))!=-1){
			   // The search starts two places before ')': in "Open(x)", ')' is at 6, '(' is found
			   // at 4, and the mnemonic is 'x'.
			   index=name.lastIndexOf('(',index1-2);//最后的括号中提一个字母
			   if(index!=-1){
				   mn=name.charAt(index+1);
			   }
			}
		}
		return mn;
	}
    public static String getNormalText(String text){//将&字符去掉
        int index=-1;
        if(text!=null && (index=text.indexOf('&'))>=0 && index<(text.length()-1))
            return text.substring(0,index).concat(text.substring(index+1));
        return text;
    }
}
