// Stand-in for Bukkit's player events: the player it happens to.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerEvent {
	
	private final Player player;
	
	public PlayerEvent(Player player){
		this.player = player;
	}
	
	public Player getPlayer(){
		return player;
	}
}
