// Stand-in for a Bukkit world: what happens in it is printed on the console.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;

	public World(String name) { this.name = name; }

	public String getName() { return name; }

	public Item dropItem(Location location, ItemStack stack) {
		System.out.println("drop " + stack + " at " + location);
		return new Item(location, stack);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		System.out.println("sound " + sound + " at " + location);
	}

	public void playEffect(Location location, Effect effect, int data) {
		System.out.println("effect " + effect + " " + data + " at " + location);
	}
}
