package com.solrinix.purview.data;

/**
 * A whole module tree: the top modules are this object's children.
 */
public class ModuleStructure extends Module {
	private static final long serialVersionUID = 1L;

	public Module[] getRootModuleList() {
		return getChildModuleList();
	}

	public boolean existsModule(String mkbm) {
		return getModule(mkbm) != null;
	}

	/** @return the module with this code at any depth, or null */
	public Module getModule(String mkbm) {
		return getChildModule(mkbm);
	}

	/**
	 * Files the module under its parent, or at the top when it has none or the parent is not in
	 * the tree.
	 * @return false if a module with the same code is already in the tree
	 */
	public boolean addModule(Module m) {
		if (existsModule(m.getMkbm()))
			return false;
		Module parent = m.existsParentModule() ? getModule(m.getParentModule()) : null;
		(parent != null ? parent : this).addChildModule(m);
		return true;
	}
}
