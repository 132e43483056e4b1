/*
 * Menu action that opens an about dialog over a given frame, by default the option pane's root
 * frame.
 */
package com.solrinix.frame.client;

import com.solrinix.swing.ZCAction;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ShowAboutAction extends ZCAction
{
  private JDialog aboutDialog;
  private Frame parent;

  public ShowAboutAction()
  {
    this(JOptionPane.getRootFrame());
  }

  public ShowAboutAction(Frame p)
  {
    super(Messages.getString("ShowAboutAction.aboutMenuItemText"));

    this.parent=p;
  }

  public void actionPerformed(ActionEvent e)
  {
    // The dialog is built on first use and the same one is shown afterwards.
    if (this.aboutDialog==null)
    {
      this.aboutDialog = new AboutDialog(this.parent,Messages.getString("ShowAboutAction.aboutDialogTitle"));
    }

    this.aboutDialog.show();
  }
}
