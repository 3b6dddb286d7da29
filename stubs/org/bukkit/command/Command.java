// Stand-in for Bukkit's Command: the command that a label runs.
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) { this.name = name; }
}
