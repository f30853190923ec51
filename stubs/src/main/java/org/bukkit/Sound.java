// Stand-in for the Bukkit API: two of the game's sound names.
package org.bukkit;

public enum Sound { ENTITY_WITHER_SPAWN, BLOCK_BELL_USE }
