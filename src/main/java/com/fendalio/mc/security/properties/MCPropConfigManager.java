package com.fendalio.mc.security.properties;

import com.fendalio.mc.common.MCSpringContext;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MCPropConfigManager {

    /**
     * Constants
     */

    /** The Constant DEFAULT_KNOWN_PROPERTIES_ID. */
    private static final String DEFAULT_KNOWN_PROPERTIES_ID = "default-known-properties";

    /** Logger. */
    private static Logger logger = Logger.getLogger(MCPropConfigManager.class.getName());

    /**
     * Gets the known MC prop configs.
     * 
     * @return the known MC prop configs
     */
    public List<MCPropConfig> getKnownMCPropConfigs() {
        // The bean registered under this id is cast unchecked, so a bean of another type only
        // fails later, when an element is read as MCPropConfig.
        return (List<MCPropConfig>) MCSpringContext.getBeanFromContext(DEFAULT_KNOWN_PROPERTIES_ID);
    }

    /**
     * Save MC prop configs.
     * 
     * @param configs
     *            the configs
     * @return true, if successful
     */
    public boolean saveMCPropConfigs(List<MCPropConfig> configs) {
        // Stays true only if every config was written; one failure is logged and the loop moves on
        // to the next config.
        boolean success = true;

        // properties are saved one by one
        for (MCPropConfig config : configs) {
            InputStream is = null;
            OutputStream os = null;

            try {
                is = new FileInputStream(config.getFile());

                Properties properties = new Properties();
                // The existing file is read first so that all other keys survive the rewrite. A
                // missing file fails only this config.
                properties.load(is);

                // set new value
                properties.setProperty(config.getKey(), config.getValue());

                // Opening the output stream truncates the file, so it must come after load has
                // read the old contents.
                os = new FileOutputStream(config.getFile());
                // store rewrites the whole file: original comments and key order are lost, and
                // "mccipher" plus a timestamp become the header comments.
                properties.store(os, "mccipher");
            } catch (Exception e) {
                success = false;
                logger.severe("ERROR: Can not save properties: " + config.getFile());
                logger.log(Level.SEVERE, "ERROR: " + e.getMessage(), e);
            } finally {
                close(is);
                close(os);
            }
        }

        return success;
    }

    /**
     * Close.
     * 
     * @param closeable
     *            the closeable
     */
    private void close(Closeable closeable) {
        // A null stream is skipped, and failures on close are swallowed so that both streams are
        // always attempted.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore if cannot close
            }
        }
    }

}
