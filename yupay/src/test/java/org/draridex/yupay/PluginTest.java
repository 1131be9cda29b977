package org.draridex.yupay;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;
import standin.MinecraftServer;

/**
 * Loads the plug-in from the built classes into the stand-in server, with a config.yml the test writes.
 */
abstract class PluginTest {
    @TempDir
    static Path dir;
    static MinecraftServer server;
    static Yupay plugin;
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    static void start(String config) throws Exception {
        Files.createDirectories(dir.resolve("Yupay"));
        Files.writeString(dir.resolve("Yupay/config.yml"), config);
        server = new MinecraftServer();
        server.out = new PrintStream(out, true, StandardCharsets.UTF_8);
        plugin = (Yupay) server.load(PluginTest.class.getClassLoader(), dir.toFile());
    }

    /** Runs a console line, waits for the tasks it starts, and gives what was printed. */
    static String run(String line) throws Exception {
        out.reset();
        server.run(line);
        server.getScheduler().awaitIdle();
        return out.toString(StandardCharsets.UTF_8);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }
}
