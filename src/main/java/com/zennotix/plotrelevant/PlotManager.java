/*
 * Keeps a set of "plotted" players protected from dying: a lethal hit on one without a totem in
 * hand is zeroed and, one tick later, health is set to half a heart with a short regeneration if
 * they have saturation. The /plot and /unplot commands add or remove an online player, and a
 * plotted player who dies anyway loses the status. Members persist as a "plotted" list in
 * users.json, the file that also holds the death counts, so each save merges into what is on disk.
 * Tab completion offers online names for the one argument.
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class PlotManager implements CommandExecutor, TabCompleter, Listener {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final PlotRelevantPlugin plugin;
    /**
     * Plotted UUID to last known name; insertion order sets the order of the saved list.
     */
    private final Map<UUID, String> plottedPlayers = new LinkedHashMap<>();
    private final File usersFile;

    public PlotManager(PlotRelevantPlugin plugin) {
        this.plugin = plugin;
        this.usersFile = new File(plugin.getDataFolder(), "users.json");
        // Loaded once; afterwards the map is authoritative and every change is saved at once.
        loadPlottedPlayers();
    }

    // ── Persistence (users.json → "plotted" block) ─────────────

    private void loadPlottedPlayers() {
        if (!usersFile.exists()) return;
        try (Reader reader = new FileReader(usersFile)) {
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            Map<String, Object> data = GSON.fromJson(reader, type);
            if (data == null) return;

            Object plottedObj = data.get("plotted");
            // The block is a JSON array of {uuid, name} objects; any other shape leaves the set
            // empty.
            if (!(plottedObj instanceof List)) return;

            for (Object entry : (List<?>) plottedObj) {
                if (!(entry instanceof Map)) continue;
                Map<?, ?> map = (Map<?, ?>) entry;
                Object uuidVal = map.get("uuid");
                Object nameVal = map.get("name");
                // Entries without a uuid are skipped; a missing name becomes "unknown".
                if (uuidVal == null) continue;
                try {
                    // An unparsable uuid throws IllegalArgumentException and skips just that
                    // entry.
                    UUID uuid = UUID.fromString(uuidVal.toString());
                    String name = nameVal != null ? nameVal.toString() : "unknown";
                    plottedPlayers.put(uuid, name);
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load plotted players: " + e.getMessage());
        }
    }

    /**
     * Replaces only the "plotted" key; every other key read from disk is written back unchanged.
     */
    public void savePlottedPlayers() {
        try {
            plugin.getDataFolder().mkdirs();

            // Read existing file so we don't wipe the "deaths" section. If it can't be read, the
            // save fails and the file is left as it is.
            Map<String, Object> existing = new LinkedHashMap<>();
            if (usersFile.exists()) {
                try (Reader reader = new FileReader(usersFile)) {
                    Type type = new TypeToken<Map<String, Object>>() {}.getType();
                    Map<String, Object> loaded = GSON.fromJson(reader, type);
                    if (loaded != null) existing.putAll(loaded);
                }
            }

            // Rebuilt from the map each time, so removed players drop out of the file.
            List<Map<String, String>> plottedList = new ArrayList<>();
            for (Map.Entry<UUID, String> entry : plottedPlayers.entrySet()) {
                Map<String, String> obj = new LinkedHashMap<>();
                obj.put("uuid", entry.getKey().toString());
                obj.put("name", entry.getValue());
                plottedList.add(obj);
            }
            existing.put("plotted", plottedList);

            // FileWriter truncates the file, so the merged map must hold every block before
            // writing.
            try (Writer writer = new FileWriter(usersFile)) {
                GSON.toJson(existing, writer);
            }

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save plotted players: " + e.getMessage());
        }
    }

    // ── Commands ───────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any non-player sender, such as the console, is refused.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can use this command!");
            return true;
        }
        // Operators pass even without the admin permission node.
        if (!sender.isOp() && !sender.hasPermission("plotrelevant.admin")) {
            sender.sendMessage("§cYou don't have permission!");
            return true;
        }
        if (args.length < 1) {
            sender.sendMessage("§cUsage: /" + label + " <player>");
            return true;
        }

        // Only online players can be targeted; an offline name gives "Player not found!".
        Player target = plugin.getServer().getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found!");
            return true;
        }

        // The command decides the action, whatever label was typed: "plot" adds, and "unplot"
        // removes.
        if (command.getName().equalsIgnoreCase("plot")) {
            // Plotting someone already plotted just refreshes the stored name; unplotting someone
            // not plotted still saves and reports success.
            plottedPlayers.put(target.getUniqueId(), target.getName());
            savePlottedPlayers();
            sender.sendMessage("§a" + target.getName() + " has been plot armored.");
        } else {
            plottedPlayers.remove(target.getUniqueId());
            savePlottedPlayers();
            sender.sendMessage("§a" + target.getName() + " has been unplotted.");
        }

        return true;
    }

    // ── Event listeners ────────────────────────────────────────

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        if (!plottedPlayers.containsKey(player.getUniqueId())) return;

        double currentHealth    = player.getHealth();
        // getFinalDamage includes armour and other reductions; e.g. 4.0 health and 5.0 final
        // damage gives -1.0, a lethal hit.
        double healthAfterDamage = currentHealth - event.getFinalDamage();

        boolean hasTotem = player.getInventory().getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING ||
                player.getInventory().getItemInOffHand().getType()  == Material.TOTEM_OF_UNDYING;

        // Lethal hit while holding a totem — let the totem system do its thing
        if (healthAfterDamage <= 0 && hasTotem) return;

        // Lethal hit — cancel the damage, set to 0.5 hp and give regen if saturated
        if (healthAfterDamage <= 0) {
            // The event is not cancelled; setting its damage to 0 keeps the hit from taking
            // health.
            event.setDamage(0);
            // Health is set a tick later because this event fires before the damage is applied;
            // 0.5 is half a heart.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!player.isOnline() || player.isDead()) return;
                    player.setHealth(0.5);
                    if (player.getSaturation() > 0 && !player.hasPotionEffect(PotionEffectType.REGENERATION)) {
                        // Regeneration II for 40 ticks (2 seconds) with no particles or icon,
                        // skipped with no saturation or an existing regeneration.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 1, false, false, false));
                    }
                }
            }.runTaskLater(plugin, 1L);
            return;
        }

        // Low HP — apply regen
        if (healthAfterDamage <= 6.0) {
            // E.g. 10.0 health and 5.0 damage leaves 5.0, at or under 6.0 (three hearts), so
            // regeneration is queued; 7.0 left would not.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!player.isOnline() || player.isDead()) return;
                    if (player.getSaturation() > 0 && !player.hasPotionEffect(PotionEffectType.REGENERATION)) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 1, false, false, false));
                    }
                }
            }.runTaskLater(plugin, 1L);
        }
    }

    @EventHandler
    public void onPlayerDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        // A plotted player who dies anyway loses the status and the file is saved.
        if (plottedPlayers.containsKey(player.getUniqueId())) {
            plottedPlayers.remove(player.getUniqueId());
            savePlottedPlayers();
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Plotted status is kept across logoffs
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Matches names case-insensitively by prefix; other argument positions get an empty list,
        // since null would make Bukkit offer player names.
        if (args.length == 1) {
            List<String> names = new ArrayList<>();
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                if (p.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
                    names.add(p.getName());
                }
            }
            return names;
        }
        return new ArrayList<>();
    }
}
