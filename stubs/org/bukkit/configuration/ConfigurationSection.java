// Stand-in for Bukkit's ConfigurationSection: values by key in file order, nested sections by dotted path.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Here it is a class rather than Bukkit's interface; getKeys ignores deep, and set stores a dotted
 * key flat where Bukkit nests sections.
 */
public class ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public Object get(String path) {
		String[] keys = path.split("\\.", 2);
		Object value = values.get(keys[0]);
		if (keys.length == 1) { return value; }
		return value instanceof ConfigurationSection ? ((ConfigurationSection) value).get(keys[1]) : null;
	}

	public void set(String key, Object value) { values.put(key, value); }

	public ConfigurationSection createSection(String key) {
		ConfigurationSection section = new ConfigurationSection();
		values.put(key, section);
		return section;
	}

	public Set<String> getKeys(boolean deep) { return values.keySet(); }

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

	public List<?> getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}
}
