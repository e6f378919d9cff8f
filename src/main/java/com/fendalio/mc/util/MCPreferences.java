package com.fendalio.mc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * Preferences whose whole tree lives in one file: a java.util.Properties XML file whose keys are
 * the node's path and the preference key, e.g. "/com/fendalio/mc/mcdb.password". The name of the
 * file less ".xml" ("mc" for mc.xml) is the name space of the tree.
 */
public class MCPreferences extends AbstractPreferences {

    private final File file;

    private final Properties store;

    /**
     * The root of the tree kept in the file; while the file does not exist the tree is empty.
     */
    public MCPreferences(File file) {
        super(null, "");
        this.file = file;
        this.store = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.loadFromXML(in);
            } catch (IOException e) {
                throw new IllegalArgumentException("ERROR: Can not read Preferences file " + file + ": " + e.getMessage(), e);
            }
        }
    }

    private MCPreferences(MCPreferences parent, String name) {
        super(parent, name);
        this.file = parent.file;
        this.store = parent.store;
    }

    public String getFilename() {
        return file.getPath();
    }

    // "/" for the root, "/a/b/" for node "/a/b"
    private String prefix() {
        return absolutePath().replaceAll("/$", "") + "/";
    }

    @Override
    protected void putSpi(String key, String value) {
        store.setProperty(prefix() + key, value);
    }

    @Override
    protected String getSpi(String key) {
        return store.getProperty(prefix() + key);
    }

    @Override
    protected void removeSpi(String key) {
        store.remove(prefix() + key);
    }

    @Override
    protected void removeNodeSpi() {
        for (String key : keysSpi()) {
            removeSpi(key);
        }
    }

    @Override
    protected String[] keysSpi() {
        return names(false);
    }

    @Override
    protected String[] childrenNamesSpi() {
        return names(true);
    }

    /**
     * The names of the children of this node, or its keys, as they stand in the file.
     */
    private String[] names(boolean children) {
        Set<String> names = new TreeSet<String>();
        String prefix = prefix();
        for (String path : store.stringPropertyNames()) {
            if (path.startsWith(prefix)) {
                String rest = path.substring(prefix.length());
                int slash = rest.indexOf('/');
                if (children && slash > 0) {
                    names.add(rest.substring(0, slash));
                } else if (!children && slash < 0) {
                    names.add(rest);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        return new MCPreferences(this, name);
    }

    @Override
    protected void syncSpi() throws BackingStoreException {
        flushSpi();
    }

    /**
     * Writes the whole tree to the file.
     */
    @Override
    protected void flushSpi() throws BackingStoreException {
        try (OutputStream out = new FileOutputStream(file)) {
            store.storeToXML(out, null);
        } catch (IOException e) {
            throw new BackingStoreException(e);
        }
    }
}
