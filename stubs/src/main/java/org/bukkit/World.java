// Stand-in for the Bukkit API: a world, known by its name.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public class World {
    private final Server server;
    private final String name;

    World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).toList();
    }

    public Location getSpawnLocation() { return new Location(this, 0, 0, 0); }

    @Override
    public String toString() { return name; }
}
