package com.solrinix.purview.util;

import com.solrinix.purview.data.Module;
import com.solrinix.purview.data.ModuleStructure;

/**
 * The logged-in user's rights, from the user's module structure. While single is null every
 * command is allowed (MainPaneRoot); the login flow sets it.
 */
public class PurviewManager {
	/** The logged-in user's rights. */
	public static PurviewManager single;

	private final ModuleStructure rights;

	/** @param rights the user's module structure, as request 0xFFFF/16 returns it */
	public PurviewManager(ModuleStructure rights) {
		this.rights = rights;
	}

	/** @return single, or null before login */
	public static PurviewManager getSingleInstance() {
		return single;
	}

	/**
	 * A pane that names no module (null or "", e.g. a DetailPane) is not under rights control.
	 * @return whether the user holds the right bit on the module
	 */
	public boolean existsPurview(String moduleID, int rightBit) {
		if (moduleID == null || moduleID.length() == 0)
			return true;
		Module m = rights.getModule(moduleID);
		return m != null && (m.getRight() & rightBit) != 0;
	}
}
