/*
 * Tests plot armor: before each test Alice is an op and Bob is online in a fresh temporary folder.
 * Plot and unplot save the plotted list to users.json, and a plotted player's lethal hit leaves
 * half a heart with regeneration, which also starts at low health, unless a totem is held.
 */
package com.zennotix.plotrelevant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlotArmorTest extends ServerTest {

    @BeforeEach
    void startWithAnOp() throws IOException {
        start();
        run("join Alice", "op Alice", "join Bob");
    }

    @Test
    void plotIsSavedAndReadBackAtTheNextStart() throws IOException {
        // Lower-case bob finds Bob because names are matched ignoring case.
        assertHas(run("as Alice plot bob"), "Bob has been plot armored.");
        assertEquals("[{\"uuid\":\"" + uuid("Bob") + "\",\"name\":\"Bob\"}]", users().get("plotted").toString());
        server.stop();
        start();
        // Only the plot loaded back from users.json keeps Bob alive through 30 damage on 20
        // health.
        assertHas(run("join Bob", "damage Bob 30", "status Bob"), "Bob: 0.5 health, alive");
    }

    @Test
    void plotRefusesTheConsoleAndNonOpsAndNeedsAnOnlinePlayer() {
        assertHas(run("plot Bob"), "Only players can use this command!");
        assertHas(run("as Bob plot Bob"), "You don't have permission!");
        assertHas(run("as Alice plot"), "Usage: /plot <player>");
        assertHas(run("as Alice plot Nobody"), "Player not found!");
        run("quit Bob");
        // Bob is still known after quitting but no longer online, so he is not found.
        assertHas(run("as Alice plot Bob"), "Player not found!");
        assertFalse(file("users.json").exists());
    }

    @Test
    void thePluginPrefixedLabelPlotsToo() {
        assertHas(run("as Alice plotrelevant:plot Bob", "damage Bob 30", "status Bob"), "Bob has been plot armored.", "Bob: 0.5 health, alive");
    }

    @Test
    void unplotTakesItAwayAndSaves() throws IOException {
        run("as Alice plot Bob");
        assertHas(run("as Alice unplot Bob"), "Bob has been unplotted.");
        assertEquals("[]", users().get("plotted").toString());
        assertHas(run("damage Bob 30"), "Bob died");
    }

    @Test
    void tabCompletesTheOnlineNamesForTheFirstArgumentOnly() {
        run("join Albert", "quit Bob");
        // aL matches Alice and Albert ignoring case, in join order; Bob is offline and left out.
        assertEquals("[Alice, Albert]", run("tab Alice plot aL").strip());
        // A trailing space leaves an empty last argument, which matches every online name.
        assertEquals("[Alice, Albert]", run("tab Alice unplot ").strip());
        assertEquals("[]", run("tab Alice plot Alice a").strip());
    }

    @Test
    void aLethalHitLeavesHalfAHeartAndRegeneration() {
        run("as Alice plot Bob");
        String printed = run("damage Bob 30", "status Bob");
        assertLacks(printed, "died");
        assertHas(printed, "Bob: 0.5 health, alive", "REGENERATION 2 (40 ticks)");
    }

    @Test
    void lowHealthRegeneratesOnlyThePlottedAndDoesNotRenewTheEffect() {
        run("as Alice plot Bob");
        assertHas(run("damage Bob 14", "status Bob"), "Bob: 6.0 health", "REGENERATION 2 (40 ticks)");
        // 12 ticks passed since the last status (its own tick, 10 waited, one after this damage),
        // and 40 − 12 = 28, so the new hit did not renew the effect.
        assertHas(run("wait 10", "damage Bob 1", "status Bob"), "Bob: 5.0 health", "REGENERATION 2 (28 ticks)");
        assertHas(run("damage Alice 14", "status Alice"), "Alice: 6.0 health", "effects: none");
        assertHas(run("damage Alice 30"), "Alice died");
    }

    @Test
    void aTotemLetsTheHitThroughAndDeathEndsPlotArmor() throws IOException {
        run("as Alice plot Bob", "give Bob totem_of_undying");
        assertHas(run("damage Bob 30"), "Bob died");
        assertEquals("[]", users().get("plotted").toString());
    }
}
