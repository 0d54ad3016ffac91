// Stand-in for Bukkit's JavaPlugin: what the server gives a plug-in, its config.yml and its logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	
	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private FileConfiguration config;
	
	private final Logger logger = new Logger(null, null) {
		@Override
		public void log(LogRecord record){
			server.print("[" + JavaPlugin.this.getName() + "] " + record.getMessage());
		}
	};
	
	public final void init(Server server, PluginDescriptionFile description, File dataFolder){
		this.server = server;
		this.description = description;
		this.configFile = new File(dataFolder, "config.yml");
	}
	
	public void onEnable(){
	}
	
	public void onDisable(){
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
	
	public Server getServer(){
		return server;
	}
	
	public PluginDescriptionFile getDescription(){
		return description;
	}
	
	public String getName(){
		return description.getName();
	}
	
	public Logger getLogger(){
		return logger;
	}
	
	/**
	 * Null until reloadConfig runs; Bukkit's getConfig loads config.yml on its first call.
	 */
	public FileConfiguration getConfig(){
		return config;
	}
	
	public void reloadConfig(){
		config = FileConfiguration.load(configFile);
	}
	
	public void saveConfig(){
		config.save(configFile);
	}
}
