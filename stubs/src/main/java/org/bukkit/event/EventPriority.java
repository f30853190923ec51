// Stand-in for the Bukkit API: the order in which handlers are called, first to last (the two the plug-in uses).
package org.bukkit.event;

public enum EventPriority { NORMAL, HIGHEST }
