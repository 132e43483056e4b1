/*
 * Combines a text field for a path with a button that opens a JFileChooser, directories only
 * unless a constructor asks for files. A path picked in the chooser is written back into the text
 * field and announced by firing the field's action event, so callers listen on
 * getFileNameInputField rather than on this panel. The typed path, or else the default directory,
 * decides where the chooser opens.
 */
package com.zaldeza.swing;

import com.zaldeza.frame.client.Messages;
import com.solrinix.file.ZCFileFilter;
import com.solrinix.swing.ZCButton;
import com.solrinix.util.ResourceLoader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class FileField extends JPanel implements ActionListener
{
	private final JTextField txtFileName;
	private final JButton cmdSelect;
	private ZCFileFilter filter=null;
	private int fileSelectionMode=JFileChooser.DIRECTORIES_ONLY;
	private File defaultDirectory;

	public FileField()
	{
		// The shorthand constructors fall back to 30 columns, mnemonic 'T', no filter and
		// directory mode.
		this(30, 'T', null,true);
	}
	public FileField(ZCFileFilter filter,boolean diretory)
	{
		this(30, 'T', filter,diretory);
	}
	public FileField(char mnemonicOnCommand)
	{
		this(30, mnemonicOnCommand, null, true);
	}
	public FileField(int columns, char mnemonicOnCommand,ZCFileFilter filter,boolean diretory)
	{
		super(new GridBagLayout());
		
		txtFileName = new JTextField(columns);
		this.filter=filter;
		this.fileSelectionMode=diretory?JFileChooser.DIRECTORIES_ONLY:JFileChooser.FILES_ONLY;
		String caption=Messages.getString("chooseFile");
		cmdSelect = new ZCButton(caption+"("+mnemonicOnCommand+")...");
		cmdSelect.setMnemonic(mnemonicOnCommand);
		cmdSelect.setIcon(ResourceLoader.createImageIcon(null,"openFolder"));
		cmdSelect.addActionListener(this);
		cmdSelect.setDefaultCapable(false);
		//设置按钮的高度与文本框一致; 按钮的高度一般比文本框的略高；
		cmdSelect.setPreferredSize(new Dimension(cmdSelect.getPreferredSize().width,txtFileName.getPreferredSize().height));
		
		GridBagConstraints gbc=new GridBagConstraints();
		// The text field takes all extra width while the button keeps its preferred size.
		gbc.weightx=1;gbc.gridy=0;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		this.add(txtFileName,gbc);
		gbc.weightx=0;gbc.fill=GridBagConstraints.NONE;
		this.add(cmdSelect,gbc);
	}
	public JTextField getFileNameInputField()
	{
		return txtFileName;
	}
	public void actionPerformed(ActionEvent e)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(fileSelectionMode);
		if(filter!=null)
			chooser.addChoosableFileFilter(filter);
		String selectedFile=txtFileName.getText().trim();
		if(selectedFile!=null&&selectedFile.length()>0)
		{
			File file=new File(selectedFile);
			// An existing directory in directory mode opens its parent so the directory itself
			// shows as selected; any other path is passed as is, and JFileChooser uses the parent
			// of a non-directory.
			File currenDir=file.isDirectory()&&fileSelectionMode==JFileChooser.DIRECTORIES_ONLY?file.getParentFile():file;
			chooser.setCurrentDirectory(currenDir);
			chooser.setSelectedFile(file);
		}
		else if(defaultDirectory!=null)
			chooser.setCurrentDirectory(defaultDirectory);
		// Only cancel returns early; any other result still reads the selected file, guarded by
		// the null check.
		int state=chooser.showOpenDialog(this);
    if (state == JFileChooser.CANCEL_OPTION) 
      return;
		File xlsFile=chooser.getSelectedFile();
		if(xlsFile==null)
			return;
		txtFileName.setText(xlsFile.getPath());
		// postActionEvent notifies the text field's ActionListeners of the new path.
		txtFileName.postActionEvent();
	}
	public String getText()
	{
		return txtFileName.getText().trim();
	}
	public File getDefaultDirectory()
	{
		return defaultDirectory;
	}
	public void setDefaultDirectory(File defaultDirectory)
	{
		this.defaultDirectory = defaultDirectory;
	}
}
