/*
 * Holds a user group's code, name and granted module tree as plain serializable bean properties;
 * UserGroup builds its equality on the code and its display on the name.
 */
package com.solrinix.purview.data;

import java.io.Serializable;

/**
 * A user group (用户组信息) of table ZC_YHZ with the rights it grants.
 */
public class YHZXX implements Serializable {
	private static final long serialVersionUID = 1L;

	private String yhzbm;
	private String yhzmc;
	/**
	 * Rights the group grants; null until set.
	 */
	private ModuleStructure moduleStructure;

	public String getYhzbm() {
		return yhzbm;
	}

	public void setYhzbm(String yhzbm) {
		this.yhzbm = yhzbm;
	}

	public String getYhzmc() {
		return yhzmc;
	}

	public void setYhzmc(String yhzmc) {
		this.yhzmc = yhzmc;
	}

	public ModuleStructure getModuleStructure() {
		return moduleStructure;
	}

	public void setModuleStructure(ModuleStructure moduleStructure) {
		this.moduleStructure = moduleStructure;
	}
}
