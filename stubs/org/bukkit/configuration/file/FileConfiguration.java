// Stand-in for Bukkit's FileConfiguration: a configuration with defaults, saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * options returns the configuration itself, not a separate options object as in Bukkit.
 */
public abstract class FileConfiguration extends ConfigurationSection {
	protected final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	protected boolean copyDefaults;

	public void addDefault(String path, Object value) { defaults.put(path, value); }

	@Override
	public Object get(String path) {
		Object value = super.get(path);
		return value != null ? value : defaults.get(path);
	}

	public FileConfiguration options() { return this; }

	public FileConfiguration copyDefaults(boolean copy) {
		copyDefaults = copy;
		return this;
	}

	public abstract void save(File file) throws IOException;
}
