/*
 * Loads ResourceBundle subclasses by class name from the resource package and caches each one
 * under its full name. A lookup tries three class names in turn: the default locale's full suffix,
 * then the language suffix alone, then the bare name. The first class found is instantiated
 * through its no-arg constructor.
 */
package com.solrinix;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import com.solrinix.util.SoftCache;

/**
 * 
 * 载入资源文件<br>
 * 最先在类路径下 resource 包里找对应语言的资源类，如果找不到就找该包里不带语言后缀的资源类
 */
public class ResourceLoader {
	/**
	 * Keyed by the full bundle name, such as resource.Pub, so repeated lookups reuse one instance
	 * for each base name.
	 */
	private static Map bundles = new SoftCache(3, 1.0f);

	private ResourceLoader() {
	}

	public static ResourceBundle getBundle() {
		return getBundle("Pub");
	}

	public static String getString(String key) {
		return getBundle().getString(key);
	}

	public static ResourceBundle getBundle(String baseName) {
		String bundleName = "resource." + baseName;
		ResourceBundle bundle = (ResourceBundle) bundles.get(bundleName);
		if (bundle != null) {
			return bundle;
		}

		Class cls = null;
		Locale locale = Locale.getDefault();
		try {
			// For example, with the default locale zh_CN this tries resource.Pub_zh_CN, then
			// resource.Pub_zh, then resource.Pub.
			cls = Class.forName(bundleName + "_" + locale.toString());
		} catch (Exception e) {
			try {
				cls = Class.forName(bundleName + "_" + locale.getLanguage());
			} catch (Exception ex) {
				try {
					cls = Class.forName(bundleName);
				} catch (Exception exx) {
					/**
					 * pass it
					 */
				}
			}
		}
		// Reached only when all three class names failed to load.
		if (cls == null) {
			throw new RuntimeException("can't not find resource " + bundleName);
		}
		try {
			ResourceBundle newBundle = (ResourceBundle) cls.newInstance();
			bundles.put(bundleName, newBundle);
			return newBundle;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
