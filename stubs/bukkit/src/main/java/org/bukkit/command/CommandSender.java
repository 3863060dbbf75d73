// Stand-in for Bukkit's CommandSender, part of stubs/bukkit (not the real Bukkit API).
package org.bukkit.command;

/**
 * Only sendMessage here; Bukkit's CommandSender also gives a name and the server.
 */
public interface CommandSender {

    void sendMessage(String message);

}
