/*
 * Runs the given listener over and over on its own background thread, sleeping refreshDelay
 * milliseconds after each call, until setEnabled(false) stops it. setEnabled is synchronized, so
 * each call starts or stops at most one worker thread, and a later setEnabled(true) starts a new
 * one.
 */
package com.ralvolor.mcs.client;

import java.awt.event.ActionListener;

/**
 * 刷新监控。和javax.swing.Timer基本一致。
 * 本定时器没有把调用动作放入SwingUtilities.invokeLater(...)，回调在后台线程中执行。
 * 
 * 对外必须保证线程安全，也就是本类不使用SwingUtilities.invokeLater(...)，故一旦创建，即可在
 * 任意线程中调用setEnabled，而无须关注界面是否关闭。
 * 
 * 即setEnabled回调的任务，须自行检查界面是否关闭并尽快返回，以避免线程泄露
 * 
 *
 */
public class RefreshTimer {

	private Thread refreshTask;
	
	/** 
	 * 下次刷新时间延迟。每次调度handler后都要延迟一定时间，以免刷新过于频繁 
	 */
	private int refreshDelay=500;
	private final ActionListener action;
	
	/**
	 * 创建一个刷新计时器。但还未启动
	 * @param lsnr - 每次延迟时间到后回调该事件
	 */
	public RefreshTimer(final ActionListener lsnr) {
		action = lsnr;
	}
	
	/**
	 * 开/关一个定时任务。
	 */
	public synchronized void setEnabled(boolean yes) {
		if (yes) {
			if (refreshTask==null) {
				refreshTask = new RefreshTask();
				refreshTask.start();
			}
		} else {
			if (refreshTask!=null) {
				refreshTask.interrupt();
				// Waits at most 3 seconds for the worker to end, so a slow callback cannot block
				// the caller for longer.
				try{refreshTask.join(3000);}catch(InterruptedException e){}
			}
			refreshTask = null;
		}
	}
	
	public boolean isEnabled() {
		if (this.refreshTask!=null) {
			return true;
		}
		return false;
	}
	
	public void setRefreshDelay(int delay) {
		refreshDelay = delay;
	}
	
	public int getRefreshDelay() {
		return refreshDelay;
	}
	
	class RefreshTask extends Thread {
		private boolean enabled=true;
		RefreshTask() {
			super("RefreshTask");
		}
		@Override
		public void interrupt() {
			// Clearing the flag stops the loop even if the callback swallows the interrupt status,
			// for example by catching InterruptedException itself.
			this.enabled = false;
			super.interrupt();
		}
		@Override
		public void run() {
			while(this.enabled) {
				try{
					// The listener gets a null event. Exceptions other than InterruptedException
					// are printed and the loop goes on.
					action.actionPerformed(null);
					sleep(refreshDelay);
				}catch(InterruptedException e) {
					
					break;
				}catch(Exception e) {
					e.printStackTrace();
					
				}
			}
		}
	}
}
