/*
 * Checks that with proximity messages on, join, death and quit messages reach only same-world
 * players within range, and everyone once the command turns them off.
 */
package com.zennotix.plotrelevant;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ProximityMessagesTest extends ServerTest {

    @Test
    void joinQuitAndDeathMessagesReachOnlyNearbyPlayersWhileOn() throws IOException {
        start("proximity-messages:", "  enabled: true", "  range: 10");
        // Near is 10 blocks from spawn, exactly the range; Far at 11 is outside; Other is in
        // another world.
        run("join Near world 0 0 10", "join Far world 0 0 11", "join Other nether 0 0 0");
        String joined = run("join Alice");
        assertHas(joined, "[to Near] Alice joined the game");
        assertLacks(joined, "[to Far] Alice", "[to Other] Alice", "[to Alice] Alice");
        // The dying player gets their own death message; at join and quit the player concerned
        // gets none.
        String died = run("damage Alice 20");
        assertHas(died, "[to Near] Alice died", "[to Alice] Alice died");
        assertLacks(died, "[to Far] Alice", "[to Other] Alice");
        String left = run("quit Alice");
        assertHas(left, "[to Near] Alice left the game");
        assertLacks(left, "[to Far] Alice", "[to Other] Alice", "[to Alice] Alice");

        run("proximitymessages false");
        assertHas(run("join Bob", "damage Bob 20", "quit Bob"),
                "[to Far] Bob joined the game", "[to Far] Bob died", "[to Other] Bob left the game");
    }
}
