/*
 * Exercises the death ban through the test server: each test writes config.yml lines, runs console
 * lines and checks the output and users.json. Death counts sit beside the plotted list and survive
 * a restart, the death sound reaches only same-world players within range, and reaching the limit
 * kicks with a timed ban that waited ticks let run out.
 */
package com.zennotix.plotrelevant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DeathBanTest extends ServerTest {

    @Test
    void deathsAreCountedBesidePlottedUntilATimedBanThatRunsOut() throws IOException {
        // With two deaths allowed, the first death only warns and the second, after the restart,
        // bans.
        start("death-ban:", "  enabled: true", "  deaths-until-ban: 2", "  ban-duration: 10m",
                "  death-sound-range: 50", "  death-sound: BLOCK_BELL_USE");
        // Alice is at spawn, 0 0 0: Bob at 30 40 0 is √(900+1600) = 50 away, at the edge of the 50
        // range, Carol at 0 51 0 is 51 away, and Dave is in another world.
        run("join Alice", "op Alice", "join Bob world 30 40 0", "join Carol world 0 51 0", "join Dave nether 0 0 0",
                "as Alice plot Bob");
        String printed = run("damage Alice 20");
        assertHas(printed, "[to Alice] §cYou have died 1 time(s). 1 more death(s) until ban!",
                "[Alice hears] BLOCK_BELL_USE from world 0.0 0.0 0.0", "[Bob hears] BLOCK_BELL_USE");
        assertLacks(printed, "[Carol hears]", "[Dave hears]", "kicked");
        run("as Alice plot Carol");
        JsonObject death = users().getAsJsonObject("deaths").getAsJsonObject(uuid("Alice"));
        assertEquals(1, death.get("count").getAsInt());
        assertEquals("Alice", death.get("name").getAsString());
        assertEquals(2, users().getAsJsonArray("plotted").size());

        server.stop();
        start();
        // The restart read a count of 1 back from users.json, so this second death reaches the
        // limit of 2.
        assertHas(run("join Alice", "damage Alice 20"), "[Alice kicked] You Died! You have been Banned for 10 Minutes.");
        assertEquals("{}", users().get("deaths").toString());
        assertEquals(2, users().getAsJsonArray("plotted").size());
        assertHas(run("join Alice"), "Alice may not join, banned: You Died! You have been Banned for 10 Minutes.");
        // Each waited tick counts 50 ms on the join check's clock, so 12000 ticks add 600000 ms,
        // the full 10 minutes, and the ban has run out.
        assertHas(run("wait 12000", "join Alice"), "Alice joined the game");
    }

    @Test
    void banDurationDecidesBetweenBanKickAndSoundOnly() throws IOException {
        start("death-ban:", "  enabled: true", "  ban-duration: -1", "  ban-delay: 1");
        run("join Alice", "damage Alice 20");
        // The kick lands on the 20th tick after the death: one tick after the damage line, 18
        // here, then the next one.
        assertLacks(run("wait 18"), "kicked");
        assertHas(run("wait 1"), "[Alice kicked] You Died! You have been Banned for Permanent.");
        assertHas(run("wait 99999", "join Alice"), "Alice may not join");

        start("death-ban:", "  enabled: true", "  ban-duration: \"-2\"");
        assertHas(run("join Alice", "damage Alice 20"), "[Alice kicked] You Died! You have been kicked.");
        assertHas(run("join Alice"), "Alice joined the game");

        start("death-ban:", "  enabled: true", "  ban-duration: \"-3\"", "  death-sound: NO_SUCH_SOUND");
        String printed = run("join Alice", "damage Alice 20", "wait 100");
        // An unknown sound name falls back to ENTITY_WITHER_SPAWN; -3 plays only the sound and
        // counts no death.
        assertHas(printed, "[Alice hears] ENTITY_WITHER_SPAWN");
        assertLacks(printed, "kicked");
        assertEquals("{}", users().get("deaths").toString());
    }

    @Test
    void aUsersFileThatCannotBeReadIsLeftAsItIs() throws IOException {
        // No comma before "deaths", so this is not valid JSON.
        String broken = "{\"plotted\": [{\"uuid\": \"00000000-0000-0000-0000-0000000000b0\", \"name\": \"Bob\"}] \"deaths\": {}}";
        Files.createDirectories(file("").toPath());
        Files.writeString(file("users.json").toPath(), broken);
        start("death-ban:", "  enabled: true", "  deaths-until-ban: 2");
        run("join Alice", "op Alice", "join Bob", "as Alice plot Bob", "damage Alice 20");
        assertEquals(broken, read("users.json"));
    }

    @Test
    void withTheDeathBanOffNothingIsCounted() throws IOException {
        start();
        assertLacks(run("join Alice", "damage Alice 20", "wait 20"), "hears", "kicked");
        assertFalse(file("users.json").exists());
    }

    @Test
    void aPlayerWhoRejoinsDeadIsRevivedWhereTheyDied() throws IOException {
        start("death-ban:", "  enabled: true", "  ban-duration: \"-2\"", "  revive-ban: true");
        run("join Alice world 5 0 7", "damage Alice 20", "join Alice");
        assertHas(run("wait 20"), "[to Alice] §aYou have been revived!");
        assertHas(run("status Alice"), "Alice: 20.0 health, alive, SURVIVAL, at world 5.0 0.0 7.0");

        start("death-ban:", "  enabled: true", "  ban-duration: \"-2\"");
        run("join Alice world 5 0 7", "damage Alice 20", "join Alice", "wait 20");
        assertHas(run("status Alice"), "Alice: 0.0 health, dead");
    }
}
