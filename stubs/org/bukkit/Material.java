// Stand-in for Bukkit's Material: the item types MysteryBox and its default config name.
package org.bukkit;

public enum Material {
	BOW, DIAMOND_SWORD, DIRT, GLASS, STONE, GOLD_NUGGET;

	public static Material getMaterial(String name) {
		for (Material m : values()) { if (m.name().equals(name)) { return m; } }
		return null;
	}
}
