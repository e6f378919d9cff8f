/*
 * Builds the JDBC URL for the mcdb PostgreSQL database on port 5555 from system properties.
 */
package com.fendalio.mc.security;

import java.util.logging.Logger;

public class DbUtils {
	
	private static final Logger logger = Logger.getLogger(DbUtils.class.getName());

	public static String getMcdbUrl() {
		
		// Check local_hfsaddr config
		String jdbcUrl = "";
		String ssl = System.getProperty("database_ssl", "false");
		// Only database_ssl equal to "true" in any case switches to the local_hfsaddr host with
		// verify-full SSL; any other value connects to localhost without SSL.
		if ("true".equalsIgnoreCase(ssl)) {
			String ipAddr = System.getProperty("local_hfsaddr", "localhost");
			jdbcUrl = 
				"jdbc:postgresql://" + ipAddr + ":5555/mcdb" + 
				"?ssl=true&sslfactory=org.postgresql.ssl.jdbc4.LibPQFactory&sslmode=verify-full";
		} else {
			jdbcUrl = "jdbc:postgresql://localhost:5555/mcdb";
		}
		logger.fine("MC JDBC: "+jdbcUrl);
		
		return jdbcUrl;
	}
}
