package com.gmail.milicia98;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class MysteryBoxTest {

	/**
	 * The chat prefix the plug-in puts before its messages while config.yml keeps its default
	 * name.
	 */
	private static final String PREFIX = "§7[§fBC§a§oMysteryBox§7]§r ";
	/**
	 * Where drops, sounds and effects for the box at block 1,2,3 land: 0.5, 1.2 and 0.5 further
	 * along x, y and z.
	 */
	private static final String AT = " at world,1.5,3.2,3.5\n";

	/**
	 * A new empty folder for each test, so every test begins with no plug-in files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * capture swaps System.out for this buffer, and release restores the stream saved in console.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private StandInServer server;

	/**
	 * UTF-8 keeps the § signs intact, and auto-flush sends each println to the buffer at once.
	 */
	@Before
	public void capture() throws Exception { System.setOut(new PrintStream(out, true, "UTF-8")); }

	@After
	public void release() { System.setOut(console); }

	/**
	 * Builds a new server on the same folder, so calling start after stop sees the files the
	 * earlier run wrote.
	 */
	private void start() throws Exception {
		server = new StandInServer(folder.getRoot());
		server.start();
	}

	/**
	 * Clears the buffer first, so the result holds only the output of these console lines, in
	 * order.
	 */
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) { server.console(line); }
		return out.toString("UTF-8");
	}

	/**
	 * The data folder is plugins/ plus the name from plugin.yml, which here is MysteryBox.
	 */
	private File file(String name) { return new File(folder.getRoot(), "plugins/MysteryBox/" + name); }

	private String read(String name) throws Exception { return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8); }

	private void write(String name, String text) throws Exception { Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8)); }

	/**
	 * Fails when the text is missing, so a changed default cannot leave the file silently
	 * untouched; replace swaps every occurrence, not just the first.
	 */
	private void edit(String name, String from, String to) throws Exception {
		assertTrue(read(name).contains(from));
		write(name, read(name).replace(from, to));
	}

	@Test
	public void enableWritesTheDefaultsOnceAndReadsEditedFiles() throws Exception {
		// First enable writes the three default files; an edit made while stopped must survive the
		// next enable and appear in the help header.
		start();
		assertTrue(read("config.yml").startsWith("name: '&a&oMysteryBox'\nprice-for-use: 1000\nrotation-items:\n- BOW\n- DIAMOND_SWORD\n- DIRT\n- GLASS\n- STONE\nrewards:\n  Bow:\n"));
		assertTrue(read("language.yml").contains("transaction_error: '&cYou need <price>$ for use the MysteryBox.'"));
		assertEquals("MysteryBox-Location: {}\n", read("box.yml"));
		edit("config.yml", "&a&oMysteryBox", "Scatola");
		String edited = read("config.yml");
		server.stop();
		start();
		assertEquals(edited, read("config.yml"));
		assertTrue(run("/mb").startsWith("Steve: §7[§fBCScatola§7]§r §eHelp Menu\n"));
	}

	@Test
	public void helpAndAboutShowTheMenuAndTheVersion() throws Exception {
		start();
		String menu = run("/mb");
		assertTrue(menu.startsWith("Steve: " + PREFIX + "§eHelp Menu\nSteve: §a/mb add §f- §7Add a MysteryBox\n"));
		assertEquals(menu, run("/mb help"));
		assertTrue(run("/mb about").contains("Steve: §a§oVersion: §r§f1.0\n"));
	}

	@Test
	public void addSetsABoxOnceAndItOutlivesARestart() throws Exception {
		start();
		// The first add lacks mb.add and is refused; the second sets block 1,2,3; the third finds
		// it already set.
		String said = run("/mb add", "click 1 2 3", "perm mb.add", "/mb add", "click 1 2 3", "/mb add", "click 1 2 3");
		assertTrue(said.startsWith("Steve: " + PREFIX + "§4You don't have permission for that command.\n"));
		assertTrue(said.contains("§aThe block selected as been set as a Mystery Box.\n"));
		assertTrue(said.endsWith("§cThe block selected as already set as a Mystery Box.\n"));
		assertEquals("MysteryBox-Location:\n- world,1.0,2.0,3.0\n", read("box.yml"));
		server.stop();
		// After a restart the box is read back from box.yml, so a paid click uses it.
		start();
		assertTrue(run("money 1000", "click 1 2 3").contains("You used the MysteryBox"));
	}

	@Test
	public void removeTurnsABoxBackIntoABlock() throws Exception {
		start();
		// Remove is refused without mb.remove and then clears the box; a second remove finds
		// nothing, and the final paid click prints nothing after the balance.
		String said = run("perm mb.add", "/mb add", "click 1 2 3", "/mb remove", "perm mb.remove", "/mb remove", "click 1 2 3", "/mb remove", "click 1 2 3", "money 1000", "click 1 2 3");
		assertTrue(said.contains("§4You don't have permission for that command.\n"));
		assertTrue(said.contains("§aThe block selected now is no longer a Mystery Box.\n"));
		assertTrue(said.endsWith("§cThe block selected isn't a Mystery Box.\nbalance of Steve: 1000.0\n"));
		assertEquals("MysteryBox-Location: []\n", read("box.yml"));
	}

	@Test
	public void reloadTakesEditsAndRewritesAMissingConfig() throws Exception {
		start();
		edit("config.yml", "&a&oMysteryBox", "Scatola");
		edit("config.yml", "price-for-use: 1000", "price-for-use: 10");
		edit("language.yml", "You used the MysteryBox for", "Paid");
		write("box.yml", "MysteryBox-Location:\n- world,1.0,2.0,3.0\n");
		// Edits made while running are not used before a reload, so with no mb.reload permission
		// the click at 1,2,3 prints nothing after the balance.
		assertTrue(run("/mb reload", "money 10", "click 1 2 3").endsWith(PREFIX + "§4You don't have permission for that command.\nbalance of Steve: 10.0\n"));
		String said = run("perm mb.reload", "/mb reload", "click 1 2 3");
		// After the reload the price of 10 leaves 10 - 10 = 0, and the edited name and message are
		// used.
		assertTrue(said.startsWith("Steve: §7[§fBCScatola§7]§r config.yml and language.yml reloaded\nbalance of Steve: 0.0\n"));
		assertTrue(said.contains("§aPaid 10.0$.\n"));
		// With config.yml gone, reload writes the default file again.
		file("config.yml").delete();
		assertTrue(run("/mb reload").startsWith("Steve: " + PREFIX));
		assertTrue(read("config.yml").contains("  DiamondSword:\n    RewardType: item\n    Item: DIAMOND_SWORD\n    Data: 0\n    Quantity: 1\n"));
	}

	@Test
	public void stopReleasesTheBoxesInUse() throws Exception {
		start();
		run("perm mb.add", "/mb add", "click 1 2 3", "money 1000", "click 1 2 3");
		Location box = new Location(Bukkit.getWorld("world"), 1, 2, 3);
		MysteryBox plugin = (MysteryBox) server.getPlugin();
		// After a paid click, prendiutentiscatola gives a value for the box; after stop it gives
		// null.
		assertNotNull(plugin.prendiutentiscatola(box));
		server.stop();
		assertNull(plugin.prendiutentiscatola(box));
	}

	@Test
	public void aDrawTakesThePriceRotatesAndGivesTheItemPrize() throws Exception {
		start();
		// Every reward whose Probability reads 0.1 or 0.5 gets weight 0, which RandomCollection
		// never draws, so the assertions expect the Bow each time.
		edit("config.yml", "Probability: 0.1", "Probability: 0");
		edit("config.yml", "Probability: 0.5", "Probability: 0");
		run("perm mb.reload", "/mb reload", "perm mb.add", "/mb add", "click 1 2 3", "money 2500");
		// During the 69 rotation ticks each rotation item is dropped in config order with a click
		// sound, then removed before the next one.
		StringBuilder rotation = new StringBuilder();
		for (String type : new String[] { "BOW", "DIAMOND_SWORD", "DIRT", "GLASS", "STONE" }) {
			String item = type + " x1:0 name=null enchantments={} lore=null" + AT;
			rotation.append("drop " + item + "sound CLICK" + AT + "remove " + item);
		}
		// 2500 - 1000 = 1500 is charged at the click, before any tick passes.
		assertEquals("balance of Steve: 1500.0\nSteve: " + PREFIX + "§aYou used the MysteryBox for 1000.0$.\n" + rotation, run("click 1 2 3", "wait 69"));
		String prize = "BOW x1:0 name=§a§oBow enchantments={ARROW_DAMAGE=2, ARROW_INFINITE=1} lore=";
		// At tick 70 the prize drops with its lore, a sound and two effects play, and a copy
		// without lore goes to the inventory.
		assertEquals("drop " + prize + "[§eYou win Bow]" + AT + "sound ORB_PICKUP" + AT + "effect POTION_BREAK 16453" + AT + "effect POTION_BREAK 16453" + AT
				+ "Steve: " + PREFIX + "§eYou win Bow\ninventory of Steve + " + prize + "null\n", run("wait 1"));
		assertEquals("remove " + prize + "null" + AT, run("wait 50"));
		// A second draw charges again: 1500 - 1000 = 500.
		String again = run("click 1 2 3", "wait 70");
		assertTrue(again.contains("balance of Steve: 500.0\n") && again.contains("Steve: " + PREFIX + "§eYou win Bow\n"));
	}

	@Test
	public void aLeftClickDrawsTheMoneyPrize() throws Exception {
		start();
		// After these edits the draw gives the 1500$ prize, so the balance ends at 1000 - 1000 +
		// 1500 = 1500.
		edit("config.yml", "Probability: 1.0", "Probability: 0");
		edit("config.yml", "Probability: 0.1", "Probability: 0");
		String said = run("perm mb.reload", "/mb reload", "perm mb.add", "/mb add", "click 1 2 3", "money 1000", "click 1 2 3 left", "wait 70");
		assertTrue(said.endsWith("Steve: " + PREFIX + "§eYou win 1500$\nbalance of Steve: 1500.0\n"));
	}

	@Test
	public void aBoxRefusesTooLittleMoneyAndAClickWhileInUse() throws Exception {
		start();
		// 999 is one short of the 1000 price, so the balance stays at 999 and the refusal names
		// the price.
		assertTrue(run("perm mb.add", "/mb add", "click 1 2 3", "money 999", "click 1 2 3", "wait 130").endsWith("balance of Steve: 999.0\nSteve: " + PREFIX + "§cYou need 1000.0$ for use the MysteryBox.\n"));
		// 119 ticks is one short of the 69 + 1 + 50 after which the draw test saw the prize
		// removed, so the box still refuses a click.
		assertTrue(run("money 2000", "click 1 2 3", "wait 119", "click 1 2 3").endsWith("Steve: " + PREFIX + "§cThe MysteryBox is alredy in use.\n"));
	}

	@Test
	public void randomCollectionDrawsByWeightAndNeverAZeroWeight() {
		RandomCollection<String> premi = new RandomCollection<String>();
		premi.add(1, "a");
		// add ignores weight 0, so b can never be drawn.
		premi.add(0, "b");
		premi.add(3, "c");
		int a = 0;
		// a should come up about 4000 / 4 = 1000 times; the 800 to 1200 range allows about seven
		// standard deviations either side, since sqrt(4000 * 0.25 * 0.75) is about 27.
		for (int i = 0; i < 4000; i++) {
			String drawn = premi.next();
			assertNotEquals("b", drawn);
			if (drawn.equals("a")) { a++; }
		}
		assertTrue(a > 800 && a < 1200);
	}
}
