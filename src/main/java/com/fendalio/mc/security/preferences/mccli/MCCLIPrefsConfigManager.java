package com.fendalio.mc.security.preferences.mccli;

import com.fendalio.mc.security.preferences.MCPrefsConfig;
import com.fendalio.mc.security.preferences.MCPrefsConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class MCCLIPrefsConfigManager extends MCPrefsConfigManager {

	private static Logger logger = Logger.getLogger(MCCLIPrefsConfigManager.class.getName());
	private static final String DEFAULT_KNOWN_MCCLI_PREFS_ID = "default-known-mccli-preferences";

	/**
	 * Constructor generates the default instance.
	 */
	public MCCLIPrefsConfigManager ()
	{
		this(getDefaultKnownMCCLIPrefsConfigsListId());
	}

	/**
	 * Constructor generates the instance that employs a specific list of
	 * MCPrefsConfig instances.
	 * 
	 * @param knownMCCLIPrefsMapId
	 *            The ID String to uniquely identify this Preferences list
	 *            instance.
	 */
	public MCCLIPrefsConfigManager (String knownMCCLIPrefsMapId) {
		super(knownMCCLIPrefsMapId);
	}

	/**
	 * Returns The ID String associated with the default list of
	 * MCPrefsConfig instances to be used.
	 * 
	 * @return The ID String to uniquely identify this Preferences list
	 *            instance.
	 */
	public static String getDefaultKnownMCCLIPrefsConfigsListId() {
		return DEFAULT_KNOWN_MCCLI_PREFS_ID;
	}

	@Override
	public MCPrefsConfig getMCPrefsConfig(String prefKey) {
		// This looks up the list whose ID was given at construction, not necessarily the default
		// one.
		return getMCPrefsConfig(prefKey, knownPrefsListId);
	}

	public MCPrefsConfig getMCPrefsConfigByMCSConfigFileName(String mcsConfigFileName) {
		String prefKey = getMCCLIPrefsKeyByMCSConfigFileName(mcsConfigFileName);
		// prefKey is null when no known pref names this file.
		return getMCPrefsConfig(prefKey, knownPrefsListId);
	}

	public List<MCSConfigSpec> getAllPreLoadedMCSConfigSpec() {
		List<MCSConfigSpec> mcsConfigSpecList = new ArrayList<MCSConfigSpec>();
		MCPrefsConfig mccliPrefsConfig;
		Map<String,MCPrefsConfig> prefsMap = getKnownMCPrefsConfigs();
		List<String> list = new ArrayList<String>(prefsMap.keySet());
		// Sorting the keys makes the list order stable, whatever order the map iterates in.
		Collections.sort(list);

		for ( Iterator<String> i = list.iterator(); i.hasNext();) {
			String key =  i.next();
			mccliPrefsConfig = prefsMap.get(key);

			// Get the value of "mcs_config_file" mccli preference
			String mcclimcsFileName = getMCPreference(mccliPrefsConfig);
			logger.finer ("mccli 'mcs_config_file' Preference: " + key);
			logger.finer ("mcclimcs XML File Name: " + mcclimcsFileName);
			String prefsSystemRoot = mccliPrefsConfig.getNodeConfig().getPrefsSystemRoot();

			// If the configured file is missing, look for a file of the same name under prefsSystemRoot.
			if (StringUtils.isEmpty(mcclimcsFileName)) {
				// A spec is still added for an empty name. Loading it later fails, so
				// getAllMCSConfigSpec drops it from its result.
				logger.warning ("WARNING: File does not exist in: " + prefsSystemRoot);
			} else if ( !new File(mcclimcsFileName).exists() && !StringUtils.isEmpty(prefsSystemRoot)) {
				// The kept part is the name after the last "/" (the whole name if there is none).
				// For example, "/x/y/mcs.xml" or "mcs.xml" with root "/opt/p" gives "/opt/p/mcs.xml".
				String tryFileName = prefsSystemRoot + "/" + mcclimcsFileName.substring(mcclimcsFileName.lastIndexOf("/") + 1, mcclimcsFileName.length());
				if ( new File(tryFileName).exists() ) {
					logger.warning ("WARNING: File name \"" + mcclimcsFileName + "\" has been changed to : " + tryFileName);
					// The spec carries the substituted path, so later reads and writes use the
					// file under prefsSystemRoot.
					mcclimcsFileName = tryFileName;
				} else {
					logger.warning ("WARNING: File does not exist: " + mcclimcsFileName);
				}
			}
	
			MCSConfigSpec mcsConfigSpec = new MCSConfigSpec();
			mcsConfigSpec.setPrefsConfig(mccliPrefsConfig);
			mcsConfigSpec.setMcsConfigFileName(mcclimcsFileName);
			mcsConfigSpecList.add(mcsConfigSpec);
		}

		return mcsConfigSpecList;
	}

	/**
	 * Convenience method to retrieve the key of the known "mccli" prefs
	 * whose "mcs_config_file" preference equals (ignoring case) the given file name.
	 *
	 * @param mcsConfigFileName the value of "mcs_config_file" mccli preference.
	 *
	 * @return key to get a particular MCPrefsConfig instance, or null if none matches.
	 */
	public String getMCCLIPrefsKeyByMCSConfigFileName(String mcsConfigFileName) {
		String mcclimcsFileName = null;
		String key = null;
		MCPrefsConfig mccliPrefsConfig = null;

		Map<String,MCPrefsConfig> prefsMap = getKnownMCPrefsConfigs();
		List<String> list = new ArrayList<String>(prefsMap.keySet());
		// The keys are scanned in sorted order, so when several prefs name the same file, the
		// smallest key is returned.
		Collections.sort(list);

		for ( Iterator<String> i = list.iterator(); i.hasNext();) {
			key =  i.next();
			mccliPrefsConfig = prefsMap.get(key);

			// Get the value of "mcs_config_file" mccli preference
			mcclimcsFileName = getMCPreference(mccliPrefsConfig);

			// A null argument never matches, because equalsIgnoreCase(null) is false. The method
			// then returns null.
			if(!StringUtils.isEmpty(mcclimcsFileName) && mcclimcsFileName.equalsIgnoreCase(mcsConfigFileName)){
				return key;
			}
		}

		return null;
	}

}
