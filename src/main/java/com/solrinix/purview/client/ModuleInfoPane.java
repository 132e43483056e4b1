/*
 * Shows a ModuleStructure as a Swing tree and keeps the tree and the structure in step as modules
 * are added or removed. The constructor builds a two-level tree under a hidden empty root: the
 * structure's root modules and their direct children. Later edits go through addTreeObject,
 * addModuleStructure, addTree, deleteTreeObject and deleteTree, which change both the structure
 * and the tree model. findUserObject finds nodes by module code (mkbm), while addSubNode and
 * deleteSubModule walk child lists. Only one node can be selected at a time, and getSelectedObject
 * returns its Module to callers.
 */
package com.solrinix.purview.client;

import com.solrinix.purview.data.Module;
import com.solrinix.purview.data.ModuleStructure;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ModuleInfoPane extends JPanel {
  /**
   * Set by createModuleTree, and every other method reaches the model through it, so
   * createModuleTree must run before any of them, as the constructor ensures.
   */
  protected JTree tree;

  /**
   * The structure this pane edits; each add path puts a Module into this structure and into a new
   * tree node together.
   */
  private ModuleStructure moduleStructure;
  public ModuleInfoPane(ModuleStructure mStructure, String tip) {
    super(new BorderLayout());
    moduleStructure = mStructure;
    jbInit(tip);

  }
  /**
   * Builds only two levels: each root module and its direct children, so grandchildren are not
   * shown at first. Also stores the tree in the field so later calls reuse it.
   */
  protected JTree createModuleTree(ModuleStructure moduleStructure) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
    Module module;
    Module[] childModule;
    Module rootModule[] = moduleStructure.getRootModuleList();

    DefaultMutableTreeNode rootM;
    DefaultMutableTreeNode nodeM;
    for (int i = 0; i < rootModule.length; i++) {

      module = rootModule[i];
      rootM = new DefaultMutableTreeNode(module);
      childModule = module.getChildModuleList();

      for (int j = 0; j < childModule.length; j++) {
        nodeM = new DefaultMutableTreeNode(childModule[j]);
        rootM.add(nodeM);
      }
      root.add(rootM);
    }

    tree = new JTree(root);

    tree.setRootVisible(false);
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    return tree;
  }

  private void jbInit(String tip) {

    JScrollPane scrollPane = new JScrollPane(createModuleTree(moduleStructure ));

    JLabel lblTip = new JLabel(tip);
    // Uses the second-to-last character of tip as the mnemonic, so a tip such as "所有可选模块结构(S)"
    // gives 'S'; tip must have at least two characters.
    lblTip.setDisplayedMnemonic(tip.charAt(tip.length() - 2));
    // Points the label at the tree inside the scroll pane, so the mnemonic moves focus to the
    // tree.
    lblTip.setLabelFor(scrollPane.getViewport().getView());
    scrollPane.setColumnHeaderView(lblTip);
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER );

  }

  /**
   * Returns the Module held by the lead selected node, or null when nothing is selected.
   */
  public Module getSelectedObject() {
    TreePath newTP = tree.getSelectionModel().getLeadSelectionPath();
    if (newTP != null) {
      DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) newTP.getLastPathComponent();
      Module module = (Module) newNode.getUserObject();
      return module;
    }
    return null;
  }

  /**
   *
   * @param store ModuleStructure
   * @param module Module
   * @param addChild boolean 是否添加子模块
   * @return boolean 是否添加成功
   */
  public boolean addTreeObject(ModuleStructure store, Module module ,boolean addChild) {

    boolean added= false;
    if (module == null) {
      return added;
    }

    // Works on the clone, calling addRight(1) on it rather than on the caller's module.
    Module newModule =(Module) module.clone();
    newModule.addRight(1);

    DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
    DefaultTreeModel tm = (DefaultTreeModel) tree.getModel();

    // if current module exists parent module but the parent module is not in the structure
    // add the parent module of current module.
    if (newModule.existsParentModule() && !moduleStructure.existsModule(newModule.getParentModule())) {
      // With no store the missing parent cannot be fetched, so nothing is added and false is
      // returned.
      if (store != null) {
        Module parentModule = store.getModule(newModule.getParentModule());
        if (parentModule != null) {
          // A parent that has its own parent is cloned and cut down to newModule as its only
          // child, so the recursive call carries just this branch.
          if (parentModule.existsParentModule()) {
            parentModule = (Module) parentModule.clone();
            parentModule.getChildModule().clear();
            parentModule.addChildModule(newModule);
          }
          // The recursive call adds the parent without children, and through its own first branch
          // any ancestors that are still missing.
          addTreeObject(store, parentModule, false);
        }
        // Once the parent is in the structure, the original module is added again with its
        // children, and this time it takes the second branch.
        if (moduleStructure.existsModule(newModule.getParentModule())) {
          added = addTreeObject(store, module, true);
        }
      }
    }
    else if (findUserObject(root, newModule.getParentModule()) != null && moduleStructure.addModule(newModule) ) {//if current module is added to the structure
      //get parent Node
      DefaultMutableTreeNode parent = findUserObject(root,newModule.getParentModule());

      // Reached when the parent node is found (a null or empty parent code matches the hidden
      // root) and the structure accepts the module; addModule is called only after the parent
      // lookup succeeds.
      DefaultMutableTreeNode r = new DefaultMutableTreeNode(newModule);
      parent.add(r);

      if (addChild) {
          // add all its child module associated with this module.
          addSubNode(r, newModule, true);
      }else {
        // Without addChild the structure keeps the module but not its child list.
        newModule.getChildModule().clear();
      }
      added = true;
      // Reloads only the parent's subtree, so the new node appears without rebuilding the whole
      // tree.
      tm.reload(parent);
    }
    else if (addChild && module.hasChildren()) {
      // The module is already present: its missing children go under its existing node, and added
      // reports whether any new node appeared.
      DefaultMutableTreeNode r = findUserObject(root, newModule.getMkbm());
      if (r != null && (added = addSubNode(r, newModule, true))) {
        tm.reload(r);
      }
    }
    return added;
  }

  /**
   * Returns root itself for a null or empty code, which lets top-level modules attach to the
   * hidden root. Otherwise returns the first descendant, in breadth-first order, whose Module has
   * an equal mkbm, or null when none matches; nodes holding non-Module objects are skipped.
   */
  public DefaultMutableTreeNode findUserObject(DefaultMutableTreeNode root, String mkbm) {
    if (mkbm == null || mkbm.equals("")) {
      return root;
    }

    Enumeration e = root.breadthFirstEnumeration();
    DefaultMutableTreeNode node;
    while (e.hasMoreElements()) {
      node = (DefaultMutableTreeNode) e.nextElement();
      if (node == root) {
        continue;
      }
      if (node.getUserObject() instanceof Module && ( (Module) node.getUserObject()).getMkbm().equals(mkbm)) {
        return node;
      }
      node = findUserObject(node, mkbm);

      if (node != null) {
        return node;
      }

    }

    return null;
  }
  public boolean deleteTreeObject(Module module) {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    DefaultMutableTreeNode newNode = findUserObject(root, module.getMkbm());

    // Only a node with a parent is removed. The module is first dropped from its parent Module's
    // child list, or from the structure itself when there is no parent code or no such parent, and
    // the node then leaves the model.
    if (newNode.getParent() != null ) {

      Module parent = module.getParentModule() != null ? moduleStructure.
          getChildModule(module.getParentModule()) : null;

      deleteSubModule(parent != null ? parent : moduleStructure , module);

      ( (DefaultTreeModel) tree.getModel()).removeNodeFromParent(newNode);
      return true;
    } else {
      return false;
    }
  }
  public void deleteTree() {
    // A null sub removes every top-level child of the structure.
    deleteSubModule(moduleStructure, null);
    ((DefaultTreeModel) tree.getModel()).setRoot(new DefaultMutableTreeNode(""));
  }
  JTree getTree() {
    return tree;
  }
  public void addTree(ModuleStructure mStructure) {
    Module[] parentModule = mStructure.getRootModuleList();

    for (int j = 0; j < parentModule.length; j++) {
      // Passes no store, so a module whose parent is missing from this pane's structure is skipped
      // rather than pulled in.
      addTreeObject(null, parentModule[j], true);
    }
  }
  public void addModuleStructure(ModuleStructure mStructure) {
    Module[] rootModule = mStructure.getRootModuleList();
    Module module;
    DefaultMutableTreeNode rootM;

    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();

    for (int i = 0; i < rootModule.length; i++) {
      module = rootModule[i];

      // Reuses an existing node with the same code. Merging a module the structure already knows
      // adds to its rights instead of adding another top-level node.
      rootM = findUserObject(root, module.getMkbm());
      if (rootM == null) {
        rootM = new DefaultMutableTreeNode(module);
      }

      if (moduleStructure.addModule(module)) {

        root.add(rootM);

      }else {
        // the module is already in the moduleStructure: merge its rights
        moduleStructure.getModule(module.getMkbm()).addRight(module.getRight());
      }
      // Children are merged without the extra addRight(1) that addTreeObject applies.
      addSubNode(rootM, module, false);
    }

    ((DefaultTreeModel) tree.getModel()).reload();
  }
  /**
   * Walks the module's children depth first. A child with no node under rootM is added to the
   * structure and the tree, and the walk then recurses into its own children. Otherwise its rights
   * are merged into the module the structure already holds. Returns true only if a direct child
   * got a new node; new nodes further down do not change the result.
   */
  private boolean addSubNode(DefaultMutableTreeNode rootM, Module module, boolean autoAddUseRight) {
    DefaultMutableTreeNode nodeM;
    Module[] childModule = module.getChildModuleList();
    boolean added = false;
    for (int j = 0; j < childModule.length; j++) {

      module = childModule[j];

      if ( (nodeM = findUserObject(rootM, module.getMkbm())) == null) {

        if (autoAddUseRight) {
          module.addRight(1);

        }
        moduleStructure.addModule(module);
        nodeM = new DefaultMutableTreeNode(module);

        rootM.add(nodeM);
        added = true;
        if (module.hasChildren()) {

          addSubNode(nodeM, module, autoAddUseRight);
        }

      }else {
        // the module already has a node: merge its rights
        moduleStructure.getModule(module.getMkbm()).addRight(module.getRight());

      }
    }
    return added;
  }
  /**
   * Removes from parent every child that is sub or equals it, or every child when sub is null; a
   * parent without children is left as it is.
   */
  private void deleteSubModule(Module parent, Module sub) {


    if (!parent.hasChildren()) {
      return;
    }
    Module[] childModule = parent.getChildModuleList();
    Module child;
    for (int j = 0; j < childModule.length; j++) {

      child = childModule[j];

      if (sub == null || (sub == child ||
                          sub.equals(child))) {
        parent.deleteChildModule(child);
      }
    }
  }
  /**
   * @return ModuleStructure
   */
  public ModuleStructure getModuleStructure() {
    return moduleStructure;
  }

}
