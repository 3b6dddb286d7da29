// Stand-in for a Minecraft server with Vault and an economy plug-in: loads the plug-in by its plugin.yml and runs it from a small console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Unlike a real server, time passes only when the console runs wait, and a single player in a
 * single world does everything.
 */
public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler, Economy {
	private final File folder;
	private final World world = new World("world");
	private final Player player = new Player("Steve");
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private long tick;
	private PluginDescriptionFile description;
	private JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		StandInServer server = new StandInServer(new File("."));
		server.start();
		for (String line; (line = console.readLine()) != null && !line.trim().equals("stop");) { server.console(line); }
		server.stop();
	}

	public StandInServer(File folder) { this.folder = folder; }

	public JavaPlugin getPlugin() { return plugin; }

	public void start() throws Exception {
		Bukkit.setServer(this);
		services.put(Economy.class, this);
		description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(folder, "plugins/" + description.getName()));
		plugin.onEnable();
	}

	public void stop() { plugin.onDisable(); }

	public void console(String line) {
		try {
			command(line.trim().split(" +"));
		} catch (Exception e) { e.printStackTrace(); }
	}

	private void command(String[] words) throws Exception {
		String label = words[0];
		if (label.startsWith("/") && description.getCommands().containsKey(label.substring(1))) {
			plugin.onCommand(player, new Command(label.substring(1)), label.substring(1), Arrays.copyOfRange(words, 1, words.length));
		} else if (label.equals("click")) {
			Block block = new Block(world, Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
			callEvent(new PlayerInteractEvent(player, words.length > 4 && words[4].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block));
		} else if (label.equals("wait")) {
			// wait n advances one tick at a time and runs the tasks due at each tick, so a task
			// scheduled for a tick within the wait runs in the same wait.
			for (long end = tick + Long.parseLong(words[1]); tick < end;) {
				List<Runnable> due = tasks.remove(++tick);
				if (due != null) { for (Runnable task : due) { task.run(); } }
			}
		} else if (label.equals("perm")) {
			player.addPermission(words[1]);
		} else if (label.equals("money")) {
			setBalance(player.getName(), Double.parseDouble(words[1]));
		} else if (!label.isEmpty()) {
			System.out.println("Unknown command: " + words[0]);
		}
	}

	private void callEvent(Object event) throws Exception {
		for (Listener listener : listeners) {
			for (Method m : listener.getClass().getMethods()) {
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
					m.invoke(listener, event);
				}
			}
		}
	}

	public PluginManager getPluginManager() { return this; }
	public ServicesManager getServicesManager() { return this; }
	public BukkitScheduler getScheduler() { return this; }
	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

	public void registerEvents(Listener listener, JavaPlugin owner) { listeners.add(listener); }

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		Object provider = services.get(service);
		return provider == null ? null : new RegisteredServiceProvider<T>(service.cast(provider));
	}

	/**
	 * Bukkit returns a task handle here; this version returns nothing and ignores the owner.
	 */
	public void runTaskLater(JavaPlugin owner, Runnable task, long delay) {
		List<Runnable> due = tasks.get(tick + delay);
		if (due == null) { tasks.put(tick + delay, due = new ArrayList<Runnable>()); }
		due.add(task);
	}

	public boolean has(String playerName, double amount) { return balance(playerName) >= amount; }
	/**
	 * Vault returns a response from withdraw and deposit; these never fail, so a balance can go
	 * below zero.
	 */
	public void withdrawPlayer(String playerName, double amount) { setBalance(playerName, balance(playerName) - amount); }
	public void depositPlayer(String playerName, double amount) { setBalance(playerName, balance(playerName) + amount); }

	private double balance(String playerName) {
		Double balance = balances.get(playerName);
		return balance == null ? 0 : balance;
	}

	private void setBalance(String playerName, double balance) {
		balances.put(playerName, balance);
		System.out.println("balance of " + playerName + ": " + balance);
	}
}
