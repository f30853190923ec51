// Stand-in for the Bukkit API: static access to the running server.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    private Bukkit() {}

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static BanList getBanList(BanList.Type type) { return server.banList; }
}
