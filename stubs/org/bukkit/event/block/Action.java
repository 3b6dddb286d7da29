// Stand-in for Bukkit's Action: the block clicks.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_BLOCK, LEFT_CLICK_BLOCK }
