// Stand-in for a Bukkit server, part of stubs/bukkit (neither Bukkit nor a real server): a console
// that loads one plug-in through its plugin.yml, enables it and runs the lines typed on it:
//   op NAME                     makes player NAME an operator
//   NAME /COMMAND ARGS...       runs a command as player NAME
//   /COMMAND ARGS...            runs a command as the console
//   inv NAME                    prints the slots of NAME's inventory that hold something
//   stop                        disables the plug-in and ends, as the end of input does
// Usage: java -jar server.jar PLUGIN.jar, in the folder that the server works in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private static final String[] ARMOR_SLOTS = {"boots", "leggings", "chestplate", "helmet"};

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final PrintStream out;
    private final CommandSender console;
    private final Map<String, Map<String, Object>> commands;
    private final JavaPlugin plugin;

    /**
     * Loads the plug-in (a jar or a folder of classes) and enables it. Its own classes come from
     * its file first, so each server has the plug-in's static fields afresh, as a new server
     * process does.
     */
    @SuppressWarnings("unchecked")
    public Server(File pluginFile, final PrintStream out) throws Exception {
        this.out = out;
        console = new CommandSender() {
            public void sendMessage(String message) {
                out.println("CONSOLE: " + message);
            }
        };
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()},
                Server.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException ex) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        InputStream in = loader.findResource("plugin.yml").openStream();
        Map<String, Object> description = (Map<String, Object>) new Yaml().load(in);
        in.close();
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
        plugin.initialize(this, (String) description.get("name"), out);
        start();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * The player of that name, made with an empty inventory on first use.
     */
    public Player getPlayer(String name) {
        // A name never seen makes a new player here, while Bukkit's getPlayer returns null when no
        // online player matches.
        if (!players.containsKey(name)) {
            players.put(name, new Player(name, out));
        }
        return players.get(name);
    }

    public void start() {
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    /**
     * Runs one console line, and returns false for stop.
     */
    public boolean execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("stop")) {
            return false;
        } else if (words[0].startsWith("/")) {
            dispatch(console, words, 0);
        } else if (words.length > 1 && words[1].startsWith("/")) {
            dispatch(getPlayer(words[0]), words, 1);
        } else if (words.length == 2 && words[0].equals("op")) {
            getPlayer(words[1]).setOp(true);
        } else if (words.length == 2 && words[0].equals("inv")) {
            printInventory(getPlayer(words[1]));
        } else if (!words[0].isEmpty()) {
            out.println("Unknown console line: " + line);
        }
        return true;
    }

    /**
     * Runs the command at words[index] with the label as typed, and sends its usage from
     * plugin.yml when the plug-in returns false.
     */
    private void dispatch(CommandSender sender, String[] words, int index) {
        String label = words[index].substring(1);
        // Only the lower-cased label is looked up here; Bukkit also resolves aliases and checks
        // the command's permission before running it.
        Map<String, Object> command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
        } else if (!plugin.onCommand(sender, new Command(), label,
                Arrays.copyOfRange(words, index + 1, words.length))) {
            // The usage is sent as written, so a missing one prints null; Bukkit replaces
            // <command> with the label and sends nothing when the usage is empty.
            sender.sendMessage(String.valueOf(command.get("usage")));
        }
    }

    private void printInventory(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        ItemStack[] armorContents = player.getInventory().getArmorContents();
        for (int slot = 0; slot < contents.length + armorContents.length; slot++) {
            boolean armor = slot >= contents.length;
            ItemStack item = armor ? armorContents[slot - contents.length] : contents[slot];
            if (item != null && item.getType() != Material.AIR) {
                out.println(player.getName() + " " + (armor ? ARMOR_SLOTS[slot - contents.length] : "slot " + slot)
                        + ": " + item);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && server.execute(line)) {
        }
        server.stop();
    }

}
