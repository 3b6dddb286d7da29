// Stand-in for a Bukkit player's inventory: what it receives is printed on the console.
package org.bukkit.inventory;

public class PlayerInventory {
	private final String owner;

	public PlayerInventory(String owner) { this.owner = owner; }

	public void addItem(ItemStack item) { System.out.println("inventory of " + owner + " + " + item); }
}
