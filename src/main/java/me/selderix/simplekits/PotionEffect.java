/*
 * Turns text potion settings into a Bukkit PotionType, a level, and splash and extended flags, and
 * builds a Potion from them in toPotion. setType has to run first, because setLevel and
 * setExtended check against the resolved type. Item calls toPotion when it builds a potion stack.
 */
package me.selderix.simplekits;

import org.bukkit.potion.Potion;
import org.bukkit.potion.PotionType;

public class PotionEffect {

    private String type;
    private String level;

    private PotionType potionType;
    private int potionLevel = 1;
    private boolean splash = false;
    private boolean extended = false;

    public void setType(String effect) {
        PotionType type = PotionType.valueOf(effect.toUpperCase());

        if (type == null)
            throw new IllegalArgumentException("Potion type " + type + " is not recognized!");

        potionType = type;
    }

    /**
     * A type must be set first. Text that is not a number, or a level outside 1 to the type's
     * maximum, is rejected as an invalid level.
     */
    public void setLevel(String level) {
        if (potionType == null)
            throw new IllegalArgumentException("Potion type " + type + " is not recognized!");

        try {
            int potionLevel = Integer.parseInt(level);
            // An out-of-range level is thrown as a NumberFormatException, so the single catch
            // reports it the same way as text that is not a number; for example, "0" fails the
            // lower bound.
            if (potionLevel < 1 || potionLevel > potionType.getMaxLevel())
                throw new NumberFormatException();

            this.potionLevel = potionLevel;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Potion level " + level + " is not valid!");
        }
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public void setExtended(boolean extended) {
        if (potionType == null)
            throw new IllegalArgumentException("Potion type " + type + " is not recognized!");

        // Only non-instant types may be flagged as extended; for an instant type the flag is left
        // unchanged.
        if (potionType.isInstant())
            throw new IllegalArgumentException("Instant potions cannot be extended!");

        this.extended = extended;
    }

    public Potion toPotion() {
        // Without a type no potion can be built, so null is returned and Item leaves the stack
        // unchanged.
        if (potionType == null)
            return null;

        Potion potion = new Potion(potionType, potionLevel);
        if (extended)
            potion.extend();

        if (splash)
            potion.splash();

        return potion;
    }

}
