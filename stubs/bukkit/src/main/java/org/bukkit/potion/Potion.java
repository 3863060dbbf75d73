// Stand-in for Bukkit's Potion, part of stubs/bukkit (not the real Bukkit API).
package org.bukkit.potion;

import org.bukkit.inventory.ItemStack;

public class Potion {

    private final PotionType type;
    private final int level;
    private boolean extended = false;
    private boolean splash = false;

    public Potion(PotionType type, int level) {
        if (level < 1 || level > type.getMaxLevel()) {
            throw new IllegalArgumentException("Level " + level + " is out of range for " + type);
        }
        this.type = type;
        this.level = level;
    }

    /**
     * Always accepted here; Bukkit refuses to extend an instant potion with
     * IllegalArgumentException.
     */
    public void extend() {
        extended = true;
    }

    public void splash() {
        splash = true;
    }

    /**
     * Sets the stack's durability to Minecraft's data value: the type in the low bits, 0x20 for
     * level II, 0x40 for extended and 0x4000 for splash.
     */
    public void apply(ItemStack item) {
        item.setDurability((short) (type.dataValue | (level == 2 ? 0x20 : 0) | (extended ? 0x40 : 0)
                | (splash ? 0x4000 : 0)));
    }

}
