// Stand-in for Bukkit's PlayerTeleportEvent: before the player moves.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
	
	private final Location from;
	
	public PlayerTeleportEvent(Player player, Location from){
		super(player);
		this.from = from;
	}
	
	public Location getFrom(){
		return from;
	}
}
