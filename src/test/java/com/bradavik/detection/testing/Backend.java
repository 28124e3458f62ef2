/*
 * Launches the backend once per test JVM as a separate java process running a single source file.
 * It waits up to 60 s for the backend's listening line, then publishes a synchronized list of
 * every line the backend prints through the system properties. start must succeed before lines is
 * called, since the property is absent until then.
 */
package com.bradavik.detection.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stub backend (stubs/backend/StubBackend.java) once per test JVM, in its own process,
 * on 127.0.0.1:443 with the certificate the build made (pom.xml argLine: stub.dir, stub.gson), and
 * keeps the lines it prints, one per request.
 */
public final class Backend {

    /** Kept in the system properties, so that every Robolectric sandbox of the JVM shares one backend. */
    private static final String LINES = "stub.backend.lines";

    private Backend() {
    }

    public static void start() {
        // Locks on System.class because that class is shared by every class loader, while each
        // sandbox may load its own Backend class.
        synchronized (System.class) {
            // The property is set only after the ready line, so a failed launch leaves it unset
            // and the next start tries again.
            if (System.getProperties().get(LINES) == null) {
                launch();
            }
        }
    }

    private static void launch() {
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        String stubDir = System.getProperty("stub.dir");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the test's own JVM in source-file mode with gson on the class path, passing the
        // keystore and its password, the data file and the port.
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("stub.gson"),
                "stubs/backend/StubBackend.java", stubDir + "/keystore.p12", "changeit",
                "stubs/backend/data.json", "443").redirectErrorStream(true);
        CountDownLatch ready = new CountDownLatch(1);
        Process process;
        try {
            process = builder.start();
        } catch (Exception e) {
            throw new IllegalStateException("The stub backend did not start", e);
        }
        // Stops the backend process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Thread reader = new Thread(() -> {
            // Reads until the process closes its output, echoing each line with a prefix.
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    System.out.println("[backend] " + line);
                    lines.add(line);
                    if (line.startsWith("StubBackend listening")) {
                        ready.countDown();
                    }
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a reader still blocked on output cannot keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        try {
            // On timeout, the lines read so far go into the message.
            if (!ready.await(60, TimeUnit.SECONDS)) {
                throw new IllegalStateException("The stub backend did not answer: " + lines);
            }
            System.getProperties().put(LINES, lines);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every line the backend has printed so far. */
    @SuppressWarnings("unchecked")
    public static List<String> lines() {
        List<String> lines = (List<String>) System.getProperties().get(LINES);
        // Iterating a synchronized list needs its lock; the copy returned is a snapshot that later
        // lines do not change.
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }
}
