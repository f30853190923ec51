/*
 * Checks that ban-duration text parses to milliseconds and display text, with the negative codes
 * passed through and anything else, such as 1h30m or a blank, read as permanent.
 */
package com.zennotix.plotrelevant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class PlotRelevantConfigTest {
    private final PlotRelevantConfig config = new PlotRelevantConfig(new PlotRelevantPlugin());

    /**
     * ' 2H ' is trimmed and its unit read ignoring case: 2 × 3600000 ms.
     */
    @ParameterizedTest
    @CsvSource({"30s, 30000, 30 Seconds", "1m, 60000, 1 Minute", "' 2H ', 7200000, 2 Hours", "7d, 604800000, 7 Days",
            "-1, -1, Permanent", "-2, -2, Kicked", "-3, -3, Sound Only", "1h30m, -1, Permanent", "'', -1, Permanent"})
    void banDurationsParseToMillisAndFormatToText(String duration, long millis, String text) {
        assertEquals(millis, config.parseBanDurationToMillis(duration));
        assertEquals(text, config.formatBanDuration(duration));
    }
}
