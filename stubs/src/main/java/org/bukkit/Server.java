// Stand-in for a Bukkit server: loads plugins/*.jar, reads console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	
	private final File folder;
	private final PrintStream out;
	private final CommandSender console = new CommandSender(this, "CONSOLE");
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	
	public Server(File folder, PrintStream out){
		this.folder = folder;
		this.out = out;
	}
	
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		for(File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))){
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do{
			line = in.readLine();
		}while(server.console(line == null ? "stop" : line));
	}
	
	public void load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		plugins.add(plugin);
		plugin.onEnable();
		for(String name : description.getCommands()){
			commands.put(name.toLowerCase(), new Command(name, plugin));
		}
	}
	
	public boolean console(String line) throws Exception {
		String[] words = line.split(" ", 3);
		if(words[0].equals("stop")){
			plugins.forEach(JavaPlugin::onDisable);
			return false;
		}else if(words[0].equals("join")){
			Player player = new Player(this, words[1], words.length > 2 ? Arrays.asList(words[2].split(" ")) : List.of());
			players.put(words[1].toLowerCase(), player);
			PlayerJoinEvent event = new PlayerJoinEvent(player, words[1] + " joined the game");
			pluginManager.callEvent(event);
			if(!event.getJoinMessage().isEmpty()){
				print(event.getJoinMessage());
			}
		}else if(words[0].equals("tp")){
			getPlayer(words[1]).teleport(new World(words[2]));
		}else if(words[0].equals("as")){
			getPlayer(words[1]).performCommand(words[2]);
		}else{
			dispatchCommand(console, line);
		}
		return true;
	}
	
	public void dispatchCommand(CommandSender sender, String commandLine){
		print(sender.getName() + " issued server command: /" + commandLine);
		String[] words = commandLine.split(" ");
		Command command = commands.get(words[0].toLowerCase());
		if(command != null){
			// The boolean onCommand returns is ignored, while Bukkit sends the command's usage
			// text when it is false.
			command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}
	
	public void print(String line){
		out.println(line);
	}
	
	/**
	 * Matches the whole name, ignoring case; Bukkit's getPlayer(String) also accepts a unique name
	 * prefix.
	 */
	public Player getPlayer(String name){
		return players.get(name.toLowerCase());
	}
	
	public CommandSender getConsoleSender(){
		return console;
	}
	
	public PluginManager getPluginManager(){
		return pluginManager;
	}
}
