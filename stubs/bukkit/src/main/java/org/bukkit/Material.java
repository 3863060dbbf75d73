// Stand-in for Bukkit's Material, part of stubs/bukkit (not the real Bukkit API): a few common
// items with Minecraft's item ids and stack sizes.
package org.bukkit;

public enum Material {

    AIR(0, 64),
    STONE(1, 64),
    DIRT(3, 64),
    COBBLESTONE(4, 64),
    WOOD(5, 64),
    SAND(12, 64),
    LOG(17, 64),
    GLASS(20, 64),
    TORCH(50, 64),
    CHEST(54, 64),
    IRON_PICKAXE(257, 1),
    IRON_AXE(258, 1),
    APPLE(260, 64),
    BOW(261, 1),
    ARROW(262, 64),
    DIAMOND(264, 64),
    IRON_INGOT(265, 64),
    IRON_SWORD(267, 1),
    WOOD_SWORD(268, 1),
    WOOD_PICKAXE(270, 1),
    STONE_SWORD(272, 1),
    STONE_PICKAXE(274, 1),
    DIAMOND_SWORD(276, 1),
    DIAMOND_PICKAXE(278, 1),
    STICK(280, 64),
    MUSHROOM_SOUP(282, 1),
    BREAD(297, 64),
    LEATHER_HELMET(298, 1),
    LEATHER_CHESTPLATE(299, 1),
    LEATHER_LEGGINGS(300, 1),
    LEATHER_BOOTS(301, 1),
    IRON_HELMET(306, 1),
    IRON_CHESTPLATE(307, 1),
    IRON_LEGGINGS(308, 1),
    IRON_BOOTS(309, 1),
    DIAMOND_HELMET(310, 1),
    DIAMOND_CHESTPLATE(311, 1),
    DIAMOND_LEGGINGS(312, 1),
    DIAMOND_BOOTS(313, 1),
    COOKED_BEEF(364, 64),
    ENDER_PEARL(368, 16),
    POTION(373, 1);

    private final int id;
    private final int maxStackSize;

    Material(int id, int maxStackSize) {
        this.id = id;
        this.maxStackSize = maxStackSize;
    }

    public int getId() {
        return id;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * The material of that name in any case, or null.
     */
    public static Material matchMaterial(String name) {
        // Only the listed names match, ignoring case; Bukkit knows every material and turns spaces
        // into underscores first.
        for (Material material : values()) {
            if (material.name().equalsIgnoreCase(name)) {
                return material;
            }
        }
        return null;
    }

}
