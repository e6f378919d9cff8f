package com.fendalio.mc.util;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Serves the MC preferences tree kept in the file mc.xml under the java.util.prefs.systemRoot in
 * force at each call.
 */
public class MCPreferencesFactory implements PreferencesFactory {

    private static final String FILE_NAME = "mc.xml";

    @Override
    public Preferences systemRoot() {
        return new MCPreferences(new File(System.getProperty("java.util.prefs.systemRoot"), FILE_NAME));
    }

    @Override
    public Preferences userRoot() {
        return systemRoot();
    }

    /**
     * Stores a value into a template, a preferences file in a folder named "lib".
     */
    public void updateTemplate(MCPreferences prefs, String key, String value) throws BackingStoreException {
        prefs.put(key, value);
        prefs.flush();
    }
}
