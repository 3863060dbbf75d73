/*
 * Holds one kit as read from YAML through its setters: an optional description, a cooldown in
 * seconds and the items handed out.
 */
package me.selderix.simplekits;

import java.util.ArrayList;
import java.util.List;

public class Kit {

    private String description;

    private int cooldown = 0; // In seconds, 0 means no cooldown

    /**
     * Starts as an empty list, so a kit written without items, such as short: !kit {cooldown: 1},
     * still has a list rather than null.
     */
    private List<Item> items = new ArrayList<Item>();

    /**
     * Null when kits.yml gives the kit no description.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCooldown() {
        return cooldown;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

}
