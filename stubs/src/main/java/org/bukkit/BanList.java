// Stand-in for the Bukkit API: the server's name bans.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
    public enum Type { NAME }

    private record Ban(String reason, Date expires) {}

    private final Map<String, Ban> bans = new HashMap<>();

    /** A null expiry bans for good. */
    public void addBan(String target, String reason, Date expires, String source) {
        bans.put(target.toLowerCase(), new Ban(reason, expires));
    }

    /** The reason of a ban on this name that has not run out by the time now, else null. */
    String reasonFor(String name, long now) {
        Ban ban = bans.get(name.toLowerCase());
        return ban == null || (ban.expires != null && ban.expires.getTime() <= now) ? null : ban.reason;
    }
}
