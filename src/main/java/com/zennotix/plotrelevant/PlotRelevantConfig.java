/*
 * Holds the plugin's settings in fields that start at the defaults, fills them from config.yml on
 * load, and writes them all back as a hand-built, commented YAML file on save. When the file is
 * missing, load writes the defaults instead of reading, and keys absent from the file keep the
 * current field values. Setters change memory only until save() runs. The two duration helpers
 * turn the ban-duration string into milliseconds for the ban expiry and into text for the ban
 * message, sharing the same sentinels and digits-plus-unit format.
 */
package com.zennotix.plotrelevant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages reading and writing of config.yml. Reading uses Bukkit's YamlConfiguration.
 *
 * Structure:
 *
 * death-ban:
 *   enabled: false
 *   ban-message: "You Died! You have been Banned for %death.ban.duration%."
 *   ban-duration: "-1"        # -1 = Permanent | -2 = Kicked | -3 = Sound Only | "30m","2h","7d"
 *   ban-delay: 0
 *   deaths-until-ban: 1
 *   revive-ban: false
 *   death-sound-range: 500.0
 *   death-sound: "ENTITY_WITHER_SPAWN"
 *
 * proximity-messages:
 *   enabled: false
 *   range: 500.0
 */
public class PlotRelevantConfig {

    private final PlotRelevantPlugin plugin;
    private final File configFile;

    // ── In-memory values (defaults) ──
    private boolean deathBanEnabled        = false;
    /**
     * %death.ban.duration% is replaced with formatBanDuration's text when a ban kick runs.
     */
    private String  banMessage             = "You Died! You have been Banned for %death.ban.duration%.";
    /**
     * Text because it holds either a sentinel ("-1", "-2", "-3") or an amount with a unit such as
     * "7d".
     */
    private String  banDuration            = "-1";
    private int     banDelay               = 0;
    /**
     * Deaths needed before the outcome runs; 1 or less acts on the first death.
     */
    private int     deathsUntilBan         = 1;
    private boolean reviveBan              = false;
    private double  deathSoundRange        = 500;
    private String  deathSound             = "ENTITY_WITHER_SPAWN";
    private boolean proximityMessagesEnabled = false;
    private double  proximityRange         = 500;

    public PlotRelevantConfig(PlotRelevantPlugin plugin) {
        this.plugin     = plugin;
        // Only the path is set here; nothing is read until load().
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
    }

    // ── Init ───────────────────────────────────────────────────

    /**
     * Load config.yml into memory. If the file doesn't exist, write defaults.
     */
    public void load() {
        // A first run writes the defaults, so the file appears with its comments for editing.
        if (!configFile.exists()) {
            plugin.getLogger().info("config.yml not found, creating defaults...");
            save(); // writes defaults
            return;
        }

        try {
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(configFile);

            // Each getter gets the current field as its fallback, so a missing or wrong-typed key
            // keeps the default; e.g. a file without death-ban.ban-delay leaves banDelay at 0.
            deathBanEnabled         = yml.getBoolean("death-ban.enabled",              deathBanEnabled);
            banMessage              = yml.getString ("death-ban.ban-message",          banMessage);
            banDuration             = yml.getString ("death-ban.ban-duration",         banDuration);
            banDelay                = yml.getInt    ("death-ban.ban-delay",            banDelay);
            deathsUntilBan          = yml.getInt    ("death-ban.deaths-until-ban",     deathsUntilBan);
            reviveBan               = yml.getBoolean("death-ban.revive-ban",           reviveBan);
            deathSoundRange         = yml.getDouble ("death-ban.death-sound-range",    deathSoundRange);
            deathSound              = yml.getString ("death-ban.death-sound",          deathSound);

            proximityMessagesEnabled = yml.getBoolean("proximity-messages.enabled",   proximityMessagesEnabled);
            proximityRange           = yml.getDouble ("proximity-messages.range",      proximityRange);

        } catch (Exception e) {
            // A failure leaves the fields at the values they held, defaults or partly loaded.
            plugin.getLogger().severe("Failed to load config.yml: " + e.getMessage());
        }
    }

    // ── Persistence ────────────────────────────────────────────

    /**
     * Write the current in-memory values back to config.yml.
     * Uses a raw YAML string so the explanatory comments are written too.
     */
    public void save() {
        try {
            // Creates the data folder on first run so the file can be created.
            plugin.getDataFolder().mkdirs();

            // The YAML is built by hand, so booleans and numbers are written unquoted. Only the
            // ban message has its backslashes, double quotes and line breaks escaped.
            String content =
                    "# ---------------------------------------------------------------\n" +
                            "# PlotRelevant config.yml\n" +
                            "# ---------------------------------------------------------------\n\n" +

                            "death-ban:\n" +
                            "  # Set to true to enable the death-ban system\n" +
                            "  enabled: " + deathBanEnabled + "\n\n" +

                            "  # Message shown in the kick/ban screen\n" +
                            "  # Use %death.ban.duration% to insert the formatted duration\n" +
                            "  ban-message: \"" + banMessage.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"\n\n" +

                            "  # How long to ban the player after the death threshold is reached\n" +
                            "  #   -1  = permanent ban\n" +
                            "  #   -2  = kick only (no ban)\n" +
                            "  #   -3  = sound only (no kicks no bans, just plays the death sound)\n" +
                            "  #   Examples for timed bans: 30s, 10m, 2h, 7d\n" +
                            "  ban-duration: \"" + banDuration + "\"\n\n" +

                            "  # Seconds to wait after death before the kick/ban is applied (0 = instant)\n" +
                            "  ban-delay: " + banDelay + "\n\n" +

                            "  # How many deaths a player needs before the ban triggers\n" +
                            "  # Must be 1 or higher (1 = ban on first death)\n" +
                            "  deaths-until-ban: " + deathsUntilBan + "\n\n" +

                            "  # If true, players who rejoin while still in the death screen are\n" +
                            "  # revived and teleported back to their death location(EXPERIMENTAL)\n" +
                            "  revive-ban: " + reviveBan + "\n\n" +

                            "  # Radius in blocks around the death location that players must be\n" +
                            "  # within to hear the death sound\n" +
                            "  death-sound-range: " + deathSoundRange + "\n\n" +

                            "  # Bukkit Sound name to play on death\n" +
                            "  # Full list: https://jd.papermc.io/paper/1.21/org/bukkit/Sound.html\n" +
                            "  death-sound: \"" + deathSound + "\"\n\n" +

                            "proximity-messages:\n" +
                            "  # Set to true to limit join/quit/death messages to nearby players only\n" +
                            "  enabled: " + proximityMessagesEnabled + "\n\n" +

                            "  # Radius in blocks within which a player must be to receive the message\n" +
                            "  range: " + proximityRange + "\n";

            // The whole file is replaced, so extra keys or edits not held in memory are lost; it
            // is written as UTF-8, not the platform default encoding.
            try (Writer writer = new OutputStreamWriter(
                    new FileOutputStream(configFile), StandardCharsets.UTF_8)) {
                writer.write(content);
            }

        } catch (Exception e) {
            plugin.getLogger().severe("Failed to save config.yml: " + e.getMessage());
        }
    }

    // ── Getters / Setters ──────────────────────────────────────

    public boolean isDeathBanEnabled()              { return deathBanEnabled; }
    /**
     * Changes memory only; call save() to persist.
     */
    public void    setDeathBanEnabled(boolean v)    { this.deathBanEnabled = v; }

    /**
     * No setter: the ban message, delay and threshold change only through config.yml.
     */
    public String  getBanMessage()                  { return banMessage; }

    public String  getBanDuration()                 { return banDuration; }
    public void    setBanDuration(String v)          { this.banDuration = v; }

    public int     getBanDelay()                    { return banDelay; }

    public int     getDeathsUntilBan()              { return deathsUntilBan; }

    public boolean isReviveBan()                    { return reviveBan; }
    public void    setReviveBan(boolean v)          { this.reviveBan = v; }

    public double  getDeathSoundRange()             { return deathSoundRange; }
    public void    setDeathSoundRange(double v)     { this.deathSoundRange = v; }

    public String  getDeathSound()                  { return deathSound; }
    public void    setDeathSound(String v)           { this.deathSound = v; }

    public boolean isProximityMessagesEnabled()             { return proximityMessagesEnabled; }
    public void    setProximityMessagesEnabled(boolean v)   { this.proximityMessagesEnabled = v; }

    public double  getProximityRange()              { return proximityRange; }
    public void    setProximityRange(double v)       { this.proximityRange = v; }

    // ── Duration helpers ──

    public long parseBanDurationToMillis(String duration) {
        // Sentinels come back as the same negative numbers so callers can tell them from real
        // lengths; the match is on the exact raw string.
        if (duration.equals("-3")) return -3;
        if (duration.equals("-2")) return -2;
        if (duration.equals("-1")) return -1;

        try {
            String lower = duration.toLowerCase().trim();
            // After lowercasing and trimming, the text must be digits plus s, m, h or d, e.g. "
            // 2H" becomes "2h"; anything else, such as "1w" or "1.5h", gives -1.
            if (!lower.matches("\\d+[smhd]")) return -1;

            // Too many digits overflow int and throw NumberFormatException, caught below as -1.
            int amount = Integer.parseInt(lower.substring(0, lower.length() - 1));
            return switch (lower.charAt(lower.length() - 1)) {
                // Long factors keep large products exact, e.g. "30d" gives 2,592,000,000 ms,
                // beyond the int range.
                case 's' -> amount * 1000L;
                case 'm' -> amount * 60L * 1000L;
                case 'h' -> amount * 60L * 60L * 1000L;
                case 'd' -> amount * 24L * 60L * 60L * 1000L;
                default  -> -1;
            };
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Takes the same inputs as parseBanDurationToMillis and gives display text; anything the
     * parser returns as -1 reads "Permanent" here.
     */
    public String formatBanDuration(String duration) {
        if (duration.equals("-3")) return "Sound Only";
        if (duration.equals("-2")) return "Kicked";
        if (duration.equals("-1")) return "Permanent";

        try {
            String lower = duration.toLowerCase().trim();
            if (!lower.matches("\\d+[smhd]")) return "Permanent";

            int amount = Integer.parseInt(lower.substring(0, lower.length() - 1));
            return switch (lower.charAt(lower.length() - 1)) {
                // Singular only for exactly 1, e.g. "1d" gives "1 Day" and "30m" gives "30
                // Minutes".
                case 's' -> amount + (amount == 1 ? " Second" : " Seconds");
                case 'm' -> amount + (amount == 1 ? " Minute" : " Minutes");
                case 'h' -> amount + (amount == 1 ? " Hour"   : " Hours");
                case 'd' -> amount + (amount == 1 ? " Day"    : " Days");
                default  -> "Permanent";
            };
        } catch (Exception e) {
            return "Permanent";
        }
    }
}
