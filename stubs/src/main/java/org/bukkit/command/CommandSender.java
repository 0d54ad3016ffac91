// Stand-in for a Bukkit command sender: as itself, the console, which has every permission.
package org.bukkit.command;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;

public class CommandSender {
	
	protected final Server server;
	protected final String name;
	
	public CommandSender(Server server, String name){
		this.server = server;
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public Server getServer(){
		return server;
	}
	
	public boolean hasPermission(String permission){
		return true;
	}
	
	public void sendMessage(String message){
		server.print("[to " + name + "] " + ChatColor.stripColor(message));
	}
}
