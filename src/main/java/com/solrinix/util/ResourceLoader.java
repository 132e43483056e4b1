/*
 * Loads localized ResourceBundle classes by name and image icons from the classpath. getBundle
 * adds a fixed package prefix to a bare name and tries a class suffixed with the default Locale
 * before the plain class. It then instantiates that class reflectively and caches it under the
 * prefixed name. The no-argument helpers route through it with DEFAULT_BUNDLE. createImageIcon
 * builds a resource path around the file name and resolves it against a class.
 */
package com.solrinix.util;

import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;


public final class ResourceLoader {
	/**
	 * Keyed by the prefixed bundle name without any locale suffix, so once a name is cached the
	 * same bundle is returned even if the default Locale changes later.
	 */
	private static Map bundleCache = new SoftCache(3, 1.0F);

	public static final String DEFAULT_BUNDLE = "BasePub";

	private ResourceLoader() {
	}

	public static ResourceBundle getBundle() {
		return getBundle(DEFAULT_BUNDLE);
	}

	public static String getString(String key) {
		return getBundle().getString(key);
	}

	/**
	 * <code>getBundle</code>
	 * 
	 * 不含包名的资源名默认在 resource 包下；先找当前 Locale 的资源类，找不到再用不带后缀的资源类
	 */
	public static ResourceBundle getBundle(String name) {
		if (name.indexOf('.') == -1)
			name = new String(new char[] { 'r', 'e', 's', 'o', 'u', 'r', 'c',
					'e', '.' }).concat(name);

		ResourceBundle ret = (ResourceBundle) bundleCache.get(name);
		if (ret != null)
			return ret;

		Class cls = null;

		Locale locale = Locale.getDefault();
		// Example: for name Pub under Locale zh_CN, the first class tried is the prefixed
		// Pub_zh_CN. Locale.toString is empty only when language and country are both missing, and
		// only then is a variant alone appended after three underscores.
		String localeSuffix = locale.toString();
		String className = name;
		if (localeSuffix.length() > 0)
			className = className + "_" + localeSuffix;
		else if (locale.getVariant().length() > 0) {
			className = className + "___" + locale.getVariant();
		}
		try {
			cls = Class.forName(className);
		} catch (Exception ex) {
			// Any failure to load the locale-specific class falls back to the unsuffixed class; a
			// second failure leaves cls null so the check below reports it.
			try {
				cls = Class.forName(name);
			} catch (Exception e) {
			}
		}
		if (cls == null)
			throw new RuntimeException("Can't find resource " + name);
		try {
			// The class needs an accessible no-argument constructor. Because it is built directly
			// rather than through ResourceBundle.getBundle, it gets no parent bundle, so keys it
			// lacks are not looked up in the unsuffixed bundle.
			ret = (ResourceBundle) cls.newInstance();
			bundleCache.put(name, ret);
			return ret;
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static Icon createImageIcon(String imageFile) {
		return createImageIcon(null, imageFile);
	}

	public static Icon createImageIcon(Class base, String imageFile) {
		boolean root = base == null;
		if (root)
			base = com.solrinix.util.ResourceLoader.class;

		// The path is assembled from fixed byte-array pieces around imageFile and resolved through
		// base.getResource, so it depends on base's class loader; an unfound resource yields null,
		// not an exception.
		java.net.URL url = base.getResource(new String(
				new byte[] { 47, 105, 109, 97, 103, 101, 115, 47 })
				+ imageFile + new String(new byte[] { 46, 103, 105, 102 }));
		if (url != null)
			return new ImageIcon(url);

		return null;
	}
}
