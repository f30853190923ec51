// Stand-in for the Bukkit API: a command, as its executor is handed it.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    /** The name from plugin.yml, whatever label the sender typed. */
    public String getName() { return name; }
}
