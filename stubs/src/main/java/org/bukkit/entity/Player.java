// Stand-in for the Bukkit API: a player; what they would see or hear is printed on the server's output.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements Entity, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    /** Each active effect with the tick it ends at. */
    private final Map<PotionEffect, Long> effects = new LinkedHashMap<>();
    private Location location;
    private double health = 20;
    private boolean online, op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private float saturation = 5;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }

    public String getName() { return name; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    /**
     * Only moves the player: no event is fired and nothing is returned, unlike Bukkit's teleport,
     * which fires PlayerTeleportEvent and returns a boolean.
     */
    public void teleport(Location to) { location = to; }

    public double getHealth() { return health; }

    /**
     * Values above 20 are cut to 20 and negatives kept, unlike Bukkit, which throws
     * IllegalArgumentException for health outside 0 to the maximum.
     */
    public void setHealth(double health) { this.health = Math.min(health, 20); }

    public boolean isDead() { return health <= 0; }

    public boolean isOnline() { return online; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    public float getSaturation() { return saturation; }

    public PlayerInventory getInventory() { return inventory; }

    public void addPotionEffect(PotionEffect effect) {
        effects.keySet().removeIf(e -> e.getType() == effect.getType());
        effects.put(effect, server.getScheduler().currentTick() + effect.getDuration());
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return activeEffects().keySet().stream().anyMatch(e -> e.getType() == type);
    }

    private Map<PotionEffect, Long> activeEffects() {
        effects.values().removeIf(end -> end <= server.getScheduler().currentTick());
        return effects;
    }

    @Override
    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { server.print("[to " + name + "] " + message); }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print("[" + name + " hears] " + sound + " from " + at);
    }

    public void kickPlayer(String reason) {
        server.print("[" + name + " kicked] " + reason);
        quit();
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        /** The death screen's Respawn button. */
        public void respawn() {
            health = 20;
            location = getWorld().getSpawnLocation();
        }
    }

    /** A hit: the damage left in the event comes off the health, and at 0 the player dies. */
    public void damage(double amount) {
        EntityDamageEvent event = new EntityDamageEvent(this, amount);
        server.getPluginManager().callEvent(event);
        health -= event.getFinalDamage();
        // A held totem of undying is not consulted and the player dies, unlike the game, where the
        // totem is used up and the player survives.
        if (health > 0) return;
        health = 0;
        PlayerDeathEvent death = new PlayerDeathEvent(this, name + " died");
        server.getPluginManager().callEvent(death);
        server.broadcast(death.getDeathMessage());
    }

    public void join() {
        online = true;
        PlayerJoinEvent event = new PlayerJoinEvent(this, name + " joined the game");
        server.getPluginManager().callEvent(event);
        server.broadcast(event.getJoinMessage());
    }

    public void quit() {
        PlayerQuitEvent event = new PlayerQuitEvent(this, name + " left the game");
        server.getPluginManager().callEvent(event);
        online = false;
        server.broadcast(event.getQuitMessage());
    }

    @Override
    public String toString() {
        StringBuilder effectList = new StringBuilder();
        activeEffects().forEach((e, end) -> effectList.append(' ').append(e.getType()).append(' ').append(e.getAmplifier() + 1)
                .append(" (").append(end - server.getScheduler().currentTick()).append(" ticks)"));
        return name + ": " + health + " health, " + (isDead() ? "dead" : "alive") + ", " + gameMode + ", at " + location
                + ", effects:" + (effects.isEmpty() ? " none" : effectList) + ", holding "
                + inventory.getItemInMainHand() + " and " + inventory.getItemInOffHand();
    }
}
