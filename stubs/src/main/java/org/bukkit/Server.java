// Stand-in for a Bukkit server: loads the plug-in jars in plugins/ and takes one console line a tick.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    final BanList banList = new BanList();
    private final Map<String, World> worlds = new HashMap<>();
    /** Every player who ever joined, online or not, by lower-case name. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print("[to console] " + message); }

        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public boolean isOp() { return true; }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) Arrays.stream(jars).sorted().forEach(server::load);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) server.console(line);
        server.stop();
    }

    /** Loads a plug-in from a jar, or a folder laid out like one, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File jar) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
            Map<String, Object> description;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                description = new Yaml().load(in);
            }
            String name = (String) description.get("name");
            Map<String, PluginCommand> declared = new HashMap<>();
            ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet().forEach(command ->
                    declared.put(command, new PluginCommand(command)));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, name, new File(folder, "plugins/" + name), declared);
            plugin.onEnable();
            plugins.add(plugin);
            commands.putAll(declared);
            // As on a real server, each command is also known by its name with the plug-in's as a prefix.
            declared.forEach((command, pluginCommand) -> commands.put(name.toLowerCase() + ":" + command, pluginCommand));
        } catch (Exception | LinkageError e) {
            print("Could not enable " + jar + ": " + e);
            e.printStackTrace(out);
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Runs one console line, then lets one tick pass (or as many as `wait` asks for). */
    public void console(String line) {
        String[] words = line.stripLeading().split(" ", -1);
        long ticks = 1;
        try {
            switch (words[0]) {
                case "as" -> command(online(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length));
                case "tab" -> print(commands.get(words[2]).tabComplete(online(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length)).toString());
                case "join" -> join(words);
                case "quit" -> online(words[1]).quit();
                case "damage" -> online(words[1]).damage(Double.parseDouble(words[2]));
                case "respawn" -> online(words[1]).spigot().respawn();
                case "give" -> online(words[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(words[2].toUpperCase())));
                case "op" -> online(words[1]).setOp(true);
                case "status" -> print(online(words[1]).toString());
                case "wait" -> ticks = Long.parseLong(words[1]);
                case "" -> { }
                default -> command(console, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        } catch (RuntimeException e) {
            print("Error in '" + line + "': " + e);
            e.printStackTrace(out);
        }
        for (long i = 0; i < ticks; i++) scheduler.tick();
    }

    private void command(CommandSender sender, String label, String[] args) {
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) print("Unknown command: " + label);
        else command.execute(sender, label, args);
    }

    /** join <player> [<world> <x> <y> <z>]: a returning player keeps the state they left in. */
    private void join(String[] words) {
        String name = words[1];
        // Each tick counts as 50 ms on top of the clock, so `wait` lets a timed ban run out.
        String banned = banList.reasonFor(name, System.currentTimeMillis() + scheduler.currentTick() * 50);
        if (banned != null) {
            print(name + " may not join, banned: " + banned);
            return;
        }
        Location place = words.length > 5
                ? new Location(world(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]))
                : world("world").getSpawnLocation();
        players.computeIfAbsent(name.toLowerCase(), key -> new Player(this, name, place)).join();
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private World world(String name) { return worlds.computeIfAbsent(name, key -> new World(this, key)); }

    public void print(String line) { out.println(line); }

    /** A message left in a join, quit or death event goes to every online player. */
    public void broadcast(String message) {
        // Only online players get the message, with no copy on the console, unlike a Bukkit
        // server, which also logs join, quit and death messages there.
        if (message != null) getOnlinePlayers().forEach(p -> p.sendMessage(message));
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    /** The online player of that name, ignoring case, else null. */
    public Player getPlayer(String name) {
        // Exact name match ignoring case, unlike Bukkit's getPlayer, which also accepts a name
        // prefix.
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }
}
