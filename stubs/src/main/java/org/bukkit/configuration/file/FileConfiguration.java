// Stand-in for Bukkit's YAML config: dotted paths are nested sections of a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	
	private final Map<String, Object> values;
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();
	
	private FileConfiguration(Map<String, Object> values){
		this.values = values;
	}
	
	public static FileConfiguration load(File file){
		try(FileReader reader = new FileReader(file)){
			Map<String, Object> values = new Yaml().load(reader);
			return new FileConfiguration(values == null ? new LinkedHashMap<>() : values);
		}catch(IOException e){
			return new FileConfiguration(new LinkedHashMap<>());
		}
	}
	
	public void save(File file){
		if(options.copyDefaults){
			defaults.forEach((path, value) -> set(values, path, value));
		}
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try(FileWriter writer = new FileWriter(file)){
			// Only the first line of a multi-line header gets "# " here; Bukkit prefixes each
			// line.
			writer.write(options.header == null ? "" : "# " + options.header + "\n\n");
			new Yaml(dumper).dump(values, writer);
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}
	
	// sets a value that the file does not hold yet
	@SuppressWarnings("unchecked")
	private static void set(Map<String, Object> section, String path, Object value){
		int dot = path.indexOf('.');
		if(dot < 0){
			section.putIfAbsent(path, value);
		}else{
			set((Map<String, Object>) section.computeIfAbsent(path.substring(0, dot), key -> new LinkedHashMap<>()), path.substring(dot + 1), value);
		}
	}
	
	/**
	 * Reads only the file's own values, so addDefault entries never reach the getters; Bukkit's
	 * getters fall back to the default for a missing path.
	 */
	private Object get(String path){
		Object value = values;
		for(String key : path.split("\\.")){
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}
	
	public void addDefault(String path, Object value){
		defaults.put(path, value);
	}
	
	public Options options(){
		return options;
	}
	
	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(get(path));
	}
	
	public String getString(String path){
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	public List<String> getStringList(String path){
		List<String> list = new ArrayList<>();
		if(get(path) instanceof List<?> items){
			items.forEach(item -> list.add(String.valueOf(item)));
		}
		return list;
	}
	
	public static class Options {
		
		private String header;
		private boolean copyDefaults;
		
		public void header(String header){
			this.header = header;
		}
		
		public void copyDefaults(boolean copyDefaults){
			this.copyDefaults = copyDefaults;
		}
	}
}
