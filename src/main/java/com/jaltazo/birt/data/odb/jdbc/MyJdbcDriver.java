/*
 * Lets a caller pass an open java.sql.Connection to BIRT through the application context map.
 * setAppContext stores it, and getConnection then hands out an inner connection that adopts it
 * rather than opening one itself.
 */
package com.jaltazo.birt.data.odb.jdbc;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.birt.report.data.oda.jdbc.OdaJdbcDriver;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class MyJdbcDriver extends OdaJdbcDriver {
	private Connection passedInConnection;
	public static final String DATASOURCE_KEY_CONNECTION = "com.jaltazo.birt.data.odb.jdbc.MyJdbcDriver";

	public void setAppContext(Object context) throws OdaException {
		// The context must be a HashMap, or the cast fails; a missing key leaves the field null.
		HashMap ctx = (HashMap) context;
		this.passedInConnection = (Connection) ctx.get(DATASOURCE_KEY_CONNECTION);
	}

	public IConnection getConnection(String connectionClassName) throws OdaException {
		// Reuse the connection supplied through the application context, if any
		if (this.passedInConnection != null) {
			return new AppContextDBConnection();
		}
		return new org.eclipse.birt.report.data.oda.jdbc.Connection();
	}

	private class AppContextDBConnection extends org.eclipse.birt.report.data.oda.jdbc.Connection {
		public void open(Properties connProperties) throws OdaException {
			// The connection properties are ignored, and the field is read only here, so
			// setAppContext must run before open.
			this.jdbcConn = MyJdbcDriver.this.passedInConnection;
		}

		// Only detaches the connection; closing it is left to whoever supplied it
		public void close() throws OdaException {
			if (this.jdbcConn == null) {
				return;
			}
			this.jdbcConn = null;
		}
	}
}
