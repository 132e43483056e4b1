package com.solrinix.purview.data;

import java.util.Vector;

/**
 * A user (用户信息) of table ZC_YHXX as a map of column values, null values allowed: yhm user name,
 * xm full name, sfky "1" usable / "0" not, bz remark, mm encrypted password, plus any extra
 * columns. The user's groups and rights travel beside the map.
 */
public class YHXX extends UserInfoData {
	private static final long serialVersionUID = 1L;

	private Vector userGroupInfo;
	private ModuleStructure moduleStructure;

	public String getYhxm() {
		return getString("xm");
	}

	public void setYhxm(String yhxm) {
		put("xm", yhxm);
	}

	/** @param password the encrypted password */
	public void setPassword(String password) {
		put("mm", password);
	}

	/** @return "1" if the user may log in, "0" if not */
	public String isUse() {
		return getString("sfky");
	}

	public void setIsUse(String sfky) {
		put("sfky", sfky);
	}

	public String getBz() {
		return getString("bz");
	}

	public void setBz(String bz) {
		put("bz", bz);
	}

	public ModuleStructure getModuleStructure() {
		return moduleStructure;
	}

	public void setModuleStructure(ModuleStructure moduleStructure) {
		this.moduleStructure = moduleStructure;
	}

	public Vector getUserGroupInfo() {
		return userGroupInfo;
	}

	/** @param userGroupInfo the groups the user belongs to ({@link UserGroup}s) */
	public void setUserGroupInfo(Vector userGroupInfo) {
		this.userGroupInfo = userGroupInfo;
	}
}
