/*
 * Holds one enchantment entry of a kit item as a type name and a level, and checks both against
 * the Bukkit enchantment registry. setType must run before setLevel, because the level's upper
 * bound comes from the enchantment that setType resolves.
 */
package me.selderix.simplekits;

public class Enchantment {

    /**
     * Bukkit enchantment resolved by setType; it stays null until a valid type has been set.
     */
    private org.bukkit.enchantments.Enchantment enchantment;

    private String type = "";
    private int level = 1;

    public String getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public void setType(String type) {
        enchantment = org.bukkit.enchantments.Enchantment.getByName(type.toUpperCase());

        if (enchantment == null)
            throw new IllegalArgumentException("Enchantment-Type " + type + " does not exist!");

        this.type = type;
    }

    public void setLevel(int level) {
        if (enchantment == null)
            throw new IllegalArgumentException("Enchantment-Type " + type + " does not exist!");

        if (level < 1 || level > enchantment.getMaxLevel())
            throw new IllegalArgumentException("The Enchantment-Level " + level + " is not an valid level!");

        this.level = level;
    }


}
