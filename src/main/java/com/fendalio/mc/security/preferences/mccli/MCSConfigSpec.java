package com.fendalio.mc.security.preferences.mccli;

import com.fendalio.mc.security.preferences.MCPrefsConfig;

import org.w3c.dom.Document;

/**
 * Class for associating McsConfigFile with relevant MCPrefsConfig.
 */
public class MCSConfigSpec {

	// Object associated with 'mccli' preference
	private MCPrefsConfig prefsConfig;

	// Full Absolute File Name (path and name)
	private String mcsConfigFileName;

	// McsConfigFile file content represents as a String
	private String mcsConfigFileAsString;
	
	// Parsed XML document of the McsConfigFile
	private Document mcsConfigXMLDocument;
	
	/**
	 * equals is not overridden, so specs compare by identity. getAllMCSConfigSpec depends on this
	 * when it removes failed entries.
	 */
	public MCPrefsConfig getPrefsConfig() {
		return prefsConfig;
	}

	public void setPrefsConfig(MCPrefsConfig prefsConfig) {
		this.prefsConfig = prefsConfig;
	}

	public String getMcsConfigFileName() {
		return mcsConfigFileName;
	}

	public void setMcsConfigFileName(String mcsConfigFileName) {
		this.mcsConfigFileName = mcsConfigFileName;
	}
	
	public String getMcsConfigFileAsString() {
		
		return mcsConfigFileAsString;
	}
	
	/**
	 * The text and the parsed document are set separately and are not kept in step.
	 * replaceAttrMcspasswd changes only this text.
	 */
	public void setMcsConfigFileAsString(String mcsConfigFileAsString) {
		this.mcsConfigFileAsString = mcsConfigFileAsString;
		
	}

	public Document getMcsConfigXMLDocument() {
		return mcsConfigXMLDocument;
	}

	public void setMcsConfigXMLDocument(Document mcsConfigXMLDocument) {
		this.mcsConfigXMLDocument = mcsConfigXMLDocument;
	}
}
