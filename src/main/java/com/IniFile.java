package com;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.configuration2.INIConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * Reads an INI file: [section] headers and key=value lines.
 */
public class IniFile {
	private INIConfiguration ini = new INIConfiguration();

	public IniFile(String path) throws IOException {
		try (Reader in = new FileReader(path)) {
			ini.read(in);
		} catch (ConfigurationException e) {
			throw new IOException(path, e);
		}
	}

	/**
	 * The value of key in section, or an empty string when either is missing.
	 */
	public String getString(String section, String key) {
		return ini.getSection(section).getString(key, "");
	}
}
