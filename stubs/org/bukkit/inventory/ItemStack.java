// Stand-in for Bukkit's ItemStack: type, amount, data, meta and enchantments.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Enchantments live apart from the meta, the amount is fixed at construction, and toString prints
 * a test line rather than Bukkit's format.
 */
public class ItemStack implements Cloneable {
	private final Material type;
	private final int amount;
	private final short data;
	private ItemMeta meta = new ItemMeta();
	private Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

	public ItemStack(Material type) { this(type, 1, (short) 0); }

	public ItemStack(Material type, int amount, short data) {
		this.type = type;
		this.amount = amount;
		this.data = data;
	}

	public Material getType() { return type; }
	public ItemMeta getItemMeta() { return meta.clone(); }
	public void setItemMeta(ItemMeta meta) { this.meta = meta.clone(); }
	public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }

	@Override
	public ItemStack clone() {
		try {
			ItemStack copy = (ItemStack) super.clone();
			copy.enchantments = new LinkedHashMap<Enchantment, Integer>(enchantments);
			return copy;
		} catch (CloneNotSupportedException e) { throw new AssertionError(e); }
	}

	@Override
	public String toString() {
		return type + " x" + amount + ":" + data + " name=" + meta.getDisplayName() + " enchantments=" + enchantments + " lore=" + meta.getLore();
	}
}
