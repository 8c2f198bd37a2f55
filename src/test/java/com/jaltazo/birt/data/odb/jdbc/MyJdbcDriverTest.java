/*
 * Checks that the JDBC ODA driver runs queries on a connection passed in the application context
 * instead of opening one from the URL, and leaves that connection open.
 */
package com.jaltazo.birt.data.odb.jdbc;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.birt.data.engine.odaconsumer.ConnectionManager;
import org.junit.Test;

public class MyJdbcDriverTest {
	/**
	 * Reads the session's current schema through a BIRT ODA connection, so the result shows which
	 * JDBC session ran the query.
	 */
	private static Object currentSchema(HashMap appContext) throws Exception {
		Platform.startup(new PlatformConfig());
		var props = new Properties();
		props.put("odaDriverClass", "org.apache.derby.jdbc.EmbeddedDriver");
		props.put("odaURL", "jdbc:derby:memory:db;create=true");
		var conn = ConnectionManager.getInstance().openConnection("com.jaltazo.birt.data.odb.jdbc", props, appContext);
		var stmt = conn.prepareStatement("values current schema", "com.jaltazo.birt.data.odb.jdbc.dataSet");
		stmt.execute();
		var row = stmt.getResultSet().fetch();
		conn.close();
		return row.getFieldValue(1);
	}

	@Test
	public void runsOnAppContextConnection() throws Exception {
		var own = DriverManager.getConnection("jdbc:derby:memory:own;create=true");
		// SYS differs from a new session's default APP, so getting it proves the supplied
		// connection was used.
		own.createStatement().execute("set schema sys");
		assertEquals("SYS", currentSchema(new HashMap(Map.of(MyJdbcDriver.DATASOURCE_KEY_CONNECTION, own))));
		// Closing the ODA connection must not close the caller's.
		assertFalse(own.isClosed());
	}

	@Test
	public void runsOnRegularConnection() throws Exception {
		assertEquals("APP", currentSchema(new HashMap()));
	}
}
