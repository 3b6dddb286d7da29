// Stand-in for Bukkit's Effect: the effect MysteryBox plays.
package org.bukkit;

public enum Effect { POTION_BREAK }
