package com.fendalio.mc.security.jce;

import com.fendalio.mc.common.MCSpringContext;
import com.fendalio.mc.security.db.EmptyDBTableException;
import com.fendalio.mc.security.db.MCDBTableConfig;
import com.fendalio.mc.security.db.MCDBTableManager;
import com.fendalio.mc.security.db.MCDBTableSpec;
import com.fendalio.mc.security.key.SecretKeyEntryConfig;
import com.fendalio.mc.security.key.SecretKeyEntrySpec;
import com.fendalio.mc.security.key.SecretKeyGenerator;
import com.fendalio.mc.security.keystore.MCCipherConfigurationManager;
import com.fendalio.mc.security.keystore.MCKeyStoreConfig;
import com.fendalio.mc.security.keystore.MCKeyStoreManager;
import com.fendalio.mc.security.keystore.MCKeyStoreSpec;
import com.fendalio.mc.security.preferences.MCPrefsConfig;
import com.fendalio.mc.security.preferences.MCPrefsConfigManager;
import com.fendalio.mc.security.preferences.mccli.MCSConfigProfilesManager;
import com.fendalio.mc.security.preferences.mccli.MCSConfigSpec;
import com.fendalio.mc.security.properties.MCPropConfig;
import com.fendalio.mc.security.properties.MCPropConfigManager;
import com.fendalio.mc.security.registry.ProviderRegistry;
import com.rsa.tools.base64.Base64Simple;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.w3c.dom.Document;

/**
 * Encryption/Decryption engine of MC:
 * <ul>
 * <li><b>(de-) encrypts</b> preference values.
 * 
 * <li><b>(de-) encrypts</b> MCCLI profile passwords.
 * 
 * <li><b>(de-) encrypts</b> DB table record values.
 * 
 * <li><b>(de-) encrypts</b> properties file values.
 * 
 * </ul><br/><br/>
 * 
 */
public class MCCipherEngine implements IMCCipherEngine {
    
    private static Logger logger = Logger.getLogger(MCCipherEngine.class.getName());

    private static final String DIGEST_ID = "mc-default-Digest";
    private static final String KNOWN_DIGEST_PREFS_ID = "default-known-digest-preferences";
    
    private MCKeyStoreConfig keyStoreConfig;
    private MCKeyStoreManager ksMngr;
    private MCKeyStoreSpec keyStoreSpec;
    private MCPrefsConfigManager prefMngr;
    private MCSConfigProfilesManager mcsProfMngr;
    private MCPropConfigManager propManager;
    private MCDBTableManager dbTableMngr;
    private ProviderRegistry providerRegistry = new ProviderRegistry();
    
    /**
     * Default constructor<br/>
     */
    public MCCipherEngine() {
        this(MCCipherConfigurationManager.getDefaultKeyStoreConfig(),
             MCPrefsConfigManager.getDefaultKnownMCPrefsConfigsListId(),
             MCDBTableManager.getDefaultKnownDBTableConfigsListId());
    }

    /**
     * Common constructor.
     * 
     * @param   keyStoreConfig      KeyStore Config
     * @param   knownPrefsListId    configId of the list of known MCPrefsConfig
     * @param   knownDBTablesListId configId of the list of known MCDBTableConfig
     */
    public MCCipherEngine(
            MCKeyStoreConfig keyStoreConfig,
            String knownPrefsListId,
            String knownDBTablesListId) {
        // Registers providers before MCKeyStoreManager is built, so any provider the key store or
        // ciphers name is available when they load. This registers the field's initial registry.
        providerRegistry.register();
        this.keyStoreConfig = keyStoreConfig;
        this.ksMngr = new MCKeyStoreManager(this.keyStoreConfig);
        this.keyStoreSpec = ksMngr.getMCKeyStoreSpec();
        // An engine never exists without a key store spec, so the getters below dereference
        // keyStoreSpec without null checks.
        if (this.keyStoreSpec == null) {
            throw new IllegalArgumentException(
                    "ERROR: Can not initialize MC KeyStore Specification.");
        }
        this.prefMngr = new MCPrefsConfigManager(knownPrefsListId);
        this.mcsProfMngr = new MCSConfigProfilesManager();
        this.propManager = new MCPropConfigManager();
        this.dbTableMngr = new MCDBTableManager(knownDBTablesListId);
    }
    
    /**
     * @return     prefMngr object from MCCipherEngine 
     */
    public MCPrefsConfigManager getPrefsManager() {
        return prefMngr;
    }

    /**
     * @return the providerRegistry
     */
    public ProviderRegistry getProviderRegistry() {
        return providerRegistry;
    }

    /**
     * @param providerRegistry the providerRegistry to set
     */
    public void setProviderRegistry(ProviderRegistry providerRegistry) {
        // Replacing the registry after construction does not call register(). Only the registry
        // present during construction was registered by this class.
        this.providerRegistry = providerRegistry;
    }
    
    /**
     * @return  KeyStore name
     */
    public String getKeyStoreName() {
        return keyStoreSpec.getKeyStoreConfig().getStoreName();
    }
    
    /**
     * @return  KeyStore URL
     */
    public String getKeyStoreURL() {
        return keyStoreSpec.getKeyStoreConfig().getStoreURL();
    }
        
    /**
     * @return  SecretKey aliases in keyStore
     */
    public List<String> getSecretKeyAliases() {
        return ksMngr.getSecretKeyAliases();
    }

    /**
     * @return  SecretKeyEntryConfig
     */
    public SecretKeyEntryConfig getSecretKeyConfig(String alias) {
        return keyStoreSpec.getKeyStoreConfig().getSecretKeyEntryConfig(alias);
    }

    /**
     * @return  Map of SecretKeyEntryConfig
     */
    public Map<String, SecretKeyEntryConfig> getSecretKeyConfigs() {
        return keyStoreSpec.getKeyStoreConfig().getSecretKeyConfigs();
    }

    /**
     * @return  List of valid SecretKey aliases
     */
    public List<String> getValidAliases() {
        return keyStoreSpec.getValidAliases();
    }

    /**
     * @return  Map of MCPrefsConfig list known to MC.
     */
    public Map<String, MCPrefsConfig> getKnownMCPrefsConfigs() {
        return prefMngr.getKnownMCPrefsConfigs();
    }
    
    /**
     * Returns MCPrefsConfig by prefKey id.
     * 
     * @param   prefKey Id of preference
     * 
     * @return  MCPrefsConfig
     */
    public MCPrefsConfig getMCPrefsConfig(String prefKey) {
        return prefMngr.getMCPrefsConfig(prefKey);
    }
    
    /**
     * Returns all pre-loaded MCCLI profile specifications known to MC.
     * 
     * @return  MCSConfigSpec list
     */
    public List<MCSConfigSpec> getKnownMCSConfigSpec() {
        return mcsProfMngr.getAllPreLoadedMCSConfigSpec();
    }
    
    /**
     * Returns Map of MCDBTableConfig)s loaded from configuration.
     * 
     * @return      Map of MCDBTableConfig)s loaded from configuration.
     */
    public Map<String, MCDBTableConfig> getKnownDBTableConfigs() {
        return dbTableMngr.getKnownDBTableConfigs();
    }
    
    /**
     * Delete Entry by alias in KeyStore.
     * 
     * @param   alias
     * @return  true if success, otherwise false
     */
    public boolean deleteKeyStoreEntry(String alias) {
        return ksMngr.deleteKeyStoreEntry(keyStoreSpec, alias);
    }

    /**
     * Delete Entries by aliases in KeyStore.
     * 
     * @param   aliases
     * 
     * @return  true if success, otherwise false
     */
    public boolean deleteKeyStoreEntries(List<String> aliases) {
        return ksMngr.deleteKeyStoreEntries(keyStoreSpec, aliases);
    }

    /**
     * Delete Secret Key Entry by Config Id.
     * 
     * @param   skConfigId config ID of SecretKey in KeyStore
     * 
     * @return  true if success, otherwise false
     */
    public boolean deleteSecretKey(String skConfigId) {
        return ksMngr.deleteSecretKeyEntryByConfigId(keyStoreSpec, skConfigId);
    }
    
    /**
     * Delete All Secret Keys in KeyStore
     * 
     * @return  true if success, otherwise false
     */
    public boolean deleteAllSecretKeys() {
        // Deletes every secret key alias in the store, including ones not described in
        // configuration.
        return deleteKeyStoreEntries(getSecretKeyAliases());
    }
    
    /**
     * Generate and store SecretKey into KeyStore by config id.
     * 
     * @param   secretKeyConfigId Config Id of SecretKey
     * 
     * @return  true if success, otherwise false
     */
    public boolean generateAndStoreSecretKey(String secretKeyConfigId) {
        SecretKeyEntrySpec skSpec = SecretKeyGenerator.generateSecretKeySpec(secretKeyConfigId);
        return ksMngr.storeSecretKey(keyStoreSpec, skSpec);
    }

    /**
     * Generate and store SecretKey into KeyStore.
     * 
     * @param   skConfig Config of SecretKey
     * 
     * @return  true if success, otherwise false
     */
    public boolean generateAndStoreSecretKey(SecretKeyEntryConfig skConfig) {
        SecretKeyEntrySpec skSpec = SecretKeyGenerator.generateSecretKeySpec(skConfig);
        return ksMngr.storeSecretKey(keyStoreSpec, skSpec);
    }

    /**
     * Generate and store SecretKey list into KeyStore by some secretKeyListId.
     * 
     * @param   secretKeyConfigListId configListId of SecretKey list in configuration
     * 
     * @return  true if success, otherwise false
     */
    public boolean generateAndStoreSecretKeyList(String secretKeyConfigListId) {
        List<SecretKeyEntrySpec> skSpecList = 
            SecretKeyGenerator.generateSecretKeySpecList(secretKeyConfigListId);
        return ksMngr.storeSecretKey(keyStoreSpec, skSpecList);
    }
    
    /**
     * Generate and store SecretKey list into KeyStore.
     * 
     * @param   skConfigList    SecretKeyEntryConfig list
     * 
     * @return  true if success, otherwise false
     */
    public boolean generateAndStoreSecretKeyList(List<SecretKeyEntryConfig> skConfigList) {
        List<SecretKeyEntrySpec> skSpecList = 
            SecretKeyGenerator.generateSecretKeySpecList(skConfigList);
        return ksMngr.storeSecretKey(keyStoreSpec, skSpecList);
    }
    
    /**
     * Generate All Secret Keys described in configuration.
     * 
     * @return  true if success, otherwise false
     */
    public boolean generateAllSecretKeys() {
        // Uses the configuration given to the constructor. The list follows the map's iteration
        // order.
        Map<String, SecretKeyEntryConfig> secretKeyConfigMap = keyStoreConfig.getSecretKeyConfigs();
        return generateAndStoreSecretKeyList(
                new ArrayList<SecretKeyEntryConfig>(secretKeyConfigMap.values()));
    }

    /**
     * Encrypt all preferences loaded from configuration.
     * 
     * @return  true if success, otherwise false
     */
    public boolean encryptAllPreferences() {
        return encryptPreferences(getKnownMCPrefsConfigs());
    }
    
    /**
     * Decrypt all preferences loaded from configuration.
     * 
     * @return  true if success, otherwise false
     */
    public boolean decryptAllPreferences() {
        return decryptPreferences(getKnownMCPrefsConfigs());
    }
    
    /**
     * Encrypt the preferences whose prefKeys are specified in the map.
     * 
     * @param   prefsConfigs    Map<String, MCPrefsConfig> 
     * 
     * @return  true if success, otherwise false
     */
    public boolean encryptPreferences(Map<String, MCPrefsConfig> prefsConfigs) {
        return processAndPutPreferences(prefsConfigs, true);
    }
    
    /**
     * Decrypt the preferences whose prefKeys are specified in the map.
     * 
     * @param   prefsConfigs    Map<String, MCPrefsConfig> 
     * 
     * @return  true if success, otherwise false
     */
    public boolean decryptPreferences(Map<String, MCPrefsConfig> prefsConfigs) {
        return processAndPutPreferences(prefsConfigs, false);
    }

    /**
     * Encrypt preferences by prefKey, which loaded from configuration.
     * 
     * @param   regexp    prefKey regular expression or exact string.
     * 
     * @return  true if success, otherwise false
     */
    public boolean encryptPreferences(String regexp) {
        return encryptPreferences(regexp, getKnownMCPrefsConfigs());
    }
    
    /**
     * Decrypt preferences by prefKey, which loaded from configuration.
     * 
     * @param   regexp    prefKey regular expression or exact string.
     * 
     * @return  true if success, otherwise false
     */
    public boolean decryptPreferences(String regexp) {
        return decryptPreferences(regexp, getKnownMCPrefsConfigs());
    }
    
    /**
     * Encrypt preferences by prefKey which loaded from configuration, according to value of the map.
     *
     * @param   regexp  prefKey regular expression
     * @param   prefsConfigs Map contains preferences which to be encrypted
     * 
     * @return  true if success, otherwise false
     */
    public boolean encryptPreferences(String regexp, Map<String, MCPrefsConfig> prefsConfigs) {
        return processPreferences(regexp, prefsConfigs, true);
    }
    
    /**
     * Decrypt preferences by prefKey which loaded from configuration, according to value of the map.
     *
     * @param   regexp  prefKey regular expression
     * @param   prefsConfigs Map contains preferences which to be decrypted
     * 
     * @return  true if success, otherwise false
     */
    public boolean decryptPreferences(String regexp, Map<String, MCPrefsConfig> prefsConfigs) {
        return processPreferences(regexp, prefsConfigs, false);
    }
    
    /**
     * (De)Encrypt preferences by prefKey which loaded from configuration, according to value of the map.
     *
     * @param   regexp  prefKey regular expression
     * @param   prefsConfigs Map contains preferences which to be processed
     * @param   mode true is encryption, false is decryption
     * 
     * @return  true if success, otherwise false
     */
    public boolean processPreferences(
            String regexp,
            Map<String, MCPrefsConfig> prefsConfigs,
            boolean mode) {
        Map<String, MCPrefsConfig> filteredPrefsConfigs = prefMngr.filterPreferences(regexp, prefsConfigs);
        // A pattern that matches nothing processes nothing and counts as failure.
        if (filteredPrefsConfigs == null || filteredPrefsConfigs.isEmpty()) {
            System.out.println("prefKey " + regexp + " not found in prefsConfigs");
            return false;
        }
        return processAndPutPreferences(filteredPrefsConfigs, mode);
    }
    
    /**
     * Encrypt preference value and put it back into storage, according to prefKey.
     * 
     * @param   prefKey - full prefkey path
     * 
     * @return  true|false
     */
    public boolean encryptAndPutPreference(String prefKey) {
        return processAndPutPreference(prefKey, true);
    }

    /**
     * Decrypt preference value and put it back into storage, according to prefKey.
     * 
     * @param   prefKey - full prefkey path
     * 
     * @return  true|false
     */
    public boolean decryptAndPutPreference(String prefKey) {
        return processAndPutPreference(prefKey, false);
    }
    
    /**
     * Get preference value and encrypt it.
     * 
     * @param   prefKey - full prefkey path
     * 
     * @return  preference value encrypted
     */
    public String getPreferenceEncrypted(String prefKey) {
        return getPreferenceProcessed(prefKey, true);
    }
    
    /**
     * Get preference value and decrypt it.
     * 
     * @param   prefKey - full prefkey path
     * 
     * @return  preference value decrypted
     */
    public String getPreferenceDecrypted(String prefKey) {
        return getPreferenceProcessed(prefKey, false);
    }

    /**
     * Process input preference value, returns encrypted password.
     * 
     * @param   prefKey - full prefkey path
     * @param   decryptedValue - preference value
     *
     * @return  preference value encrypted
     */
    public String encryptPreference(String prefKey, String decryptedValue) {
        return processPreference(prefKey, decryptedValue, true);
    }
    
    /**
     * Process input preference value, returns decrypted password.
     * 
     * @param   prefKey - full prefkey path
     * @param   encryptedValue - preference value
     *
     * @return  preference value decrypted
     */
    public String decryptPreference(String prefKey, String encryptedValue) {
        return processPreference(prefKey, encryptedValue, false);
    }
    
    /**
     * (De)Encrypt preference according to prefKey and return it.
     * 
     * @param   prefKey - full prefkey path
     * 
     * @return  string en(de)crypted, or null
     */
    public String getPreferenceProcessed(String prefKey, boolean mode) {
        // A preference with no stored value ends as null through processPreference.
        String value = prefMngr.getMCPreference(prefKey);
        return processPreference(prefKey, value, mode);
    }
    
    /**
     * (De)Encrypt values of the preferences whose prefKeys are specified in the map, in sorted
     * prefKey order.
     * 
     * @param   prefsConfigs Map<String, MCPrefsConfig>
     * @param   mode true is encryption, false is decryption
     * 
     * @return  true if success, otherwise false
     */
    public boolean processAndPutPreferences(Map<String, MCPrefsConfig> prefsConfigs, boolean mode) {
        boolean success = true;
        // Keys are copied and sorted, so preferences are processed in ascending prefKey order. A
        // failure does not stop the later keys.
        ArrayList<String> prefKeys = new ArrayList<String>(prefsConfigs.keySet());
        Collections.sort(prefKeys);
        for (String prefKey : prefKeys) {
            if (!processAndPutPreference(prefKey, mode)) {
                success = false;
                logger.warning("Failed to processAndPutPreferences " + (mode? "en" : "de ") + "crypted: " + prefKey);
            }                
        }

        return success;
    }
    
    /**
     * (De)Encrypt value of preference and put it back into storage, according to prefKey.
     * 
     * @param   prefKey - full prefkey path
     * @param   mode true is encryption, false is decryption
     * 
     * @return  true|false
     */
    public boolean processAndPutPreference(String prefKey, boolean mode) {
        boolean success = false;
        
        String value = prefMngr.getMCPreference(prefKey);
        String processedValue = processPreference(prefKey, value, mode);
        
        // A null or empty result is never stored, so a failed or skipped value keeps what the
        // preference store already holds.
        if (StringUtils.isEmpty(processedValue)) {
            logger.warning((mode? "en" : "de") + "crypted" + " processedValue is " + processedValue + ", with prefKey: " + prefKey + ", will not be stored");
            System.out.println((mode? "en" : "de") + "crypted" + " processedValue is " + processedValue + ", with prefKey: " + prefKey + ", will not be stored");
            return false;
        }
        
        // A failed store is reported only on the console.
        success = prefMngr.putMCPreference(prefKey, processedValue);
        
        if (!success) {
            System.out.println("\nMC Preference has not been stored successfully: " + prefKey);
            return false;
        }
        
        return success;
    }

    /**
     * (De)Encrypt preference according to prefKey and return it.
     * 
     * @param   prefKey - full prefkey path
     * @param value - preference value
     * @param mode true is encryption, false is decryption
     * 
     * @return  string en(de)crypted, or null
     */
    public String processPreference(String prefKey, String value, boolean mode) {
        // Missing or empty values are skipped with null and never reach the cipher.
        if (StringUtils.isEmpty(value)) {
            logger.warning("Ignore to " + (mode? "en" : "de") + "crypted" + " preference, since value is NULL or EMPTY: " + prefKey);
            System.out.println("Ignore to " + (mode? "en" : "de") + "crypted" + " preference, since value is NULL or EMPTY: " + prefKey);
            return null;
        }
        
        String processedValue = null;
        
        MCPrefsConfig prefConfig = getMCPrefsConfig(prefKey);
        if (prefConfig == null) {
            logger.warning("No MCPrefsConfig found by prefKey: " + prefKey);
            System.out.println("No MCPrefsConfig found by prefKey: " + prefKey);
            return null;
        }
        SecretKeyEntryConfig skConfig = prefConfig.getSecretKeyEntryConfig();
        
        try {
            if (mode) {
                processedValue = encryptMessage(skConfig, value);
            } else {
                processedValue = decryptMessage(skConfig, value);
            }

            // An empty cipher result is treated as failure, so callers get null rather than an
            // empty string.
            if (StringUtils.isEmpty(processedValue)) {
                logger.fine("MCS Preference has been " + (mode? "en" : "de") + "crypted failed: " + prefKey);
                System.out.println("MCS Preference has been " + (mode? "en" : "de") + "crypted failed: " + prefKey);
                return null;
            }
            
            // Appends the ciphertext only when encrypting. Decrypted values are never written to
            // the log here.
            logger.fine("MCS Preference has been " + (mode? "en" : "de") + "crypted successfully: " + prefKey + ((mode)? "=" + processedValue : ""));
        } catch (MessageNullOrEmptyException e) {
            logger.warning("Password is NULL or EMPTY: " + prefKey);
            System.out.println("WARNING: Password is NULL or EMPTY: " + prefKey);
        } catch (MessageAlreadyProcessedException e) {
            String msg = "MCS Preference looks like already " + (mode? "en" : "de") + "crypted: " + prefKey;
            logger.log(Level.WARNING, msg + "Details: " + e.getMessage());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
            System.out.println("ERROR: " + e.getMessage());
        }
        
        return processedValue;
    }
    
    /**
     * Encrypt all Passwords in MCCLI configuration files.<br/>
     * Processes all MCCLI profiles described by MCSConfigSpec list
     * and all properties described by MCPropConfig list.
     * 
     * @return  true if success, otherwise false
     */
    public boolean encryptAllMCSConfig() {
        return processAllMCSConfigs(true);
    }
    
    /**
     * Decrypt all Passwords in MCCLI configuration files.<br/>
     * Processes all MCCLI profiles described by MCSConfigSpec list
     * and all properties described by MCPropConfig list.
     *
     * @return  true if success, otherwise false
     */
    public boolean decryptAllMCSConfig() {
        return processAllMCSConfigs(false);
    }
    
    /**
     * Encrypt MCCLI profile password in particular MCCLI configuration file filtered by 
     * regular expression.<br/>
     * Regular expression format:
     * <pre>
     *     RegExp[:Profile]
     * </pre><br/>
     * <b>WARNING:</b><br/>Delimiter ':' is used in URLs and Windows OS path, so use it with CARE.
     * <br/>
     * Examples:<br/><br/>
     * <b>RegExp patterns</b>:<br/>
     * 1. Filter by absolute path<br/>
     * "^/usr/local/fendalio/lib/mccli.xml"<br/>
     * 2. Filter by file name<br/>
     * "mccli.xml"<br/>
     * 3. Filter by regex<br/>
     * "/usr/local/fendalio/lib(.*local.*)"<br/>
     * <br/>
     * <b>Profile</b>:<br/>
     * Indicates profile ID within XML document, "local" if omitted.
     *     
     * @param   regexp regular expression
     * 
     * @return  true is success, otherwise false
     */
    public boolean encryptMCSConfigs(String regexp) {
        return processMCSConfigs(regexp, true);
    }
    
    /**
     * Decrypt MCCLI profile password in particular MCCLI configuration file filtered by 
     * regular expression.<br/>
     * Regular expression format:
     * <pre>
     *     RegExp[:Profile]
     * </pre><br/>
     * <b>WARNING:</b><br/>Delimiter ':' is used in URLs and Windows OS path, so use it with CARE.
     * <br/>
     * Examples:<br/><br/>
     * <b>RegExp patterns</b>:<br/>
     * 1. Filter by absolute path<br/>
     * "^/usr/local/fendalio/lib/mccli.xml"<br/>
     * 2. Filter by file name<br/>
     * "mccli.xml"<br/>
     * 3. Filter by regex<br/>
     * "/usr/local/fendalio/lib(.*local.*)"<br/>
     * <br/>
     * <b>Profile</b>:<br/>
     * Indicates profile ID within XML document, "local" if omitted.
     *     
     * @param   regexp regular expression
     * 
     * @return  true is success, otherwise false
     */
    public boolean decryptMCSConfigs(String regexp) {
        return processMCSConfigs(regexp, false);
    }
    
    /**
     * Encrypt password from MCCLI configuration file.
     *     
     * @param   regexp MCCLI configuration file name
     * @param   password clear text password
     * 
     * @return  String with encrypted password, in format: "{algorithm}base64String" 
     */
    public String encryptMCSConfigValue(String regexp, String password) {
        return processMCSConfigValue(regexp, password, true);
    }
    
    /**
     * Decrypt password from MCCLI configuration file.
     * 
     * @param   regexp MCCLI configuration file name
     * @param   password encrypted password, in format: "{algorithm}base64String"
     * 
     * @return  String with clear text password
     */
    public String decryptMCSConfigValue(String regexp, String password) {
        return processMCSConfigValue(regexp, password, false);
    }

    /**
     * (De)Encrypt a MCCLI password from MCS Config file based on configured preference.
     *     
     * @param   mcsFileName MCCLI configuration file name
     * @param   value password to process
     * @param   mode is encryption (true) or decryption (false)
     * 
     * @return  processed password according to MCS config file and Preference configuration,
     *           null if it couldn't be processed
     */
    private String processMCSConfigValue(String mcsFileName, String value, boolean mode) {
        String processedValue = null;
        
        // The key configuration is chosen by the MCCLI file name given by the caller.
        MCPrefsConfig prefsConfig = mcsProfMngr.getMCSConfigPrefsConfig(mcsFileName);

        try {
            // Only the empty and already-processed cases are caught. Cipher errors are logged
            // inside processMessage and come back as null.
            processedValue = processMessage(prefsConfig.getSecretKeyEntryConfig(), value, mode);
        } catch (MessageNullOrEmptyException e) {
            logger.warning("Password is NULL or EMPTY: " + prefsConfig.getPrefKey());
        } catch (MessageAlreadyProcessedException e) {
            String msg = "MCCLI profile file looks like already " + (mode? "en" : "de") + "crypted: " + prefsConfig.getPrefKey();
            logger.warning(msg + "Details: " + e.getMessage());
        }

        return processedValue;
    }
    
    /**
     * (De)Encrypt passwords of all profiles in global MCCLI configuration files described by
     * MCSConfigSpec, and all known properties.
     * 
     * @param   mode    true is encryption, otherwise decryption
     * 
     * @return  true is success, otherwise false
     * 
     * @see com.fendalio.mc.security.preferences.mccli.MCSConfigSpec
     */
    public boolean processAllMCSConfigs(boolean mode) {
        // The properties pass runs only if the MCCLI pass returned true. The profile pattern
        // "(.*)" selects every profile in every MCCLI file.
        return processMCSConfigs(mcsProfMngr.getAllMCSConfigSpec(), mode, "(.*)") 
                && processMCSConfigs(propManager.getKnownMCPropConfigs(), mode);
    }

    /**
     * (De)Encrypt MCSConfigs described by MCSConfigSpec and filtered some regexp.
     * 
     * @param   regexp filter for MCCLI configs
     * @param   mode    true is encryption, otherwise decryption
     *  
     * @return  true is success, otherwise false
     * 
     * @see com.fendalio.mc.security.preferences.mccli.MCSConfigSpec
     */
    public boolean processMCSConfigs(String regexp, boolean mode) {
        return processMCSConfigs(regexp, mcsProfMngr.getAllMCSConfigSpec(), mode);
    }

    /**
     * (De)Encrypt MCSConfigs described by MCSConfigSpec list and filtered some regexp.
     * 
     * @param   regexp filter for MCCLI configs
     * @param   list MCSConfigSpec list to process
     * @param   mode    true is encryption, otherwise decryption
     *  
     * @return  true is success, otherwise false
     * 
     * @see com.fendalio.mc.security.preferences.mccli.MCSConfigSpec
     */
    public boolean processMCSConfigs(String regexp, List<MCSConfigSpec> list, boolean mode) {
        if (StringUtils.isEmpty(regexp)) {
            throw new IllegalArgumentException(
                    "ERROR: MCCLI MCSConfigs filter RegExp can not be null or empty."
                    + " Use --cli=\"RegExp\" \nE.g. --cli=\"/usr/local/fendalio/lib(.*):local\" ");
        }
        
        // the last ':'-separated token, if any, selects the profile
        String[] tokens = regexp.split(":");
        regexp = tokens[0];
        final String profileRegExp = (tokens.length > 1)
                                        ? tokens[tokens.length-1] : "local";
        
        List<MCSConfigSpec> filteredMCSConfigSpec = filterMCSConfigSpec(regexp, list);
        return processMCSConfigs(filteredMCSConfigSpec, mode, profileRegExp);
    }

    /**
     * Filter MCSConfigSpec list.
     * 
     * @param   regexp regular expression to filter MCCLI configuration file names
     * @param   list List of MCS Config Spec
     * 
     * @return  MCS Config Spec filtered by regexp
     */
    public List<MCSConfigSpec> filterMCSConfigSpec(String regexp, List<MCSConfigSpec> list) {
        ArrayList<MCSConfigSpec> filteredList = new ArrayList<MCSConfigSpec>();
        // Specs keep their input order; the pattern is applied to the configuration file name
        // only.
        for (MCSConfigSpec spec : list) {
            if (MCPrefsConfigManager.doesItStrictlyMatch(spec.getMcsConfigFileName(), regexp)) {
                filteredList.add(spec);
            }
        }
        return filteredList;
    }
    
    /**
     * (De)Encrypt MCCLI passwords in particular global MCCLI configuration files described by List 
     * of MCSConfigSpec.
     * 
     * @param   list    List of MCSConfigSpec to process password fields in 
     * @param   mode    true is encryption, otherwise decryption
     * @param   profileRegExp profile ID regExp specified within XML document
     * 
     * @return  true is success, otherwise false
     * 
     * @see com.fendalio.mc.security.preferences.mccli.MCSConfigSpec
     */
    public boolean processMCSConfigs(
            List<MCSConfigSpec> list,
            boolean mode,
            String profileRegExp) {
        boolean success = true;
        for (MCSConfigSpec spec : list) {
            if (!processMCSConfig(spec, mode, profileRegExp)) {
                success = false;
            }
        }
        // Uses the non-short-circuit &, so saveAllMCSConfigSpec always runs, even when some spec
        // failed. Documents that were changed before a failure are still saved, and the result is
        // false if either the loop or the save failed.
        return success & mcsProfMngr.saveAllMCSConfigSpec(list);
    }
    
    /**
     * En(De)crypt all mcspasswd attributes in mcspasswd XML file according to List of 
     * mcspasswd identifies of MCSConfigSpec.
     * 
     * @param   spec    current MCSConfigSpec
     * @param   mode    true is encrypt operation, false is decrypt operation
     * @param   profileRegExp profile ID regExp specified within XML document
     * 
     * @return  true is success, otherwise false
     */
    public boolean processMCSConfig(MCSConfigSpec spec, boolean mode, String profileRegExp) {
        boolean success = true;
        String newValue = null;
        
        SecretKeyEntryConfig skConfig = spec.getPrefsConfig().getSecretKeyEntryConfig();
        Document document = spec.getMcsConfigXMLDocument();
        
        try {
            logger.finer("process MCSConfig file: " + spec.getMcsConfigFileName());
            
            Map<String, Map<String, String>> profilesMap =
                    mcsProfMngr.findAllAttrMcspasswd(document, profileRegExp);
            
            // Each matched profile is processed and replaced in the document in turn. Saving
            // happens later in processMCSConfigs.
            for (String profileId : profilesMap.keySet()) {
                Map<String, String> attrMap = profilesMap.get(profileId);
                List<String> passwords = new ArrayList<String>(attrMap.keySet());
                // Only the first key of the profile's attribute map is used as the current
                // password. An empty map makes get(0) throw, and the generic catch marks the whole
                // file as failed.
                String mcspasswd = passwords.get(0);
                
                try {
                    if (mode) {
                        // These overloads throw MessageNullOrEmptyException for an empty password. It
                        // is not caught specifically here, so it reaches the generic catch and fails
                        // the file.
                        newValue = encryptMessage(skConfig, mcspasswd);
                    } else {
                        newValue = decryptMessage(skConfig, mcspasswd);
                    }
                } catch (MessageAlreadyProcessedException e) {
                    // A profile already processed is left as it is, and the next profiles go on.
                    String msg = "MCCLI profile looks like already " + (mode? "en" : "de") + "crypted: " + spec.getMcsConfigFileName();
                    logger.log(Level.WARNING, msg + ":" + profileId + " Details: " + e.getMessage());
                    continue;
                }
                
                // A null result is only logged. It leaves the attribute unchanged and does not set
                // success to false.
                if (newValue != null) {
                    mcsProfMngr.replaceAttrMcspasswd(spec, profileId, mcspasswd, newValue);
                    logger.fine("MCSConfig file has been " + (mode? "en" : "de") + 
                            "crypted successfully: " + spec.getMcsConfigFileName() + ":" + profileId);
                } else {
                    logger.warning("MCSConfig file has NOT been " + (mode? "en" : "de") + 
                            "crypted successfully: " + spec.getMcsConfigFileName() + ":" + profileId);
                }
            }
            
        } catch (Exception e) {
            success = false;
            System.err.println("\n Can not " + (mode? "en" : "de") + "crypt MCSConfig file: " + spec.getMcsConfigFileName());
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
        }

        return success;
    }
    
    /**
     * En(De)crypt specified properties in a several properties files from configuration.
     * 
     * @param   configs List of properties description objects.
     * @param   mode true is encryption, otherwise decryption
     * 
     * @return  true is success, otherwise false
     */
    public boolean processMCSConfigs(List<MCPropConfig> configs, boolean mode) {
        boolean success = true;
        for (MCPropConfig config : configs) {
            if (!processMCSConfig(config, mode)) {
                success = false;
            }
        }
        // Uses &&, unlike the MCCLI variant, so the properties files are saved only when every
        // config succeeded. One failure leaves all of them unsaved.
        return success && propManager.saveMCPropConfigs(configs);
    }

    /**
     * En(De)crypt specified property in properties file. 
     * 
     * @param   config properties file description object
     * @param   mode true is encryption, otherwise decryption
     * 
     * @return  true is success, otherwise false
     */
    public boolean processMCSConfig(MCPropConfig config, boolean mode) {
        boolean success = true;
        
        InputStream is = null;
        
        logger.finer("process properties file: " + config.getFile() + " key: " + config.getKey());
        
        try {
            is = new FileInputStream(config.getFile());
            Properties properties = new Properties();
            properties.load(is);
            
            // A missing key gives null, which encryptValue/decryptValue reject. The generic catch
            // then fails this config.
            String value = properties.getProperty(config.getKey());
            // The config first takes the file's current value. If the value turns out to be
            // already processed, the config keeps the unchanged value.
            config.setValue(value);
            
            if (mode) {
                // Properties always use the default MC secret key, not a per-file key
                // configuration.
                config.setValue(encryptValue(value));
            } else {
                config.setValue(decryptValue(value));
            }
            
        } catch (MessageAlreadyProcessedException e) {
            String msg = "Properties looks like already " + (mode? "en" : "de") + "crypted: " + config.getFile();
            logger.log(Level.WARNING, msg + "Details: " + e.getMessage());
            System.out.println("WARNING: " + msg);
        } catch (Exception e) {
            success = false;
            System.err.println("\n Can not " + (mode? "en" : "de") + "crypt properties file: " + config.getFile());
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
        } finally {
            // Close errors are ignored; the outcome is decided by the load and the cipher step.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return success;
    }
    
    /**
     * Encrypt all fields in all known MC database tables.
     * 
     * @return  true is success, otherwise false
     */
    public boolean encryptAllDBTables() {
        return processAllDBTables(true);
    }
    
    /**
     * Decrypt all fields in all known MC database tables.
     * 
     * @return  true is success, otherwise false
     */
    public boolean decryptAllDBTables() {
        return processAllDBTables(false);
    }
    
    /**
     * (De)Encrypt all fields in all known MC database tables.
     * 
     * @param   mode true is encryption, otherwise decryption
     *  
     * @return  true is success, otherwise false
     */
    public boolean processAllDBTables(boolean mode) {
        boolean success = true;
        Map<String, MCDBTableConfig> knownDBTableConfigs = dbTableMngr.getKnownDBTableConfigs();
        // Every known table is attempted; one failure only makes the overall result false.
        for (String tableName : knownDBTableConfigs.keySet()) {
            if (!processDBTable(knownDBTableConfigs.get(tableName), mode)) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Encrypts DB value according to table/field configuration.
     * 
     * @param   tableName   DB table name to get applicable configuration
     * @param   value   DB table record field
     * @return  value encrypted
     */
    public String encryptDBTableValue(String tableName, String value) {
        return processDBTableValue(tableName, value, true);
    }

    /**
     * Decrypts DB value according to table/field configuration.
     * 
     * @param   tableName   DB table name to get applicable configuration
     * @param   value   DB table record field
     * @return  value decrypted
     */
    public String decryptDBTableValue(String tableName, String value) {
        return processDBTableValue(tableName, value, false);
    }
    
    /**
     * (De)Encrypts DB value according to table/field configuration.
     * 
     * @param   tableName   DB table name to get applicable configuration
     * @param   value   DB table record field
     * 
     * @return  value (de)crypted
     */
    private String processDBTableValue(String tableName, String value, boolean mode) {
        String processedValue = null;
        
        // A missing name or unknown table gives null, the same result as a cipher failure.
        if (StringUtils.isEmpty(tableName)) {
            logger.severe("MC DB Table Name can not be null or empty.");
            return null;
        }
        
        MCDBTableConfig tableConfig = dbTableMngr.getMCDBTableConfigByTableName(tableName);
        if (tableConfig == null) {
            logger.severe("Can not get MC DB Table Configuration by Table Name: " + tableName);
            return null;
        }
        
        try {
            processedValue = processDBTableValue(tableConfig, value, mode);
            // A null here means the cipher failed. The empty and already-processed cases arrive as
            // exceptions instead.
            if (processedValue == null) {
                logger.severe("Can not " + (mode? "en" : "de") + "crypt a Value from MC DB Table: " + tableConfig.getTable());
            }
        } catch (MessageNullOrEmptyException e) {
            logger.warning("The value in table '"
                    + tableConfig.getTable() + "' is NULL or EMPTY while "
                    + (mode? "en" : "de") + "cryption operation.");
        } catch (MessageAlreadyProcessedException e) {
            logger.warning("The value in table '"
                    + tableConfig.getTable() + "' looks like already " + (mode? "en" : "de")
                    + "crypted. " + "Details: " + e.getMessage());
        }
        
        return processedValue;
    }

    /**
     * Encrypt all sensitive fields from a table which described.
     * 
     * @param   tableName - MC database table name from the known table configuration
     * 
     * @return true on success else false
     */
    public boolean encryptDBTable(String tableName) {
        return processDBTable(tableName, true);
    }

    /**
     * Decrypt all sensitive fields from a table which described.
     * 
     * @param   tableName - MC database table name from the known table configuration
     * 
     * @return true on success else false
     */
    public boolean decryptDBTable(String tableName) {
        return processDBTable(tableName, false);
    }
    
    /**
     * Encrypt all sensitive fields from a table which described.
     * 
     * @param   tableConfig - DB table config
     * 
     * @return true on success else false
     */
    public boolean encryptDBTable(MCDBTableConfig tableConfig) {
        return processDBTable(tableConfig, true);
    }
    
    /**
     * Decrypt all sensitive fields from a table which described.
     * 
     * @param   tableConfig - DB table config
     * 
     * @return true on success else false
     */
    public boolean decryptDBTable(MCDBTableConfig tableConfig) {
        return processDBTable(tableConfig, false);
    }

    /**
     * (De)Encrypt a table which described.
     * 
     * @param   tableName - MC database table name from the known table configuration
     * @param   mode is encryption(true) or decryption(false)
     * 
     * @return true on success else false
     */
    public boolean processDBTable(String tableName, boolean mode) {
        // A missing name or an unknown table returns false before any database access.
        if (StringUtils.isEmpty(tableName)) {
            logger.severe("MC DB Table Name can not be null or empty.");
            return false;
        }
        
        MCDBTableConfig tableConfig = dbTableMngr.getMCDBTableConfigByTableName(tableName);
        if (tableConfig == null) {
            logger.severe("Can not get MC DB Table Configuration by Table Name: " + tableName);
            return false;
        }
        
        return processDBTable(tableConfig, mode);
    }

    /**
     * (De)Encrypt all fields from a table which described in MCDBTableConfig.
     * 
     * @param   tableConfig - MC database table config
     * 
     * @return true on success else false
     *             
     * @exception IllegalArgumentException on illegal/inappropriate argument
     */
    public boolean processDBTable(MCDBTableConfig tableConfig, boolean mode) throws IllegalArgumentException {
        boolean success = true;
        
        try {
            // The IllegalArgumentExceptions here are thrown inside the try. The generic catch
            // below takes them and returns false, so callers never receive them despite the throws
            // clause.
            if (tableConfig == null) {
                throw new IllegalArgumentException("ERROR: MC DB Table Configuration can not be null.");
            }
            
            MCDBTableSpec tableSpec = dbTableMngr.getMCDBTableSpec(tableConfig);
            if (tableSpec == null) {
                throw new IllegalArgumentException("Can not get MCDBTableSpec by Table Configuration: " + tableConfig.getTable());
            }
            
            success = processTableData(tableSpec, mode);
            // Runs even when processTableData returned false. Rows whose field failed have lost
            // that column (see processTableData), so the data written back lacks it rather than
            // holding null. A ClassCastException from processTableData skips this write and is
            // reported by the generic catch.
            dbTableMngr.updateTableData(tableSpec);
            
            if (success) {
                logger.fine("MC DB Table has been " + (mode? "en" : "de") + "crypted successfully: " + tableConfig.getTable());
            } else {
                System.err.println("ERROR while " + (mode? "en" : "de") + "cryption of MC DB Table: " + tableConfig.getTable());
            }
            
        } catch(EmptyDBTableException e) {
            logger.log(Level.WARNING, e.getMessage());
        } catch(CannotGetJdbcConnectionException e) {
            success = false;
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage());
        } catch (Exception e) {
            success = false;
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
        }
        
        return success;
    }

    /**
     * Iterates tableData and processes all message in the field of table.
     * In case it catches a MessageNullOrEmptyException or
     *   MessageAlreadyProcessedException it would print information and continue.
     * If it catches other exception it marks the result as failed and continues.
     * 
     * @param   tableSpec table table specification
     * @param   mode true is encryption, otherwise decryption
     *            
     * @return  true on success otherwise false
     */
    private boolean processTableData(MCDBTableSpec tableSpec, boolean mode) {
        boolean success = true;
        List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : tableSpec.getTableData()) {
            // Works on a copy and iterates the original row's keys. newRow can then gain and lose
            // entries without a ConcurrentModificationException, and the source row stays
            // untouched.
            HashMap<String, Object> newRow = new HashMap<String, Object>(row);
            String idField = tableSpec.getMcdbTableConfig().getIdField();
            for (String key : row.keySet()) {
                // The ID column is matched case-insensitively and never processed, so row identity
                // is preserved for the write-back.
                if (key.equalsIgnoreCase(idField)) {
                    continue; //ignore ID
                }
                
                // This cast is outside the try. A non-String column throws ClassCastException out
                // of this method, and the rest of the table is not processed. A null column value
                // passes the cast and ends in MessageNullOrEmptyException below, which leaves the
                // field unchanged.
                String value = (String) newRow.get(key);
                // Identifies the field in log lines. Table "t", column "pw" and id 5 give "'t.pw',
                // id=5".
                final String newValueId = "'" + tableSpec.getMcdbTableConfig().getTable()
                        + "." + key + "', id=" + newRow.get(idField);
                
                try {
                    String newValue = processDBTableValue(tableSpec.getMcdbTableConfig(), value, mode);
                    if (newValue != null) {
                        newRow.put(key, newValue);
                    } else {
                        // A null result means the cipher failed inside processMessage. The column
                        // is removed from the row and the whole table is reported failed, while
                        // the other fields keep processing.
                        newRow.remove(key);
                        success = false;
                        logger.severe("ERROR while " + (mode? "en" : "de") + "cryption of MC DB Table: '" + newValueId);
                    }
                } catch(MessageNullOrEmptyException e) {
                    String msg = "Password is NULL or EMPTY: " + newValueId;
                    logger.warning(msg);
                } catch(MessageAlreadyProcessedException e) {
                    String msg = "The field of DB table looks like already " + (mode? "en" : "de")
                            + "crypted: " + newValueId;
                    logger.warning(msg + " Details: " + e.getMessage());
                } catch (Exception e) {
                    success = false;
                    logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
                }
            }
            newList.add(newRow);
        }
        tableSpec.setTableData(newList);
        
        return success;
    }
    
    /**
     * (De)Encrypts DB value according to table/field configuration.
     * 
     * @param   tableConfig table configuration
     * @param   value   DB table record field
     * 
     * @return  value (de)crypted.
     */
    private String processDBTableValue(MCDBTableConfig tableConfig, String value, boolean mode)
                throws MessageNullOrEmptyException, MessageAlreadyProcessedException {
        return processMessage(tableConfig.getSecretKeyEntryConfig(), value, mode);
    }
    
    /**
     * (De)Encrypt message.
     * 
     * @param   skConfig    SecretKey configuration
     * @param   value   message to be processing
     * @param   mode is encryption(true) or decryption(false)
     * 
     * @return  value (de)crypted
     * 
     * @exception MessageNullOrEmptyException if value is null or empty
     * @exception MessageAlreadyProcessedException if value looks like encrypted or decrypted already 
     */
    private String processMessage(SecretKeyEntryConfig skConfig, String value, boolean mode)
            throws MessageNullOrEmptyException, MessageAlreadyProcessedException {
        
        // Empty input is reported by exception rather than by null. Callers can then tell "nothing
        // to do" apart from "cipher failed" (null).
        if (value == null || "".equals(value)) {
            throw new MessageNullOrEmptyException();
        }
        
        String processedValue = null;
        
        try {
            if (mode) {
                processedValue = encryptMessage(skConfig, value);
            } else {
                processedValue = decryptMessage(skConfig, value);
            }
        } catch(MessageAlreadyProcessedException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
        }
        
        return processedValue;
    }

    /**
     * Check if message has been encrypted.
     * Condition such as: <i>{algorithm}*</i>
     * 
     * @param   skConfig    secret key configuration
     * @param   message message string to check
     * 
     * @return  true if message returns encrypted by algorithm scheme, otherwise false
     */
    public boolean isMessageEncrypted(SecretKeyEntryConfig skConfig, String message) {
        // The prefix depends only on the configured algorithm. For algorithm "AES" it is "{AES}".
        // A value encrypted under another algorithm does not match, so it counts as plain text. A
        // plain value that happens to start with the prefix counts as encrypted. The message must
        // be non-null; both callers check before calling.
        String algPrefix = "{" + skConfig.getAlgorithm() + "}";
        if (message.startsWith(algPrefix)) {
            logger.finer("Message has been already encrypted with " + algPrefix);
            return true;
        }
        logger.finer("Message has not been encrypted with " + algPrefix);
        return false;
    }

    /**
     * Encrypt message.
     * 
     * @param   skConfig SecretKey configuration
     * @param   message message string to encrypt
     * 
     * @return  encrypted string of MC format: {algorithm}<base64string>
     * 
     * @exception MessageNullOrEmptyException if value is null or empty
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException
     * @exception NoSuchProviderException
     * @exception NoSuchPaddingException
     */
    public String encryptMessage(SecretKeyEntryConfig skConfig, String message)
            throws MessageNullOrEmptyException,
                InvalidKeyException,
                NoSuchAlgorithmException,
                NoSuchProviderException,
                NoSuchPaddingException,
                MessageAlreadyProcessedException {
        if (message == null || "".equals(message)) {
            throw new MessageNullOrEmptyException();
        }
        // A value already carrying the prefix is refused rather than wrapped a second time, so
        // repeated encryption runs leave it as is.
        if (isMessageEncrypted(skConfig, message)) {
            throw new MessageAlreadyProcessedException(EncryptionStatus.ENCRYPTED);
        }
        // The key is read from the key store on every call, using the configured entry. No key
        // material is held by the engine.
        SecretKeyEntrySpec skSpec = 
                ksMngr.getSecretKeyEntrySpec(keyStoreSpec.getKeyStore(), skConfig);
        return encryptMessage(skSpec, message);
    }

    /**
     * Decrypt message.
     * 
     * @param   skConfig SecretKey configuration
     * @param   message encrypted string to decrypt, of MC format: {algorithm}<base64string>
     * 
     * @return plain text value
     * 
     * @exception MessageNullOrEmptyException if value is null or empty
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException
     * @exception NoSuchProviderException
     * @exception NoSuchPaddingException
     */
    public String decryptMessage(SecretKeyEntryConfig skConfig, String message)
            throws MessageNullOrEmptyException,
                InvalidKeyException,
                NoSuchAlgorithmException,
                NoSuchProviderException,
                NoSuchPaddingException,
                MessageAlreadyProcessedException {
        if (message == null || "".equals(message)) {
            throw new MessageNullOrEmptyException();
        }
        
        // A value without the prefix is taken as plain text and refused. Decrypting twice
        // therefore does not feed plain text to the cipher.
        if (!isMessageEncrypted(skConfig, message)) {
            throw new MessageAlreadyProcessedException(EncryptionStatus.DECRYPTED);
        }
        
        SecretKeyEntrySpec skSpec = 
                ksMngr.getSecretKeyEntrySpec(keyStoreSpec.getKeyStore(), skConfig);
        return decryptMessage(skSpec, message);
    }
    
    /**
     * Encrypt message.
     * 
     * @param skSpec    SecretKey specification
     * @param   message plain text value
     * 
     * @return  encrypted string of MC format: {algorithm}<base64string>
     * 
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException
     * @exception NoSuchProviderException
     * @exception NoSuchPaddingException
     */
    public String encryptMessage(SecretKeyEntrySpec skSpec, String message)
                throws InvalidKeyException,
                        NoSuchAlgorithmException,
                        NoSuchProviderException,
                        NoSuchPaddingException {
        MCCipher encrypter = MCCipher.getEncrypter(skSpec);
        return encrypter.encrypt(message);
    }

    /**
     * Decrypt message.
     * 
     * @param skSpec    SecretKey specification
     * @param   encryptedMessage encrypted string to decrypt, of MC format: {algorithm}<base64string>
     * 
     * @return  plain text value
     * 
     * @exception InvalidKeyException
     * @exception NoSuchAlgorithmException
     * @exception NoSuchProviderException
     * @exception NoSuchPaddingException
     */
    public String decryptMessage(SecretKeyEntrySpec skSpec, String encryptedMessage)
                throws InvalidKeyException,
                        NoSuchAlgorithmException,
                        NoSuchProviderException,
                        NoSuchPaddingException {
        MCCipher decrypter = MCCipher.getDecrypter(skSpec);
        return decrypter.decrypt(encryptedMessage);
    }

    /**
     * Encrypts a value with the default MC secret key.<br/>
     * <i>value</i> => <b>{algorithm}Base64String</b>
     * 
     * @param   value   clear text password
     * 
     * @return  base64 string of encrypted password
     * 
     * @exception Exception on error
     */
    public String encryptValue(String value) throws Exception {
        // Looks up the default key configuration from the Spring context on each call. A bean of
        // another type fails the cast.
        SecretKeyEntryConfig config = 
                (SecretKeyEntryConfig) MCSpringContext.getBeanFromContext("mc-default-SecretKey");
        return encryptMessage(config, value);
    }
    
    /**
     * Decrypts a value with the default MC secret key.
     * 
     * @param   encrypted   base64 string of encrypted password
     * 
     * @return  password clear text
     * 
     * @exception Exception on error.
     */
    public String decryptValue(String encrypted) throws Exception {
        // Decrypts with the same default key as encryptValue, so values from one can be read by
        // the other.
        SecretKeyEntryConfig config = 
                (SecretKeyEntryConfig) MCSpringContext.getBeanFromContext("mc-default-SecretKey");
        return decryptMessage(config, encrypted);
    }
    
    /**
     * Verify that the encrypted plain text password matches the stored preference value.
     * 
     * @param prefKey
     * @param plainTextPassword
     *
     * @return  true or false
     */
    public boolean verifyPreferences(String prefKey, String plainTextPassword) {
        
        // Verification works by encrypting again and comparing strings. It succeeds only when the
        // same text and key always give the same output. If the plain text already carries the
        // algorithm prefix, or the key is unknown, encryptPreference returns null and the result
        // is false.
        String encryptedPassword = encryptPreference(prefKey, plainTextPassword);
        
        Map<String, MCPrefsConfig> knownPrefsConfigs = prefMngr.getKnownMCPrefsConfigs();
        MCPrefsConfig mcPrefsConfig = knownPrefsConfigs.get(prefKey);
        if (mcPrefsConfig == null) {
            logger.warning("Failed to verifyPreferences, no preference found by key "
                    + prefKey);
            return false;
        }
        // This compares against the raw stored value, which must already be in encrypted form for
        // a match.
        String prefValue = prefMngr.getMCPreference(mcPrefsConfig);
        
        return (encryptedPassword != null && encryptedPassword.equals(prefValue)); 
    }

    /**
     * @return  Map of the MCPrefsConfig marked for digest in configuration.
     */
    public Map<String, MCPrefsConfig> getKnownDigestPrefsConfigs() {
        return prefMngr.getKnownMCPrefsConfigs(KNOWN_DIGEST_PREFS_ID);
    }

    /**
     * Digest all preferences marked for digest in configuration.
     * 
     * @return  true if success, otherwise false
     */
    public boolean digestAllPreferences() {
        return digestAndPutPreferences(getKnownDigestPrefsConfigs());
    }

    /**
     * Digest the preferences marked for digest whose prefKeys match the regular expression.
     * 
     * @param   regexp  prefKey regular expression or exact string.
     * 
     * @return  true if success, otherwise false
     */
    public boolean digestPreferences(String regexp) {
        Map<String, MCPrefsConfig> filteredPrefsConfigs = prefMngr.filterPreferences(regexp, getKnownDigestPrefsConfigs());
        if (filteredPrefsConfigs.isEmpty()) {
            System.out.println("prefKey " + regexp + " not found in prefsConfigs");
            return false;
        }
        return digestAndPutPreferences(filteredPrefsConfigs);
    }

    /**
     * Replaces each preference value by its digest; a value already digested is left as it is.
     */
    private boolean digestAndPutPreferences(Map<String, MCPrefsConfig> prefsConfigs) {
        boolean success = true;
        String digestPrefix = getDigestPrefix(getDigest());
        for (MCPrefsConfig prefsConfig : prefsConfigs.values()) {
            String value = prefMngr.getMCPreference(prefsConfig);
            if (StringUtils.isEmpty(value)) {
                logger.warning("Can not digest preference, since value is NULL or EMPTY: " + prefsConfig.getPrefKey());
                success = false;
            } else if (value.startsWith(digestPrefix)) {
                logger.warning("MC Preference looks like already digested: " + prefsConfig.getPrefKey());
            } else if (!prefMngr.putMCPreference(prefsConfig, digestMessage(value))) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Tests a clear text password against the digested preferences whose prefKeys match the
     * regular expression.
     * 
     * @return  true if some preference matches and each digest equals that of the clear text
     */
    public boolean verifyDigestedPreferences(String regexp, String clearText) {
        Map<String, MCPrefsConfig> filteredPrefsConfigs = prefMngr.filterPreferences(regexp, getKnownDigestPrefsConfigs());
        String digested = digestMessage(clearText);
        for (MCPrefsConfig prefsConfig : filteredPrefsConfigs.values()) {
            if (!digested.equals(prefMngr.getMCPreference(prefsConfig))) {
                return false;
            }
        }
        return !filteredPrefsConfigs.isEmpty();
    }

    /**
     * Digest message with the pre-configured hash function.
     * 
     * @param   message clear text
     * 
     * @return  digest string of MC format: {algorithm}<base64string>
     */
    public String digestMessage(String message) {
        MessageDigest digest = getDigest();
        return getDigestPrefix(digest) + Base64Simple.encode(digest.digest(message.getBytes()));
    }

    private MessageDigest getDigest() {
        return (MessageDigest) MCSpringContext.getBeanFromContext(DIGEST_ID);
    }

    private String getDigestPrefix(MessageDigest digest) {
        return "{" + digest.getAlgorithm() + "}";
    }
}
