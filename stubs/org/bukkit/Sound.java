// Stand-in for Bukkit's Sound: the sounds MysteryBox plays.
package org.bukkit;

public enum Sound { CLICK, ORB_PICKUP }
