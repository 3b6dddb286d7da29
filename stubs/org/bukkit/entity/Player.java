// Stand-in for a Bukkit player: the messages it receives are printed on the console.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * hasPermission is true only for nodes added here; operators and default permissions do not count.
 */
public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private final PlayerInventory inventory;

	public Player(String name) {
		this.name = name;
		inventory = new PlayerInventory(name);
	}

	public String getName() { return name; }
	public void sendMessage(String message) { System.out.println(name + ": " + message); }
	public void addPermission(String node) { permissions.add(node); }
	public boolean hasPermission(String node) { return permissions.contains(node); }
	public PlayerInventory getInventory() { return inventory; }
	public void updateInventory() { }
}
