/*
 * Runs the StandIn server as a separate java process over a private temporary copy of
 * stubs/server/data. The constructor copies the data, starts the process and reads its output
 * until a "ready" line. After that, a daemon thread keeps appending the output to log, which tests
 * poll through log(). close stops the process and waits for it to exit.
 */
package com.hj.bwfy1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * The stand-in server (stubs/server) for a test, on ports 80 and 443 of the address the hosts file gives,
 * with a copy of its data that the test may change.
 */
public final class StandIn implements AutoCloseable {
	public final Path data;
	private final Process process;
	private final StringBuffer log = new StringBuffer();

	public StandIn() throws IOException {
		// A new temporary directory per instance, so one test's changes to the data never reach
		// another test.
		data = Files.createTempDirectory("standin");
		Path source = Paths.get("stubs/server/data");
		try (Stream<Path> files = Files.walk(source)) {
			// Files.walk yields a directory before its contents, so each directory exists before
			// files are copied into it.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = data.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target);
			}
		}
		// Uses the running JVM's java binary to launch the single source file. The bind address
		// comes from the standin.address property, defaulting to 127.0.0.1.
		process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/server/StandInServer.java", "--data", data.toString(),
				"--bind", System.getProperty("standin.address", "127.0.0.1"))
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.equals("ready")) log.append(line).append('\n');
		if (line == null) throw new IOException("stand-in server did not start:\n" + log);
		// Keeps reading after start-up so the process never blocks on a full output pipe. The
		// thread is a daemon so it cannot keep the JVM alive, and log is a StringBuffer because
		// this thread appends while tests read it.
		Thread drain = new Thread(() -> {
			try {
				for (String l; (l = out.readLine()) != null; ) log.append(l).append('\n');
			} catch (IOException e) {
				// the server has stopped
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	/** What the server has printed: each request, and the statistics posts. */
	public String log() {
		return log.toString();
	}

	@Override
	public void close() throws InterruptedException {
		// Waiting for exit means a test that closes the server midway, as loginSaysWhatIsWrong
		// does, sees it already gone.
		process.destroy();
		process.waitFor();
	}
}
