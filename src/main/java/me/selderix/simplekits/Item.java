/*
 * Describes one kit item from text settings, checks each value in its setter, and builds a Bukkit
 * ItemStack from them in toItemStack. The material name is stored as given and resolved again when
 * the stack is built. Enchantment entries are turned into Bukkit enchantments, and a potion effect
 * is applied only to potion items. The slot is kept as text and mapped to an inventory index by
 * getSlotId.
 */
package me.selderix.simplekits;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.Potion;

public class Item {

    private int amount = 1;

    private String id = "AIR";

    /**
     * Holds either an armor name or a number; null means no slot was set.
     */
    private String slot; // Kann auch number sein

    private short metadata = 0;

    private List<Enchantment> enchantments = new ArrayList<Enchantment>();

    private PotionEffect effect;

    public void setAmount(int amount) {
        if (amount <= 0) throw new IllegalArgumentException("Amount cannot be smaller than 0");
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public int getItemId() {
        return Material.matchMaterial(id).getId();
    }

    public void setId(String id) {
        Material material = Material.matchMaterial(id);
        if (material == null)
            throw new IllegalArgumentException("Material " + id + " is invalid");

        this.id = id;
    }

    /**
     * Armor names map to the fixed indexes 103 down to 100, so "boots" gives 100. Any other text
     * is parsed as a number, so "5" gives 5. Returns -1 when no slot was set.
     */
    public int getSlotId() {
        if (slot == null) return -1;

        if (slot.equalsIgnoreCase("helmet"))
            return 103;
        if (slot.equalsIgnoreCase("chestplate"))
            return 102;
        if (slot.equalsIgnoreCase("leggings"))
            return 101;
        if (slot.equalsIgnoreCase("boots"))
            return 100;
        try {
            return Integer.parseInt(slot);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid itemslot: " + slot);
        }
    }

    public void setSlot(String slot) {
        if (slot.equalsIgnoreCase("helmet") || slot.equalsIgnoreCase("chestplate") || slot.equalsIgnoreCase("leggings")
                || slot.equalsIgnoreCase("boots")) {
            this.slot = slot;
            return;
        }

        try {
            int slotID = Integer.parseInt(slot);
            // Accepts indexes 0 to 17 and the armor indexes 100 to 103, so "18" or "99" is
            // rejected.
            if ((slotID >= 0 && slotID <= 17) || (slotID >= 100 && slotID <= 103))
                this.slot = slot;
            else
                throw new IllegalArgumentException("Invalid itemslot: " + slotID);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid itemslot: " + slot);
        }
    }

    public void setMetadata(short metadata) {
        if (metadata < 0) throw new IllegalArgumentException("Metadata cannot be smaller than 0");
        this.metadata = metadata;
    }

    public void setEnchantments(List<Enchantment> enchantments) {
        this.enchantments = enchantments;
    }

    public List<Enchantment> getEnchantments() {
        return enchantments;
    }

    public void setEffect(PotionEffect effect) {
        this.effect = effect;
    }

    public PotionEffect getEffect() {
        return effect;
    }

    public ItemStack toItemStack() {
        ItemStack item = new ItemStack(getItemId());
        item.setAmount(amount);
        // The metadata value is written as the stack's durability.
        item.setDurability(metadata);
        for (Enchantment enchantment : enchantments) {
            org.bukkit.enchantments.Enchantment bukkitEnchantment = org.bukkit.enchantments.Enchantment
                    .getByName(enchantment.getType().toUpperCase());

            if (bukkitEnchantment == null)
                continue;

            item.addEnchantment(bukkitEnchantment, enchantment.getLevel());
        }

        // Potion data is applied only when the material is a potion, and only if the effect
        // produced a Potion.
        if (item.getType() == Material.POTION) {
            if (effect != null) {
                Potion potion = effect.toPotion();
                if (potion != null)
                    potion.apply(item);
            }
        }

        return item;
    }

}
