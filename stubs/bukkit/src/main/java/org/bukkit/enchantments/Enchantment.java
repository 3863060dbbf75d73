// Stand-in for Bukkit's Enchantment, part of stubs/bukkit (not the real Bukkit API): some of
// Bukkit's enchantment names with Minecraft's maximum levels.
package org.bukkit.enchantments;

/**
 * An enum here, while Bukkit's Enchantment is an abstract class that also has ids and item checks.
 */
public enum Enchantment {

    PROTECTION_ENVIRONMENTAL(4),
    PROTECTION_FIRE(4),
    PROTECTION_FALL(4),
    PROTECTION_PROJECTILE(4),
    THORNS(3),
    DAMAGE_ALL(5),
    KNOCKBACK(2),
    FIRE_ASPECT(2),
    LOOT_BONUS_MOBS(3),
    DIG_SPEED(5),
    SILK_TOUCH(1),
    DURABILITY(3),
    ARROW_DAMAGE(5),
    ARROW_KNOCKBACK(2),
    ARROW_FIRE(1),
    ARROW_INFINITE(1);

    private final int maxLevel;

    Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * The enchantment of exactly that name, or null.
     */
    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : values()) {
            if (enchantment.name().equals(name)) {
                return enchantment;
            }
        }
        return null;
    }

}
