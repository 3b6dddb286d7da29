/*
 * Runs a paid mystery-box plugin for a Bukkit server. onEnable and reload read config.yml,
 * language.yml and box.yml into the rotation items, the reward pool premi and the list of box
 * locations. onCommand lets a player arm an add or remove, so that the next block they click is
 * registered or unregistered through mbadd or mbremove. When a registered block is clicked,
 * onClickPistonBase charges the price through Vault, marks the box busy in scatolainuso, schedules
 * the rotation items to pop up one by one, then draws a reward and later frees the box. All state
 * lives in fields of the single plugin instance, reached through the static plugin reference.
 */
package com.gmail.milicia98;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class MysteryBox extends JavaPlugin implements Listener {

	/**
	 * Boxes currently running a draw, keyed by block location. An entry is put when a paid draw
	 * starts and is removed by a task scheduled after the reward shows, so a click during the draw
	 * is refused.
	 */
	private HashMap<Location, Player> scatolainuso = Maps.newHashMap();
	
	/**
	 * Chat prefix built at load from the name setting, with every & turned into the § colour
	 * marker. For example, name &a&oMysteryBox gives §7[§fBC§a§oMysteryBox§7]§r followed by a
	 * space.
	 */
	private String prefix;
	
	/**
	 * Display-only items dropped in turn during a draw, one per rotation-items entry, in config
	 * order.
	 */
	private List<ItemStack> oggetti = Lists.newArrayList();
	
	/**
	 * Box locations used for click matching. mysteryboxs holds the same boxes as world,x,y,z
	 * strings, which is the form written to box.yml, so both lists must be changed together.
	 */
	private List<Location> mysteryboxl = Lists.newArrayList();
	private List<String> mysteryboxs = Lists.newArrayList();
	
	/**
	 * Pending command mode per player: true after /mb add, false after /mb remove. The entry is
	 * consumed by that player's next block click.
	 */
	private HashMap<Player,Boolean> interagisci = Maps.newHashMap();
	
	/**
	 * Reward pool. Each reward item is added with its Probability value, and next() supplies the
	 * reward for a draw. Money rewards are stored here as gold nuggets whose display name holds
	 * the amount.
	 */
	private RandomCollection<ItemStack> premi = new RandomCollection<ItemStack>();
	
	/**
	 * Charged once per draw and substituted for <price> in the payment messages.
	 */
	private double prezzo;
	
	// Vault economy
	public static Economy economy = null;
	
	// FileConfiguration for config.yml, language.yml and box.yml
	private FileConfiguration config; 
	/**
	 * Message texts from language.yml, looked up by key when a box is clicked.
	 */
	private FileConfiguration lang;
	/**
	 * Contents of box.yml. Its MysteryBox-Location list is rewritten whole on each add or remove.
	 */
	private FileConfiguration mb;
	
	/**
	 * Set in onEnable. The instance methods reach all state through it, so it must be assigned
	 * before any command or event runs.
	 */
	private static MysteryBox plugin;
	
	@Override
	public void onDisable() {

		// Only the busy markers are dropped. Boxes and rewards stay in the yml files and are read
		// again on the next enable.
		scatolainuso.clear();
		
	}

	@Override
	public void onEnable() {

		// Registers this class as a listener so that onClickPistonBase receives interact events.
		this.getServer().getPluginManager().registerEvents(this, this);
		
		// The result is ignored here. If no Vault economy is registered yet, the click handler
		// tries again before charging.
		setupEconomy();
		
		plugin = this;

		// All loading sits in one try. An exception at any step, such as a malformed entry, is
		// printed and the rest of the loading is skipped, so later rewards or boxes stay unloaded.
		try {
		
		File file = new File(this.getDataFolder(),"config.yml");
		File languange = new File(this.getDataFolder(),"language.yml");
		File box = new File(this.getDataFolder(),"box.yml");
		
		// Loading a file that does not exist gives an empty configuration. The exists checks below
		// then fill it with defaults and save it.
		lang = YamlConfiguration.loadConfiguration(languange);
		mb = YamlConfiguration.loadConfiguration(box);
		
		plugin.config = this.getConfig();
		
		// Defaults are written only when config.yml is absent; an existing file is read as it
		// stands.
		if (!file.exists()) {
		
		plugin.config.addDefault("name", "&a&oMysteryBox");
		plugin.config.addDefault("price-for-use", 1000);
		List<String> d = Lists.newArrayList();
		d.add("BOW"); d.add("DIAMOND_SWORD");d.add("DIRT");d.add("GLASS");d.add("STONE");
		plugin.config.addDefault("rotation-items",d);
		
		// This enchant list is passed to all three defaults but is stored only for Bow, the one
		// with hasenchant true.
		d = Lists.newArrayList();
		d.add("ARROW_DAMAGE,2"); d.add("ARROW_INFINITE,1");
		// The rewards section must exist before addDefault runs, because addDefault creates each
		// reward beneath it.
		plugin.config.createSection("rewards");
		
		addDefault("Bow", "item", true, true, 0.0, "BOW", 0, 1, "&a&oBow", 1.0,d, "&eYou win Bow");	
			
		addDefault("DiamondSword", "item", false, false, 0.0, "DIAMOND_SWORD", 0, 1, null, 0.10,d, "&eYou win DiamondSword");
			
		// A money reward keeps only Money, Probability and Message. addDefault ignores the item
		// arguments for it.
		addDefault("Money", "money", false, false, 1500.0,null,0,0, null, 0.5,d, "&eYou win 1500$");
		
		// copyDefaults makes saveConfig write the added defaults into the new file.
		plugin.config.options().copyDefaults(true);
		this.saveConfig();
		
		}
		
		if (!languange.exists()) {
			
			lang.addDefault("status_occupated", "&cThe MysteryBox is alredy in use.");
			lang.addDefault("transaction_error", "&cYou need <price>$ for use the MysteryBox.");
			lang.addDefault("transaction_successful", "&aYou used the MysteryBox for <price>$.");
			
			lang.options().copyDefaults(true);
			lang.save(languange);
			
		}
		
		if (!box.exists()) {
			
			// Starts an empty section. The null check on the location list further down covers a
			// file with no list yet.
			mb.createSection("MysteryBox-Location");
			
			mb.options().copyDefaults(true);
			mb.save(box);
			
		}
		
		plugin.prezzo = config.getDouble("price-for-use");
		
		plugin.prefix =  "§7[§fBC" + config.getString("name").replace('&', '§') + "§7]§r ";
		
		// Each name must be a Material constant name, such as DIAMOND_SWORD, and the cast expects
		// the list to hold strings.
		for (Object m: plugin.config.getList("rotation-items")) { plugin.oggetti.add(new ItemStack(Material.getMaterial((String) m))); }
		
		// Each direct child of rewards is one reward. RewardType item builds the real item, and
		// any other value is treated as money.
		for (String con: plugin.config.getConfigurationSection("rewards").getKeys(false)) {
		     
		     ConfigurationSection cn = plugin.config.getConfigurationSection("rewards." + con);
			 
		     if (cn.getString("RewardType").equals("item")) {
		    	 // The item is built from Item, Quantity and Data, with Data parsed as a short
		    	 // damage value. For example, the Bow default gives one BOW with data 0.
		    	 ItemStack item = new ItemStack(Material.getMaterial(cn.getString("Item")),cn.getInt("Quantity"),Short.parseShort(cn.getString("Data")));
				 if (cn.getBoolean("ItemHasCustomName")) {
					 ItemMeta im = item.getItemMeta();
					 im.setDisplayName(cn.getString("ItemCustomName").replace('&', '§'));
					 item.setItemMeta(im);
				 }
				 if (cn.getBoolean("ItemHasEnchant")) {
					 for (Object enc: cn.getList("ItemEnchant")) {
						 String[] enl = ((String) enc).split(",");
						 // Each entry is NAME,LEVEL, so ARROW_DAMAGE,2 adds that enchantment at
						 // level 2. addUnsafeEnchantment accepts levels and items that the normal
						 // checks would reject.
						 item.addUnsafeEnchantment(Enchantment.getByName(enl[0]), Integer.parseInt(enl[1]));
					 }
				 }
				 // The reward's Message becomes the item's only lore line. The draw sends the lore
				 // to the winner and strips it before handing the item over.
				 ItemMeta ime = item.getItemMeta();
				 List<String> loreList = Lists.newArrayList();
				 loreList.add(cn.getString("Message").replace('&', '§'));
				 ime.setLore(loreList);
				 item.setItemMeta(ime);	
		    	 plugin.premi.add(cn.getDouble("Probability"), item);

		     } else {
		    		 // Money is encoded as a gold nugget whose display name is the amount as text,
		    		 // such as 1500.0. The draw parses it back with Double.parseDouble.
		    		 ItemStack item = new ItemStack(Material.GOLD_NUGGET);
					 ItemMeta im = item.getItemMeta();
					 im.setDisplayName(cn.getDouble("Money") + "");
					 List<String> loreList = Lists.newArrayList();
					 loreList.add(cn.getString("Message").replace('&', '§'));
					 im.setLore(loreList);
					 item.setItemMeta(im);	
					 plugin.premi.add(cn.getDouble("Probability"), item);
		     }
		     
		}
		
			// Each stored string is world,x,y,z. The world is looked up by name, so a box in a
			// world that is not loaded gets a null world.
			if (plugin.mb.getList("MysteryBox-Location")!=null) {
				 for (Object con: mb.getList("MysteryBox-Location")) {
						 plugin.mysteryboxs.add((String) con);
						 String[] st = ((String)con).split(",");
						 plugin.mysteryboxl.add(new Location(Bukkit.getWorld(st[0]), Double.valueOf(st[1]), Double.valueOf(st[2]), Double.valueOf(st[3])));
				 }
			}	
		
		}	   catch (Exception e1) { e1.printStackTrace(); }
		
	}
	
	/**
	 * Registers loc as a box unless an equal location is already listed. It appends the box to
	 * both lists, rewrites the MysteryBox-Location list in box.yml and tells p the outcome. A save
	 * failure is printed to the console.
	 */
	public void mbadd(Location loc, Player p) { try {
		
		// Set when loc is already registered.
		Boolean remove = false;
		for (Location l: plugin.mysteryboxl) { if (l.equals(loc)) { remove = true; } }
		
		if (!remove) {
		
			File box = new File(this.getDataFolder(),"box.yml");
			plugin.mysteryboxl.add(loc);
			// The string uses the double coordinates, for example world,10.0,64.0,-3.0. mbremove
			// rebuilds exactly this text to find the entry.
			plugin.mysteryboxs.add(loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ());
			plugin.mb.set("MysteryBox-Location", plugin.mysteryboxs);
			plugin.mb.save(box); 
					
			p.sendMessage(plugin.prefix + "§aThe block selected as been set as a Mystery Box.");
		} else {
			p.sendMessage(plugin.prefix + "§cThe block selected as already set as a Mystery Box.");
		}
		
	} catch (Exception e1) { e1.printStackTrace(); } }
	
	/**
	 * Unregisters loc if it is listed, removing it from both lists by equality and rewriting
	 * box.yml. Otherwise it only tells p that the block is not a box.
	 */
	public void mbremove(Location loc, Player p) { try {
		
		Boolean remove = false;
		for (Location l: plugin.mysteryboxl) { if (l.equals(loc)) { remove = true; } }
		
		if (remove) {
		
			File box = new File(this.getDataFolder(),"box.yml");
			plugin.mysteryboxl.remove(loc);
			// Removal relies on the stored string being the same text this concatenation produces.
			plugin.mysteryboxs.remove(loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ());
			plugin.mb.set("MysteryBox-Location", plugin.mysteryboxs);
			plugin.mb.save(box); 
			
					p.sendMessage(plugin.prefix + "§aThe block selected now is no longer a Mystery Box.");
		} else {
			p.sendMessage(plugin.prefix + "§cThe block selected isn't a Mystery Box.");
		}
		
	} catch (Exception e1) { e1.printStackTrace(); } }
	
	/**
	 * Writes one default reward under rewards.<name> in config. RewardType, Probability and
	 * Message are always written. For type item it adds Item, Data, Quantity and the two flags,
	 * plus the custom name or enchant list only when its flag is true. For any other type it
	 * writes just Money from priceType. The rewards section must exist first.
	 */
	@SuppressWarnings("deprecation")
	public void addDefault(String name, String rewardType, Boolean hasname, Boolean hasenchant, double priceType, String itemType, int itemData, int quantity, String itemName, double prob,List<String> enchant,String message) {
		
		ConfigurationSection c = config.getConfigurationSection("rewards").createSection(name);
		c.set("RewardType", rewardType);
		if (rewardType.equals("item")) {
			c.set("Item",itemType);
			c.set("Data",itemData);
			c.set("Quantity",quantity);
			c.set("ItemHasCustomName",hasname);
			if (hasname) {
				c.set("ItemCustomName", itemName);
			}
			c.set("ItemHasEnchant", hasenchant);
			if (hasenchant) {
				c.set("ItemEnchant", enchant);
			}
		} else {
			c.set("Money", priceType);
		}
		
		c.set("Probability",prob);
		c.set("Message", message);
		
	}
	
	/**
	 * Repeats the onEnable loading after reloadConfig, starting from fresh empty lists and a new
	 * reward pool so that nothing read before is kept. The busy-box map and the pending modes are
	 * left as they are.
	 */
	public void reload() {
		// Rereads config.yml from disk so that getConfig below returns the new contents.
		plugin.reloadConfig();
		plugin.oggetti = Lists.newArrayList();
		plugin.premi = new RandomCollection<ItemStack>();
		plugin.mysteryboxs = Lists.newArrayList();
		plugin.mysteryboxl = Lists.newArrayList();
		
		try {
			
		File file = new File(this.getDataFolder(),"config.yml");
		File languange = new File(this.getDataFolder(),"language.yml");
		File box = new File(this.getDataFolder(),"box.yml");
		
		lang = YamlConfiguration.loadConfiguration(languange);
		mb = YamlConfiguration.loadConfiguration(box);
		
		plugin.config = this.getConfig();
		
		if (!file.exists()) {
		
		plugin.config.addDefault("name", "&a&oMysteryBox");
		plugin.config.addDefault("price-for-use", 1000);
		List<String> d = Lists.newArrayList();
		d.add("BOW"); d.add("DIAMOND_SWORD");d.add("DIRT");d.add("GLASS");d.add("STONE");
		plugin.config.addDefault("rotation-items",d);
		
		d = Lists.newArrayList();
		d.add("ARROW_DAMAGE,2"); d.add("ARROW_INFINITE,1");
		plugin.config.createSection("rewards");
		
		addDefault("Bow", "item", true, true, 0.0, "BOW", 0, 1, "&a&oBow", 1.0,d, "&eYou win Bow");	
			
		addDefault("DiamondSword", "item", false, false, 0.0, "DIAMOND_SWORD", 0, 1, null, 0.10,d, "&eYou win DiamondSword");
			
		addDefault("Money", "money", false, false, 1500.0,null,0,0, null, 0.5,d, "&eYou win 1500$");
		
		plugin.config.options().copyDefaults(true);
		this.saveConfig();
		
		}
		
		if (!languange.exists()) {
			
			lang.addDefault("status_occupated", "&cThe MysteryBox is alredy in use.");
			lang.addDefault("transaction_error", "&cYou need <price>$ for use the MysteryBox.");
			lang.addDefault("transaction_successful", "&aYou used the MysteryBox for <price>$.");
			
			lang.options().copyDefaults(true);
			lang.save(languange);
			
		}
		
		if (!box.exists()) {
			
			mb.createSection("MysteryBox-Location");
			
			mb.options().copyDefaults(true);
			mb.save(box);
			
		}
		
		plugin.prezzo = plugin.config.getDouble("price-for-use");
		
		plugin.prefix =  "§7[§fBC" + plugin.config.getString("name").replace('&', '§') + "§7]§r ";
		
		for (Object m: plugin.config.getList("rotation-items")) { plugin.oggetti.add(new ItemStack(Material.getMaterial((String) m))); }
		
		for (String con: plugin.config.getConfigurationSection("rewards").getKeys(false)) {
		     
		     ConfigurationSection cn = plugin.config.getConfigurationSection("rewards." + con);
			 
		     if (cn.getString("RewardType").equals("item")) {
		    	 ItemStack item = new ItemStack(Material.getMaterial(cn.getString("Item")),cn.getInt("Quantity"),Short.parseShort(cn.getString("Data")));
				 if (cn.getBoolean("ItemHasCustomName")) {
					 ItemMeta im = item.getItemMeta();
					 im.setDisplayName(cn.getString("ItemCustomName").replace('&', '§'));
					 item.setItemMeta(im);
				 }
				 if (cn.getBoolean("ItemHasEnchant")) {
					 for (Object enc: cn.getList("ItemEnchant")) {
						 String[] enl = ((String) enc).split(",");
						 item.addUnsafeEnchantment(Enchantment.getByName(enl[0]), Integer.parseInt(enl[1]));
					 }
				 }
				 ItemMeta ime = item.getItemMeta();
				 List<String> loreList = Lists.newArrayList();
				 loreList.add(cn.getString("Message").replace('&', '§'));
				 ime.setLore(loreList);
				 item.setItemMeta(ime);	
		    	 plugin.premi.add(cn.getDouble("Probability"), item);

		     } else {
		    		 ItemStack item = new ItemStack(Material.GOLD_NUGGET);
					 ItemMeta im = item.getItemMeta();
					 im.setDisplayName(cn.getDouble("Money") + "");
					 List<String> loreList = Lists.newArrayList();
					 loreList.add(cn.getString("Message").replace('&', '§'));
					 im.setLore(loreList);
					 item.setItemMeta(im);	
					 plugin.premi.add(cn.getDouble("Probability"), item);
		     }
		     
		}
		
		if (plugin.mb.getList("MysteryBox-Location")!=null) {
			 for (Object con: plugin.mb.getList("MysteryBox-Location")) {
					 plugin.mysteryboxs.add((String) con);
					 String[] st = ((String)con).split(",");
					 plugin.mysteryboxl.add(new Location(Bukkit.getWorld(st[0]), Double.valueOf(st[1]), Double.valueOf(st[2]), Double.valueOf(st[3])));
			 }
		}	
		
		}	   catch (Exception e1) { e1.printStackTrace(); }
		
	}
	
	/**
	 * Looks up the Vault Economy service and stores its provider in the static economy field. It
	 * returns false when no provider is registered, leaving economy null.
	 */
	private boolean setupEconomy() {
		    RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		    if (economyProvider != null) {
		        economy = economyProvider.getProvider();
		    }

		    return (economy != null);
	}

	/**
	 * Aggiunge la scatola come "in uso"
	 * @param loc
	 * @param player
	 */
	public void addscatola(Location loc, Player player) { 
		// The first player to mark a location keeps it, and a second call for a busy location
		// changes nothing.
		if (plugin.scatolainuso.containsKey(loc)) { return; }
		plugin.scatolainuso.put(loc, player);
	}
	
	/**
	 * Rimuove la scatola come "in uso"
	 * @param loc
	 */
	public void removescatola(Location loc) { 
		if (!plugin.scatolainuso.containsKey(loc)) { return; }
		plugin.scatolainuso.remove(loc);
	}
	
	/**
	 * Ritorna player di scatola
	 * @param loc
	 * @return playerinuso
	 */
	public Player prendiutentiscatola(Location loc) {
		// Returns null for a free box, which the click handler reads as not in use.
		if (!plugin.scatolainuso.containsKey(loc)) { return null; }
		return plugin.scatolainuso.get(loc);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		// Only players using the mb label are handled. Other senders and unknown subcommands get
		// no reply, and true is returned in every case, so the server shows no usage text.
		if ((sender instanceof Player) && commandLabel.equalsIgnoreCase("mb")) {
			
			if (args.length==0) {
				sender.sendMessage(prefix + "§eHelp Menu");
				sender.sendMessage("§a/mb add §f- §7Add a MysteryBox");
				sender.sendMessage("§a/mb remove §f- §7Remove a MysteryBox");
				sender.sendMessage("§a/mb reload §f-  §7Reload config.yml and language.yml");
				sender.sendMessage("§a/mb about §f- §7Show info plugin");
				return true;
			}
			if (args[0].equalsIgnoreCase("help")) {
				sender.sendMessage(prefix + "§eHelp Menu");
				sender.sendMessage("§a/mb add §f- §7Add a MysteryBox");
				sender.sendMessage("§a/mb remove §f- §7Remove a MysteryBox");
				sender.sendMessage("§a/mb reload §f-  §7Reload config.yml and language.yml");
				sender.sendMessage("§a/mb about §f- §7Show info plugin");
				return true;
			}
			if (args[0].equalsIgnoreCase("about")) {
				PluginDescriptionFile pdf = this.getDescription();
				sender.sendMessage(prefix + "§eInformation:");
				sender.sendMessage("§a§oAuthor: §r§fBoxMaker");
				sender.sendMessage("§a§oVersion: §r§f" + pdf.getVersion());
				sender.sendMessage("§a§oWebsite: §r§fhttp://mysterybox.example");
				return true;
			}
			if (args[0].equalsIgnoreCase("add")) {
				if ((sender.hasPermission("mb.add"))) {
				// Arms add mode. Nothing is registered until the player's next block click, which
				// mbadd handles.
				plugin.interagisci.put((Player)sender, true);
				sender.sendMessage(prefix + "§eNow right click on the block that you want that it would be a Mystery Box.");
				return true;
				}
				sender.sendMessage(prefix + "§4You don't have permission for that command.");
				return true;
			}
			if (args[0].equalsIgnoreCase("remove")) {
				if ((sender.hasPermission("mb.remove"))) {
				plugin.interagisci.put((Player)sender, false);
				sender.sendMessage(prefix + "§eNow right click on the Mystery Box for set it as block.");
				return true;
				}
				sender.sendMessage(prefix + "§4You don't have permission for that command.");
			return true;
			}
			if (args[0].equalsIgnoreCase("reload")) {
				if ((sender.hasPermission("mb.reload"))) {
					// reload() rereads box.yml as well as the two files named in the reply.
					plugin.reload();
					sender.sendMessage(prefix + "config.yml and language.yml reloaded");
					return true;
				}
				sender.sendMessage(prefix + "§4You don't have permission for that command.");
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Deletes the dropped item entity after a delay in server ticks: 5 for a rotation item and 40
	 * for the final reward. Each rotation item is therefore gone before the next one appears 10
	 * ticks later.
	 */
	public void RemoveItem(final Item item, Boolean finale) {
		int tempo;
		tempo=5;
		if (finale) { tempo=40; }
		Bukkit.getScheduler().runTaskLater(this, new Runnable() {
			@Override
			public void run() {
				item.remove();
			} }, 0L + tempo);
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onClickPistonBase(PlayerInteractEvent event) {
	 
		// Any clicked block is considered, not only pistons. The null check covers clicks on air.
		final Block piston = event.getClickedBlock();
		final Player player = event.getPlayer();
		if (piston == null) { return; }
		
		// Each branch must return right after removing the entry, or the next iteration would
		// throw a ConcurrentModificationException.
		for (Map.Entry<Player, Boolean> inte: plugin.interagisci.entrySet()) {
			// A pending add or remove takes priority over using a box, and it is consumed
			// whichever branch runs.
			if (inte.getKey().equals(player)) {
				if (inte.getValue()) {
					mbadd(piston.getLocation(), player);
					plugin.interagisci.remove(inte.getKey());
					return;
				} else {
					mbremove(piston.getLocation(), player);
					plugin.interagisci.remove(inte.getKey());
					return;
				}
			}
		}
		
		Boolean ismb = false;
		// Location equality needs the same world and coordinates. Block locations are whole
		// numbers, which matches those saved by mbadd.
		for (Location l: plugin.mysteryboxl) { if (piston.getLocation().equals(l)) { ismb = true; break; }  }
		if (!ismb) { return; }
		
		// A box is busy from the paid click until the release task runs.
		if (prendiutentiscatola(piston.getLocation())!=null) {
	        player.sendMessage(prefix + lang.getString("status_occupated").replace('&', '§'));	
			return;
	    }
		
	    // Only left or right clicks on the block pay, mark the box as in use and start the draw.
	    if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK) || event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
	    
		// Rimuove la somma inserita dal conto bancario del player
	    if (economy == null && !setupEconomy()) { return; }
	    // The balance check and the withdrawal go through the player name and the configured
	    // price. For example, with price 1000.0 and a balance of 999, the player gets the error
	    // message with <price> replaced by 1000.0.
	    if (!economy.has(player.getName(), prezzo)) {
	        player.sendMessage(prefix + lang.getString("transaction_error").replace('&', '§').replaceAll("<price>", prezzo + ""));
	        return;
	    }
	    economy.withdrawPlayer(player.getName(), prezzo);
    	
	    player.sendMessage(prefix + lang.getString("transaction_successful").replace('&', '§').replaceAll("<price>", prezzo + ""));
    
	    	// The box is marked busy only after payment succeeds, so a failed payment leaves it
	    	// free.
	    	addscatola(piston.getLocation(),player);

	    	// Delays are in server ticks. With n rotation items, item k appears at 10k ticks, the
	    	// reward at 10(n+2) and the release at 10(n+2)+50. With the five default items that
	    	// gives 10 to 50, then 70, then 120.
	    	int tempo = 10;
		    
	    	for (final ItemStack item: plugin.oggetti) {

		        Bukkit.getScheduler().runTaskLater(this, new Runnable() {
					@Override
					public void run() {
						 // Each item is dropped 1.2 blocks above the block centre with zero
						 // velocity. Its pickup delay far exceeds the 5 ticks before RemoveItem
						 // deletes it, so it cannot be picked up.
						 final Item visualizza = piston.getWorld().dropItem(piston.getLocation().add(.5, 1.2, .5), item);
					 	 visualizza.setVelocity(new Vector(0,0,0));
					   	 RemoveItem(visualizza, false);
					   	 visualizza.setPickupDelay(5995);
			             visualizza.getWorld().playSound(visualizza.getLocation(), Sound.CLICK, 1.0F, 1.0F);
					}
			 	}, 0L + tempo);
		        
		        tempo += 10;
		    
	    }
	    
	    // Adds a further 10-tick gap after the last rotation item before the reward shows.
	    tempo += 10;
	    
	    Bukkit.getScheduler().runTaskLater(this, new Runnable() {
			@Override
			public void run() {
				// A clone is used so that stripping the lore below changes only this copy and not
				// the item kept in the reward pool.
				final ItemStack spremio = plugin.premi.next().clone();
		    	final Item item = piston.getWorld().dropItem(piston.getLocation().add(.5, 1.2, .5), spremio);
			 	item.setVelocity(new Vector(0,0,0));
			   	RemoveItem(item, true);
			   	item.setPickupDelay(5960);
	             item.getWorld().playSound(item.getLocation(), Sound.ORB_PICKUP, 1.0F, 1.0F);
	             item.getWorld().playEffect(item.getLocation(), Effect.POTION_BREAK, 16453);
	             item.getWorld().playEffect(item.getLocation(), Effect.POTION_BREAK, 16453);
	             
	             // Each lore line is the reward's Message and is sent to the winner. Loading sets
	             // lore on every pool item.
	             for (String m: spremio.getItemMeta().getLore()) {
	            	 player.sendMessage(prefix + m);
	             }
	             // A gold nugget with a display name is read as money, and the parsed amount, such
	             // as 1500.0, is deposited. If the name isn't a number, the nugget is handed over
	             // as an item instead.
	             if (spremio.getType().equals(Material.GOLD_NUGGET) && spremio.getItemMeta().hasDisplayName()) {
	            	 try {
		            	 Double moneyda = Double.parseDouble(spremio.getItemMeta().getDisplayName());
		            	 economy.depositPlayer(player.getName(), moneyda);
	            	 } catch (NumberFormatException nx) { ItemMeta im = spremio.getItemMeta(); im.setLore(null); spremio.setItemMeta(im); player.getInventory().addItem(spremio); player.updateInventory();  }
	             } else {
	            	 // Item rewards lose their lore, so the player receives the item without the
	            	 // win message. The inventory is then refreshed.
	            	 ItemMeta im = spremio.getItemMeta(); im.setLore(null); spremio.setItemMeta(im); player.getInventory().addItem(spremio); player.updateInventory();
	             }
			}
	 	}, 0L + tempo);
	    
	    // The release comes 50 ticks after the reward, ten ticks after RemoveItem deletes the
	    // reward item.
	    tempo += 50;
	    
	    // Frees the box so that the next click can start a new draw.
	    Bukkit.getScheduler().runTaskLater(this, new Runnable() {
			@Override
			public void run() { removescatola(piston.getLocation()); }
	 	}, 0L + tempo);
	    
	    }
	    
	}

}
