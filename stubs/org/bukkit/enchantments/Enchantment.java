// Stand-in for Bukkit's Enchantment: the enchantments of MysteryBox's default config.
package org.bukkit.enchantments;

public enum Enchantment {
	ARROW_DAMAGE, ARROW_INFINITE;

	public static Enchantment getByName(String name) {
		for (Enchantment e : values()) { if (e.name().equals(name)) { return e; } }
		return null;
	}
}
