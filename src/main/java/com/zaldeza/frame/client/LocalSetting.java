/*
 * Keeps named settings maps, each stored as one serialized Map in a ".dat" file under a ".wxzd"
 * folder in the user's home directory. Instances are cached by file name, and a map is read lazily
 * on first access. The static helpers pick the "global" file, or with global false a file named
 * from the system name and login user. Permanent writes rewrite the whole file.
 */
package com.zaldeza.frame.client;

import com.solrinix.purview.data.UserInfoData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

import com.solrinix.util.SoftCache;

/**
 * 本地化的程序设置。
 */
public
class LocalSetting
{
	private File fileStoreSetting;
	private Map settings;
	private static Map instances = new SoftCache(1);

	protected LocalSetting(String fileName)
	{
		try {
			final File dir = new File(System.getProperty("user.home"), ".wxzd");
			if(!dir.exists()) {
				dir.mkdir(); // 在用户目录下建立工作目录
			}
			// If this or the temp-file fallback fails, the field stays null and later reads and
			// writes only log the error they raise.
			fileStoreSetting = new File(dir, fileName + ".dat"); // 存储文件位于用户目录下的工作目录内
		} catch(SecurityException ex) {
			System.err.println(ex);
			try {
				fileStoreSetting = File.createTempFile(fileName, ".dat"); // 在系统临时目录下建立一个临时存储文件
			} catch(Exception ex1) {
				// Ignore
			}
		}
	}

	public static
	LocalSetting
	getInstance(String fileName)
	{
		// Repeated calls with one name share one instance and its in-memory values.
		LocalSetting instance = (LocalSetting)instances.get(fileName);
		if(instance == null) {
			instances.put(fileName, instance = new LocalSetting(fileName));
		}
		return instance;
	}

	protected static
	LocalSetting
	getSingleInstance()
	{
		return getInstance("global");
	}
	
	public static
	LocalSetting
	getInstanceForCurrentSystemAndUser()
	{
		// For example, systemName "crm" and user "u1" give "crm_u1.dat". Without a user it is
		// "crm.dat", and without a systemName it is "global.dat".
		String fileName;
		String systemName = UIManager.getString("systemName");
		if(systemName != null) {
			fileName = systemName;
			String user = null;
			UserInfoData loginUser = UserInfoData.single;
			if(loginUser != null) {
				user = loginUser.getYhm();
			}
			if(user != null) {
				fileName += "_" + user;
			}
		} else {
			fileName = "global";
		}
		return getInstance(fileName);
	}

	protected static
	LocalSetting
	getInstance(boolean global)
	{
		return global ? getInstance("global") : getInstanceForCurrentSystemAndUser();
	}

	public static
	String
	getString(String id)
	{
		return (String)getInstance(true).getValue(id);
	}

	public static
	Integer
	getInteger(String id)
	{
		return (Integer)getInstance(true).getValue(id);
	}

	public static
	Boolean
	getBoolean(String id)
	{
		return (Boolean)getInstance(true).getValue(id);
	}

	public static
	Object
	get(String id)
	{
		return getInstance(true).getValue(id);
	}
	
	public static
	Object
	put(String id, Object value, boolean permanent)
	{
		return getInstance(true).putValue(id, value, permanent);
	}
	
	public static
	Object
	put(String id, Object value)
	{
		return getInstance(true).putValue(id, value, true);
	}
	
	public static
	void
	putAll(Map many, boolean permanent)
	{
		getInstance(true).putValue(many, permanent);
	}
	
	public static
	String
	getString(boolean global, String id)
	{
		return (String)getInstance(global).getValue(id);
	}

	public static
	Integer
	getInteger(boolean global, String id)
	{
		return (Integer)getInstance(global).getValue(id);
	}

	public static
	Boolean
	getBoolean(boolean global, String id)
	{
		return (Boolean)getInstance(global).getValue(id);
	}

	public static
	Object
	get(boolean global, String id)
	{
		return getInstance(global).getValue(id);
	}
	
	public static
	Object
	put(boolean global, String id, Object value,  boolean permanent)
	{
		return getInstance(global).putValue(id, value, permanent);
	}
	
	public static
	Object
	put(boolean global, String id, Object value)
	{
		return getInstance(global).putValue(id, value, true);
	}
	
	public static
	void
	putAll(boolean global, Map many, boolean permanent)
	{
		getInstance(global).putValue(many, permanent);
	}

	public
	Object
	getValue(String id)
	{
		// A missing file leaves settings null, so every read tries loading again until a value is
		// put.
		if(settings == null) {
			loadSettings();
		}
		return settings != null ? settings.get(id) : null;
	}

	private
	void
	loadSettings()
	{
		ObjectInputStream is = null;
		try {
			is = new ObjectInputStream(new FileInputStream(fileStoreSetting));
			// A missing file means nothing was ever stored; other errors, such as unreadable
			// content, are logged and leave settings as they were.
			settings = (Map)is.readObject();
		} catch(FileNotFoundException ex) {
			// Ingore it
		} catch(Throwable ex) {
			System.err.println(getClass().getName() + "::" + ex);
		} finally {
			try {
			if(is != null) is.close();
			} catch(IOException ex) {/**/}
		}
	}

	public
	Object
	putValue(String id, Object value, boolean permanent)
	{
		// A value that isn't Serializable is refused and null is returned, since it could not be
		// written to the file.
		if(value != null) {
			Class cls = value.getClass();
			if(!(value instanceof Serializable)) {
				System.out.println("NotSerializable::" + cls.getName());
				return null;
			}
		}
		// The file is loaded before the first put, so saving writes the stored keys too and not
		// just the new one.
		if(settings == null) {
			if(settings == null) {
				loadSettings();
			}
			if(settings == null) {
				settings = new HashMap();
			}
		}
		// A null value removes the key; the previous value is returned either way.
		Object old = (value == null) ? settings.remove(id) : settings.put(id, value);
		// The file is rewritten only when the value really changed: putting 5 over an existing 5
		// does no write.
		if(permanent && (value == null ? (old != null) : !value.equals(old))) {
			storeIntoFile();
		}
		return old;
	}
	
	public
	void
	putValue(Map many, boolean permanent)
	{
		if(settings == null) {
			if(settings == null) {
				loadSettings();
			}
			if(settings == null) {
				settings = new HashMap();
			}
		}
		// Unlike the single put, values here are not checked for Serializable, and a permanent
		// call always writes.
		settings.putAll(many);
		if(permanent) {
			storeIntoFile();
		}
	}
	
	private
	void
	storeIntoFile()
	{
		ObjectOutputStream os = null;
		try {
			os = new ObjectOutputStream(new FileOutputStream(fileStoreSetting));
			os.writeObject(settings);
			os.flush();
		} catch(Throwable ex) {
			System.err.println(getClass().getName() + "::" + ex);
		} finally {
			try {
			if(os != null) os.close();
			} catch(IOException ex) {/**/}
		}
	}
	
	/**
	 * Only the cached instances are dropped; the next getInstance reads the file again, so
	 * non-permanent values are lost.
	 */
	public static
	void
	releaseResource()
	{
		/** 释放资源时，仅仅释放内存缓存中的部分，文件中仍保持原样 */
		instances.clear();
	}
	
	public
	File
	getStoreFile()
	{
		return fileStoreSetting;
	}
	
	public
	boolean
	changeStoreFile(File newStore)
	{
		ObjectInputStream is = null;
		try {
			is = new ObjectInputStream(new FileInputStream(newStore));
			// The in-memory settings are replaced only after newStore reads well; a failed read
			// returns false and leaves them as they were.
			settings = (Map)is.readObject();
		} catch(Throwable ex) {
			System.err.println(getClass().getName() + "::" + ex);
			return false;
		} finally {
			try {
			if(is != null) is.close();
			} catch(IOException ex) {/**/}
		}
		try {
			if(newStore.equals(fileStoreSetting)) {
				return true;
			}
			// The old store is deleted and newStore is renamed onto its path, so newStore is moved
			// and not copied. If that fails false is returned, but the settings already loaded
			// stay in memory.
			if(fileStoreSetting.exists()) {
				if(!fileStoreSetting.delete()) {
					return false;
				}
			}
			return newStore.renameTo(fileStoreSetting);
		} catch(Exception ex) {
			System.err.println(ex);
			return false;
		}
	}
}
