package com.solrinix.purview.data;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/**
 * One module (menu entry) of the module tree with the rights granted on it. Modules are equal when
 * their codes (mkbm) are equal.
 */
public class Module implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** All rights the module offers, as a mask of right bits. */
	public int syqx;

	/** Client cache of the module's rights as rows {label, decimal right bit}; not sent. */
	public transient List availableRightIDs;

	private String mkbm;
	private String mkmc;
	private String sjmkbm;
	private int right;
	private Vector childModule = new Vector();

	public Module() {
	}

	/**
	 * @param mkbm module code
	 * @param mkmc module name, shown in the rights tree
	 * @param sjmkbm code of the parent module, null or empty for a top module
	 */
	public Module(String mkbm, String mkmc, String sjmkbm) {
		this.mkbm = mkbm;
		this.mkmc = mkmc;
		this.sjmkbm = sjmkbm;
	}

	/** A copy with copies of all child modules, so changing the copy's subtree leaves this one as it is. */
	public Object clone() {
		try {
			Module m = (Module) super.clone();
			m.childModule = new Vector(childModule.size());
			for (int i = 0; i < childModule.size(); i++)
				m.childModule.add(((Module) childModule.get(i)).clone());
			return m;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public String getMkbm() {
		return mkbm;
	}

	/** @return the parent module's code */
	public String getParentModule() {
		return sjmkbm;
	}

	public boolean existsParentModule() {
		return sjmkbm != null && sjmkbm.length() > 0;
	}

	/** @return the live list of direct child modules */
	public List getChildModule() {
		return childModule;
	}

	/** @return the module with this code among the children, at any depth below, or null */
	public Module getChildModule(String code) {
		for (int i = 0; i < childModule.size(); i++) {
			Module m = (Module) childModule.get(i);
			if (code.equals(m.mkbm))
				return m;
			if ((m = m.getChildModule(code)) != null)
				return m;
		}
		return null;
	}

	/** @return a snapshot of the direct child modules */
	public Module[] getChildModuleList() {
		return (Module[]) childModule.toArray(new Module[childModule.size()]);
	}

	public boolean hasChildren() {
		return !childModule.isEmpty();
	}

	public void addChildModule(Module m) {
		childModule.add(m);
	}

	public void deleteChildModule(Module m) {
		childModule.remove(m);
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public void addRight(int r) {
		right |= r;
	}

	public void removeRight(int r) {
		right &= ~r;
	}

	public boolean equals(Object o) {
		return o instanceof Module && Objects.equals(mkbm, ((Module) o).mkbm);
	}

	public int hashCode() {
		return Objects.hashCode(mkbm);
	}

	/** The label of the module in the rights tree: its name. */
	public String toString() {
		return mkmc;
	}
}
