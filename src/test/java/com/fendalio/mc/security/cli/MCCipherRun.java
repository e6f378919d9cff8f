package com.fendalio.mc.security.cli;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runs mccipher as its users do: a child JVM on MCCipherCLI.main, with the build's classpath, on
 * an MC home of its own, reading what it prints.
 */
public class MCCipherRun {

    public final String out;
    public final String err;

    private MCCipherRun(String out, String err) {
        this.out = out;
        this.err = err;
    }

    /** A new MC home: a copy of the given one (stubs/mc-home when none is given). */
    public static Path newHome(Path... template) throws IOException {
        Path from = template.length > 0 ? template[0] : Paths.get("stubs/mc-home");
        Path home = Files.createTempDirectory("mc-home");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = home.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        return home;
    }

    private static Path homeWithKeys;

    /** A new MC home with the keys generated (once, in a home that is then copied). */
    public static synchronized Path newHomeWithKeys() throws Exception {
        if (homeWithKeys == null) {
            homeWithKeys = newHome();
            run(homeWithKeys, null, "generate", "-a");
        }
        return newHome(homeWithKeys);
    }

    /** Runs mccipher with the arguments, the input given on its standard input. */
    public static MCCipherRun run(Path home, String input, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-exports", "java.base/sun.net.www.protocol.file=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"),
                "-Dmc.home=" + home,
                "-Djava.util.prefs.PreferencesFactory=com.fendalio.mc.util.MCPreferencesFactory",
                "-Djava.util.prefs.systemRoot=" + home.resolve("etc"),
                "-Djava.util.logging.config.file=conf/logging.properties",
                MCCipherCLI.class.getName()));
        command.addAll(Arrays.asList(args));
        File out = File.createTempFile("mccipher", ".out");
        File err = File.createTempFile("mccipher", ".err");
        Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
        if (input != null) {
            process.getOutputStream().write(input.getBytes());
        }
        process.getOutputStream().close();
        process.waitFor();
        return new MCCipherRun(read(out.toPath()), read(err.toPath()));
    }

    public static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), Charset.defaultCharset());
    }
}
