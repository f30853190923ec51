// Stand-in for the Bukkit API: a few of the game's sound names.
package org.bukkit;

public enum Sound { ENTITY_WITHER_SPAWN, ENTITY_ENDER_DRAGON_GROWL, ENTITY_LIGHTNING_BOLT_THUNDER, BLOCK_BELL_USE }
