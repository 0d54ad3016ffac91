// Stand-in for a Bukkit command: a plugin.yml command and the plug-in that owns it.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
	
	private final String name;
	private final JavaPlugin plugin;
	
	public Command(String name, JavaPlugin plugin){
		this.name = name;
		this.plugin = plugin;
	}
	
	public String getName(){
		return name;
	}
	
	public JavaPlugin getPlugin(){
		return plugin;
	}
}
