// Stand-in for a Bukkit dropped item entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Velocity and pickup delay are only stored, and remove only prints a line.
 */
public class Item {
	private final Location location;
	private final ItemStack stack;
	private Vector velocity;
	private int pickupDelay;

	public Item(Location location, ItemStack stack) {
		this.location = location;
		this.stack = stack;
	}

	public World getWorld() { return location.getWorld(); }
	public Location getLocation() { return location; }
	public void setVelocity(Vector velocity) { this.velocity = velocity; }
	public void setPickupDelay(int ticks) { pickupDelay = ticks; }
	public void remove() { System.out.println("remove " + stack + " at " + location); }
}
