package com;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The program's shared state, read once from the settings file that the system property
 * eqinv.settings names (eqinv.ini in the working folder by default).
 */
public class EqGlobal {
	private static EqGlobal instance;

	/** The program's database: tables itemlist and spelllist. */
	public Connection conn;
	/** The local item database: table itemdb. */
	public Connection lucy;
	/** String.format pattern that takes a spell's eqid. */
	public String spellUrl;
	/** String.format pattern that takes an item's allakid. */
	public String itemUrl;
	public String blankPage = "<html><body></body></html>";
	public IniFile characters;

	private EqGlobal() {
		try {
			IniFile settings = new IniFile(System.getProperty("eqinv.settings", "eqinv.ini"));
			conn = DriverManager.getConnection(settings.getString("eqinv", "conn"));
			lucy = DriverManager.getConnection(settings.getString("eqinv", "lucy"));
			// Creates the tables that are absent.
			conn.createStatement().execute("runscript from 'classpath:/schema.sql'");
			lucy.createStatement().execute("runscript from 'classpath:/schema.sql'");
			spellUrl = settings.getString("eqinv", "spellUrl");
			itemUrl = settings.getString("eqinv", "itemUrl");
			characters = new IniFile(settings.getString("eqinv", "characters"));
		} catch (IOException | SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized EqGlobal getInstance() {
		if (instance == null) {
			instance = new EqGlobal();
		}
		return instance;
	}
}
