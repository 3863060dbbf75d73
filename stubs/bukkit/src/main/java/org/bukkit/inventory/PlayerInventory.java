// Stand-in for Bukkit's PlayerInventory, part of stubs/bukkit (not the real Bukkit API).
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {

    // 36 slots, 0-8 the hotbar; armour is boots, leggings, chestplate, helmet.
    private ItemStack[] contents = new ItemStack[36];
    private ItemStack[] armorContents = new ItemStack[4];

    /**
     * Like the other getter, this hands out a new array that holds the inventory's stacks.
     */
    public ItemStack[] getContents() {
        return contents.clone();
    }

    public ItemStack[] getArmorContents() {
        return armorContents.clone();
    }

    public void setContents(ItemStack[] items) {
        // Longer arrays are cut to 36 here, while Bukkit throws IllegalArgumentException for more
        // items than slots.
        contents = Arrays.copyOf(items, 36);
    }

    public void setArmorContents(ItemStack[] items) {
        armorContents = Arrays.copyOf(items, 4);
    }

}
