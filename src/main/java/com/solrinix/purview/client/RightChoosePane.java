/*
 * Lets the user move modules from an available structure into a chosen one. The available tree is
 * on the left, the chosen tree is on the right, and four transfer buttons sit between them. The
 * left pane merges the given structure at construction, while the right pane starts with an empty
 * one. One Listenerbtn instance serves every button and the Insert and Delete keys on the trees,
 * dispatching on the event source. getSelectedModules returns the right pane's structure as the
 * result.
 */
package com.solrinix.purview.client;

import com.solrinix.purview.data.Module;
import com.solrinix.purview.data.ModuleStructure;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class RightChoosePane extends JPanel
{
    /**
     * The tip ends in "(S)", so its label's mnemonic is S and moves focus to the left tree.
     */
    private final ModuleInfoPane lPane = new ModuleInfoPane(new
        ModuleStructure(), "所有可选模块结构(S)");
    ModuleInfoFixPane rPane;
    private final JButton deletebtn;
    private final JButton addbtn;
    private final JButton alldelbtn;
    private final JButton alladdbtn;
    public RightChoosePane(ModuleStructure available)
    {
        super(new GridBagLayout());
        rPane = new com.solrinix.purview.client.ModuleInfoFixPane(new ModuleStructure());

        deletebtn = createButton("<");
        deletebtn.setMnemonic(KeyEvent.VK_LEFT);
        addbtn = createButton(">");
        addbtn.setMnemonic(KeyEvent.VK_RIGHT);
        alldelbtn = createButton("<<");
        alldelbtn.setMnemonic(KeyEvent.VK_DELETE);
        // The two bulk buttons cannot become the root pane's default button, so Enter does not
        // trigger them.
        alldelbtn.setDefaultCapable(false);
        alladdbtn = createButton(">>");
        alladdbtn.setMnemonic(KeyEvent.VK_INSERT);
        alladdbtn.setDefaultCapable(false);
        // A null structure leaves the left tree empty.
        if (available != null)
        {
            lPane.addModuleStructure(available);
        }

        GridBagConstraints constraint = new GridBagConstraints();
        constraint.fill = GridBagConstraints.BOTH;
        constraint.anchor = GridBagConstraints.CENTER;
        // The left tree gets 30% and the right tree 70% of extra width; the button column, added
        // last at gridx 1, gets none and stretches only vertically.
        constraint.weightx = 0.3;
        constraint.weighty = 1.0;

        add(lPane , constraint);

        constraint.gridx = 2;
        constraint.weightx = 0.7;

        add(rPane   , constraint);

        constraint.weightx = 0.0;
        constraint.fill = GridBagConstraints.VERTICAL;
        constraint.gridx = 1;
        add(initcenterPane(), constraint);
        initComponent();
    }
    private void initComponent()
    {
        Listenerbtn btn = new Listenerbtn();
        deletebtn.addActionListener(btn);
        addbtn.addActionListener(btn);
        alladdbtn.addActionListener(btn);
        alldelbtn.addActionListener(btn);
        // Insert on the focused left tree acts like the add button, and Delete on the focused
        // right tree acts like the remove button; the tree is the event source the listener checks
        // for.
        lPane.getTree().registerKeyboardAction(btn,
                                               KeyStroke.
                                               getKeyStroke(KeyEvent.VK_INSERT,
            0), JComponent.WHEN_FOCUSED);
        rPane.getTree().registerKeyboardAction(btn,
                                               KeyStroke.
                                               getKeyStroke(KeyEvent.VK_DELETE,
            0), JComponent.WHEN_FOCUSED);
    }
    private JButton createButton(String txt)
    {
        JButton b = new JButton(txt);
        b.setPreferredSize(new Dimension(50, 30));
        return b;
    }
    class Listenerbtn implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            Module selectedModule;
            if (e.getSource() == addbtn || e.getSource() == lPane.getTree())
            {
                if ( (selectedModule = lPane.getSelectedObject()) != null)
                {

                    // Passes the left structure as the store and asks for the module's children
                    // too.
                    rPane.addTreeObject(lPane.getModuleStructure(),
                                        selectedModule, true);
                }
            } else if (e.getSource() == deletebtn || e.getSource() == rPane.getTree())
            {
                if ( (selectedModule = rPane.getSelectedObject()) != null)
                {
                    rPane.deleteTreeObject(selectedModule);
                    // When the right tree becomes empty, focus returns to the left tree if it has
                    // rows.
                    if(rPane.getTree().getRowCount() == 0 && lPane.getTree().getRowCount()>0){
                      lPane.getTree().requestFocus();
                    }
                }

            } else if (e.getSource() == alladdbtn)
            {
                rPane.addTree(lPane.getModuleStructure());
                rPane.getTree().requestFocus();
            } else if (e.getSource() == alldelbtn)
            {

                rPane.deleteTree();
                lPane.getTree().requestFocus();
                // Selects the first left row so Insert or the add button can be used straight
                // away.
                if(lPane.getTree().getRowCount()>0){
                  lPane.getTree().setSelectionPath(lPane.getTree().getPathForRow(0));
                }
            }
        }
    }
    private JPanel initcenterPane()
    {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new java.awt.GridBagConstraints();
        gbc.insets = new Insets(15, 5, 0, 5);
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        Component[] c = new Component[]
            {
            deletebtn, addbtn, alldelbtn, alladdbtn};

        // Stacks the buttons in one column in the order <, >, <<, >>, each with 15 pixels of space
        // above.
        for (int i = 0; i < c.length; i++)
        {
            p.add(c[i], gbc);
        }

        return p;
    }
    /**
     * The chosen modules are whatever the right pane's structure holds.
     */
    public ModuleStructure getSelectedModules()
    {
        return rPane.getModuleStructure();
    }

}
