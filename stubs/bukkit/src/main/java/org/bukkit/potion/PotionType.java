// Stand-in for Bukkit's PotionType, part of stubs/bukkit (not the real Bukkit API): some potion
// types with Minecraft's data value, maximum level and whether they act at once.
package org.bukkit.potion;

public enum PotionType {

    REGEN(1, 2, false),
    SPEED(2, 2, false),
    FIRE_RESISTANCE(3, 1, false),
    POISON(4, 2, false),
    INSTANT_HEAL(5, 2, true),
    NIGHT_VISION(6, 1, false),
    WEAKNESS(8, 1, false),
    STRENGTH(9, 2, false),
    SLOWNESS(10, 1, false),
    INSTANT_DAMAGE(12, 2, true),
    WATER_BREATHING(13, 1, false),
    INVISIBILITY(14, 1, false);

    /**
     * A package field here; Bukkit gives this value through getDamageValue().
     */
    final int dataValue;
    private final int maxLevel;
    private final boolean instant;

    PotionType(int dataValue, int maxLevel, boolean instant) {
        this.dataValue = dataValue;
        this.maxLevel = maxLevel;
        this.instant = instant;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isInstant() {
        return instant;
    }

}
