package com.fendalio.mc.security.db;

import java.util.List;
import java.util.Map;

/**
 * The rows read from a configured DB table, one map of column to value per row.
 */
public class MCDBTableSpec {

    private MCDBTableConfig mcdbTableConfig;
    private List<Map<String, Object>> tableData;

    public MCDBTableConfig getMcdbTableConfig() {
        return mcdbTableConfig;
    }

    public void setMcdbTableConfig(MCDBTableConfig mcdbTableConfig) {
        this.mcdbTableConfig = mcdbTableConfig;
    }

    public List<Map<String, Object>> getTableData() {
        return tableData;
    }

    public void setTableData(List<Map<String, Object>> tableData) {
        this.tableData = tableData;
    }
}
