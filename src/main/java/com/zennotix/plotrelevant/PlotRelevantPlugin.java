/*
 * Bukkit entry point that wires the plugin together on enable. onEnable publishes the static
 * instance and loads the config, then creates the death-ban, proximity-message and plot components
 * and registers each as an event listener and as its commands' executor. ProximityMessages reads
 * its settings through getPluginConfig, so the config is loaded before any listener is registered.
 */
package com.zennotix.plotrelevant;

import org.bukkit.plugin.java.JavaPlugin;

public class PlotRelevantPlugin extends JavaPlugin {
    /**
     * Set in onEnable; getInstance returns null before the plugin is enabled.
     */
    private static PlotRelevantPlugin instance;
    private PlotRelevantConfig config;
    private DeathBan deathBan;
    private ProximityMessages proximityMessages;

    @Override
    public void onEnable() {
        instance = this;
        getLogger().info("PlotRelevant enabled!");

        // Load config
        config = new PlotRelevantConfig(this);
        config.load();

        // DeathBan
        deathBan = new DeathBan(this);
        getServer().getPluginManager().registerEvents(deathBan, this);
        // getCommand returns null for a command missing from the plugin descriptor, so deathban,
        // proximitymessages, plot and unplot must all be declared there.
        getCommand("deathban").setExecutor(deathBan);

        // Proximity messages
        proximityMessages = new ProximityMessages(this);
        getServer().getPluginManager().registerEvents(proximityMessages, this);
        getCommand("proximitymessages").setExecutor(proximityMessages);

        // Plot manager (commands + listeners)
        PlotManager plotManager = new PlotManager(this);
        getCommand("plot").setExecutor(plotManager);
        getCommand("plot").setTabCompleter(plotManager);
        getCommand("unplot").setExecutor(plotManager);
        getCommand("unplot").setTabCompleter(plotManager);
        getServer().getPluginManager().registerEvents(plotManager, this);
    }

    @Override
    public void onDisable() {
        getLogger().info("PlotRelevant disabled!");
    }

    public static PlotRelevantPlugin getInstance() {
        return instance;
    }

    public PlotRelevantConfig getPluginConfig() {
        return config;
    }
}
