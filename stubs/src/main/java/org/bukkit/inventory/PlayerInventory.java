// Stand-in for a Bukkit player inventory: clearing it is printed.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class PlayerInventory {
	
	private final Player holder;
	
	public PlayerInventory(Player holder){
		this.holder = holder;
	}
	
	public void clear(){
		holder.getServer().print(holder.getName() + "'s inventory was cleared");
	}
}
