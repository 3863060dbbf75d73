// Stand-in for Bukkit's ItemStack, part of stubs/bukkit (not the real Bukkit API).
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemStack implements Cloneable {

    private Material type;
    private int amount = 1;
    private short durability = 0;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

    public ItemStack(int typeId) {
        for (Material material : Material.values()) {
            if (material.getId() == typeId) {
                type = material;
            }
        }
    }

    public int getTypeId() {
        return type.getId();
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    /**
     * No checks here; Bukkit's addEnchantment throws IllegalArgumentException when the level is
     * out of range or the enchantment cannot go on the item.
     */
    public void addEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /**
     * Same type, durability and enchantments; the amount is not compared.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && durability == other.durability
                && enchantments.equals(other.enchantments);
    }

    /**
     * Equal when similar and of the same amount, as Bukkit's ItemStack compares.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack && isSimilar((ItemStack) other) && amount == ((ItemStack) other).amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, enchantments);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.enchantments = new LinkedHashMap<Enchantment, Integer>(enchantments);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * The server's inv line: material, amount, durability and the enchantments with levels.
     */
    @Override
    public String toString() {
        return type + " x" + amount + " durability " + durability + (enchantments.isEmpty() ? "" : " " + enchantments);
    }

}
