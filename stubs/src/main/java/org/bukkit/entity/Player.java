// Stand-in for a Bukkit player: op or with the permissions given on join.
package org.bukkit.entity;

import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
	
	private final List<String> permissions;
	private World world = new World("world");
	
	public Player(Server server, String name, List<String> permissions){
		super(server, name);
		this.permissions = permissions;
	}
	
	public boolean isOp(){
		return permissions.contains("op");
	}
	
	@Override
	public boolean hasPermission(String permission){
		return isOp() || permissions.contains(permission);
	}
	
	public String getDisplayName(){
		return name;
	}
	
	public World getWorld(){
		return world;
	}
	
	public PlayerInventory getInventory(){
		return new PlayerInventory(this);
	}
	
	public void performCommand(String commandLine){
		server.dispatchCommand(this, commandLine);
	}
	
	/**
	 * Takes a World and cannot be cancelled, while Bukkit's teleport takes a Location and stops
	 * when a listener cancels PlayerTeleportEvent.
	 */
	public void teleport(World to) throws Exception {
		World from = world;
		server.getPluginManager().callEvent(new PlayerTeleportEvent(this, new Location(from)));
		world = to;
		if(!from.getName().equals(to.getName())){
			server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
		}
	}
	
	public Spigot spigot(){
		return new Spigot();
	}
	
	public class Spigot {
		public void sendMessage(BaseComponent component){
			Player.this.sendMessage(component.toPlainText() + " (" + component.getClickEvent().getValue() + ")");
		}
	}
}
