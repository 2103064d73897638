/*
 * One books-table row: part number, download stat and URL.
 */
package com.hj.bwfy1.model;

public final class BookPart {
	private int part;
	private int stat;
	public String url;

	public BookPart(int part, int stat, String url) {
		this.url = url;
		this.stat = stat;
		this.part = part;
	}

	public final int getStat() {
		return stat;
	}

	public final void toggleStat() {
		// Maps 0 to 1 and 1 to 0.
		stat = 1 - stat;
	}

	public final int getPart() {
		return part;
	}
}
