/*
 * Runs on the crashing thread itself. FileWriter overwrites the log each time, so only the newest
 * crash is kept until the next start.
 */
package com.hj.bwfy1.error;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The default uncaught-exception handler: writes the stack trace to SoftApplication.errorLogPath,
 * which Library.checkErrorLog reads and deletes on the next start, then hands the exception on to
 * the handler that was there before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final SoftApplication application;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler(SoftApplication application) {
		this.application = application;
		// The previous handler is taken here, so this object must be built before it is set as the
		// default, or it would pass every exception to itself.
		this.previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File log = new File(SoftApplication.errorLogPath);
			log.getParentFile().mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(log));
			writer.println(application.getPackageName() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
