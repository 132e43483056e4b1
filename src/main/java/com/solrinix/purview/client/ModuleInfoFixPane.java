/*
 * Shows, beside the inherited module tree, one check box per permission available to the selected
 * module, and edits that module's right bitmask through them. Selecting a tree node rebuilds the
 * boxes from the module's permission list. That list is fetched from the server once and kept on
 * the module, and boxes whose bit is set start ticked. Ticking or clearing a box adds or removes
 * that bit on the module and all its descendants. The header box does the same for every box, and
 * with Shift held it sets each module in the subtree to its syqx mask or to 0.
 */
package com.solrinix.purview.client;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.purview.data.Module;
import com.solrinix.purview.data.ModuleStructure;
import com.solrinix.swing.ZCFixPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * <p>Description: 此组件用于显示与编辑选中模块上的模块权限表</p>
 */
class ModuleInfoFixPane extends com.solrinix.purview.client.ModuleInfoPane implements
        TreeSelectionListener, ActionListener {
    /**
     * Holds the permission boxes in one column plus trailing glue; it is emptied and refilled on
     * each tree selection.
     */
    private JPanel qxPane=new JPanel(new GridBagLayout());
    private JCheckBox allCheckBox;
    private CL cl=new CL();
    ModuleInfoFixPane(ModuleStructure mStructure) {
        super(mStructure,"已选模块结构(U)");
        allCheckBox=new JCheckBox("全部操作权限(A)");
        allCheckBox.setHorizontalTextPosition(JCheckBox.LEADING);
        allCheckBox.setToolTipText("同时按下Shift键，将对子模块也同样处理");
        // Starts ticked only when the tree has more than one row; deleteTreeObject applies the
        // same test.
        allCheckBox.setSelected(tree.getRowCount()>1);
        allCheckBox.addActionListener(this);
        allCheckBox.setMnemonic('A');
        JScrollPane sp=new JScrollPane(qxPane, JScrollPane.
                                       VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setColumnHeaderView(allCheckBox);
        sp.setBorder(null);
        add(sp, BorderLayout.EAST);
        // Until a module is selected, the side panel is sized to the header box alone.
        sp.setPreferredSize(allCheckBox.getPreferredSize());
        tree.addTreeSelectionListener(this);
    }
    public void actionPerformed(ActionEvent e) {
        JCheckBox allbox=(JCheckBox)e.getSource();
        boolean allSelected=allbox.isSelected();
        boolean toSetAll=(e.getModifiers()&ActionEvent.SHIFT_MASK)!=0;
        Module newModule=getSelectedObject();
        if(newModule==null){
            newModule=this.getModuleStructure();
            // With no tree selection the action falls back to the module structure itself. Ticking
            // the box without Shift then asks whether to give all rights to every module, and a
            // yes turns on the Shift behaviour.
            if(newModule!=null&&allSelected&&!toSetAll)
                if(ZCFixPanel.isSure(this,"您没有选中任何模块，是否赋予全部模块的所有权限？"))
                    toSetAll=true;
        }
        if(newModule==null){//若无模块选中，不允许将权限全部设置
            if(allSelected)
                allbox.setSelected(false);
            return;
        }
        Component[] boxes=qxPane.getComponents();
        for(int j=0;j<boxes.length;j++)
            if(boxes[j] instanceof IdentifyCheckBox){
                IdentifyCheckBox ib=(IdentifyCheckBox)boxes[j];
                // Only boxes whose state differs are changed, and each one pushes its bit down the
                // subtree through setSameRight.
                if(ib.isSelected()!=allSelected){
                   ib.setSelected(allSelected);
                   setSameRight(newModule,allSelected,ib.getIdentify());
                }
           }
        if(toSetAll)
            setAllRight(newModule,allSelected);
    }

    class CL implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            Module newModule=getSelectedObject();
            if(newModule==null)
                return;
            IdentifyCheckBox box=(IdentifyCheckBox)e.getSource();
            setSameRight(newModule,box.isSelected(),box.getIdentify());
            // A cleared box unticks the header. Otherwise the header is ticked once the module's
            // mask equals its syqx.
            if (!box.isSelected()&& allCheckBox.isSelected())
               allCheckBox.setSelected(false);
            else if(newModule.syqx==newModule.getRight()&&!allCheckBox.isSelected())
                allCheckBox.setSelected(true);
        }
    }

    public void valueChanged(TreeSelectionEvent e) {
        qxPane.removeAll();
        // qxPane sits inside the scroll pane's viewport, so its grandparent is the scroll pane.
        JScrollPane sp=(JScrollPane)qxPane.getParent().getParent();
        Module newModule=getSelectedObject();
        if(newModule==null){
            sp.setPreferredSize(allCheckBox.getPreferredSize());
            qxPane.repaint();
            this.validate();
            return;
        }
        allCheckBox.setSelected(newModule.syqx==newModule.getRight());
        List v=getQxID(newModule);
        if(v==null)
            v=new Vector();
        int m=0;
        GridBagConstraints constraint=new GridBagConstraints();
        constraint.gridx=0;
        constraint.anchor=GridBagConstraints.NORTHWEST;
        while(m<v.size()){
           List s=(Vector)v.get(m++);
           IdentifyCheckBox qx=new IdentifyCheckBox(s.get(0).toString());
           // Each entry is a list whose item 0 is the label and whose item 1 is the permission id
           // as a decimal string, used as the bit to test.
           qx.setIdentify(Integer.parseInt((String)s.get(1)));
           qxPane.add(qx,constraint);
           // A box starts ticked when its bits overlap the module's mask; for example, id 4
           // against mask 6 gives 4, so the box is ticked.
           if((qx.getIdentify()&newModule.getRight())>0)
               qx.setSelected(true);
           qx.addActionListener(cl);
        }
        constraint.fill=GridBagConstraints.VERTICAL;
        constraint.weighty=1;
        // Glue with weighty 1 takes the spare height, so the boxes stay at the top.
        qxPane.add(Box.createVerticalGlue(),constraint);
        //下面对组件的宽度进行测试
        qxPane.repaint();
        // Width is the wider of the boxes and the header, and height adds the header's height. If
        // that reaches the scroll pane's current height a vertical bar will appear, so its width
        // is added because horizontal scrolling is off.
        Dimension pf=qxPane.getPreferredSize();
        Dimension pfOfAllCheckBox=allCheckBox.getPreferredSize();
        if(pfOfAllCheckBox.width>pf.width)
            pf.width=pfOfAllCheckBox.width;
        pf.height+=pfOfAllCheckBox.height;
        if(pf.height>=sp.getHeight())
            pf.width+=new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width;
        sp.setPreferredSize(pf);
        this.validate();
    }

    /**
     * Recurses through getChildModuleList, so one change reaches every descendant.
     */
    private void setSameRight(Module newModule,boolean add,int rightID){
           if(add)
              newModule.addRight(rightID);
           else
              newModule.removeRight(rightID);
           Module[] childModule=newModule.getChildModuleList();
           for(int i=0;i<childModule.length;i++)  //逐步添加子目录的权限
               setSameRight(childModule[i],add,rightID);

    }
    /**
     * Sets each module in the subtree to its own syqx or to 0, whatever the shown boxes hold.
     */
    private void setAllRight(Module newModule,boolean checked){
          if(checked)
              newModule.setRight(newModule.syqx);
          else
              newModule.setRight(0);//有的模块没有权限,因新增的的模块全部权限为0
          Module[] childModule=newModule.getChildModuleList();
          for(int i=0;i<childModule.length;i++)  //逐步添加子目录的权限
              setAllRight(childModule[i],checked);
    }
    /**
     * 删除整个树时，设置全选按钮的enable属性
     */
   public void deleteTree(){
        super.deleteTree();
        allCheckBox.setEnabled(false);
   }
   /**
    * 删除树结点后，根据剩余结点设置全选按钮的选中状态
    * @param module Module
    * @return boolean
    */
   public boolean deleteTreeObject(Module module){
       boolean ok=super.deleteTreeObject(module);
       allCheckBox.setSelected(tree.getRowCount()>1);
       return ok;
   }
   /**
    * 当为根结点添加完毕后，设置全选按钮的enable属性
    * @param store ModuleStructure
    * @param module Module
    * @param addChild boolean
    * @return boolean
    */
   public boolean addTreeObject(ModuleStructure store, Module module,
                                 boolean addChild){
       // Re-enables the header box that deleteTree disabled, before the node is added.
       allCheckBox.setEnabled(true);
       return super.addTreeObject(store,module,addChild);
   }
   //处理模块ID的可用权限
   protected List getQxID(Module m){
       ObjectFromServlet ofs;
       // The list is cached on the module. If the request fails it stays null, valueChanged shows
       // no boxes, and the next selection asks the server again.
       if(m.availableRightIDs!=null)
           return m.availableRightIDs;
       ofs=SecureAccesser.commitRequest(65535,22,m.getMkbm());
       if(SecureAccesser.isSuccess(ofs,this))
           m.availableRightIDs=(Vector)ofs.getReturnedValue();
       return m.availableRightIDs;
   }
}
