/*
 * Runs configured commands for players when they join the server or enter a world, and offers an
 * update notice to privileged players. onEnable writes every default key into the config file and
 * registers this class as its own listener. The join handler then calls joinCommand, while world
 * changes and cross-world teleports call worldJoin. Both routines reload the config on each call,
 * so edits to the file take effect at the next event, and both replace {Player} with the player's
 * name before dispatching each command. The /joinCommand command lets a player rerun the join
 * commands for themselves or, with a further permission, for another online player.
 */
package on.join.command;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both the plugin entry point and the event listener, which is why registerEvents receives
 * this twice.
 */
public class PluginMain extends JavaPlugin implements Listener {
	
	
	@Override
	public void onEnable(){
		
		// Reads the current file before the defaults are registered, so the save below keeps the
		// admin's values and only adds keys that are missing.
		this.reloadConfig();
		
		this.getConfig().options().header("Variables: {Player} for the Playername");
		
		this.getConfig().addDefault("SpawnCommand", "spawn");//Das Spawn-Command worauf die Spieler nach dem Join getpeleportiert werden
		this.getConfig().addDefault("tpPlayerToSpawn", true);
		this.getConfig().addDefault("ClearInvOnJoin", true);
		
		// Command lists default to empty, so nothing runs until entries are added, and any entry
		// may contain {Player}.
		this.getConfig().addDefault("ConsoleCommands", new ArrayList<String>());
		this.getConfig().addDefault("ConsoleCommandsEnabled", true);
		
		this.getConfig().addDefault("PlayerCommands", new ArrayList<String>());
		this.getConfig().addDefault("PlayerCommandsEnabled", false);
		
		//CommandsPerms
		
		//Perm1
		this.getConfig().addDefault("CommandsPerm1.ConsoleCommands", new ArrayList<String>());
		this.getConfig().addDefault("CommandsPerm1.PlayerCommands", new ArrayList<String>());
		this.getConfig().addDefault("CommandsPerm1.enableConsole", false);
		this.getConfig().addDefault("CommandsPerm1.enablePlayer", false);
		// The four permission tiers share the same key layout; joinCommand walks numbers 1 to 4
		// only, so a fifth block added here would not be read.
		this.getConfig().addDefault("CommandsPerm1.permission", "joinCommand.a");//Der Permission Knoten welchen der Spieler für dieses Command haben muss
		
		//Perm2
		this.getConfig().addDefault("CommandsPerm2.ConsoleCommands", new ArrayList<String>());
		this.getConfig().addDefault("CommandsPerm2.PlayerCommands", new ArrayList<String>());
		this.getConfig().addDefault("CommandsPerm2.enableConsole", false);
		this.getConfig().addDefault("CommandsPerm2.enablePlayer", false);
		this.getConfig().addDefault("CommandsPerm2.permission", "joinCommand.b");//Der Permission Knoten welchen der Spieler für dieses Command haben muss
		
		//Perm3
		this.getConfig().addDefault("CommandsPerm3.ConsoleCommands", new ArrayList<String>());
		this.getConfig().addDefault("CommandsPerm3.PlayerCommands", new ArrayList<String>());
		this.getConfig().addDefault("CommandsPerm3.enableConsole", false);
		this.getConfig().addDefault("CommandsPerm3.enablePlayer", false);
		this.getConfig().addDefault("CommandsPerm3.permission", "joinCommand.c");//Der Permission Knoten welchen der Spieler für dieses Command haben muss
		
		//Perm4
		this.getConfig().addDefault("CommandsPerm4.ConsoleCommands", new ArrayList<String>());
		this.getConfig().addDefault("CommandsPerm4.PlayerCommands", new ArrayList<String>());
		this.getConfig().addDefault("CommandsPerm4.enableConsole", false);
		this.getConfig().addDefault("CommandsPerm4.enablePlayer", false);
		this.getConfig().addDefault("CommandsPerm4.permission", "joinCommand.d");//Der Permission Knoten welchen der Spieler für dieses Command haben muss
		
		
		//WorldJoinCommands
		
		//Commands1
		this.getConfig().addDefault("WorldJoinCommand1.enabled", false);
		// Unlike the permission tiers, world slots also need their enabled flag set. All four
		// default to the world named world, so each slot has to be pointed at its target world.
		this.getConfig().addDefault("WorldJoinCommand1.clearInventory", false);
		
		this.getConfig().addDefault("WorldJoinCommand1.ConsoleCommands", new ArrayList<String>());
		this.getConfig().addDefault("WorldJoinCommand1.PlayerCommands", new ArrayList<String>());
		this.getConfig().addDefault("WorldJoinCommand1.enableConsole", false);
		this.getConfig().addDefault("WorldJoinCommand1.enablePlayer", false);
		this.getConfig().addDefault("WorldJoinCommand1.world", "world");//Der Name der Welt für welche die Commands ausgeführt werden
		this.getConfig().addDefault("WorldJoinCommand1.permission", "joinCommand.worlda");//Der Permission Knoten welchen der Spieler für dieses Command haben muss
		
		//Commands2
		this.getConfig().addDefault("WorldJoinCommand2.enabled", false);
		this.getConfig().addDefault("WorldJoinCommand2.clearInventory", false);
		
		this.getConfig().addDefault("WorldJoinCommand2.ConsoleCommands", new ArrayList<String>());
		this.getConfig().addDefault("WorldJoinCommand2.PlayerCommands", new ArrayList<String>());
		this.getConfig().addDefault("WorldJoinCommand2.enableConsole", false);
		this.getConfig().addDefault("WorldJoinCommand2.enablePlayer", false);
		this.getConfig().addDefault("WorldJoinCommand2.world", "world");//Der Name der Welt für welche die Commands ausgeführt werden
		this.getConfig().addDefault("WorldJoinCommand2.permission", "joinCommand.worldb");//Der Permission Knoten welchen der Spieler für dieses Command haben muss
		
		//Commands3
		this.getConfig().addDefault("WorldJoinCommand3.enabled", false);
		this.getConfig().addDefault("WorldJoinCommand3.clearInventory", false);
		
		this.getConfig().addDefault("WorldJoinCommand3.ConsoleCommands", new ArrayList<String>());
		this.getConfig().addDefault("WorldJoinCommand3.PlayerCommands", new ArrayList<String>());
		this.getConfig().addDefault("WorldJoinCommand3.enableConsole", false);
		this.getConfig().addDefault("WorldJoinCommand3.enablePlayer", false);
		this.getConfig().addDefault("WorldJoinCommand3.world", "world");//Der Name der Welt für welche die Commands ausgeführt werden
		this.getConfig().addDefault("WorldJoinCommand3.permission", "joinCommand.worldc");//Der Permission Knoten welchen der Spieler für dieses Command haben muss
		
		//Commands4
		this.getConfig().addDefault("WorldJoinCommand4.enabled", false);
		this.getConfig().addDefault("WorldJoinCommand4.clearInventory", false);
		
		this.getConfig().addDefault("WorldJoinCommand4.ConsoleCommands", new ArrayList<String>());
		this.getConfig().addDefault("WorldJoinCommand4.PlayerCommands", new ArrayList<String>());
		this.getConfig().addDefault("WorldJoinCommand4.enableConsole", false);
		this.getConfig().addDefault("WorldJoinCommand4.enablePlayer", false);
		this.getConfig().addDefault("WorldJoinCommand4.world", "world");//Der Name der Welt für welche die Commands ausgeführt werden
		this.getConfig().addDefault("WorldJoinCommand4.permission", "joinCommand.worldd");//Der Permission Knoten welchen der Spieler für dieses Command haben muss
		
		// With copyDefaults on, saveConfig writes every default key that is missing from the file,
		// so the first start produces a complete template.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		this.getServer().getPluginManager().registerEvents(this, this);
		getLogger().info("Plugin enabled");
	}
	
	@Override
	public void onDisable(){
		getLogger().info("Plugin disabled");
	}
	
	@EventHandler
	public void onWorldJoin(PlayerChangedWorldEvent e){
		worldJoin(e.getPlayer());
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		this.joinCommand(e.getPlayer());
		e.setJoinMessage("");
		
		// Only players with the execute permission or op status see update notices.
		if(e.getPlayer().hasPermission("joinCommand.execute") || e.getPlayer().isOp()){
			// The update check is a blocking HTTP request, so it runs on a new thread and the join
			// event does not wait on the network. The chat messages are then sent from that
			// thread.
			new Thread(() -> {
			if(isUpdateAvailable()){
				
				TextComponent component = new TextComponent();
				
				// Hover text for the clickable line below; the first component ends with a
				// newline, so the two parts show as two lines.
				BaseComponent[] bc = { new TextComponent(ChatColor.DARK_AQUA + "Click here to download the update"+"\n"), new TextComponent(ChatColor.DARK_AQUA+ "========="+"> "+ChatColor.DARK_PURPLE + "download "+ChatColor.DARK_AQUA + "<=========") };
				e.getPlayer().sendMessage(ChatColor.AQUA + "=====================================");
				e.getPlayer().sendMessage(ChatColor.AQUA+"= A update for "+ChatColor.YELLOW+this.getName()+ChatColor.AQUA+ " is available =");
				
				component.setText(ChatColor.AQUA + "============>Downlaod it here<==========");
				component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/onjoincommand.4745/"));
				component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, bc));
				e.getPlayer().spigot().sendMessage(component);
			}
			}).start();
		}
	}
	
	@EventHandler
	public void onTp(PlayerTeleportEvent e){
		// Counts as a world join only when the origin world's name differs from the player's
		// current world name; teleports within one world are ignored.
		if(!e.getPlayer().getWorld().getName().equals(e.getFrom().getWorld().getName())){
			worldJoin(e.getPlayer());
		}
	}
	
	/**
	 * Checks world slots 1 to 4 against the player's current world and runs each matching slot in
	 * turn, so several slots can fire for one player.
	 */
	void worldJoin(Player p){
		this.reloadConfig();
		for(int y = 1; y <= 4; y++){
			// A slot fires only when all three conditions hold: its enabled flag is set, the world
			// name matches exactly (case-sensitive), and the player has the slot's permission. For
			// example, slot 2 with world set to world_nether runs for a permitted player there,
			// while slots left at their defaults stay off because enabled is false.
			if(this.getConfig().getBoolean("WorldJoinCommand"+y+".enabled") && p.getWorld().getName().equals(this.getConfig().getString("WorldJoinCommand"+y+".world")) && p.hasPermission(this.getConfig().getString("WorldJoinCommand"+y+".permission"))){
				// The inventory is cleared before the commands run, so items given by the commands
				// are kept.
				if(this.getConfig().getBoolean("WorldJoinCommand"+y+".clearInventory")){
					p.getInventory().clear();
				}
				//Console
				if(this.getConfig().getBoolean("WorldJoinCommand"+y+".enableConsole")){
					List<String> cmds = this.getConfig().getStringList("WorldJoinCommand"+y+".ConsoleCommands");
					for(int i = 0; i < cmds.size(); i++){
						// Console commands run with full console rights. {Player} is replaced at
						// every occurrence, so "give {Player} apple" for a player named abc
						// becomes "give abc apple".
						this.getServer().dispatchCommand(this.getServer().getConsoleSender(), cmds.get(i).replace("{Player}", p.getName()));
					}
				}
				//Player
				
				if(this.getConfig().getBoolean("WorldJoinCommand"+y+".enablePlayer")){
					List<String> cmds = this.getConfig().getStringList("WorldJoinCommand"+y+".PlayerCommands");
					for(int i = 0; i < cmds.size(); i++){
						// The player is the sender here, so these commands are limited by that
						// player's own permissions.
						this.getServer().dispatchCommand(p, cmds.get(i).replace("{Player}", p.getName()));
					}
				}
			}
		}
		// Logged after the loop whether or not any slot matched.
		getLogger().info("WoldCommands executed for "+p.getName());
	}
	
	/**
	 * Runs the join routine in a fixed order: spawn command, inventory clear, global console
	 * commands, global player commands, then permission tiers 1 to 4. Also used by /joinCommand
	 * execute.
	 */
	void joinCommand(Player p){
		this.reloadConfig();
		
		if(this.getConfig().getBoolean("tpPlayerToSpawn")){
			// The spawn command is sent as the console, so it has to name its target; {Player} in
			// the configured text supplies that name.
			this.getServer().dispatchCommand(this.getServer().getConsoleSender(), this.getConfig().getString("SpawnCommand").replace("{Player}", p.getName()));
		}
		
		if(this.getConfig().getBoolean("ClearInvOnJoin")){
			// The clear runs after the spawn command and before every other command, so items
			// handed out below survive it.
			p.getInventory().clear();
		}
		if(this.getConfig().getBoolean("ConsoleCommandsEnabled")){
			List<String> list = this.getConfig().getStringList("ConsoleCommands");
			for(int i = 0; i < list.size(); i++){
				this.getServer().dispatchCommand(this.getServer().getConsoleSender(), list.get(i).replace("{Player}", p.getName()));
			}
		}
		if(this.getConfig().getBoolean("PlayerCommandsEnabled")){
			List<String> list = this.getConfig().getStringList("PlayerCommands");
			for(int i = 0; i < list.size(); i++){
				// performCommand runs the command as the player, so these entries are subject to
				// the player's permissions.
				p.performCommand(list.get(i).replace("{Player}", p.getName()));
			}
		}
		
		// Tiers are not exclusive: a player holding joinCommand.a and joinCommand.c runs tier 1
		// and then tier 3. Tiers have no enabled flag; the permission together with enableConsole
		// and enablePlayer decides what runs.
		for(int i = 1; i <= 4; i++){
			if(p.hasPermission(this.getConfig().getString("CommandsPerm"+i+".permission"))){
				if(this.getConfig().getBoolean("CommandsPerm"+i+".enableConsole")){
					List<String> cmds = this.getConfig().getStringList("CommandsPerm"+i+".ConsoleCommands");
					for(int y = 0; y < cmds.size(); y++){
						this.getServer().dispatchCommand(this.getServer().getConsoleSender(), cmds.get(y).replace("{Player}", p.getName()));
					}
				}
				if(this.getConfig().getBoolean("CommandsPerm"+i+".enablePlayer")){
					List<String> cmds = this.getConfig().getStringList("CommandsPerm"+i+".PlayerCommands");
					for(int y = 0; y < cmds.size(); y++){
						p.performCommand(cmds.get(y).replace("{Player}", p.getName()));
					}
				}
			}
		}
		getLogger().info("Commands executed for "+p.getDisplayName());
	}
	
	/**
	 * Returns true in every joinCommand branch, so the server never prints the usage text for it;
	 * false passes other command names on.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(command.getName().equalsIgnoreCase("joinCommand")){
			if(args.length == 0){
				
				// get(0) expects at least one author listed in the plugin description.
				sender.sendMessage(ChatColor.YELLOW+this.getName()+ChatColor.GREEN+", by "+ChatColor.YELLOW+this.getDescription().getAuthors().get(0)+ChatColor.GREEN+ ", version: "+ChatColor.YELLOW+this.getDescription().getVersion());
				sender.sendMessage(ChatColor.YELLOW+"Commands:");
				sender.sendMessage(ChatColor.GREEN+"/joincommand "+ChatColor.GOLD+"main command");
				sender.sendMessage(ChatColor.GREEN+"/joincommand execute [Player] "+ChatColor.GOLD+"executes the joinCommands");
				
			}else if(args.length == 1){
				if(args[0].equalsIgnoreCase("execute")){
					if(sender instanceof Player){
						// A player without the permission gets no reply at all.
						if(sender.hasPermission("joinCommand.execute")){
							sender.sendMessage(ChatColor.YELLOW+"Executing joinCommands");
							joinCommand((Player)sender);
						}
					}else{
						sender.sendMessage(ChatColor.RED+"You aren't a Player");
					}
				}
			}else if(args.length == 2){
				
				if(args[0].equalsIgnoreCase("execute")){
					
					// getPlayer returns null when no online player matches the name.
					Player p = this.getServer().getPlayer(args[1]);
					
					if(p != null){
						// The console skips the permission check. A player needs
						// joinCommand.execute.other, and without it the command ends silently.
						if(sender instanceof Player){
							if(!sender.hasPermission("joinCommand.execute.other")){
								return true;
							}
						}
						sender.sendMessage(ChatColor.YELLOW+"Execute joinCommands for "+p.getDisplayName());
						joinCommand(p);
					}else{
						sender.sendMessage(ChatColor.RED+"Invalid username");
					}
					
				}
				
				
			}else{
				// Reached for three or more arguments; an unknown single or double argument
				// returns without any message.
				sender.sendMessage("Invalid arguments!");
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Asks the remote API for the latest version of the resource and reports an update whenever
	 * the reply's first line differs from this plugin's version string. The comparison is exact
	 * text equality, so a remote "1.2" against a local "1.2.0" counts as an update. Any exception,
	 * such as a network error or an empty reply leaving content null, is caught and yields false.
	 */
	public boolean isUpdateAvailable(){
		
		String adress="http://www.spigotmc.org/api/general.php";
		String version = this.getDescription().getVersion();
		String resourceID = "4745";
		String request = "key=YOUR_API_KEY&resource="+resourceID;
		try {
			HttpURLConnection apiConnection = (HttpURLConnection)new URL(adress).openConnection();
			apiConnection.setDoOutput(true);
		    apiConnection.setRequestMethod("POST");
		    // Writing the form body on a connection with output enabled sends the POST; the
		    // response is read only after that.
		    apiConnection.getOutputStream().write(request.getBytes("UTF-8"));
		    BufferedReader streamReader = new BufferedReader(new InputStreamReader(apiConnection.getInputStream()));
		    // Only the first line is read, and it is compared with the version string as it
		    // stands.
		    String content = streamReader.readLine();
		    streamReader.close();
			System.out.println(content);
		    if (content.equals(version)){
		    	return false;
		    }else{
		    	this.getLogger().info("Update ist available, current version: "+version+", newest version: "+content);
		    	return true;
		    }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
