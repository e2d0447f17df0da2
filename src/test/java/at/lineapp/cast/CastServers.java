package at.lineapp.cast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in cast servers (stubs/) as child processes: same java, same classpath, so the
 * same network namespace. Their output goes to this process's output.
 */
public class CastServers implements AutoCloseable {

    private static final String MAIN = "at.lineapp.stubs.castserver.CastServer";

    private final List<Process> processes = new ArrayList<>();
    private final List<String> output = new ArrayList<>();

    public CastServers start(String... arguments) throws IOException {
        List<String> command = new ArrayList<>();
        // Uses this JVM's own java binary, or java on the PATH when the command is unknown.
        command.add(ProcessHandle.current().info().command().orElse("java"));
        // Passes the native library path on, so the child loads the same native code.
        command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(MAIN);
        for (String argument : arguments) {
            command.add(argument);
        }
        // stderr is merged into stdout, so one thread drains both and a full pipe cannot block the
        // child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        processes.add(process);
        Thread echo = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    System.out.println("[server] " + line);
                    // Locked because printed reads the list from the test thread.
                    synchronized (output) {
                        output.add(line);
                    }
                }
            } catch (IOException ignored) {
                // the server ended
            }
        });
        // Daemon, so a server that keeps its output open cannot keep the JVM alive.
        echo.setDaemon(true);
        echo.start();
        return this;
    }

    /** Whether a server has printed a line holding all the given parts. */
    public boolean printed(String... parts) {
        synchronized (output) {
            return output.stream().anyMatch(line -> java.util.Arrays.stream(parts).allMatch(line::contains));
        }
    }

    /** Stops the server started n-th (from 0). */
    public void stop(int index) throws InterruptedException {
        Process process = processes.get(index);
        process.destroy();
        // Returns only after the process has ended.
        process.waitFor();
    }

    @Override
    public void close() throws InterruptedException {
        // Also covers servers already stopped; destroying an ended process does nothing.
        for (Process process : processes) {
            process.destroy();
            process.waitFor();
        }
    }
}
