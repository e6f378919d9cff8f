package com.fendalio.mc.security.preferences;

import java.util.List;

/**
 * 
 * This is representation/configuration of <b>java.util.prefs.Preferences</b>.<br>
 * Regardless of the location of the <b>Preferences</b>
 * this configuration provides information for unique identification of the <b>Preferences</b> tree.<br> 
 */
public class MCPrefsNodeConfig {
	
	/**
	 * <pre>java.util.prefs.Preferences</pre> name space. It is part of unique identification of the 
	 * Preferences tree. It can be any meaningful string.<br>
	 */
	private String nodeNameSpace;

	/**
	 * Path to <pre>java.util.prefs.Preferences</pre> node. It is part of unique identification of the 
	 * Preferences tree.<br>
	 */
	private String nodePathName;

	/**
	 * systemRoot is part of java.util.prefs.Preferences identification. It is part of unique
	 * identification of the Preferences tree.<br>
	 */
	private String prefsSystemRoot;

	/**
	 * List of prefsSystemRoots for which the Preferences tree is configured.<br>
	 */
	private List<String> prefsSystemRoots;
	
	/**
	 * Class name of the PreferencesFactory that serves this node.<br>
	 */
	private String prefsFactoryClassName;

	
	public String getNodeNameSpace() {
		return nodeNameSpace;
	}

	public void setNodeNameSpace(String nodeNameSpace) {
		this.nodeNameSpace = nodeNameSpace;
	}

	public String getNodePathName() {
		return nodePathName;
	}

	public void setNodePathName(String nodePathName) {
		this.nodePathName = nodePathName;
	}

	/**
	 * This is the single root the manager sets on each per-root copy. It is compared with
	 * java.util.prefs.systemRoot before the node is opened.
	 */
	public String getPrefsSystemRoot() {
		return prefsSystemRoot;
	}

	public void setPrefsSystemRoot(String prefsSystemRoot) {
		this.prefsSystemRoot = prefsSystemRoot;
	}
	
	/**
	 * This is the template list of roots. The manager makes one map entry per element and leaves
	 * this list out of those entries.
	 */
	public List<String> getPrefsSystemRoots() {
		return prefsSystemRoots;
	}

	public void setPrefsSystemRoots(List<String> prefsSystemRoots) {
		this.prefsSystemRoots = prefsSystemRoots;
	}

	/**
	 * Must name the exact class that gets instantiated. A subclass or alias fails the manager's
	 * name check.
	 */
	public String getPrefsFactoryClassName() {
		return prefsFactoryClassName;
	}

	public void setPrefsFactoryClassName(String prefsFactoryClassName) {
		this.prefsFactoryClassName = prefsFactoryClassName;
	}

}
