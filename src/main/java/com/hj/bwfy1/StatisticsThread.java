/*
 * Thread that runs Library.statistics, keeping its blocking HTTP post off the UI thread.
 */
package com.hj.bwfy1;

final class StatisticsThread extends Thread {
	final Library library;

	StatisticsThread(Library library) {
		super();
		this.library = library;
	}

	@Override
	public final void run() {
		library.statistics();
	}
}
