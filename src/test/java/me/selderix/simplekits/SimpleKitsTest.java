/*
 * Drives the SimpleKits plug-in end to end through the console Server: each test prepares files in
 * the plug-in's folder, starts a server that enables the plug-in, types console lines and compares
 * what is printed. start and run share one output buffer and reset it first, so each returns only
 * its own step's text. stop disables the plug-in and clears server, so a later start in the same
 * test reads back what the earlier run saved. The @Before hook empties the folder, and the @After
 * hook stops any server still running.
 */
package me.selderix.simplekits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import me.selderix.util.Configuration;
import me.selderix.util.color.ChatColor;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.common.io.Resources;

/**
 * Runs the plug-in in the stand-in server, in the working directory target/test-work. Each server
 * loads the plug-in's classes afresh, as a restart does.
 */
public class SimpleKitsTest {

    /**
     * The plug-in's data folder, relative to the working directory; tests write files here before
     * start and read what the plug-in wrote after it.
     */
    private static final File FOLDER = new File("plugins/SimpleKits");

    // Messages that show how the plug-in fills them in
    private static final String SHORT_MESSAGES = "TextKitDoesNotExist: no %Kit%\nTextNoPermission: denied %Kit%\n"
            + "TextCooldown: wait %Kit% %KitCooldown%, left %TimeLeft%, since %TimeElapsed%\n"
            + "TextReciveKit: got %Kit%\nTextNoInventorySpace: full %Kit%\n";

    /**
     * Reset by start and run before each step, so each returns only the text printed during that
     * step.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void deleteFolder() {
        // The folder is absent before the first run, when listFiles would give null; emptying it
        // makes the plug-in write its defaults again.
        if (FOLDER.exists()) {
            for (File file : FOLDER.listFiles()) {
                file.delete();
            }
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            stop();
        }
    }

    /**
     * Starts a server with the plug-in from target/classes, and returns what it printed.
     */
    private String start() throws Exception {
        output.reset();
        // ../classes resolves from target/test-work to target/classes; the constructor already
        // enables the plug-in, so the returned text is what onEnable logged.
        server = new Server(new File("../classes"), new PrintStream(output, true, "UTF-8"));
        return output.toString("UTF-8");
    }

    private void stop() {
        server.stop();
        server = null;
    }

    private String run(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            server.execute(line);
        }
        return output.toString("UTF-8");
    }

    private static void write(String name, String text) throws Exception {
        FOLDER.mkdirs();
        Files.write(text, new File(FOLDER, name), Charsets.UTF_8);
    }

    private static ItemStack stack(Material material, int amount) {
        ItemStack item = new ItemStack(material.getId());
        item.setAmount(amount);
        return item;
    }

    private static List<Thread> cooldownCleaners() {
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by the end of the class name because the thread class is nested in the
            // plug-in and loaded by each server's own class loader, so a class literal in the test
            // would not be the same class.
            if (thread.getClass().getName().endsWith("$CooldownCleanThread")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void firstStartWritesDefaultsAndRegistersKits() throws Exception {
        assertEquals("[INFO] [SimpleKits] Added kit starter\n[INFO] [SimpleKits] Added kit archer\n", start());

        // With no kits.yml present, the plug-in writes the bundled default.yml unchanged as its
        // kits.yml.
        assertEquals(Resources.toString(Resources.getResource("me/selderix/simplekits/resources/default.yml"),
                Charsets.UTF_8), Files.toString(new File(FOLDER, "kits.yml"), Charsets.UTF_8));
        Configuration config = new Configuration(new File(FOLDER, "config.config"));
        for (String key : new String[] {"TextKitDoesNotExist", "TextNoPermission", "TextCooldown",
                "TextAvailableKits", "TextReciveKit", "TextNoInventorySpace", "TextNoDescription", "DontUsePermissions",
                "TimeSecond", "TimeSeconds", "TimeMinute", "TimeMinutes", "TimeHour", "TimeHours", "TimeDay", "TimeDays"}) {
            assertTrue(key, config.keyExists(key));
        }
        assertNotNull(server.getPluginManager().getPermission("simplekits.starter"));
        assertNotNull(server.getPluginManager().getPermission("simplekits.archer"));
    }

    @Test
    public void kitsAreColouredByPermissionAndCooldown() throws Exception {
        start();
        run("op steve", "steve /kit starter");

        // Gold marks a kit on cooldown, Green one that can be taken now and Red one without
        // permission; alex is no operator, so both of his kits are red.
        assertEquals("steve: Available kits:\nsteve: " + ChatColor.Gold + "starter " + ChatColor.Green + "archer\n"
                + "alex: Available kits:\nalex: " + ChatColor.Red + "starter " + ChatColor.Red + "archer\n",
                run("steve /kits", "alex /kits"));
    }

    @Test
    public void kitGoesIntoItsSlots() throws Exception {
        write("kits.yml", "full: !kit\n  items:\n"
                + "  - !item {id: DIAMOND_SWORD, slot: 0, enchantments: [!enchantment {type: DAMAGE_ALL, level: 2}]}\n"
                + "  - !item {id: IRON_HELMET, slot: helmet}\n"
                + "  - !item {id: IRON_HELMET, slot: 8}\n"
                + "  - !item {id: ARROW, amount: 70}\n"
                + "  - !item {id: BREAD, amount: 10}\n"
                + "  - !item {id: POTION, effect: {type: INSTANT_HEAL, level: 2, splash: true}}\n");
        start();
        // Stone in slot 0 and 60 bread in slot 1 show how the kit makes room and tops up stacks.
        ItemStack[] contents = new ItemStack[36];
        contents[0] = stack(Material.STONE, 5);
        contents[1] = stack(Material.BREAD, 60);
        server.getPlayer("steve").getInventory().setContents(contents);

        // Trace: the sword takes slot 0 and pushes the stone to slot 6; 4 bread top slot 1 up to
        // 64 and the other 6 go to slot 4; 70 arrows split into 64 and 6; the potion's durability
        // is 5 | 0x20 | 0x4000 = 16421, a level II splash INSTANT_HEAL.
        assertEquals("steve: " + ChatColor.Green + "You recived the kit \"" + ChatColor.Gray + "full" + ChatColor.Green
                + "\".\n"
                + "steve slot 0: DIAMOND_SWORD x1 durability 0 {DAMAGE_ALL=2}\n"
                + "steve slot 1: BREAD x64 durability 0\n"
                + "steve slot 2: ARROW x64 durability 0\n"
                + "steve slot 3: ARROW x6 durability 0\n"
                + "steve slot 4: BREAD x6 durability 0\n"
                + "steve slot 5: POTION x1 durability 16421\n"
                + "steve slot 6: STONE x5 durability 0\n"
                + "steve slot 8: IRON_HELMET x1 durability 0\n"
                + "steve helmet: IRON_HELMET x1 durability 0\n",
                run("op steve", "steve /kit full", "inv steve"));
    }

    @Test
    public void kitInfoShowsTheDescription() throws Exception {
        start();

        // starter's description comes from default.yml; archer has none, so the orange
        // TextNoDescription message names it.
        assertEquals("steve: A stone sword, a leather chestplate and some bread.\n"
                + "steve: " + ChatColor.Orange + "There is no description available for kit \"" + ChatColor.Gray + "archer"
                + ChatColor.Orange + "\"!\n",
                run("steve /kit info starter", "steve /kit info archer"));
    }

    @Test
    public void cooldownSurvivesRestartUntilNoneIsLeft() throws Exception {
        write("config.config", SHORT_MESSAGES);
        write("kits.yml", "short: !kit {cooldown: 1}\nlong: !kit {cooldown: 600}\n");
        start();
        run("op steve", "steve /kit short", "steve /kit long");
        stop();
        // The new server loads the plug-in's classes afresh, so the cooldowns can only come back
        // from what the disable saved.
        start();

        // Less than a second has passed, so all 600 s of long remain: 10 minutes left and 0
        // seconds since.
        assertEquals("steve: wait long 0 days 0 hours 10 minutes 0 seconds, left 0 days 0 hours 10 minutes 0 seconds, "
                + "since 0 days 0 hours 0 minutes 0 seconds\n", run("op steve", "steve /kit long"));
        stop();
        // long is no longer a kit, and after the 1.1 s sleep short's 1 s cooldown is over, so no
        // cooldown is left to keep.
        write("kits.yml", "short: !kit {cooldown: 1}\n");
        Thread.sleep(1100);
        start();
        stop();
        assertFalse(new File(FOLDER, "cooldown.dat").exists());
    }

    @Test
    public void editedConfigIsUsedOnNextStart() throws Exception {
        start();
        stop();
        Configuration config = new Configuration(new File(FOLDER, "config.config"));
        config.setString("TextReciveKit", "Here is %Kit%");
        config.setString("TimeMinutes", "Minuten");
        config.setBoolean("DontUsePermissions", true);
        config.save();
        start();

        // The second call is refused on starter's cooldown, and its 10-minute time must use the
        // edited plural word.
        String answer = run("alex /kit starter", "alex /kit starter");
        assertTrue(answer, answer.startsWith("alex: Here is starter\n"));
        assertTrue(answer, answer.contains(" 10 Minuten "));
    }

    @Test
    public void kitIsRefused() throws Exception {
        write("config.config", SHORT_MESSAGES);
        // 90061 s = 86400 + 3600 + 60 + 1, so one shows 1 day 1 hour 1 minute 1 second in singular
        // words; many's 180122 s is twice that, in plural words.
        write("kits.yml", "one: !kit {cooldown: 90061}\nmany: !kit {cooldown: 180122}\n"
                + "big: !kit {items: [!item {id: DIAMOND_SWORD, slot: 0}, !item {id: BREAD}]}\n");
        start();
        ItemStack[] contents = new ItemStack[36];
        for (int slot = 0; slot < contents.length; slot++) {
            contents[slot] = stack(Material.STONE, 64);
        }
        server.getPlayer("bob").getInventory().setContents(contents);
        String inventory = run("inv bob");

        // In order: nope is no kit; alex lacks the permission; steve gets one and many, then is
        // refused on both cooldowns; the console cannot receive a kit; /kit without arguments and
        // /kits with one return false, so the usage is printed; bob's inventory is full.
        assertEquals("steve: no nope\nalex: denied one\nsteve: got one\nsteve: got many\n"
                + "steve: wait one 1 day 1 hour 1 minute 1 second, left 1 day 1 hour 1 minute 1 second, "
                + "since 0 days 0 hours 0 minutes 0 seconds\n"
                + "steve: wait many 2 days 2 hours 2 minutes 2 seconds, left 2 days 2 hours 2 minutes 2 seconds, "
                + "since 0 days 0 hours 0 minutes 0 seconds\n"
                + "CONSOLE: Only player can recive a kit!\n"
                + "steve: /kit <kit> or /kit info <kit>\nsteve: /kits\n"
                + "bob: full big\n",
                run("op steve", "op bob", "steve /kit nope", "alex /kit one", "steve /kit one", "steve /kit many",
                        "steve /kit one", "steve /kit many", "/kit one", "steve /kit", "steve /kits now", "bob /kit big"));
        // Nothing of big was given, not even part of it.
        assertEquals(inventory, run("inv bob"));
    }

    @Test
    public void kitsThatDoNotLoadAreReported() throws Exception {
        write("kits.yml", "# no kits\n");
        assertEquals("", start());
        assertEquals("steve: Available kits:\nsteve: \n", run("steve /kits"));
        stop();

        // Each item breaks one rule: an unknown material, an unknown enchantment, DAMAGE_ALL level
        // 6 above its maximum of 5, an unknown potion type, SPEED level 3 above its maximum of 2,
        // and slot 18.
        for (String item : new String[] {"{id: NO_SUCH_ITEM}", "{enchantments: [!enchantment {type: NO_SUCH}]}",
                "{enchantments: [!enchantment {type: DAMAGE_ALL, level: 6}]}", "{id: POTION, effect: {type: NO_SUCH}}",
                "{id: POTION, effect: {type: SPEED, level: 3}}", "{slot: 18}"}) {
            write("kits.yml", "bad: !kit {items: [!item " + item + "]}\n");

            // One bad item makes the whole file fail with this warning, and no kit is listed.
            assertTrue(item, start().startsWith("[WARNING] [SimpleKits] Could not load configuration!\n"));
            assertEquals(item, "steve: Available kits:\nsteve: \n", run("steve /kits"));
            stop();
        }
    }

    @Test
    public void cooldownCleanerRunsAfterEveryEnable() throws Exception {
        start();
        assertFalse(cooldownCleaners().isEmpty());

        server.stop();
        // Waits up to a second for each cleaner to end after the disable, before the same plug-in
        // classes are enabled again.
        for (Thread thread : cooldownCleaners()) {
            thread.join(1000);
        }
        server.start();
        assertFalse(cooldownCleaners().isEmpty());
    }

}
