/*
 * Limits join, quit and death messages to players near where the event happened, and lets admins
 * toggle this with a command. Each handler checks the config flag, takes the message the event
 * would broadcast, and clears it so the server sends nothing globally. It then resends the message
 * only to online players in the same world within the configured range. The command sets the flag
 * and saves the config, so the change applies from the next event and persists.
 */
package com.zennotix.plotrelevant;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ProximityMessages implements Listener, CommandExecutor {

    private final PlotRelevantPlugin plugin;

    public ProximityMessages(PlotRelevantPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("plotrelevant.admin")) {
            sender.sendMessage("§cYou don't have permission!");
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage("§cUsage: /proximitymessages <true|false>");
            return true;
        }
        if (args[0].equalsIgnoreCase("true")) {
            plugin.getPluginConfig().setProximityMessagesEnabled(true);
            plugin.getPluginConfig().save();
            sender.sendMessage("§aProximity messages enabled.");
        } else if (args[0].equalsIgnoreCase("false")) {
            plugin.getPluginConfig().setProximityMessagesEnabled(false);
            plugin.getPluginConfig().save();
            sender.sendMessage("§aProximity messages disabled.");
        } else {
            sender.sendMessage("§cInvalid value! Use true or false.");
        }
        return true;
    }

    /**
     * HIGHEST priority runs after lower-priority handlers, so the message captured here is the one
     * they left.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!plugin.getPluginConfig().isProximityMessagesEnabled()) return;

        Player joiningPlayer = event.getPlayer();
        Location joinLocation = joiningPlayer.getLocation();
        String joinMessage = event.getJoinMessage();
        // A null message means nothing would be broadcast, so there is nothing to relay and the
        // event is left untouched.
        if (joinMessage == null) return;

        event.setJoinMessage(null);

        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            // The world test comes before distance because Location.distance throws for locations
            // in different worlds. With a range of 50, a player 30 blocks away gets the message
            // and one 60 blocks away does not.
            if (!onlinePlayer.equals(joiningPlayer) &&
                    onlinePlayer.getWorld().equals(joiningPlayer.getWorld()) &&
                    onlinePlayer.getLocation().distance(joinLocation) <= plugin.getPluginConfig().getProximityRange()) {
                onlinePlayer.sendMessage(joinMessage);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (!plugin.getPluginConfig().isProximityMessagesEnabled()) return;

        Player quittingPlayer = event.getPlayer();
        Location quitLocation = quittingPlayer.getLocation();
        String quitMessage = event.getQuitMessage();
        if (quitMessage == null) return;

        event.setQuitMessage(null);

        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            // The quitting player may still be listed as online during this event, so they are
            // skipped explicitly.
            if (!onlinePlayer.equals(quittingPlayer) &&
                    onlinePlayer.getWorld().equals(quittingPlayer.getWorld()) &&
                    onlinePlayer.getLocation().distance(quitLocation) <= plugin.getPluginConfig().getProximityRange()) {
                onlinePlayer.sendMessage(quitMessage);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!plugin.getPluginConfig().isProximityMessagesEnabled()) return;

        Player deadPlayer = event.getPlayer();
        Location deathLocation = deadPlayer.getLocation();
        String deathMessage = event.getDeathMessage();
        if (deathMessage == null) return;

        event.setDeathMessage(null);

        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            // Unlike join and quit, the dead player is not excluded, and at distance 0 they
            // receive their own death message whenever the range is not negative.
            if (onlinePlayer.getWorld().equals(deadPlayer.getWorld()) &&
                    onlinePlayer.getLocation().distance(deathLocation) <= plugin.getPluginConfig().getProximityRange()) {
                onlinePlayer.sendMessage(deathMessage);
            }
        }
    }
}
