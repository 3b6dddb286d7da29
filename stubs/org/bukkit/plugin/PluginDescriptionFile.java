// Stand-in for Bukkit's PluginDescriptionFile: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Missing or wrong fields are not checked here, unlike in Bukkit.
 */
public class PluginDescriptionFile {
	private final Map<?, ?> values;

	public PluginDescriptionFile(InputStream stream) { values = (Map<?, ?>) new Yaml().load(stream); }

	public String getName() { return (String) values.get("name"); }
	public String getMain() { return (String) values.get("main"); }
	public String getVersion() { return String.valueOf(values.get("version")); }
	public Map<?, ?> getCommands() { return (Map<?, ?>) values.get("commands"); }
}
