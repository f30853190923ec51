/*
 * Checks the first start's default config.yml, reading keys back with defaults for absent ones, a
 * ban message with escapes kept through a save, and the two admin toggle commands that rewrite
 * config.yml.
 */
package com.zennotix.plotrelevant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class EnableAndSettingsTest extends ServerTest {

    @Test
    void enableWritesTheDefaultConfigThenReadsItBack() throws IOException {
        start();
        assertHas(run(), "PlotRelevant enabled!");
        assertHas(read("config.yml"), "# Set to true to enable the death-ban system\n  enabled: false",
                "ban-duration: \"-1\"", "deaths-until-ban: 1", "death-sound: \"ENTITY_WITHER_SPAWN\"", "range: 500.0");
        for (String command : new String[] {"deathban", "proximitymessages", "plot", "unplot"}) {
            // The test server prints Unknown command only for labels plugin.yml does not declare,
            // so this checks the declarations.
            assertLacks(run(command), "Unknown command");
        }
        server.stop();
        // The disable message printed by stop appears here because run returns all output since
        // its last call.
        assertHas(run(), "PlotRelevant disabled!");

        // Keys missing from the file keep their defaults.
        start("death-ban:", "  enabled: true", "  ban-delay: 3", "proximity-messages:", "  range: 7");
        PlotRelevantConfig config = PlotRelevantPlugin.getInstance().getPluginConfig();
        assertTrue(config.isDeathBanEnabled());
        assertEquals(3, config.getBanDelay());
        assertEquals(7, config.getProximityRange());
        assertEquals("-1", config.getBanDuration());
        assertEquals(500, config.getDeathSoundRange());
        assertFalse(config.isProximityMessagesEnabled());
    }

    @Test
    void aBanMessageWithBackslashesQuotesAndLineBreaksSurvivesASave() throws IOException {
        // The double-quoted YAML value uses escapes for a line break, a backslash and quotes.
        start("death-ban:", "  ban-message: \"First line\\nC:\\\\temp \\\"quoted\\\"\"");
        // Toggling rewrites config.yml, and the restart reads the message back from that rewritten
        // file.
        run("deathban true");
        start();
        assertEquals("First line\nC:\\temp \"quoted\"", PlotRelevantPlugin.getInstance().getPluginConfig().getBanMessage());
    }

    @ParameterizedTest
    @CsvSource({"deathban, death-ban.enabled", "proximitymessages, proximity-messages.enabled"})
    void anAdminTurnsASettingOnAndOffInConfigYml(String command, String key) throws IOException {
        start();
        run("join Bob");
        // Bob is not an op, and a test-server player's permission checks follow the op flag.
        assertHas(run("as Bob " + command + " true"), "You don't have permission!");
        assertHas(run(command), "Usage: /" + command + " <true|false>");
        assertHas(run(command + " maybe"), "Invalid value! Use true or false");
        assertFalse(YamlConfiguration.loadConfiguration(file("config.yml")).getBoolean(key, false));
        run(command + " true");
        assertTrue(YamlConfiguration.loadConfiguration(file("config.yml")).getBoolean(key, false));
        run(command + " false");
        // With a default of true, this passes only if the key is written as false.
        assertFalse(YamlConfiguration.loadConfiguration(file("config.yml")).getBoolean(key, true));
    }
}
