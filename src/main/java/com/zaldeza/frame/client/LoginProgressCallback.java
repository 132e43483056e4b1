package com.zaldeza.frame.client;

/**
 * 登录进度回调
 */
public interface LoginProgressCallback
{
	void startTryLogin(String user);//可以显示“正在验证”等提示信息
	/**
	 * return true if you want to close the login dialog
	 */
	boolean loginOk(String user);
	/**
	 * reason is "" when login succeeded but no main window was created.
	 */
	void loginFailed(String user,String reason);

	/**
	 * 获取系统参数值
	 * @param key String 键名
	 * @return String 值
	 */
	String getParameter(String key);

}
