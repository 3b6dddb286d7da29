// Stand-in for Bukkit's YamlConfiguration: reads and writes the YAML files with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Defaults added under a dotted path are saved as one flat key here, whereas Bukkit nests them.
 */
public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				fill(config, new Yaml().load(in));
			} catch (IOException e) { e.printStackTrace(); }
		}
		return config;
	}

	private static void fill(ConfigurationSection section, Object values) {
		if (!(values instanceof Map)) { return; }
		for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) {
			if (e.getValue() instanceof Map) { fill(section.createSection(e.getKey().toString()), e.getValue()); }
			else { section.set(e.getKey().toString(), e.getValue()); }
		}
	}

	private static Map<String, Object> values(ConfigurationSection section) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String key : section.getKeys(false)) {
			Object value = section.get(key);
			values.put(key, value instanceof ConfigurationSection ? values((ConfigurationSection) value) : value);
		}
		return values;
	}

	@Override
	public void save(File file) throws IOException {
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		if (copyDefaults) { all.putAll(defaults); }
		all.putAll(values(this));
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(all, out);
		}
	}
}
