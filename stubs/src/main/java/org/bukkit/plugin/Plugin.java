// Stand-in for the Bukkit API: a plug-in, as the owner of its listeners and tasks.
package org.bukkit.plugin;

public interface Plugin {}
