package com.veldedex.domain.entity;

/**
 * The first and last document lines that the editor shows, 0-based.
 */
public class VisibleLines {

	private final int topIndex;
	private final int bottomIndex;

	public VisibleLines(int topIndex, int bottomIndex) {
		this.topIndex = topIndex;
		this.bottomIndex = bottomIndex;
	}

	public int getTopIndex() {
		return topIndex;
	}

	public int getBottomIndex() {
		return bottomIndex;
	}
}
