/*
 * Holds the settings of one table whose fields are encrypted, as a plain bean with one getter and
 * setter per field. Nothing here checks or defaults a value, so each field stays null until its
 * setter is called. The list command in the table test prints a table this way, as
 * "mc_credentials: password", with its fields to encrypt after the table name.
 */
package com.fendalio.mc.security.db;

import com.fendalio.mc.security.key.SecretKeyEntryConfig;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Configuration of a DB table whose fields are encrypted: its id field, the comma-separated
 * fields to encrypt, an optional where clause, the key and the database it lives in.
 */
public class MCDBTableConfig {

    private String table;
    private String idField;
    /**
     * This is kept as one string and is not split here, so a caller that needs the separate field
     * names must split it on commas itself.
     */
    private String fieldsToEncrypt;
    private String sqlWhereClause;
    private SecretKeyEntryConfig secretKeyEntryConfig;
    /**
     * Each table config carries its own JdbcTemplate, so two configs can point at different
     * databases.
     */
    private JdbcTemplate jdbcTemplate;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getIdField() {
        return idField;
    }

    public void setIdField(String idField) {
        this.idField = idField;
    }

    public String getFieldsToEncrypt() {
        return fieldsToEncrypt;
    }

    public void setFieldsToEncrypt(String fieldsToEncrypt) {
        this.fieldsToEncrypt = fieldsToEncrypt;
    }

    public String getSqlWhereClause() {
        return sqlWhereClause;
    }

    public void setSqlWhereClause(String sqlWhereClause) {
        this.sqlWhereClause = sqlWhereClause;
    }

    public SecretKeyEntryConfig getSecretKeyEntryConfig() {
        return secretKeyEntryConfig;
    }

    public void setSecretKeyEntryConfig(SecretKeyEntryConfig secretKeyEntryConfig) {
        this.secretKeyEntryConfig = secretKeyEntryConfig;
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
}
