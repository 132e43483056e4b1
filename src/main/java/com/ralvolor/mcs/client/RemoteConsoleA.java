/*
 * Opens one reused window that streams text sent by the server over a socket into a text area,
 * where it can be filtered, cleared, selected or saved. Adding the console panel to a window asks
 * the server, through SecureAccesser, to send output to port 10000, connects to it, and starts a
 * receiver thread. Removing the panel stops that thread, closes the socket and sends the request
 * again with no port. Received text is split into lines, and only lines that pass the filter field
 * are appended, after which the view scrolls to the bottom.
 */
package com.ralvolor.mcs.client;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.file.ZCFileFilter;
import com.solrinix.swing.ZCAction;
import com.solrinix.swing.ZCButton;
import com.solrinix.swing.ZCFixPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * catalog and opr are passed unchanged to every SecureAccesser request. fileStore remembers the
 * last saved file so the save dialog can preselect it.
 */
public class RemoteConsoleA extends ZCAction {
	private final int catalog;
	private final int opr;
	private RemoteConsole rc;
	private File fileStore;
	
	public RemoteConsoleA(int catalog, int opr) {
		super("查看服务端的调试输出(O)");
		this.catalog = catalog;
		this.opr = opr;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame dialog=null;
		// If the console already sits in a showing window, that window is brought to the front
		// instead of opening a second connection.
		if (rc!=null && (dialog=(JFrame)SwingUtilities.getWindowAncestor(rc))!=null) {
			if (dialog.isShowing()) {
				dialog.toFront();
				return;
			}
		} else if (rc==null) {
			rc = new RemoteConsole();
			rc.setBorder(BorderFactory.createLoweredBevelBorder());
		}
		
		// A window that exists but is no longer showing is reused. Showing it again re-adds rc,
		// which reconnects through addNotify.
		if (dialog==null) {
			dialog = new JFrame(getName());
		}
		dialog.setContentPane( rc);
		dialog.pack();
		// Caps the window height at the root frame height. For example, a packed height of 900
		// with a root frame of 700 gives a height of 700.
		int rootFrameHeight = JOptionPane.getRootFrame().getHeight();
		if (dialog.getHeight()>rootFrameHeight) {
			dialog.setSize(dialog.getWidth(), rootFrameHeight);
		}
		dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		dialog.setModalExclusionType( Dialog.ModalExclusionType.TOOLKIT_EXCLUDE );
		dialog.setVisible(true);
	}

	class RemoteConsole extends JComponent implements Runnable, ActionListener {
		private static final int PORT=10000;
		private Socket socketRcv;
		private Thread threadRcv;
		private final JTextComponent tpShowRcvData = new JTextArea(20, 50);
		JButton cmdClear;
		JButton cmdSelectAll;
		JButton cmdSave;
		JTextField txtFilter = new JTextField(20);
		RemoteConsole() {
			tpShowRcvData.setBackground(Color.black);
			tpShowRcvData.setForeground(Color.yellow);
			tpShowRcvData.setCaretColor(Color.white);//caret means text editing cursor "|"
			JLabel lblTip = new JLabel("筛选");
			
			cmdClear = new ZCButton("清除");
			cmdSelectAll = new ZCButton("全选");
			cmdSave = new ZCButton("保存");
			
			JPanel commandsPane = ZCFixPanel.getButtonPane(new Component[]{lblTip, txtFilter, cmdClear, cmdSelectAll, cmdSave});
			this.setLayout(new BorderLayout());
			this.add(commandsPane, BorderLayout.PAGE_END);
			JScrollPane scroll = new JScrollPane(tpShowRcvData);
			scroll.setPreferredSize(new Dimension(600, 500));
			this.add(scroll);
			
			cmdClear.addActionListener(this);
			cmdSelectAll.addActionListener(this);
			cmdSave.addActionListener(this);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource()==cmdClear) {
				tpShowRcvData.setText("");
			} else if(e.getSource()==cmdSelectAll) {
				tpShowRcvData.selectAll();
				tpShowRcvData.requestFocus();
			} else if(e.getSource()==cmdSave) {
				try{
					fileStore = saveToFile(fileStore);
				}catch(IOException ex) {
					ZCFixPanel.showMessageDialog(cmdSave, ex.toString());
				}
			}
		}
		
		@Override
		public void addNotify() {
			super.addNotify();
			try{
				redirect();
			}catch(Exception ex) {
				ZCFixPanel.showMessageDialog(this.getParent(), ex.toString());
			}
		}
		
		private void redirect() throws SocketException, MalformedURLException, UnknownHostException, IOException {
			ObjectFromServlet ofs = SecureAccesser.commitRequest(catalog, opr, new Integer(PORT));
			if (SecureAccesser.isSuccess(ofs, this.getParent())) {
				socketRcv = new Socket();
				// A read timeout of 0 means reads block until data arrives. Only the connect step
				// is limited to 5 seconds. The output side is shut down because this client only
				// receives.
				socketRcv.setSoTimeout(0);
				socketRcv.connect(new InetSocketAddress(new URL(SecureAccesser.getServerURL()).getHost(), PORT), 5000);
				socketRcv.shutdownOutput();
				threadRcv = new Thread(Thread.currentThread().getThreadGroup(), this, "RemoteConsole");
				threadRcv.start();
			}
		}
		
		@Override
		public void removeNotify() {
			super.removeNotify();
			if (threadRcv!=null) {
				exit();
			}
		}
		
		private void exit() {
			try{
				threadRcv.interrupt();
			}catch(Exception e){}
			try{
				socketRcv.close();
			}catch(IOException e){}
			SecureAccesser.commitRequest(catalog, opr, null);
			
			// Clearing both fields ends the run loop, which checks threadRcv, and lets the next
			// addNotify connect again.
			threadRcv=null;socketRcv=null;//swing可以打开和关闭多次。
		}
		
		@Override
		public void run() {
			try {
				while(threadRcv!=null) {
					try{
						Thread.sleep(200);
						receive();
					}catch(IOException ie){
						Window w = SwingUtilities.getWindowAncestor(tpShowRcvData);
						// On a read error the message is appended, and the window is disposed only
						// if it is still showing. In every case the loop is told to end.
						if(w!=null && w.isShowing()) {
							Document doc = tpShowRcvData.getDocument();
							doc.insertString(doc.getLength(), ie.getMessage(), null);
							try{
								System.err.println(ie);
								w.dispose();
							}catch(Exception e) {
								
							}
						}
						threadRcv=null;
					}catch(InterruptedException ex) {
						threadRcv=null;
						
					}catch(BadLocationException ex) {
						System.err.println(ex.offsetRequested());
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		private void receive() throws IOException, BadLocationException {
			// Read the text transmitted through the socket
		    // and stuff it in the document.
			read(new InputStreamReader(socketRcv.getInputStream(), "UTF-8"), tpShowRcvData.getDocument());
		}
		
		/**
		 * InputStream 不行，因为UTF-8不止一个字节
		 * @throws IOException
		 * @throws BadLocationException
		 */
		public void read(Reader in, Document doc) throws IOException, BadLocationException {
			char buff[] = new char[4096];
			boolean lastWasCR = false;
			
			int nch, last;
			boolean lastMatched=true;//First
			while ((nch = in.read(buff, 0, buff.length)) != -1) {
		    	last = 0;
		    	// The filter is read once per chunk, so a change to it takes effect from the next
		    	// read.
		    	String filter = txtFilter.getText().trim();
		    	for(int counter = 0; counter < nch; counter++) {
					switch(buff[counter]) {
					case '\r':
		    			if (lastWasCR) {
		    				// If the earlier CR ended the previous chunk, it is no longer in buff,
		    				// so the newline is inserted directly.
		    				if (counter==0) {
		    					doc.insertString(doc.getLength(), "\n" , null);
		    					showLastLine();
		    				} else {
		    					buff[counter-1]='\n';
		    				}
		    			} else {
		    				lastWasCR=true;
		    			}
		    			break;
		    		case '\n':
		    			if (lastWasCR) {
		    				// Skips an empty segment, such as a CR LF found at the very start of a
		    				// chunk.
		    				if (counter>(last+1)) {
		    					String str = new String(buff, last, counter - last - 1);
		    					if (match(str, filter, lastMatched)) {
		    						doc.insertString(doc.getLength(), str, null);
		    						showLastLine();
		    						lastMatched = true;
		    					} else {
		    						lastMatched = false;
		    					}
		    				}
		    				lastWasCR=false;
		    				last = counter;
		    			}
		    			break;
					default:
		    			if (lastWasCR) {
		    				if (counter==0) {
		    					doc.insertString(doc.getLength(), "\n", null);
		    					showLastLine();
		    				} else {
		    					buff[counter-1]='\n';
		    				}
		    				lastWasCR=false;
		    			}
		    			break;
					}
		    	}
    			if (last<nch) {
    				// A CR at the end of the chunk is held back, because the next chunk decides
    				// whether it starts a CR LF pair.
    				if (lastWasCR) {
    					if ( last<(nch-1) ) {
    						String str = new String(buff, last, nch-last-1);
    						if (match(str, filter, lastMatched)) {
	    						doc.insertString(doc.getLength(), str, null);
	    						showLastLine();
	    						lastMatched = true;
	    					} else {
	    						lastMatched = false;
	    					}
    					}
    				} else {
    					String str = new String(buff, last, nch-last);
    					if (match(str, filter, lastMatched)) {
    						doc.insertString(doc.getLength(), str, null);
    						showLastLine();
    						lastMatched = true;
    					} else {
    						lastMatched = false;
    					}
    				}
    			}
		    }
			// A CR still pending at end of stream becomes one final newline.
			if (lastWasCR) {
				doc.insertString(doc.getLength(), "\n", null);
				showLastLine();
			}
		}
		
		/**
		 * A segment passes when the filter is empty, or when it contains the filter text. A
		 * segment of at most one character, or one starting with a tab, also passes as long as the
		 * previous segment passed.
		 */
		public boolean match(String str, String filter, boolean lastMatched) {
			if (filter.length()==0
				|| ( (str.length() <=1 || str.charAt(0)=='\t') && lastMatched)//如果本行已经匹配，续行也要输出
				|| str.indexOf(filter)>=0) {
				return true;
			}
			return false;
		}
		
		private void showLastLine() {
			// Scrolls to a rectangle at the bottom. For example, a text height of 2000 with a
			// 500-pixel view gives y = 1499, which covers 1499 to 1999.
			Rectangle visibleRect = tpShowRcvData.getVisibleRect();
            int prefHeight = tpShowRcvData.getHeight();
            if (prefHeight>visibleRect.height) {
            	Rectangle newVisisableRect = new Rectangle(visibleRect.x, prefHeight-visibleRect.height-1,
            			visibleRect.width, visibleRect.height);
            	tpShowRcvData.scrollRectToVisible(newVisisableRect);
           }
		}
		
		/**
		 * 保存数据。
		 * 
		 * @return 取消时返回原文件，否则返回用户选择的文件 
		 * @throws IOException
		 */
		private File saveToFile(File target) throws IOException {
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
			if (target!=null) fc.setSelectedFile(target);
			JCheckBox chkAppend = new JCheckBox("<html>将内容附加<br>到文件后面，<br>而不是覆盖<br>原有件内容");
			fc.setAccessory(chkAppend);
			fc.setFileFilter(new ZCFileFilter("txt" ,"文本文件"));
			fc.setAcceptAllFileFilterUsed( false );
			int selection = fc.showSaveDialog(this);
			// Only an explicit cancel keeps the old file. Any other result goes on to read the
			// selected file.
			if (selection==JFileChooser.CANCEL_OPTION) {
				return target;
			}
			File selected = fc.getSelectedFile();
			
			if (selected!=null && !selected.isDirectory()) {
				target = selected;
				// A name with no extension gets ".txt" added, so "log" is saved as "log.txt".
				if ( ZCFileFilter.getExtension(selected)==null ) {
					selected = new File(selected.getAbsolutePath() + ".txt");
				}
				FileWriter fw=null;
				try{
					// The checkbox sets FileWriter's append flag. The writer uses the platform
					// default charset, and it is closed in finally even if the write fails.
					fw = new FileWriter(selected.getAbsolutePath(), chkAppend.isSelected());
					tpShowRcvData.write(fw);
					fw.flush();
				}finally{
					if (fw!=null) fw.close();
				}
			}
			
			return selected;
		}
	}
}
