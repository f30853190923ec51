// Stand-in for the Bukkit API: something that happened, handed to the listeners.
package org.bukkit.event;

public abstract class Event {}
