// Stand-in for Bukkit's Player, part of stubs/bukkit (not the real Bukkit API): a player of the
// console server, whose messages are printed with the player's name.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final String name;
    private final PrintStream out;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op = false;

    public Player(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * Permissions are registered with Bukkit's default, so only an operator has them.
     */
    public boolean hasPermission(String permission) {
        // The name is ignored here, while Bukkit checks the permission's default and any grants.
        return op;
    }

    public void sendMessage(String message) {
        out.println(name + ": " + message);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

}
