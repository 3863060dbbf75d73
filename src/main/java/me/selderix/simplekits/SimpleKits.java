/*
 * Hands out configured item kits to players through the Kit and Kits commands, with per-kit
 * permissions, cooldowns and descriptions. onEnable loads kits from a YAML file, reads message and
 * time texts from a config file, registers one permission per kit, starts a background cleaner and
 * restores saved cooldowns. onCommand checks existence, permission and cooldown, then places the
 * kit's items and records the time of use. The cooldown map is shared by the command handler, the
 * cleaner thread and onDisable, which prunes expired entries and serializes the rest to disk.
 */
package me.selderix.simplekits;

import com.google.common.collect.Maps;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.google.common.io.InputSupplier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;

import me.selderix.util.Configuration;
import me.selderix.util.color.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class SimpleKits extends JavaPlugin {

  // INTERNALS

  private class CooldownCleanThread extends Thread {

    /**
     * Plugin whose clearCooldowns is called on each wake-up; the call is synchronized on this same
     * instance, as onCommand is.
     */
    protected SimpleKits plugin;
    /**
     * Set by onDisable; it is checked only between sleeps, so onDisable also interrupts the thread
     * to end a pending sleep.
     */
    protected boolean stop;

    /**
     * Starts itself at construction, so creating the object is enough to begin cleaning; as a
     * daemon it does not keep the JVM alive.
     */
    public CooldownCleanThread(SimpleKits plugin) {
      this.plugin = plugin;
      this.stop = false;
      this.setDaemon(true);
      this.start();
    }

    @Override
    public void run() {
      try {
        while (!this.stop) {
          Thread.sleep(300000); // Thread sleeps 5 minutes
          this.plugin.clearCooldowns();
        }
      } catch (InterruptedException ex) {
        // Thread stops when interrupted
      }
    }
  }

  // PLUGIN DIRECTORY

  private final static File pluginDirectory = new File("plugins/SimpleKits/");
  /**
   * Paths are relative to the server's working directory.
   */
  private final static File kitFile = new File(pluginDirectory, "kits.yml");
  private final static File cooldownFile = new File(pluginDirectory, "cooldown.dat");
  private final static File configFile = new File(pluginDirectory, "config.config");
  /**
   * Classpath resource path inside the plugin jar, read through the class loader rather than from
   * disk.
   */
  private final static String defaultKitList = "me/selderix/simplekits/resources/default.yml";

  // CONFIG VARIABLES

  private static Configuration config;

  // - Messages

  private static String
    textKitDoesNotExist,
    textNoPermission,
    textCooldown,
    textAvailableKits,
    textReciveKit,
    textNoInventorySpace,
    textNoDescription;

  // - Other

  private static boolean
    dontUsePermissions;

  // - TimeTexts

  private static String
    timeSecond,
    timeSeconds,
    timeMinute,
    timeMinutes,
    timeHour,
    timeHours,
    timeDay,
    timeDays;

  // KITS

  private static Map<String, Kit> kits = new HashMap<String, Kit>();

  //COOLDOWN

  // Schema:
  //   <Player, <Kit, Time of use>>
  private static Map<String, Map<String, Long>> cooldown = new HashMap<String, Map<String, Long>>();

  // Thread
  private static CooldownCleanThread cooldownCleanThread;

  // METHODS

  private void createDefaultConfig() {
    // Only called when kits.yml is missing; creates the plugin folder first so the copy has a
    // target directory.
    if (!pluginDirectory.exists()) {
      pluginDirectory.mkdirs();
    }

    try {
      // Copies the bundled default kit list into kits.yml using the platform default charset; on
      // failure only a warning is logged and onEnable then fails to read the file and keeps no
      // kits.
      Files.copy(new InputSupplier<InputStreamReader>() {
        @Override
        public InputStreamReader getInput() throws IOException {
          return new InputStreamReader(SimpleKits.class.getClassLoader().getResourceAsStream(defaultKitList));}},
        kitFile, Charset.defaultCharset());
    } catch (IOException ex) {
      this.getLogger().log(Level.WARNING, "Could not create default kit list!");
      this.getLogger().log(Level.WARNING, ex.toString());
    }
  }

  @Override
  public synchronized boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // Console and other non-player senders are refused, since every path below needs a player
    // inventory or name.
    if (!(sender instanceof Player)) {
      sender.sendMessage("Only player can recive a kit!");
      return true;
    }
    Player player = (Player) sender;

    // Dispatches on the alias used, not on the command object, so both spellings are matched
    // ignoring case.
    if (label.equalsIgnoreCase("Kits")) {
      switch (args.length) {
        case 0:
          player.sendMessage(textAvailableKits);
          listKits(player);

          return true;
        default:
          return false;
      }
    } else if (label.equalsIgnoreCase("Kit")) {
      switch (args.length) {
        case 1:
          // Kit names are exact map keys, so the lookup is case-sensitive, unlike the command
          // label.
          if (!kits.containsKey(args[0])) {
            player.sendMessage(textKitDoesNotExist.replace("%Kit%", args[0]));

            return true;
          }

          // The permission node is "simplekits." plus the kit name, registered in onEnable;
          // DontUsePermissions set to true skips this check.
          if (!player.hasPermission("simplekits." + args[0])  && !dontUsePermissions) {
            player.sendMessage(textNoPermission.replace("%Kit%", args[0]));

            return true;
          }

          // Example: a 600 second kit used 150 seconds ago gives TimeLeft 450 s and TimeElapsed
          // 600 - 450 = 150 s.
          if (hasPlayerCooldown(args[0], player.getName())) {
            player.sendMessage(textCooldown.replace("%Kit%", args[0])
              .replaceAll("%KitCooldown%", formatTime(getKitCooldown(args[0])))
              .replaceAll("%TimeLeft%", formatTime(getPlayerCooldown(args[0], player.getName())))
              .replaceAll("%TimeElapsed%", formatTime(getKitCooldown(args[0]) - getPlayerCooldown(args[0], player.getName()))));

            return true;
          }

          // A failed placement returns before the cooldown is recorded, so a full inventory does
          // not start the cooldown.
          if (!placeKitInInventory(args[0], player)) {
            player.sendMessage(textNoInventorySpace.replace("%Kit%", args[0]));

            return true;
          }

          player.sendMessage(textReciveKit.replace("%Kit%", args[0]));

          // Kits with cooldown 0 are never recorded, which keeps the map limited to kits that can
          // block reuse.
          if (hasKitCooldown(args[0])) {
            if (!cooldown.containsKey(player.getName())) {
              cooldown.put(player.getName(), new HashMap<String, Long>());
            }
            cooldown.get(player.getName()).put(args[0], System.currentTimeMillis());
          }

          return true;
        // Two arguments show a kit's description; only the second argument names the kit and the
        // first is not checked.
        case 2:
          if (!kits.containsKey(args[1])) {
            player.sendMessage(textKitDoesNotExist.replace("%Kit%", args[1]));

            return true;
          }

          Kit kit = kits.get(args[1]);

          if (kit.getDescription() != null) {
            player.sendMessage(kit.getDescription());
          } else {
            player.sendMessage(textNoDescription.replace("%Kit%", args[1]));
          }

          return true;
        default:
          return false;
      }
    } else {
      return false;
    }
  }

  @SuppressWarnings("deprecation")
  private boolean placeKitInInventory(String kitName, Player player) {
    Kit kit = kits.get(kitName);

    // onCommand checks the kit exists before calling, so this only fires for callers that skip
    // that check.
    if (kit == null) {
      throw new NullPointerException("Kit cannot be null!");
    }
    if (player == null) {
      throw new NullPointerException("Player cannot be null!");
    }

    List<ItemStack> itemsNoSlot = new ArrayList<ItemStack>();
    // A list keeps slotted items in kit order, so later entries for the same slot see the earlier
    // ones already placed, and equal items for different slots stay apart.
    List<Entry<ItemStack, Integer>> itemsSlot = new ArrayList<Entry<ItemStack, Integer>>();

    for (Item item : kit.getItems()) {
      // A slot id of -1 means the item may go anywhere; 100 and above address armor, lower values
      // the main inventory.
      if (item.getSlotId() != -1) {
        itemsSlot.add(Maps.immutableEntry(item.toItemStack(), item.getSlotId()));
      } else {
        itemsNoSlot.add(item.toItemStack());
      }
    }

    PlayerInventory inventory = player.getInventory();

    // Those arrays will change with this method
    ItemStack[] inventoryContents = inventory.getContents();
    ItemStack[] armorContents = inventory.getArmorContents();

    // Set all items that has a slot
    for (Entry<ItemStack, Integer> item : itemsSlot) {
      int slot = item.getValue();
      ItemStack[] items;
      // Example: slot id 103 becomes index 3 of the armor array.
      if (slot >= 100) {
        slot -= 100;
        items = armorContents;
      } else {
        items = inventoryContents;
      }
      ItemStack itemInSlot = items[slot];
      ItemStack kitItem = item.getKey();

      // A null slot or type id 0 counts as empty. Example with max stack 64 and 100 items: the
      // slot gets 64 and the remaining 36 are queued with the unslotted items.
      if (itemInSlot == null || itemInSlot.getTypeId() == 0) {
        if (kitItem.getAmount() > kitItem.getMaxStackSize()) {
          items[slot] = kitItem.clone();
          items[slot].setAmount(items[slot].getMaxStackSize());
          kitItem.setAmount(kitItem.getAmount() - kitItem.getMaxStackSize());

          itemsNoSlot.add(kitItem);
        } else {
          items[slot] = kitItem;
        }

        continue;
      }

      // A different item in the target slot is moved to the unslotted list so it is placed
      // elsewhere instead of being lost.
      if (!itemInSlot.isSimilar(kitItem)) {
        //Swap items
        itemsNoSlot.add(itemInSlot);

        if (kitItem.getAmount() > kitItem.getMaxStackSize()) {
          items[slot] = kitItem.clone();
          items[slot].setAmount(items[slot].getMaxStackSize());
          kitItem.setAmount(kitItem.getAmount() - kitItem.getMaxStackSize());
          itemsNoSlot.add(kitItem);
        } else {
          items[slot] = kitItem;
        }

        continue;
      }

      // Same item type: the stacks merge, and any amount above the maximum is queued. Example: 50
      // present plus 30 from the kit with max 64 leaves 64 in the slot and 16 queued.
      if (itemInSlot.getAmount() + kitItem.getAmount() > kitItem.getMaxStackSize()) {
        // The slot is cloned before its amount changes so itemInSlot keeps its old amount for the
        // overflow computed on the next lines.
        items[slot] = items[slot].clone();
        items[slot].setAmount(items[slot].getMaxStackSize());
        kitItem.setAmount(itemInSlot.getAmount() + kitItem.getAmount() - kitItem.getMaxStackSize());
        itemsNoSlot.add(kitItem);
      } else {
        kitItem.setAmount(kitItem.getAmount() + itemInSlot.getAmount());
        items[slot] = kitItem;
      }
    }

    // Set all items that has no slot
    for (int index = 0; index < itemsNoSlot.size(); index++) {
      // Unslotted items, including displaced and overflow ones, only go into the main inventory
      // array, never into armor.
      ItemStack[] items = inventoryContents;
      ItemStack item = itemsNoSlot.get(index);
      int slot;

      // Scans slots from the first; each pass of this loop places at most one stack and then
      // breaks.
      for (slot = 0; slot < items.length; slot++) {
        ItemStack itemInSlot = items[slot];

        if (itemInSlot == null || itemInSlot.getTypeId() == 0) {
          if (item.getAmount() > item.getMaxStackSize()) {
            items[slot] = item.clone();
            items[slot].setAmount(items[slot].getMaxStackSize());
            item.setAmount(item.getAmount() - item.getMaxStackSize());

            // Decrementing index makes the outer loop process the same item again with its reduced
            // amount, continuing the scan from slot 0.
            index--;
          } else {
            items[slot] = item;
          }

          break;

        }

        // Slots holding a different item or a full stack are skipped; reaching the last slot this
        // way means no room, and the method returns before anything is written back to the
        // inventory.
        if (!itemInSlot.isSimilar(item) || itemInSlot.getAmount() >= itemInSlot.getMaxStackSize()) {
          if (slot == items.length - 1) {
            // No more space on player inventory
            return false;
          } else {
            continue;
          }
        }

        if (itemInSlot.getAmount() + item.getAmount() > itemInSlot.getMaxStackSize()) {
          // Cloning keeps itemInSlot at its old amount, which the overflow calculation on the next
          // lines relies on.
          items[slot] = items[slot].clone();
          items[slot].setAmount(items[slot].getMaxStackSize());
          item.setAmount(itemInSlot.getAmount() + item.getAmount() - itemInSlot.getMaxStackSize());

          index--;
        } else {
          items[slot] = items[slot].clone();
          items[slot].setAmount(itemInSlot.getAmount() + item.getAmount());
        }

        break;
      }
    }

    //Copy slot contents
    inventory.setContents(inventoryContents);
    inventory.setArmorContents(armorContents);

    return true;
  }

  /**
   * Kits are listed in the key set's order, which HashMap does not define.
   */
  private void listKits(Player player) {
    Set<String> kitNames = kits.keySet();
    boolean first = true;
    StringBuilder line = new StringBuilder();

    for (String kitName: kitNames) {
      if (!first) {
        line.append(" ");
      } else {
        first = false;
      }

      // Red marks a kit the player lacks permission for (unless permissions are disabled), gold
      // one still on cooldown, green one that can be taken now.
      line.append(
        !player.hasPermission("simplekits." + kitName) && !dontUsePermissions ?
            ChatColor.Red :
            hasPlayerCooldown(kitName, player.getName()) ?
              ChatColor.Gold :
              ChatColor.Green);

      line.append(kitName);
    }
    player.sendMessage(line.toString());
  }

  /**
   * A kit has a cooldown only when its configured seconds are non-zero; unknown kits count as 0.
   */
  private boolean hasKitCooldown(String kit) {
    if (getKitCooldown(kit) != 0) {
      return true;
    }

    return false;
  }

  private int getKitCooldown(String kit) {
    if (!kits.containsKey(kit)) {
      return 0;
    } else {
      return kits.get(kit).getCooldown();
    }
  }

  /**
   * True only while seconds remain; the stored time of use alone does not block reuse.
   */
  private boolean hasPlayerCooldown(String kit, String player) {
    if (!hasKitCooldown(kit)) {
      return false;
    }
    if (getPlayerCooldown(kit, player) > 0) {
      return true;
    }

    return false;
  }

  /**
   * Returns remaining seconds, which turn negative once the cooldown has passed; clearCooldowns
   * removes entries at or below zero.
   */
  private int getPlayerCooldown(String kit, String player) {
    if (!hasKitCooldown(kit)) {
      return 0;
    }

    if (!cooldown.containsKey(player)) {
      return 0;
    }

    Map<String, Long> playerCooldown = cooldown.get(player);

    if (!playerCooldown.containsKey(kit)) {
      return 0;
    }

    // Elapsed milliseconds are divided by 1000 before subtracting, truncating partial seconds.
    return getKitCooldown(kit) - (int) ((System.currentTimeMillis() - playerCooldown.get(kit)) / 1000);
  }

  /**
   * Always emits all four units, zeros included, using the singular text only for exactly 1.
   * Example: 90061 gives 1 day, (90061 / 3600) % 24 = 1 hour, 1501 % 60 = 1 minute, 1 second.
   */
  private String formatTime(int time) {
    StringBuilder sb = new StringBuilder();

    sb.append(time / 86400);sb.append(" ");sb.append(time / 86400 == 1 ? timeDay : timeDays);sb.append(" ");
    sb.append((time / 3600 )%24);sb.append(" ");sb.append((time / 3600 )%24 == 1 ? timeHour : timeHours);sb.append(" ");
    sb.append((time / 60)%60);sb.append(" ");sb.append((time / 60)%60 == 1 ? timeMinute : timeMinutes);sb.append(" ");
    sb.append(time%60);sb.append(" ");sb.append(time%60 == 1 ? timeSecond : timeSeconds);

    return sb.toString();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onEnable() {
    // ##################
    // ### Load Config ###
    // ##################

    // -- Kits

    if (!kitFile.exists()) {
      createDefaultConfig();
    }

    FileReader kitReader = null;

    // Both capitalized and lowercase tags are registered so either spelling in kits.yml maps to
    // the same class.
    try {
      CustomConstructor constructor = new CustomConstructor();
      constructor.addClassInfo("Item", Item.class);
      constructor.addClassInfo("item", Item.class);
      constructor.addClassInfo("Kit", Kit.class);
      constructor.addClassInfo("kit", Kit.class);
      constructor.addClassInfo("Enchantment", Enchantment.class);
      constructor.addClassInfo("enchantment", Enchantment.class);

      Yaml yaml = new Yaml(constructor);
      // If loading fails, kits keeps its previous value, which starts as an empty map. An empty
      // file holds no kits.
      kitReader = new FileReader(kitFile);
      kits = (Map<String, Kit>) yaml.load(kitReader);
      // An empty YAML file loads as null, replaced here by an empty map so later lookups do not
      // fail.
      if (kits == null) {
        kits = new HashMap<String, Kit>();
      }
    } catch (FileNotFoundException e) {
      this.getLogger().log(Level.WARNING, "Could not load configuration!");
      this.getLogger().log(Level.WARNING, e.toString());
    } catch (ClassCastException e) {
      this.getLogger().log(Level.WARNING, "Could not load configuration!");
      this.getLogger().log(Level.WARNING, e.toString());
    } catch (YAMLException e) {
      this.getLogger().log(Level.WARNING, "Could not load configuration!");
      e.printStackTrace();
    } finally {
      Closeables.closeQuietly(kitReader);
    }

    // One permission per loaded kit, matching the nodes checked in onCommand and listKits.
    for (String kit : kits.keySet()) {
      this.getLogger().info("Added kit " + kit);
      this.getServer().getPluginManager().addPermission(new Permission("simplekits." + kit));
    }

    // -- Config

    config = new Configuration(configFile);

    // Each message may contain %Kit%, replaced with the kit name; TextCooldown also accepts
    // %KitCooldown%, %TimeLeft% and %TimeElapsed%.
    textKitDoesNotExist = config.getOrCreateString(
      "TextKitDoesNotExist",
      ChatColor.Orange + "The kit \"" + ChatColor.Gray + "%Kit%" + ChatColor.Orange + "\" does not exist!");
    textNoPermission = config.getOrCreateString(
      "TextNoPermission",
      ChatColor.Orange + "You don't have permission to use the kit \"" + ChatColor.Gray + "%Kit%" + ChatColor.Orange + "\"!");
    textCooldown = config.getOrCreateString(
      "TextCooldown",
      ChatColor.Orange + "You can't use the kit \"" + ChatColor.Gray + "%Kit%" + ChatColor.Orange + "\" twice within " +
        ChatColor.Red + "%KitCooldown%" + ChatColor.Orange + "! Just wait " + ChatColor.Red + "%TimeLeft%" + ChatColor.Orange +
        "!");
    textAvailableKits = config.getOrCreateString(
      "TextAvailableKits",
      "Available kits:");
    textReciveKit = config.getOrCreateString(
      "TextReciveKit",
      ChatColor.Green + "You recived the kit \"" + ChatColor.Gray + "%Kit%" + ChatColor.Green + "\".");
    textNoInventorySpace = config.getOrCreateString(
      "TextNoInventorySpace",
      ChatColor.Orange + "You don't have enough inventory space to recive the kit \"" + ChatColor.Gray + "%Kit%" + ChatColor.Orange + "\"!");
    textNoDescription = config.getOrCreateString(
      "TextNoDescription",
      ChatColor.Orange + "There is no description available for kit \"" + ChatColor.Gray + "%Kit%" + ChatColor.Orange + "\"!");

    dontUsePermissions = config.getOrCreateBoolean(
      "DontUsePermissions",
      false);

    timeSeconds = config.getOrCreateString(
      "TimeSeconds",
      "seconds");
    timeSecond = config.getOrCreateString(
      "TimeSecond",
      "second");
    timeMinutes = config.getOrCreateString(
      "TimeMinutes",
      "minutes");
    timeMinute = config.getOrCreateString(
      "TimeMinute",
      "minute");
    timeHours = config.getOrCreateString(
    "TimeHours",
      "hours");
    timeHour = config.getOrCreateString(
      "TimeHour",
      "hour");
    timeDays = config.getOrCreateString(
      "TimeDays",
      "days");
    timeDay = config.getOrCreateString(
      "TimeDay",
      "day");

    // Written after all keys have been read.
    config.save();

    // ###################
    // ### Start Timer ###
    // ###################

    // onDisable stops the thread for good, so each enable starts a new one.
    cooldownCleanThread = new CooldownCleanThread(this);

    // The cleaner is started before this early return, so it runs even when no cooldowns were
    // saved.
    if (!cooldownFile.exists()) {
      return;
    }

    ObjectInputStream in = null;

    try {
      in = new ObjectInputStream(new FileInputStream(cooldownFile));
      // Replaces the whole map; on any failure the existing map is kept.
      cooldown = (Map<String, Map<String, Long>>) in.readObject();
    } catch (IOException ex) {
      this.getLogger().log(Level.WARNING, "Could not load cooldown file!");
      this.getLogger().log(Level.WARNING, ex.toString());
    } catch (ClassNotFoundException ex) {
      this.getLogger().log(Level.WARNING, "Could not load cooldown file!");
      this.getLogger().log(Level.WARNING, ex.toString());
    } catch (ClassCastException ex) {
      this.getLogger().log(Level.WARNING, "Could not load cooldown file!");
      this.getLogger().log(Level.WARNING, ex.toString());
    } finally {
      Closeables.closeQuietly(in);
    }
  }

  @Override
  public void onDisable() {
    // Null when onEnable never got this far; interrupting wakes the thread from its five minute
    // sleep so it exits right away.
    if (cooldownCleanThread != null) {
      cooldownCleanThread.stop = true;
      cooldownCleanThread.interrupt();
    }

    // Pruning first means only still-running cooldowns are saved.
    clearCooldowns();

    // Deleting the file when nothing remains keeps onEnable from loading stale data.
    if (cooldown.isEmpty()) {
      cooldownFile.delete();
      return;
    }

    ObjectOutputStream out = null;

    try {
      out = new ObjectOutputStream(new FileOutputStream(cooldownFile));
      // Saves the nested maps with standard Java serialization, the format onEnable reads back
      // with readObject.
      out.writeObject(cooldown);
    } catch (IOException ex) {
      this.getLogger().log(Level.WARNING, "Could not write cooldown file!");
      this.getLogger().log(Level.WARNING, ex.toString());
    } finally {
      Closeables.closeQuietly(out);
    }
  }

  /**
   * Synchronized on the plugin so it cannot run while onCommand reads or updates the map. Entries
   * for kits no longer defined have no cooldown, report 0 remaining and are removed too.
   */
  protected synchronized void clearCooldowns() {
    Iterator<Entry<String, Map<String, Long>>> players = cooldown.entrySet().iterator();
    while (players.hasNext()) {
      Entry<String, Map<String, Long>> playerCooldown = players.next();
      // Iterator removal lets entries be dropped while looping without a
      // ConcurrentModificationException.
      Iterator<String> playerKits = playerCooldown.getValue().keySet().iterator();
      while (playerKits.hasNext()) {
        String kit = playerKits.next();
        if (this.getPlayerCooldown(kit, playerCooldown.getKey()) <= 0) {
          playerKits.remove();
        }
      }

      // Players with no running cooldown left are dropped entirely, so the map does not keep empty
      // inner maps.
      if (playerCooldown.getValue().isEmpty()) {
        players.remove();
      }
    }
  }
}
