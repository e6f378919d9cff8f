package com.fendalio.mc.security.properties;

/**
 * A property to encrypt in a properties file, with the value that is to be written back.
 */
public class MCPropConfig {

    private String file;
    private String key;
    private String value;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
