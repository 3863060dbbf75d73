/*
 * Holds string settings in a map sorted by key, loads them from "key: value" text lines, and
 * writes them back in the same form. Each constructor feeds lines into one parser. The parser
 * splits each line at its first colon, trims both sides and strips one pair of surrounding quotes;
 * save reverses this. Typed getters parse the stored text on every call and return null when the
 * key is absent or the text doesn't parse. The getOrCreate methods also store a default for a
 * missing key, and nothing reaches disk until save is called with a file set.
 */
package me.selderix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Configuration {
    
    /**
     * Orders keys by natural String order, so iteration, save output and toString list keys
     * alphabetically and case-sensitively, with uppercase letters before lowercase.
     */
    private class StringComparator implements Comparator<String> {
        
        public int compare(String key1, String key2) {
            return key1.compareTo(key2);
        }
        
    }
    
    /**
     * Map shared by every reader and writer here; a later line with the same key replaces the
     * earlier value.
     */
    private SortedMap<String, String> values = new TreeMap<String, String>(
            new StringComparator());
    /**
     * Target for save; it stays null when the object is built from lines or a Reader, so save does
     * nothing until setFile supplies one.
     */
    private File file = null;
    
    public Configuration(File file) {
        this.file = file;
        // A missing file leaves the map empty but keeps the file reference, so a later save
        // creates it.
        if (!file.exists()) {
            return;
        }
        // Errors opening the file are ignored and leave the map empty; try-with-resources closes
        // the reader once parsing is done.
        try (FileReader in = new FileReader(file)) {
            readFromReader(in);
        } catch (IOException ex) {
        }
    }
    
    public Configuration(List<String> lines) {
        if (lines == null) {
            throw new NullPointerException("lines cannot be null");
        }
        readFromLines(lines);
    }
    
    /**
     * The caller's Reader is read to its end but is not closed here.
     */
    public Configuration(Reader in) {
        readFromReader(in);
    }
    
    private void readFromLines(List<String> lines) {
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            // Splitting at the first colon lets values contain colons: "a: b:c" gives key "a" and
            // value "b:c". Lines without any colon, such as blank lines, are skipped.
            int index = line.indexOf(':');
            if (index == -1) {
                continue;
            }
            String key = line.substring(0, index).trim();
            String value = line.substring(index + 1).trim();
            // Quotes are stripped after trimming, so the line `k:  " a " ` yields the value " a "
            // with its inner spaces kept.
            if (value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            values.put(key, value);
        }
    }
    
    private void readFromReader(Reader in) {
        if (in == null) {
            throw new NullPointerException("in cannot be null");
        }
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(in);
            String line;
            // An IOException mid-read stops the loop, but the lines collected so far are still
            // parsed below.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException ex) {
        }
        readFromLines(lines);
    }
    
    public void save() {
        if (file == null) {
            return;
        }
        // A failure to create the file is ignored; the FileWriter below then fails, and that error
        // is swallowed too.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException ex) {
            }
        }
        BufferedWriter out = null;
        try {
            // FileWriter truncates the file, so each save rewrites the whole map in key order with
            // CRLF line endings.
            out = new BufferedWriter(new FileWriter(file));
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // Quote values with leading or trailing whitespace or surrounding quotes, so they
                // survive trimming and quote stripping on load
                if (!entry.getValue().trim().equals(entry.getValue())
                        || (entry.getValue().startsWith("\"") && entry.getValue().endsWith("\""))) {
                    out.write(entry.getKey() + ": \"" + entry.getValue()
                            + "\"\r\n");
                    continue;
                }
                out.write(entry.getKey() + ": " + entry.getValue() + "\r\n");
            }
        } catch (IOException ex) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex1) {
                }
            }
        }
    }
    
    public File getFile() {
        return file;
    }
    
    public void setFile(File file) {
        this.file = file;
    }
    
    /**
     * Accepts true/yes and false/no in any letter case; other text such as "1" returns null, as a
     * missing key does.
     */
    public Boolean getBoolean(String key) {
        return values.get(key) == null ? null : (!values.get(key)
                .equalsIgnoreCase("true") && !values.get(key).equalsIgnoreCase(
                "yes") ? (!values.get(key).equalsIgnoreCase("false") && !values.get(key)
                .equalsIgnoreCase("no") ? null : Boolean.FALSE)
                : Boolean.TRUE);
    }
    
    /**
     * Parse failures return null, so a null result does not tell a missing key from malformed text
     * such as "abc".
     */
    public Double getDouble(String key) {
        try {
            return values.get(key) == null ? null : Double.valueOf(values
                    .get(key));
        } catch (NumberFormatException ex) {
        }
        return null;
    }
    
    public Float getFloat(String key) {
        try {
            return values.get(key) == null ? null : Float.valueOf(values
                    .get(key));
        } catch (NumberFormatException ex) {
        }
        return null;
    }
    
    /**
     * Integer.valueOf neither trims nor accepts decimals, so a stored "3.0" returns null.
     */
    public Integer getInteger(String key) {
        try {
            return values.get(key) == null ? null : Integer.valueOf(values
                    .get(key));
        } catch (NumberFormatException ex) {
        }
        return null;
    }
    
    public Long getLong(String key) {
        try {
            return values.get(key) == null ? null : Long.valueOf(values
                    .get(key));
        } catch (NumberFormatException ex) {
        }
        return null;
    }
    
    public Boolean getOrCreateBoolean(String key, boolean defaultValue) {
        // A null key or default throws NullPointerException before any lookup or store.
        checkNotNull(key, defaultValue);
        // A missing key gets its default stored as text, so a later save writes it to the file.
        if (values.get(key) == null) {
            values.put(key, String.valueOf(defaultValue));
            return defaultValue;
        }
        // Unrecognised text such as "maybe" returns defaultValue but leaves the stored text
        // unchanged.
        return !values.get(key).equalsIgnoreCase("true")
                && !values.get(key).equalsIgnoreCase("yes") ? (!values.get(key)
                .equalsIgnoreCase("false") && !values.get(key).equalsIgnoreCase(
                "no") ? defaultValue : false)
                : true;
    }
    
    public Double getOrCreateDouble(String key, Double defaultValue) {
        checkNotNull(key, defaultValue);
        if (values.get(key) == null) {
            values.put(key, String.valueOf(defaultValue));
            return defaultValue;
        }
        // Once the key exists, malformed stored text returns null rather than the default and is
        // left in the map.
        try {
            return values.get(key) == null ? defaultValue : Double.valueOf(values
                    .get(key));
        } catch (NumberFormatException ex) {
        }
        return null;
    }
    
    public Float getOrCreateFloat(String key, Float defaultValue) {
        checkNotNull(key, defaultValue);
        if (values.get(key) == null) {
            values.put(key, String.valueOf(defaultValue));
            return defaultValue;
        }
        try {
            return values.get(key) == null ? defaultValue : Float.valueOf(values
                    .get(key));
        } catch (NumberFormatException ex) {
        }
        return null;
    }
    
    public Integer getOrCreateInteger(String key, Integer defaultValue) {
        checkNotNull(key, defaultValue);
        if (values.get(key) == null) {
            values.put(key, String.valueOf(defaultValue));
            return defaultValue;
        }
        // As in the other numeric variants, an existing but unparsable value returns null and is
        // not overwritten.
        try {
            return values.get(key) == null ? null : Integer.valueOf(values
                    .get(key));
        } catch (NumberFormatException ex) {
        }
        return null;
    }
    
    public Long getOrCreateLong(String key, Long defaultValue) {
        checkNotNull(key, defaultValue);
        if (values.get(key) == null) {
            values.put(key, String.valueOf(defaultValue));
            return defaultValue;
        }
        try {
            return values.get(key) == null ? defaultValue : Long.valueOf(values
                    .get(key));
        } catch (NumberFormatException ex) {
        }
        return null;
    }
    
    /**
     * This variant has no null check. A null default is stored as a null value, which save skips
     * and getString returns as null.
     */
    public String getOrCreateString(String key, String defaultValue) {
        if (values.get(key) == null) {
            values.put(key, defaultValue);
            return defaultValue;
        }
        return values.get(key);
    }
    
    public String getString(String key) {
        return values.get(key);
    }
    
    /**
     * Stores the String.valueOf text, so Boolean.TRUE becomes "true", which getBoolean reads back.
     */
    public void setBoolean(String key, Boolean value) {
        checkNotNull(key, value);
        values.put(key, String.valueOf(value));
    }
    
    public void setDouble(String key, Double value) {
        checkNotNull(key, value);
        values.put(key, String.valueOf(value));
    }
    
    public void setFloat(String key, Float value) {
        checkNotNull(key, value);
        values.put(key, String.valueOf(value));
    }
    
    public void setInteger(String key, Integer value) {
        checkNotNull(key, value);
        values.put(key, String.valueOf(value));
    }
    
    public void setLong(String key, Long value) {
        checkNotNull(key, value);
        values.put(key, String.valueOf(value));
    }
    
    public void setString(String key, String value) {
        checkNotNull(key, value);
        values.put(key, value);
    }
    
    private void checkNotNull(String key, Object value) {
        if (key == null) {
            throw new NullPointerException("Key cannot be null!");
        }
        if (value == null) {
            throw new NullPointerException("Value cannot be null!");
        }
    }
    
    /**
     * Read-only view backed by the live map, so later set calls show through it.
     */
    public Map<String, String> getValues() {
        return Collections.unmodifiableMap(values);
    }
    
    /**
     * Returns true even when the stored value is null, for example after getOrCreateString with a
     * null default.
     */
    public boolean keyExists(String key) {
        return values.containsKey(key);
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int index = 0;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            sb.append(entry.getKey());
            sb.append(": ");
            sb.append(entry.getValue());
            // index counts the entries written so far, so every entry but the last is followed by
            // a comma: two entries give "{a: 1, b: 2}". Values appear unquoted, unlike the output
            // of save.
            if (values.size() - 1 != index) {
                sb.append(", ");
            }
            index++;
        }
        sb.append("}");
        return sb.toString();
    }
    
}
