package com.zennotix.plotrelevant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;

/** Enables the plug-in in the stand-in server, in a temporary working folder, and drives it with console lines. */
abstract class ServerTest {
    @TempDir
    File folder;
    Server server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Writes the given config.yml lines, if any, then loads plugin.yml and the classes as the server loads a jar. */
    void start(String... configYml) throws IOException {
        if (configYml.length > 0) {
            Files.createDirectories(file("").toPath());
            Files.write(file("config.yml").toPath(), List.of(configYml));
        }
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }

    /** Runs console lines, a tick after each, and gives what the server printed since the last call. */
    String run(String... lines) {
        for (String line : lines) server.console(line);
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }

    File file(String name) { return new File(folder, "plugins/PlotRelevant/" + name); }

    String read(String name) throws IOException { return Files.readString(file(name).toPath()); }

    JsonObject users() throws IOException { return JsonParser.parseString(read("users.json")).getAsJsonObject(); }

    String uuid(String player) { return server.getPlayer(player).getUniqueId().toString(); }

    static void assertHas(String printed, String... parts) {
        for (String part : parts) assertTrue(printed.contains(part), () -> "no '" + part + "' in:\n" + printed);
    }

    static void assertLacks(String printed, String... parts) {
        for (String part : parts) assertFalse(printed.contains(part), () -> "'" + part + "' in:\n" + printed);
    }
}
