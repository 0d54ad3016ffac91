/*
 * Runs the JoinCommand plug-in on the stub Server: each test writes a config.yml into a temporary
 * folder, loads the plug-in from the test class path, feeds console lines such as join, tp, as,
 * stop or a command, and checks the printed transcript. The out buffer keeps everything from every
 * run and await in a test, so checks often match only its end. The update test points java.net's
 * HTTP proxy at local UpdateApi servers to choose the version the plug-in's check receives.
 */
package on.join.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stubs.UpdateApi;

class PluginMainTest {
	
	/**
	 * Turns off the /spawn command and the inventory clear that a join otherwise triggers, as the
	 * join test's expected output shows.
	 */
	static final String QUIET = "tpPlayerToSpawn: false\nClearInvOnJoin: false\n";
	
	@TempDir
	File folder;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	/**
	 * The config must exist before load, because load enables the plug-in at once; the lines then
	 * run in order on this thread.
	 */
	String run(String config, String... lines) throws Exception {
		File file = new File(folder, "plugins/JoinCommand/config.yml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), config);
		Server server = new Server(folder, new PrintStream(out, true));
		server.load(getClass().getClassLoader());
		for(String line : lines){
			server.console(line);
		}
		return out.toString();
	}
	
	/**
	 * Polls up to 100 times at 50 ms, about five seconds, and returns the transcript even if the
	 * text never comes, leaving the failure to the caller's assert.
	 */
	String await(String text) throws InterruptedException {
		for(int i = 0; i < 100 && !out.toString().contains(text); i++){
			Thread.sleep(50);
		}
		return out.toString();
	}
	
	@Test
	void startWritesHeaderAndDefaultsAndKeepsUserValues() throws Exception {
		assertTrue(run("SpawnCommand: hub\n", "stop").equals("[JoinCommand] Plugin enabled\n[JoinCommand] Plugin disabled\n"));
		String config = Files.readString(new File(folder, "plugins/JoinCommand/config.yml").toPath());
		// The user's SpawnCommand stays first because defaults only fill keys the file lacks; the
		// header becomes a comment and a blank line.
		assertTrue(config.startsWith("# Variables: {Player} for the Playername\n\nSpawnCommand: hub\n"), config);
		assertTrue(config.contains("CommandsPerm1:\n  ConsoleCommands: []\n") && config.endsWith("  world: world\n  permission: joinCommand.worldd\n"), config);
	}
	
	@Test
	void joinRunsTheCommandsOfThePlayersGroups() throws Exception {
		// Alex holds only joinCommand.a and no /b is expected, so only CommandsPerm1 runs; global
		// commands come before the group's, and {Player} becomes the name.
		String output = run("ConsoleCommands: ['give {Player} 1']\nPlayerCommandsEnabled: true\nPlayerCommands: ['me {Player}']\nCommandsPerm2: {enableConsole: true, ConsoleCommands: [b]}\n"
				+ "CommandsPerm1: {enableConsole: true, enablePlayer: true, ConsoleCommands: ['say {Player}'], PlayerCommands: ['kit {Player}']}\n", "join Alex joinCommand.a");
		assertTrue(output.endsWith("CONSOLE issued server command: /spawn\nAlex's inventory was cleared\nCONSOLE issued server command: /give Alex 1\nAlex issued server command: /me Alex\n"
				+ "CONSOLE issued server command: /say Alex\nAlex issued server command: /kit Alex\n[JoinCommand] Commands executed for Alex\n"), output);
	}
	
	@Test
	void disabledFlagsRunNothing() throws Exception {
		// Nothing is switched on: console commands are disabled, the player and group flags are
		// absent, and the world entry lacks enabled, so even its clearInventory does nothing.
		String output = run(QUIET + "ConsoleCommandsEnabled: false\nConsoleCommands: [c]\nPlayerCommands: [p]\nCommandsPerm1: {ConsoleCommands: [c], PlayerCommands: [p]}\n"
				+ "WorldJoinCommand1: {world: w, clearInventory: true, enableConsole: true, ConsoleCommands: [c]}\n", "join Steve joinCommand.a joinCommand.worlda", "tp Steve w");
		assertFalse(output.contains("issued") || output.contains("cleared"), output);
	}
	
	@Test
	void worldEntryRunsTheGroupsOfThatWorldAndPermission() throws Exception {
		// Only WorldJoinCommand1 runs: /b and /c are absent, and the tail starts with the join's
		// closing line, so nothing else is printed between the join and entry 1's output.
		String output = run(QUIET + "WorldJoinCommand2: {enabled: true, world: w, enableConsole: true, ConsoleCommands: [b]}\nWorldJoinCommand3: {enabled: true, world: x, enableConsole: true, ConsoleCommands: [c]}\n"
				+ "WorldJoinCommand1: {enabled: true, clearInventory: true, world: w, enableConsole: true, enablePlayer: true, ConsoleCommands: ['say {Player}'], PlayerCommands: ['warp {Player}']}\n",
				"join Alex joinCommand.worlda joinCommand.worldc", "tp Alex w");
		assertTrue(output.endsWith("for Alex\nAlex's inventory was cleared\nCONSOLE issued server command: /say Alex\nAlex issued server command: /warp Alex\n[JoinCommand] WoldCommands executed for Alex\n"), output);
	}
	
	@Test
	void joinCommandShowsNameAuthorVersionAndCommands() throws Exception {
		// Steve holds no permission yet still gets the command list; name, author and version come
		// from the plugin.yml on the test class path.
		String output = run("", "joincommand", "join Steve", "as Steve joincommand");
		assertTrue(output.contains("[to CONSOLE] JoinCommand, by JoinCommand, version: 1.0\n") && output.endsWith("[to Steve] /joincommand execute [Player] executes the joinCommands\n"), output);
	}
	
	@Test
	void executeRunsTheJoinCommandsForTheSenderOrTheNamedPlayer() throws Exception {
		String output = run(QUIET, "join Steve joinCommand.execute joinCommand.execute.other", "join Alex", "as Steve joincommand execute", "as Steve joincommand execute Alex", "joincommand execute Steve");
		assertTrue(output.contains("[to Steve] Executing joinCommands\n[JoinCommand] Commands executed for Steve\n"), output);
		assertTrue(output.contains("[to Steve] Execute joinCommands for Alex\n[JoinCommand] Commands executed for Alex\n"), output);
		assertTrue(output.endsWith("[to CONSOLE] Execute joinCommands for Steve\n[JoinCommand] Commands executed for Steve\n"), output);
	}
	
	@Test
	void executeAnswersErrors() throws Exception {
		// The console cannot execute for itself, and gets separate answers for an unknown name and
		// for two arguments.
		String output = run("", "joincommand execute", "joincommand execute Bob", "joincommand execute a b", "join Alex", "as Alex joincommand execute Alex", "as Alex joincommand execute");
		for(String answer : new String[] { "You aren't a Player", "Invalid username", "Invalid arguments!" }){
			assertTrue(output.contains("[to CONSOLE] " + answer + "\n"), output);
		}
		// Alex lacks the execute permissions, and nothing follows his two commands, so both are
		// refused without a reply.
		assertTrue(output.endsWith("Alex issued server command: /joincommand execute Alex\nAlex issued server command: /joincommand execute\n"), output);
	}
	
	@Test
	void opJoinGetsTheUpdateNoticeOnlyForAnotherVersionWithoutWaitingForIt() throws Exception {
		// Two fake update endpoints on free ports: one reports the plug-in's own version, the
		// other a newer one.
		HttpServer same = UpdateApi.start(0, "4745=1.0");
		HttpServer newer = UpdateApi.start(0, "4745=1.1");
		PrintStream console = System.out;
		String notice = "[to Admin] = A update for JoinCommand is available =\n"
				+ "[to Admin] ============>Downlaod it here<========== (https://www.spigotmc.org/resources/onjoincommand.4745/)\n";
		String output;
		// This socket never accepts or answers, so an update check through it hangs; the join must
		// still return within 9 seconds.
		try(ServerSocket silent = new ServerSocket(0)){
			System.setOut(new PrintStream(out, true));
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", "" + same.getAddress().getPort());
			run("", "join Root op");
			// Waiting for Root's check keeps it from reaching the newer server once the port
			// changes.
			await("1.0\n");
			System.setProperty("http.proxyPort", "" + newer.getAddress().getPort());
			run("", "join Admin op");
			output = await(notice);
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			assertTimeoutPreemptively(Duration.ofSeconds(9), () -> run("", "join Slow op"));
		}finally{
			System.setOut(console);
			System.clearProperty("http.proxyHost");
			newer.stop(0);
			same.stop(0);
		}
		assertTrue(output.contains(notice) && !output.contains("[to Root]"), output);
	}
}
