// Stand-in for the Bukkit API: item types.
package org.bukkit;

public enum Material { AIR, TOTEM_OF_UNDYING }
