// Stand-in for Bukkit's PluginManager, part of stubs/bukkit (not the real Bukkit API): it holds
// the registered permissions.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.permissions.Permission;

public class PluginManager {

    private final Map<String, Permission> permissions = new HashMap<String, Permission>();

    public void addPermission(Permission permission) {
        // A name added twice replaces the first here; Bukkit throws IllegalArgumentException.
        permissions.put(permission.getName(), permission);
    }

    public Permission getPermission(String name) {
        return permissions.get(name);
    }

}
