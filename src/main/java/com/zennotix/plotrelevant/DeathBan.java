/*
 * Tracks player deaths for the death-ban feature and acts when a player's count reaches the
 * configured threshold. On each death while the feature is on, it records the death location and
 * name, plays a sound to nearby players on the next tick, raises the count and saves it. At the
 * threshold it resets the count only, kicks, or kicks and adds a name ban after the configured
 * delay. Counts and names live in the "deaths" block of users.json, which PlotManager shares, so
 * each save reads the file first and replaces only that block. Death locations stay in memory and
 * feed the revive-on-join handler.
 */
package com.zennotix.plotrelevant;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class DeathBan implements Listener, CommandExecutor {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final PlotRelevantPlugin plugin;
    /**
     * Deaths since the last reset, keyed by UUID; the entry is removed once an outcome runs, so a
     * missing key means zero.
     */
    private final Map<UUID, Integer> deathCounts = new HashMap<>();
    /**
     * Last known name per UUID, written next to each count in users.json.
     */
    private final Map<UUID, String> playerNames = new HashMap<>();
    /**
     * Where each player last died while death ban was on; memory only, lost on restart, and
     * cleared only by a successful revive.
     */
    private final Map<UUID, Location> deathLocations = new HashMap<>();
    private final File usersFile;

    public DeathBan(PlotRelevantPlugin plugin) {
        this.plugin = plugin;
        this.usersFile = new File(plugin.getDataFolder(), "users.json");
        // Counts load once here; afterwards the maps are authoritative and each save overwrites
        // the file's "deaths" block with them.
        loadDeathCounts();
    }

    // ── Persistence (users.json → "deaths" block) ──────────────

    private void loadDeathCounts() {
        if (!usersFile.exists()) return;
        try (Reader reader = new FileReader(usersFile)) {
            // An untyped map lets this class take only the "deaths" block and ignore the "plotted"
            // list beside it.
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            Map<String, Object> raw = GSON.fromJson(reader, type);
            if (raw == null) return;

            Object deathsObj = raw.get("deaths");
            if (!(deathsObj instanceof Map)) return;

            Map<?, ?> deathsMap = (Map<?, ?>) deathsObj;
            for (Map.Entry<?, ?> entry : deathsMap.entrySet()) {
                try {
                    // A key that is not a valid UUID throws IllegalArgumentException, which skips
                    // just that entry.
                    UUID uuid = UUID.fromString(entry.getKey().toString());
                    if (entry.getValue() instanceof Map) {
                        Map<?, ?> data = (Map<?, ?>) entry.getValue();
                        // Gson reads untyped JSON numbers as Double, so intValue() is needed, e.g.
                        // a stored 3.0 becomes 3.
                        if (data.get("count") instanceof Number)
                            deathCounts.put(uuid, ((Number) data.get("count")).intValue());
                        if (data.get("name") instanceof String)
                            playerNames.put(uuid, (String) data.get("name"));
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (Exception e) {
            // A read or parse failure keeps the entries loaded before it and only logs a warning.
            plugin.getLogger().warning("Failed to load users.json: " + e.getMessage());
        }
    }

    /**
     * Runs after every count change, so each death causes a full read and rewrite of users.json,
     * keeping every other top-level key as read from disk.
     */
    private void saveDeathCounts() {
        try {
            plugin.getDataFolder().mkdirs();

            // Read whatever is already in the file so we don't wipe "plotted". If it can't be read,
            // the save fails and the file is left as it is.
            Map<String, Object> existing = new HashMap<>();
            if (usersFile.exists()) {
                try (Reader reader = new FileReader(usersFile)) {
                    Type type = new TypeToken<Map<String, Object>>() {}.getType();
                    Map<String, Object> loaded = GSON.fromJson(reader, type);
                    if (loaded != null) existing.putAll(loaded);
                }
            }

            // Build the deaths block
            Map<String, Object> deathsBlock = new LinkedHashMap<>();
            // Rebuilt from memory, so a player removed from deathCounts disappears from the file.
            for (Map.Entry<UUID, Integer> entry : deathCounts.entrySet()) {
                String uuid = entry.getKey().toString();
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("count", entry.getValue());
                data.put("name", playerNames.getOrDefault(entry.getKey(), "unknown"));
                deathsBlock.put(uuid, data);
            }
            existing.put("deaths", deathsBlock);

            // FileWriter truncates the file, which is why the whole merged map is written, not
            // just the deaths block.
            try (Writer writer = new FileWriter(usersFile)) {
                GSON.toJson(existing, writer);
            }

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save users.json: " + e.getMessage());
        }
    }

    // ── /deathban command ──────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true in every branch stops Bukkit from printing the command's own usage text.
        if (!sender.hasPermission("plotrelevant.admin")) {
            sender.sendMessage("§cYou don't have permission!");
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage("§cUsage: /deathban <true|false>");
            return true;
        }
        // Case-insensitive, so "TRUE" works; any other word changes nothing.
        if (args[0].equalsIgnoreCase("true")) {
            plugin.getPluginConfig().setDeathBanEnabled(true);
            // Saving rewrites config.yml from the in-memory values, so the toggle survives
            // restarts.
            plugin.getPluginConfig().save();
            sender.sendMessage("§aDeath ban set to: true");
        } else if (args[0].equalsIgnoreCase("false")) {
            plugin.getPluginConfig().setDeathBanEnabled(false);
            plugin.getPluginConfig().save();
            sender.sendMessage("§aDeath ban set to: false");
        } else {
            sender.sendMessage("§cInvalid value! Use true or false");
        }
        return true;
    }

    // ── Death handler ──────────────────────────────────────────

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // With the feature off nothing is counted or located, so the join handler has nothing to
        // revive either.
        if (!plugin.getPluginConfig().isDeathBanEnabled()) return;

        Player      player         = event.getPlayer();
        UUID        playerUUID     = player.getUniqueId();
        String      playerName     = player.getName();
        Location    deathLocation  = player.getLocation();

        // Stored before the threshold check so a location exists even when this death does not
        // ban.
        deathLocations.put(playerUUID, deathLocation);
        playerNames.put(playerUUID, playerName);

        Sound deathSound;
        try {
            // The name must match a Sound constant exactly; an unknown name falls back to the
            // wither spawn sound.
            deathSound = Sound.valueOf(plugin.getPluginConfig().getDeathSound());
        } catch (IllegalArgumentException e) {
            deathSound = Sound.ENTITY_WITHER_SPAWN;
        }

        // Play the sound on the next tick to players within range
        final Sound finalDeathSound = deathSound;
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Only players in the dying player's world are checked, keeping the distance
            // comparison within one world; with range 500, a player 499.9 blocks away hears it.
            for (Player nearby : player.getWorld().getPlayers()) {
                if (nearby.getLocation().distance(deathLocation) <= plugin.getPluginConfig().getDeathSoundRange()) {
                    nearby.playSound(deathLocation, finalDeathSound, 1.0f, 1.0f);
                }
            }
        });

        // Track deaths
        int deaths = deathCounts.getOrDefault(playerUUID, 0) + 1;
        deathCounts.put(playerUUID, deaths);
        // Saved at once so a partial count survives a restart before the threshold is reached.
        saveDeathCounts();

        // With deaths-until-ban 3: the first death stores 1 and reports 2 more; the third stores 3
        // and falls through. A threshold of 1 or less acts on the first death.
        if (deaths < plugin.getPluginConfig().getDeathsUntilBan()) {
            player.sendMessage("§cYou have died " + deaths + " time(s). " +
                    (plugin.getPluginConfig().getDeathsUntilBan() - deaths) + " more death(s) until ban!");
            return;
        }

        String banDurationStr = plugin.getPluginConfig().getBanDuration();
        long   durationMs     = plugin.getPluginConfig().parseBanDurationToMillis(banDurationStr);
        String formattedDuration = plugin.getPluginConfig().formatBanDuration(banDurationStr);

        // The duration string picks the outcome: "-3" sound only, "-2" kick, anything else a ban.
        if (banDurationStr.equals("-3")) {
            // Sound only — no ban, no kick, just reset deaths
            deathCounts.remove(playerUUID);
            saveDeathCounts();
            return;
        }

        if (banDurationStr.equals("-2")) {
            // The delay is in seconds and the scheduler counts ticks at 20 per second, e.g.
            // ban-delay 5 waits 100 ticks.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                player.kickPlayer("You Died! You have been kicked.");
                deathCounts.remove(playerUUID);
                saveDeathCounts();
            }, plugin.getPluginConfig().getBanDelay() * 20L);
            return;
        }

        // The ban message is read when the task runs, but the formatted duration and the length
        // were fixed at death time.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            String kickMessage = plugin.getPluginConfig().getBanMessage()
                    .replace("%death.ban.duration%", formattedDuration);
            player.kickPlayer(kickMessage);
            // "30m" gives now plus 1,800,000 ms; -1 or any unparsed value gives null, which Bukkit
            // treats as a permanent ban.
            Date expiryDate = durationMs > 0 ? new Date(System.currentTimeMillis() + durationMs) : null;
            Bukkit.getBanList(BanList.Type.NAME).addBan(playerName, kickMessage, expiryDate, "Server");
            // Resetting means a player whose ban expires starts counting from zero again.
            deathCounts.remove(playerUUID);
            saveDeathCounts();
        }, plugin.getPluginConfig().getBanDelay() * 20L);
    }

    // ── Join handler (revive) ──────────────────────────────────

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player  player     = event.getPlayer();
        UUID    playerUUID = player.getUniqueId();

        // Revive needs the setting on and a location recorded by the death handler since the last
        // restart.
        if (!plugin.getPluginConfig().isReviveBan()) return;
        if (!deathLocations.containsKey(playerUUID))    return;

        Location deathLoc = deathLocations.get(playerUUID);

        // After 10 ticks, a player who is neither dead nor spectating is left alone and the stored
        // location is kept.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isDead() || player.getGameMode() == GameMode.SPECTATOR) {
                player.spigot().respawn();
                // The further 5 ticks let the respawn finish before the game mode and teleport are
                // applied.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    player.setGameMode(GameMode.SURVIVAL);
                    player.teleport(deathLoc);
                    player.sendMessage("§aYou have been revived!");
                    deathLocations.remove(playerUUID);
                }, 5L);
            }
        }, 10L);
    }
}
