/*
 * Looks up table configurations as beans in the shared Spring context, either as one list keyed by
 * table name or individually by bean ID. getTableData() selects the ID column plus the columns to
 * encrypt through the config's JdbcTemplate, and getMCDBTableSpec() pairs those rows with their
 * config. updateTableData() writes each row back with one parameterised UPDATE keyed by the ID
 * column. The lookup methods log and return null on bad input, while the spec and update methods
 * throw.
 */
package com.fendalio.mc.security.db;

import com.fendalio.mc.common.MCSpringContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Class to get/update MC Security DB Table and specific table data
 */
public class MCDBTableManager {

    private static Logger logger = Logger.getLogger(MCDBTableManager.class.getName());

    private static final String DEFAULT_KNOWN_DBTABLES_ID = "default-known-dbtables";

    /**
     * Never null or empty once constructed; the no-argument getKnownDBTableConfigs() uses it.
     */
    private String knownDBTableConfigsListId;

    public MCDBTableManager() {
        this(DEFAULT_KNOWN_DBTABLES_ID);
    }

    public MCDBTableManager(String knownDBTablesListId) {
        // isEmpty rejects null and "" but lets a whitespace-only ID through.
        if (StringUtils.isEmpty(knownDBTablesListId)) {
            throw new IllegalArgumentException("ERROR: Known DB Tabless List ID can't be null or empty.");
        }
        this.knownDBTableConfigsListId = knownDBTablesListId;
    }

    public static String getDefaultKnownDBTableConfigsListId() {
        return DEFAULT_KNOWN_DBTABLES_ID;
    }

    public Map<String, MCDBTableConfig> getKnownDBTableConfigs() {
        return getKnownDBTableConfigs(this.knownDBTableConfigsListId);
    }

    @SuppressWarnings("unchecked")
    public Map<String, MCDBTableConfig> getKnownDBTableConfigs(String knownDBTablesListId) {

        // Only null is rejected here, so an empty ID reaches the context lookup.
        if (knownDBTablesListId == null) {
            logger.severe("ERROR: Known MC DB Tables list ID can't be null.");
            return null;
        }

        // The unchecked cast is not verified; a foreign element fails with ClassCastException when
        // setTableNameAsKey() iterates it.
        final List<MCDBTableConfig> knownDBTablesList = (List<MCDBTableConfig>) MCSpringContext
                .getBeanFromContext(knownDBTablesListId);

        if (knownDBTablesList == null) {
            logger.severe("ERROR: Can not get Known MC DB Tables list from Application Context.");
            return null;
        }

        return setTableNameAsKey(knownDBTablesList);
    }

    private Map<String, MCDBTableConfig> setTableNameAsKey(List<MCDBTableConfig> knownDBTablesList) {
        MCDBTableConfig tableCfg;
        String key;
        HashMap<String, MCDBTableConfig> map = new HashMap<String, MCDBTableConfig>();
        for (Iterator<MCDBTableConfig> iterator = knownDBTablesList.iterator(); iterator.hasNext();) {
            tableCfg = iterator.next();
            key = tableCfg.getTable();
            // A duplicate table name fails the whole lookup instead of letting the later config
            // replace the earlier; two configs for table "T" throw on the second.
            if (map.containsKey(key)) {
                throw new IllegalArgumentException(
                        "ERROR: Known MCDBTables list has not unique table name \"" + key
                                + "\". Check table names of MCDBTable Configurations (MCDBTableConfig) in MC Security Configuration."
                );
            }
            map.put(tableCfg.getTable(), tableCfg);
        }
        return map;
    }

    public MCDBTableConfig getMCDBTableConfigByTableName(String tableName) {
        if (StringUtils.isEmpty(tableName)) {
            logger.severe("ERROR: MC DB Table Name can not be null or empty.");
            return null;
        }
        // Rebuilds the map from the context on every call; nothing is cached.
        Map<String, MCDBTableConfig> allTableConfigs = getKnownDBTableConfigs();
        return (allTableConfigs == null) ? null : allTableConfigs.get(tableName);
    }

    public MCDBTableConfig getMCDBTableConfigById(String configId) {

        if (StringUtils.isEmpty(configId)) {
            logger.severe("ERROR: MCDBTableConfig ID can not be null or empty.");
            return null;
        }

        // A bean of another type throws ClassCastException instead of returning null.
        return (MCDBTableConfig) MCSpringContext.getBeanFromContext(configId);
    }

    /**
     * Read data for the corresponding table according to MCDBTableConfig
     * 
     * @param tConfig - table configuration; shows how data should be secured
     * @return data
     */
    public List<Map<String, Object>> getTableData(MCDBTableConfig tConfig) {

        if (tConfig == null) {
            logger.severe("ERROR: MCDBTableConfig can not be null.");
            return null;
        }

        // isBlank treats a whitespace-only clause as absent.
        String sqlWhereClause = StringUtils
                .isBlank(tConfig.getSqlWhereClause()) ? "" : " WHERE " + tConfig.getSqlWhereClause();

        // Names are concatenated as-is, so getFieldsToEncrypt() must already be a comma-separated
        // column list: ID "ID", fields "A,B", table "T", clause "X=1" gives "SELECT ID,A,B FROM T
        // WHERE X=1".
        final String getListQuery = "SELECT " + tConfig.getIdField() + "," + tConfig.getFieldsToEncrypt() + " FROM "
                + tConfig.getTable() + sqlWhereClause;

        logger.finer("SQL Query For List: " + getListQuery);

        // queryForList returns one map per row, keyed by column name.
        return tConfig.getJdbcTemplate().queryForList(getListQuery);
    }

    public MCDBTableSpec getMCDBTableSpec(MCDBTableConfig tableConfig) throws EmptyDBTableException {
        List<Map<String, Object>> tableData = getTableData(tableConfig);
        // A null or empty result becomes EmptyDBTableException naming the table, so a returned
        // spec always carries at least one row.
        if (CollectionUtils.isEmpty(tableData)) {
            throw new EmptyDBTableException(tableConfig.getTable());
        }
        MCDBTableSpec tableSpec = new MCDBTableSpec();
        tableSpec.setMcdbTableConfig(tableConfig);
        tableSpec.setTableData(tableData);
        return tableSpec;
    }

    public MCDBTableSpec getMCDBTableSpecByConfigId(String configId) throws EmptyDBTableException {
        MCDBTableConfig tConfig = getMCDBTableConfigById(configId);
        if (tConfig == null) {
            // Unlike getMCDBTableConfigById(), a missing config is an exception here.
            throw new IllegalArgumentException("ERROR: Can not get MCDBTableConfig by ID: " + configId);
        }
        return getMCDBTableSpec(tConfig);
    }

    /**
     * Updates table data
     * 
     * @param tableSpec - table spec that contains data and the table configuration
     * @throws IllegalArgumentException if tableSpec is null, no table data; no MCDBTableConfig
     */
    public void updateTableData(MCDBTableSpec tableSpec) throws IllegalArgumentException {
        if (tableSpec == null) {
            throw new IllegalArgumentException("ERROR: MCDBTableSpec can not be null.");
        }

        if (CollectionUtils.isEmpty(tableSpec.getTableData())) {
            throw new IllegalArgumentException("WARNING: Nothing to update. Table Data is null or empty.");
        }

        MCDBTableConfig tConfig = tableSpec.getMcdbTableConfig();
        if (tConfig == null) {
            throw new IllegalArgumentException("ERROR: MCDBTableConfig can not be null.");
        }

        for (Map<String, Object> row : tableSpec.getTableData()) {
            // Copied so that removing the ID below leaves the caller's row untouched.
            HashMap<String, Object> newRow = new HashMap<String, Object>(row);

            final String idField = tConfig.getIdField();
            final Object id = newRow.get(idField);
            // The ID is removed so that it lands only in the WHERE clause and never in SET.
            newRow.remove(idField);

            // values are bound as parameters, not concatenated into the statement
            List<Object> args = new ArrayList<Object>();
            String newFields = null;
            boolean isFirst = true;
            // HashMap order makes the SET column order vary, but each value is appended to args in
            // the same pass, so placeholders and values stay aligned.
            for (String key : newRow.keySet()) {

                // Every non-ID value must be a String; any other type throws ClassCastException.
                String newValue = (String) newRow.get(key);
                // A null value leaves its column unchanged rather than setting it to NULL.
                if (newValue == null) {
                    continue;
                }

                String pair = key + "=?";
                args.add(newValue);
                if (isFirst) {
                    newFields = pair;
                    isFirst = false;
                } else {
                    newFields += ", " + pair;
                }
            }

            // A row whose values are all null issues no statement.
            if (newFields == null) {
                continue;
            }

            // The ID goes last to match the trailing WHERE placeholder: row {ID=7, A="x", B=null}
            // gives "UPDATE T SET A=? WHERE ID=?" with args [x, 7].
            args.add(id);
            String updateQuery = "UPDATE " + tableSpec.getMcdbTableConfig().getTable() + " SET " + newFields
                    + " WHERE " + idField + "=?";

            logger.finer(updateQuery);

            tableSpec.getMcdbTableConfig().getJdbcTemplate().update(updateQuery, args.toArray());
        }
    }
}
