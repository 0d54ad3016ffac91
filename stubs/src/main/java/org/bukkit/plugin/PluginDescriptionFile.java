// Stand-in for Bukkit's plugin.yml reader: name, version, main, author and commands.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	
	private final Map<String, Object> map;
	
	public PluginDescriptionFile(InputStream stream){
		map = new Yaml().load(stream);
	}
	
	public String getName(){
		return (String) map.get("name");
	}
	
	public String getVersion(){
		return String.valueOf(map.get("version"));
	}
	
	public String getMain(){
		return (String) map.get("main");
	}
	
	/**
	 * Reads only the author key; Bukkit also adds the authors list.
	 */
	public List<String> getAuthors(){
		return List.of((String) map.get("author"));
	}
	
	@SuppressWarnings("unchecked")
	public Set<String> getCommands(){
		return ((Map<String, Object>) map.get("commands")).keySet();
	}
}
