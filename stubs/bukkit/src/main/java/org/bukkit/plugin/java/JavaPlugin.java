// Stand-in for Bukkit's JavaPlugin, part of stubs/bukkit (not the real Bukkit API).
package org.bukkit.plugin.java;

import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {

    private Server server;
    private Logger logger;

    /**
     * Called by the server once, before onEnable: log lines are printed with the plug-in's name.
     */
    public final void initialize(Server server, final String name, final PrintStream out) {
        this.server = server;
        // An anonymous logger printing to the server's stream here; Bukkit gives each plug-in a
        // PluginLogger under the server's logger.
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

}
