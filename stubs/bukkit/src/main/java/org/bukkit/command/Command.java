// Stand-in for Bukkit's Command, part of stubs/bukkit (not the real Bukkit API). The plug-in only
// receives it, so it holds nothing.
package org.bukkit.command;

/**
 * Empty here; Bukkit's Command is abstract and carries the command's name.
 */
public class Command {
}
