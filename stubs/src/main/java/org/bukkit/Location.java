// Stand-in for the Bukkit API: a place in a world.
package org.bukkit;

public class Location {
    private final World world;
    private final double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    public double distance(Location other) {
        if (other.world != world) throw new IllegalArgumentException("Cannot measure distance between " + world + " and " + other.world);
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }

    /**
     * Prints world and coordinates space-separated, unlike Bukkit's Location{world=…,x=…} form.
     */
    @Override
    public String toString() { return world + " " + x + " " + y + " " + z; }
}
