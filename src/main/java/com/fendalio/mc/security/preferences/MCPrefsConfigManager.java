package com.fendalio.mc.security.preferences;

import com.fendalio.mc.common.MCSpringContext;
import com.fendalio.mc.util.MCPreferences;
import com.fendalio.mc.util.MCPreferencesFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * This is MC Preferences configuration manager.<br>
 * It provides:<br>
 * 	1) storage for list of all known MC Preferences<br>
 * 	2) list of configurations of preferences of interest<br>
 * 	3) means to retrieve any known <b>java.util.prefs.Preferences</b><br>
 * 	4) means to put new value into any known Preferences<br>
 */
public class MCPrefsConfigManager {

	private static Logger logger = Logger.getLogger(MCPrefsConfigManager.class.getName());

	/**
	 * Overloads that take no list id use this constant, not knownPrefsListId. Only
	 * getKnownMCPrefsConfigs() with no arguments reads the field.
	 */
	private static final String DEFAULT_KNOWN_PREFS_ID = "default-known-preferences";

	private static final String java_util_prefs_systemRoot = "java.util.prefs.systemRoot";
	
	/**
	 * Sentinel compared with the value read in cycleMCPreference. A missing key counts as a
	 * failure only when the config's defaultValue is exactly this text.
	 */
	private static final String PREFSCFG_DEFAULT_VALUE = "not-defined";

	/**
	 * All known MCPreferences are specified in this Application context bean.<br>
	 */
	protected String knownPrefsListId;

	/**
	 * Constructor.<br>
	 */
	public MCPrefsConfigManager(){
		knownPrefsListId = DEFAULT_KNOWN_PREFS_ID;
	}

	/**
	 * Constructor.<br>
	 * @param knownPrefsMapId			-ID of defined in Application context list of known MCPreferences configurations.
	 */
	public MCPrefsConfigManager(String knownPrefsMapId){
		// Both null and empty ids are rejected.
		if((knownPrefsMapId == null) || (knownPrefsMapId.length() == 0)){
			throw new IllegalArgumentException("ERROR: Known MC Preferences Map ID can't be null.");
		}
		knownPrefsListId = knownPrefsMapId;
	}

	/**
	 * 
	 * Get the ID of defined in Application context list of known MC Preferences configurations.<br>
	 * @return					ID of Application context list of known MCPreferences configurations.
	 */
	public static String getDefaultKnownMCPrefsConfigsListId(){
		return DEFAULT_KNOWN_PREFS_ID;
	}

	/**
	 * Get Map of currently defined known MCPreferences configurations (MCPrefsConfig).<br> 
	 * The key(String) of the map is nodeNameSpace:prefsSystemRoot:nodePathName/prefKey of the configuration.<br>
	 * For simplicity of the application, the MCPreferences configurations are defined in Application context.
	 * @return					Map of all known MCPreferences configurations (MCPrefsConfig).
	 */
	public Map<String, MCPrefsConfig> getDefaultKnownMCPrefsConfigs(){
		return getKnownMCPrefsConfigs(getDefaultKnownMCPrefsConfigsListId());
	}

	/**
	 * Get Map of currently defined known MCPreferences configurations (MCPrefsConfig).<br> 
	 * For simplicity of the application, the MCPreferences configurations are defined in Application context.
	 * @return					Map of all known MCPreferences configurations (MCPrefsConfig).
	 */
	public Map<String, MCPrefsConfig> getKnownMCPrefsConfigs(){
		return getKnownMCPrefsConfigs(knownPrefsListId);
	}

	/**
	 * Get Map of currently defined MCPreferences configurations (MCPrefsConfig).<br> 
	 * The key(String) of the map is nodeNameSpace:prefsSystemRoot:nodePathName/prefKey of the configuration.<br>
	 * For simplicity of the application, the MCPreferences configurations are defined in Application context.
	 * @param knownPrefsListId					ID of defined in Application context list of known MCPreferences configurations.
	 * @return									Map of all known MCPreferences configurations (MCPrefsConfig).
	 */
	@SuppressWarnings("unchecked")
	public Map<String, MCPrefsConfig> getKnownMCPrefsConfigs(String knownPrefsListId){

		if(knownPrefsListId == null){
			logger.severe("Known MCPreferences list ID can't be null.");
			return null;
		}

		// The cast only checks for List. A list holding other element types fails with
		// ClassCastException while the map is built.
		List<MCPrefsConfig> knownPrefsList = (List<MCPrefsConfig>) MCSpringContext.getBeanFromContext(knownPrefsListId);
		if(knownPrefsList == null){
			logger.severe("Can not get Known MCPreferences list from Application Context.");
			return null;
		}		
		// The map is rebuilt from fresh copies on every call and nothing is cached, so changes to
		// returned configs do not reach later lookups.
		return createKnownPrefsMap(knownPrefsList);

	}

	/**
	 * Get MCPreferences configuration as <b>MCPrefsConfig</b> object specified by the partial or full
	 * <pre>prefKey</pre> in <b>Application context</b>.<br>
	 * <br>
	 * The rules:<br>
	 * 1) If the <pre>prefKey</pre> matches only <b>one</b> of <b>MCPrefsConfig.prefKey</b> in 
	 * 		<b>Application context list</b>, then the <b>MCPrefsConfig</b> is returned.<br>
	 * 2) If two or more configurations in the <b>Application context list</b> are specified by the <pre>prefKey</pre>,<br>
	 * 		then null is returned.<br>
	 * 3) If none of configurations in the <b>Application context list</b> are specified by the <pre>prefKey</pre>,
	 * 		then null is returned.<br>
	 * <br>
	 * For simplicity of the application, the MCPreferences configurations(MCPrefsConfig) are defined in Application context.
	 * @param prefKey															-key (MCPrefsConfig.prefKey) of the MCPreferences configuration in Application context.
	 * @return																-preferences configuration MCPrefsConfig if it is found in Application context or null if not found.
	 */	
	public MCPrefsConfig getMCPrefsConfig(String prefKey){
		return getMCPrefsConfig(prefKey, getDefaultKnownMCPrefsConfigsListId());
	}

	/**
	 * Get MCPreferences configuration as <b>MCPrefsConfig</b> object specified by the partial or full
	 * <pre>prefKey</pre> in Application context list specified with <pre>knownPrefsMapId</pre>.<br>
	 * <br>
	 * The rules:<br>
	 * 1) If the <pre>prefKey</pre> matches only <b>one</b> of <b>MCPrefsConfig.prefKey</b> in 
	 * 		<b>Application context list</b> specified with <pre>knownPrefsMapId</pre>, then the <b>MCPrefsConfig</b> is returned.<br>
	 * 2) If two or more configurations in the <b>Application context list</b>, specified with <pre>knownPrefsMapId</pre>,
	 * 		are specified by the <pre>prefKey</pre>, then null is returned.<br>
	 * 3) If none of configurations in the <b>Application context list</b>, specified with <pre>knownPrefsMapId</pre>,
	 * 		are specified by the <pre>prefKey</pre>, then null is returned.<br>
	 * <br>
	 * For simplicity of the application, the MCPreferences configurations (MCPrefsConfig) are defined in Application context.
	 * @param prefKey															-first part or full MCPreferences key defined in the given MCPreferences Configurations Application context list.
	 * @param knownPrefsMapId														-ID of defined in Application context list of known MCPreferences configurations.
	 * 																			Normally MCPrefsConfigManager.getDefaultKnownMCPrefsConfigsListId().
	 * @return																-preferences configuration MCPrefsConfig if it is found in Application context or null if not found.
	 */		
	public MCPrefsConfig getMCPrefsConfig(String prefKey, String knownPrefsMapId){

		MCPrefsConfig mcPrefsConfig = null;

		Map<String, MCPrefsConfig> knownPrefsConfigs = getKnownMCPrefsConfigs(knownPrefsMapId);
		if(knownPrefsConfigs == null){
			return null;
		}

		// check for exact match first
		mcPrefsConfig = knownPrefsConfigs.get(prefKey);
		// An exact key wins even when it is also a substring of other keys.
		if(mcPrefsConfig != null){
			return mcPrefsConfig;
		}

		// prefKey is used as a regex and searched for anywhere in each key, so "." matches any
		// character: "a.b" finds both "ns:/r:p/a.b" and "ns:/r:p/aXb".
		List<String> filteredKeys = filterKeys(prefKey, knownPrefsConfigs.keySet());
		
		// success
		if(filteredKeys.size() == 1){
		
			// With exactly one candidate it is returned without consulting the current systemRoot.
			prefKey = filteredKeys.get(0);
			mcPrefsConfig = knownPrefsConfigs.get(prefKey);
			return mcPrefsConfig;

		}

		// do not search for full key if all three "key parts" are provided 
		if(doesItStrictlyMatch(prefKey, "(.*):(.*):(.*)") == false){

			// try to find full key
			prefKey = findFullPrefKey(prefKey, knownPrefsConfigs.keySet());
			if(prefKey != null){
				mcPrefsConfig = knownPrefsConfigs.get(prefKey);
			}
	
		}

		// Null when the key has two or more colons and matched zero or several keys, or when
		// findFullPrefKey could not narrow the candidates to one.
		return mcPrefsConfig;

	}

	/**
	 * Find full prefKey based on partial prefKey.<br>
	 * <pre>
	 * Try every possible combination of nameSpace:nodeSystemRoot:nodePathName that containes
	 * prefKeyPartA:prefKeyPartB 
	 * </pre>
	 * @param prefKey				-partial or full prefKey.
	 * @param coll					-collection of all known prefKeys.
	 * @return						-full prefKey or null.
	 */
	public String findFullPrefKey(String prefKey, Collection<String> coll){

		// filter matching keys first
		List<String> filteredKeys = filterKeys(prefKey, coll);
		// prefKey is a regex here. Zero or one partial match ends the search without touching the
		// default preferences tree.
		switch(filteredKeys.size()){
		case 0:
			// No match
			return null;
		case 1:
			// success
			return filteredKeys.get(0);
		default:
			// try narrow down
		}

		// narrow down the search
		// derive `current` java.util.prefs.systemRoot value
		MCPreferences prefs = (MCPreferences) Preferences.systemRoot();

		// This requires the JVM's default systemRoot to be an MCPreferences, otherwise
		// ClassCastException. It also requires a file name with a '/' and a four-character
		// extension: "/a/b/mc.xml" gives root "/a/b" and alias "mc".
		String pfName = prefs.getFilename();
		int indx = pfName.lastIndexOf("/");
		// directory part of the preferences file name
		String prefsSystemRoot = pfName.substring(0, indx);
		// The last four characters are dropped as the extension. If fewer characters follow the
		// last '/', StringIndexOutOfBoundsException is thrown.
		String factoryAlias = pfName.substring(indx + 1, pfName.length() - 4);

		String partialPrefKey = prefKey;

		// (MC|MCServer|CAServer:prefsSystemRoot(/):prefKey(metadata.current))
		String fullPrefKey = factoryAlias + ":(.*)" + prefsSystemRoot + "(/?):" + partialPrefKey;
		// With alias "mc", root "/a/b" and partial "x.y" the pattern is "mc:(.*)/a/b(/?):x.y". The
		// root goes in unquoted, so regex characters in the path keep their regex meaning. Each
		// nested call embeds the previous pattern and needs two more colons, so the candidate set
		// only shrinks and the recursion ends.
		prefKey = findFullPrefKey(fullPrefKey, filteredKeys);

		// The second attempt uses the same pattern shape, with the root taken from the system
		// property instead of the file name.
		if(prefKey == null){
			// try global systemRoot value
			String factory = System.getProperty("java.util.prefs.PreferencesFactory");
			// Only these two factory names replace the alias. Any other factory keeps the alias
			// taken from the file name.
			if("com.fendalio.mc.util.MCServerPreferencesFactory".equals(factory)){
				factoryAlias = "mcserver";
			}

			if("com.fendalio.mc.util.CAServerPreferencesFactory".equals(factory)){
				factoryAlias = "emserver";
			}
			prefsSystemRoot = System.getProperty(java_util_prefs_systemRoot);
			fullPrefKey = factoryAlias + ":(.*)" + prefsSystemRoot + "(/?):" + partialPrefKey;
			prefKey = findFullPrefKey(fullPrefKey, filteredKeys);
		}

		return prefKey;
	
	}

	/**
	 * Filter the keys from a given collection (coll) that match a given regular expression (regexp).
	 * @param regexp				-regular expression.
	 * @param coll					-collection of all known prefKeys.
	 * @return						-filtered list of the keys that match a given regular expression.
	 */	
	public List<String> filterKeys(String regexp, Collection<String> coll){
		// An invalid regex throws PatternSyntaxException at the first key. An empty collection
		// returns an empty list without compiling anything.
		List<String> filteredKeys = new ArrayList<String>();
		for(String key : coll){
			if(doesItPartlyMatch(key, regexp) == true){
				filteredKeys.add(key);
			}
		}
		return filteredKeys;
	}
	
	/**
	 * Filter the keys from a given collection (coll) that match a given regular expression (regexp).
	 * @param regexp				-regular expression.
	 * @param prefsConfigs			-map of currently defined MCPreferences configurations.
	 * @return						-filtered map of the MCPreferences configurations.
	 */	
	public Map<String, MCPrefsConfig> filterPreferences(String regexp, Map<String, MCPrefsConfig> prefsConfigs){
		// Returns a new HashMap that shares the config objects. The map is empty when nothing
		// matches.
		Map<String, MCPrefsConfig> filteredPrefsConfigs = new HashMap<String, MCPrefsConfig>();
		for(String key: prefsConfigs.keySet()){
			// the pattern has to match the full key
			if(doesItStrictlyMatch(key, regexp) == true){
				filteredPrefsConfigs.put(key, prefsConfigs.get(key) );
			}
		}
		return filteredPrefsConfigs;
	}
	
	/**
	 * Does given regular expression strictly matches full string.
	 * @param s						-input string.
	 * @param regexp				-regular expression.
	 * @return 						-true if the regexp matches full input string.
	 */
	public static boolean doesItStrictlyMatch(String s, String regexp){
		return doesItMatch(s, regexp, false);
	}

	/**
	 * Does given regular expression partially matche full string.
	 * @param s						-input string.
	 * @param regexp				-regular expression.
	 * @return 						-true if the regexp matches any part of full input string.
	 */
	public static boolean doesItPartlyMatch(String s, String regexp){
		return doesItMatch(s, regexp, true);
	}

	/**
	 * Does given regular expression matches full string.
	 * @param s						-input string.
	 * @param regexp				-regular expression.
	 * @param partly				-if true given regular expression matches any part of full string.
	 * @return 						-true if the regexp matches full or any part of the input string depending of <b>partly</b>.
	 */
	private static boolean doesItMatch(String s, String regexp, boolean partly){
		// The pattern is compiled on every call, so filterKeys compiles it once per key.
		Pattern pattern = Pattern.compile( regexp );
		Matcher matcher = pattern.matcher(s);
		if((partly == false) && (matcher.matches() == true)){
			return true;
		}
		if((partly == true) && (matcher.find() == true)){
			return true;
		}
		return false;
	}

	/**
	 * Create map of MC Preferences configuration.<br>
	 * Effectively, it will create MCPrefsConfig for each node in all defined for each MCPrefsConfig prefsSystemRoots.<br>
	 * @param knownPrefsList		-list of MC Preferences Configuration (MCPrefsConfig).
	 * @return						-map of MC Preferences configurations
	 */
	private Map<String, MCPrefsConfig> createKnownPrefsMap(List<MCPrefsConfig> knownPrefsList){

		// There is one entry per template and per root in its prefsSystemRoots. A template with an
		// empty list contributes nothing, and a null list throws NullPointerException.
		HashMap<String, MCPrefsConfig> map = new HashMap<String, MCPrefsConfig>();

		for(MCPrefsConfig tmplPrefsCfg : knownPrefsList){

			for(String prefsSystemRoot : tmplPrefsCfg.getNodeConfig().getPrefsSystemRoots()){

				// Copy first: setting the root on the shared template would leave every entry
				// pointing at the last root.
				MCPrefsConfig prefsCfg = copyMCPrefsConfig(tmplPrefsCfg);
				prefsCfg.getNodeConfig().setPrefsSystemRoot(prefsSystemRoot);

				// Key layout is nameSpace:root:path/prefKey, e.g. "mc:/a/b:node/k".
				String mapKey = prefsCfg.getNodeConfig().getNodeNameSpace() + ":" +
						prefsCfg.getNodeConfig().getPrefsSystemRoot() + ":" +
						prefsCfg.getNodeConfig().getNodePathName() + "/" + 
						prefsCfg.getPrefKey();

				// One duplicate key rejects the whole list, so every lookup against that list id
				// fails.
				if(map.containsKey(mapKey)){
					throw new IllegalArgumentException("ERROR: Known MCPreferences list has not unique prefKey \"" + mapKey + "\"." +
							" Check prefKey of Preferences Configurations (MCPrefsConfig) in MC Security Configuration."); 
				}

				map.put(mapKey, prefsCfg);

			}

		}

		return map;

	}

	/**
	 * Copy MCPrefsConfig. Creates new MCPrefsConfig with its own copy of the node configuration.
	 * @param src	-source MCPrefsConfig.
	 * @return		-copy of MCPrefsConfig.
	 */
	private MCPrefsConfig copyMCPrefsConfig(MCPrefsConfig src){

		// The copy carries no prefsSystemRoots. The secret-key entry config is shared by
		// reference.
		MCPrefsNodeConfig copyNodeConfig = new MCPrefsNodeConfig();
		copyNodeConfig.setNodeNameSpace(src.getNodeConfig().getNodeNameSpace());
		copyNodeConfig.setNodePathName(src.getNodeConfig().getNodePathName());
		copyNodeConfig.setPrefsFactoryClassName(src.getNodeConfig().getPrefsFactoryClassName());
		
		MCPrefsConfig copy = new MCPrefsConfig();
		copy.setDefaultValue(src.getDefaultValue());
		copy.setNodeConfig(copyNodeConfig);
		copy.setPrefKey(src.getPrefKey());
		copy.setSecretKeyEntryConfig(src.getSecretKeyEntryConfig());
		
		return copy;

	}
	
	/**
	 * Get MCPreferences as plain text that is specified by the partial or full
	 * <pre>prefKey</pre> in <b>Application context</b>.<br>
	 * <br>
	 * The rules:<br>
	 * 1) If the <pre>prefKey</pre> matches only <b>one</b> of <b>MCPrefsConfig.prefKey</b> in 
	 * 		<b>Application context list</b>, then the <b>MCPreferences</b> is returned.<br>
	 * 2) If two or more configurations in the <b>Application context list</b> are specified by the <pre>prefKey</pre>,<br>
	 * 		then null is returned.<br>
	 * 3) If none of configurations in the <b>Application context list</b> are specified by the <pre>prefKey</pre>,
	 * 		then null is returned.<br>
	 * <br>
	 * For simplicity of the application, the MCPreferences configurations (MCPrefsConfig) are defined in Application context.
	 * @param prefKey															-first part or full MCPreferences key defined in the given MCPreferences Configurations Application context list.
	 * @return																-plain text MCPreferences value.
	 */	
	public String getMCPreference(String prefKey){
		return getMCPreference(prefKey, getDefaultKnownMCPrefsConfigsListId());
	}

	/**
	 * Get MCPreferences as plain text that is specified by the partial or full
	 *<ul>
	 *<li><h3>NOTE:</h3> Do not allow creation on-fly of new Preferences.</li>
	 *<li><h3>NOTE:</h3> Do not allow creation of new non-primitive Preferences.</li>
	 * </ul> 
	 * <pre>prefKey</pre> in Application context list specified with <pre>knownPrefsMapId</pre>.<br>
	 * <br>
	 * The rules:<br>
	 * 1) If the <pre>prefKey</pre> matches only <b>one</b> of <b>MCPrefsConfig.prefKey</b> in 
	 * 		<b>Application context list</b> specified with <pre>knownPrefsMapId</pre>, then the <b>MCPreferences</b> is returned.<br>
	 * 2) If two or more configurations in the <b>Application context list</b>, specified with <pre>knownPrefsMapId</pre>,
	 * 		are specified by the <pre>prefKey</pre>, then null is returned.<br>
	 * 3) If none of configurations in the <b>Application context list</b>, specified with <pre>knownPrefsMapId</pre>,
	 * 		are specified by the <pre>prefKey</pre>, then null is returned.<br>
	 * <br>
	 * For simplicity of the application, the MCPreferences configurations (MCPrefsConfig) are defined in Application context.
	 * @param prefKey															-first part or full MCPreferences key defined in the given MCPreferences Configurations Application context list.
	 * @param knownPrefsMapId														-ID of defined in Application context list of known MCPreferences configurations.
	 * 																			Normally MCPrefsConfigManager.getDefaultKnownMCPrefsConfigsListId().
	 * @return																-plain text MCPreferences value.
	 */		
	public String getMCPreference(String prefKey, String knownPrefsMapId){		
		MCPrefsConfig mcPrefsConfig = getMCPrefsConfig(prefKey, knownPrefsMapId);
		return getMCPreference(mcPrefsConfig);
	}
	
	/**
	 * Get MCPreferences as plain text that is specified by the <pre>prefsCfg</pre>.
	 * This <pre>mcPrefsConfig</pre> had be already found (initialized).
	 * @param prefsCfg							-existing MCPreferences configuration (MCPrefsConfig).
	 * @return									-plain text MCPreferences value.
	 */
	public String getMCPreference(MCPrefsConfig prefsCfg){
		// A null newValue selects the read branch of cycleMCPreference.
		return cycleMCPreference(prefsCfg, null);
	}
	
	/**
	 * Put MCPreferences as plain text into MCPreferences store that is specified by the partial or full
	 * <pre>prefKey</pre> in Application context.
	 * The rules:<br>
	 * The Preferences Configuration that specified by the <pre>prefKey</pre>, should exists before the run-time.
	 * If <pre>prefKey</pre> described ambiguous or does not exists, then the Preferences Configuration should be defined in Application
	 * context or it has to be passed as <pre>mcPrefsConfig</pre> in method putMCPreference(mcPrefsConfig, newValue)
	 * <ul>
	 * <li><h3>NOTE:</h3> Do not allow creation on-fly of new Preferences.</li>
	 * <li><h3>NOTE:</h3> Do not allow creation of new Preferences.</li>
	 * </ul> 
	 * <br>
	 * The rules:<br>
	 * 1) If the <pre>prefKey</pre> matches only <b>one</b> of <b>MCPrefsConfig.prefKey</b> in 
	 * 		<b>Application context list</b>, then the <b>MCPreferences</b> is returned.<br>
	 * 2) If two or more configurations in the <b>Application context list</b> are specified by the <pre>prefKey</pre>,<br>
	 * 		then null is returned.<br>
	 * 3) If none of configurations in the <b>Application context list</b> are specified by the <pre>prefKey</pre>,
	 * 		then null is returned.<br>
	 * <br>
	 * For simplicity of the application, the MCPreferences configurations (MCPrefsConfig) are defined in Application context.
	 * @param prefKey			-key that specifies the target Preference configuration.
	 * @param newValue			-new Preference value which will be assigned to the Preference.
	 * @return true/false		-true if new Preference value is successfully assigned.
	 */
	public boolean putMCPreference(String prefKey, String newValue){
		// The list id comes first in the three-argument overload, unlike getMCPreference(prefKey,
		// listId).
		return putMCPreference(getDefaultKnownMCPrefsConfigsListId(), prefKey, newValue);
	}	
	
	/**
	 * Put MCPreferences as plain text into MCPreferences store that is specified by the partial or full
	 * <pre>prefKey</pre> in Application context list specified with <pre>knownPrefsMapId</pre>.
	 * The rules:<br>
	 * The Preferences Configuration that specified by the <pre>prefKey</pre>, should exists before the run-time.
	 * If <pre>prefKey</pre> described ambiguous or does not exists, then the Preferences Configuration should be defined in Application
	 * context or it has to be passed as <pre>mcPrefsConfig</pre> in method putMCPreference(mcPrefsConfig, newValue)
	 * <ul>
	 * <li><h3>NOTE:</h3> Do not allow creation on-fly of new Preferences.</li>
	 * <li><h3>NOTE:</h3> Do not allow creation of new Preferences.</li>
	 * </ul> 
	 * <br>
	 * The rules:<br>
	 * 1) If the <pre>prefKey</pre> matches only <b>one</b> of <b>MCPrefsConfig.prefKey</b> in 
	 * 		<b>Application context list</b>, then the <b>MCPreferences</b> is returned.<br>
	 * 2) If two or more configurations in the <b>Application context list</b> are specified by the <pre>prefKey</pre>,<br>
	 * 		then null is returned.<br>
	 * 3) If none of configurations in the <b>Application context list</b> are specified by the <pre>prefKey</pre>,
	 * 		then null is returned.<br>
	 * <br>
	 * For simplicity of the application, the MCPreferences configurations (MCPrefsConfig) are defined in Application context.
	 * @param knownPrefsMapId		-ID given in Application context as List of known MCPreferences Configurations. 
	 * @param prefKey		-key that specifies the target Preference configuration.
	 * @param newValue		-new Preference value which will be assigned to the Preference.
	 * @return				-true if new Preference value is successfully assigned.
	 */
	public boolean putMCPreference(String knownPrefsMapId, String prefKey, String newValue){
		MCPrefsConfig mcPrefsConfig = getMCPrefsConfig(prefKey, knownPrefsMapId);
		// Ambiguous and unknown keys both end here as false.
		if(mcPrefsConfig == null){
			logger.severe("Can not find MCPreferences Configuration with key \"" + prefKey + "\".");
			return false;
		}
		return putMCPreference(mcPrefsConfig, newValue);
	}

	/**
	 * Put MCPreferences as plain text into MCPreferences store that is specified by the <pre>prefsCfg</pre>. 
	 * The rules:<br>
	 * The Preferences Configuration that specified by the <pre>prefKey</pre>, should exists before the run-time.<br>
	 * Typically it will be configuration that already found with
	 * <ul>
	 * <li>getMCPrefsConfig(String prefKey)</li>
	 * <li>getMCPrefsConfig(String prefKey, String knownPrefsMapId)</li>
	 * </ul> 
	 * or will be found in Application context.
	 * If <pre>mcPrefsConfig</pre> is not provided, then the Preferences Configuration that specified by the partial or full
	 * <pre>prefKey</pre> should be defined in Application context.
	 * <ul>
	 * <li><h3>NOTE:</h3> Do not allow creation on-fly of new Preferences.</li>
	 * <li><h3>NOTE:</h3> Do not allow creation of new Preferences.</li>
	 * </ul> 
	 * For simplicity of the application, the MCPreferences configurations (MCPrefsConfig) are defined in Application context.
	 * @param prefsCfg			-MCPreferences configuration (MCPrefsConfig).
	 * @param newValue			-new Preference value which will be assigned to the Preference.
	 * @return					-true if new Preference value is successfully assigned.
	 */
	public boolean putMCPreference(MCPrefsConfig prefsCfg, String newValue){
		// A null value is refused because cycleMCPreference treats a null newValue as a read.
		if(newValue == null){
			logger.severe("MCPreferences new value can not be null.");
			return false;
		}		
		// True when the write did not throw and the value read back was non-null. The value read
		// back is not compared with newValue.
		return (null != cycleMCPreference(prefsCfg, newValue));
	}

	/**
	 * Get MCPreferences as plain text that is specified by the <pre>prefsCfg</pre>.<br>
	 * <ul>
	 * <li><h3>NOTE:</h3> Do not allow creation of new Preferences.</li>
	 * <li><h3>NOTE:</h3> Do not allow creation on-fly of new Preferences.</li>
	 * <li><h3>NOTE:</h3> Do not allow creation of new non-primitive Preferences.</li>
	 * </ul> 
	 * This <b>MCPrefsConfig</b> had be already found (initialized) with
	 * <ul>
	 * <li>getMCPrefsConfig(String prefKey)</li>
	 * <li>getMCPrefsConfig(String prefKey, String knownPrefsMapId)</li>
	 * </ul> 
	 * or will be found in Application context.
	 * <ul>
	 * <li><h3>NOTE:</h3> Using <pre>newValue = null</pre> to indicate <b>get-operation</b>.</li>
	 * </ul> 
	 * For simplicity of the application, the MCPreferences configurations (MCPrefsConfig) are defined in Application context.
	 * @param prefsCfg			-MCPreferences configuration (MCPrefsConfig).
	 * @param newValue			-Indicator to get MCPreferences value - set newValue = null.
	 * @return					-plain text MCPreferences value.
	 */
	private String cycleMCPreference(MCPrefsConfig prefsCfg, String newValue){
		
		if(prefsCfg == null){
			logger.severe("MCPreferences Configuration can not be null.");
			return null;
		}
		
		boolean sysRootChanged = false;

		// check for systemRoot mismatch
		String currSystemRoot = System.getProperty(java_util_prefs_systemRoot);
		// The config's root must be non-null. Entries built by createKnownPrefsMap always have one
		// set.
		String prefsCfgSystemRoot = prefsCfg.getNodeConfig().getPrefsSystemRoot();

		// adjust systemRoot if needed
		if(prefsCfgSystemRoot.equals(currSystemRoot) == false){

			// check if directory exists
			if(new File(prefsCfgSystemRoot).exists() == false){
				// Only existence is checked, so any existing path passes, file or directory.
				logger.warning("Preferences systemRoot directory is absent or unreadable: " + prefsCfgSystemRoot);
				return null;
			}

			// The property is process-wide, so other threads see this root until it is restored
			// below. It is set before the factory is created, so a factory reading this property
			// picks up the configured root.
			System.setProperty(java_util_prefs_systemRoot, prefsCfgSystemRoot);
			logger.finer("Using " + java_util_prefs_systemRoot + ": " + System.getProperty(java_util_prefs_systemRoot));
			sysRootChanged = true;
		}

		// get Preferences Factory
		String prefsCfgFactoryClassName = prefsCfg.getNodeConfig().getPrefsFactoryClassName();
		// A new factory instance is created reflectively on each call.
		PreferencesFactory factory = getPreferencesFactory(prefsCfgFactoryClassName);
		if(factory == null){
			logger.severe("Preferences factory can not be null.");
			return null;
		}

		// verify
		String factoryName = factory.getClass().getName();
		// The loaded class must be exactly the configured one. A subclass or any other name fails
		// here.
		if(prefsCfgFactoryClassName.equals(factoryName) == false){
			logger.severe("Preferences factory is instance of \"" + factoryName +
					"\" but \"" + prefsCfgFactoryClassName + "\" is required.");
			return null;
		}
		logger.finer("Using PreferencesFactory: " + factoryName);

		// get preferences
		Preferences prefs = factory.systemRoot().node(prefsCfg.getNodeConfig().getNodePathName());
		
		String mcPref = null;

		// A null newValue means get; any other value means put.
		if(newValue == null){
			
			// get preference
			mcPref = prefs.get(prefsCfg.getPrefKey(), prefsCfg.getDefaultValue());
			
			// A missing key yields the configured default. Only the "not-defined" default is
			// reported as a failure; any other default is returned as if it were stored.
			if(PREFSCFG_DEFAULT_VALUE.equals(mcPref)){
				logger.severe("Can not get Preferences with key \"" + prefsCfg.getPrefKey() + "\" from Preferences.");
				logger.severe("Required PreferencesFactory: " + prefsCfg.getNodeConfig().getPrefsFactoryClassName());
				return null;
			}
			
			logger.finer("Requested MCPreference \"" + prefsCfg.getPrefKey() + "\" is successfully fetched: " + mcPref);

			
		}else{
	
			// put preference - do flush
			try{
				
				// Template detection reads the file name. Any exception from it, or from the
				// MCPreferencesFactory cast, is caught below and gives null.
				if(isMCPreferencesTemplate(prefs) == true){
					// Update template in jar file
					((MCPreferencesFactory)factory).updateTemplate((MCPreferences)prefs, prefsCfg.getPrefKey(), newValue);
				}else{
					// plain old way
					prefs.put(prefsCfg.getPrefKey(), newValue);
					// flush persists the change to the backing store before the value is read
					// back.
					prefs.flush();
				}

				// verify
				mcPref = prefs.get(prefsCfg.getPrefKey(), prefsCfg.getDefaultValue());

				logger.finer("New value \"" + mcPref + "\" is successfully assigned to MCPreference \"" + prefsCfg.getPrefKey() + "\".");

			}catch(Exception e){
				// Any write failure leaves null, which putMCPreference reports as false; the
				// systemRoot is still set back below.
				logger.severe("ERROR: " + e);
			}
			
		}			

		// adjust java.util.prefs.systemRoot back
		if(sysRootChanged){
			// A root that was unset before is cleared rather than set back, since
			// System.setProperty rejects a null value.
			if(currSystemRoot == null){
				System.clearProperty(java_util_prefs_systemRoot);
			}else{
				System.setProperty(java_util_prefs_systemRoot, currSystemRoot);
			}
		}
		
		return mcPref;

	}

	/**
	 * Check does a Preferences is template from jar file.
	 * @param prefs					-MC Preferences.
	 * @return						-true is given Preferences is template from jar file.
	 */
	private boolean isMCPreferencesTemplate(Preferences prefs){
		
		if(prefs instanceof MCPreferences){
			
			String[] fileNameTokens = ((MCPreferences)prefs).getFilename().split("/");
			// A template is a file whose parent directory is named "lib", e.g. "/x/lib/mc.xml". A
			// name with fewer than two '/'-separated tokens throws ArrayIndexOutOfBoundsException.
			if("lib".equals(fileNameTokens[fileNameTokens.length-2])){
				return true;
			}else{
				return false;
			}
			
		}
		
		return false;
		
	}
	
	/**
	 * Load the preferences factory first from the system class loader
	 * and then from the context class loader of the current thread.
	 *
	 * @param factoryName - PreferencesFactory class name.
	 * @return - PreferencesFactory or null.
	 */
	private static PreferencesFactory getPreferencesFactory(String factoryName) {

		if (factoryName == null) {
			return null;
		}

		PreferencesFactory pf = null;
		// The system class loader is tried first, then the thread's context loader. The class
		// needs a public no-argument constructor. If both attempts fail, the result is a logged
		// null.
		try {
			// search system (application) classpath first
			pf = (PreferencesFactory) Class.forName(factoryName, false, ClassLoader.
				getSystemClassLoader())
				.newInstance();
		} catch (Exception ex) {
			try {
				// search the context class loader of the current thread
				pf = (PreferencesFactory) Class.forName(factoryName, false,
				 Thread.currentThread().
					getContextClassLoader()).
					newInstance();
			} catch (Exception e) {
				logger.severe("Can't instantiate Preferences factory " + factoryName);
				logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
			}
		}
		return pf;
	}
	
	/**
	 * Print information about MC Preferences Configuration (MCPrefsConfig).<br>
	 * @param mcPrefsConfig		-MC Preferences Configuration (MCPrefsConfig).
	 */
	public void printMCPrefsConfigInfo(MCPrefsConfig mcPrefsConfig){
		System.out.println("-----------");
		System.out.println("Preferences Key: " + mcPrefsConfig.getPrefKey());
		System.out.println("Default Value: " + mcPrefsConfig.getDefaultValue());
		System.out.println("Node PathName: " +mcPrefsConfig.getNodeConfig().getNodePathName());
		// Requires a non-null secret-key entry config.
		System.out.println("SecretKey Alias: " + mcPrefsConfig.getSecretKeyEntryConfig().getAlias());
		System.out.println("-----------");
	}

	/**
	 * Print information about MC Preferences Configurations (MCPrefsConfig).<br>
	 * @param knownPrefsConfigs		-map of MC Preferences Configurations (MCPrefsConfig).
	 */
	public void printMCPrefsConfigInfo(Map<String, MCPrefsConfig> knownPrefsConfigs){

		ArrayList<String> prefKeys = new ArrayList<String>(knownPrefsConfigs.keySet());
		// Sorted so the output order is stable, unlike HashMap iteration.
		Collections.sort(prefKeys);

		for(String prefKey: prefKeys){
			printMCPrefsConfigInfo(knownPrefsConfigs.get(prefKey));
		}

	}
	
	/**
	 * Print information about a Preferences node.<br>
	 * @param p			-Preferences node
	 * @throws BackingStoreException 
	 */
	public void printPrefsInfo(Preferences p) throws BackingStoreException {
		
		System.out.println( "Node's absolute path: " + p.absolutePath() );
		System.out.print("Node's children: ");
		// Arrays.asList gives a fixed-size list, which still allows the in-place sort.
		List<String> tmpList = Arrays.asList(p.childrenNames());
		Collections.sort(tmpList);
		for(String s: tmpList){
			System.out.println(s + " ");
		}
		System.out.println("");
		
		System.out.println( "Node's keys: ");
		tmpList = Arrays.asList(p.keys());
		Collections.sort(tmpList);
		for(String s: tmpList){
			System.out.println(s + " ");
		}
		System.out.println("");
		
		System.out.println( "Node's name: " + p.name() );		
		System.out.println( "Node's parent: " + p.parent() );
		
		System.out.println("NODE: " + p);
		System.out.println( "All information in node");
		// tmpList holds the sorted keys here, so values print in key order. A key that has no
		// value prints as empty.
		for(String s: tmpList){
			System.out.println( "  " + s + " = " + p.get(s, "") );
		}
		
	}
	
}
