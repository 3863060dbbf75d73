/*
 * Colour prefixes for chat messages: each constant prints as the section sign plus its code, ready
 * to join into text.
 */
package me.selderix.util.color;

/**
 * Minecraft's colour codes: the section sign followed by the colour's code. Minecraft has no
 * orange, so Orange is its gold.
 */
public enum ChatColor {

    Red('c'),
    Gold('6'),
    Green('a'),
    Orange('6'),
    Gray('7');

    private final char code;

    private ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

}
