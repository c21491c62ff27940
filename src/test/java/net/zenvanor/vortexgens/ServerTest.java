package net.zenvanor.vortexgens;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.generator.GeneratorImpl;

import org.bukkit.Bukkit;
import org.bukkit.Location;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/** Runs the stand-in server with the plug-in from target/classes, one server for each test class. */
public abstract class ServerTest {

    @TempDir
    protected static Path folder;

    @BeforeAll
    static void startServer() {
        start();
    }

    @AfterAll
    static void stopServer() {
        StandIn.stop();
    }

    /**
     * Starts (or restarts) the server. A plug-in loaded from a directory cannot copy its default
     * folders out of a jar, so they are laid in its data folder first, as the jar would.
     */
    protected static void start() {
        Path data = folder.resolve("plugins/VortexGens");
        for (String dir : new String[]{"generators", "virtual-entries"}) {
            Path target = data.resolve(dir);
            if (Files.exists(target)) continue;
            try (Stream<Path> files = Files.walk(Path.of("target/classes", dir))) {
                Files.createDirectories(target);
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Files.copy(file, target.resolve(file.getFileName()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        StandIn.start(folder, Path.of("target/classes"));
    }

    /** The generator at a block of world `world`, or null. */
    protected static GeneratorImpl generatorAt(int x, int y, int z) {
        return (GeneratorImpl) VortexGensAPI.getGeneratorManager().getGeneratorAt(new Location(Bukkit.getWorld("world"), x, y, z));
    }

    /** Runs a task on the server's main thread and waits for it. */
    protected static void sync(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("VortexGens"), () -> {
            try {
                task.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        done.join();
    }

    /** Runs console lines and returns what they printed. */
    protected static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(StandIn.run(line));
        return out.toString();
    }
}
