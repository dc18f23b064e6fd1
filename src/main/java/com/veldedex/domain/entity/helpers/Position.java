package com.veldedex.domain.entity.helpers;

/**
 * A span of text in a file, from a start column and line to an end column and line.
 */
public class Position {

	private final int startColumn;
	private final int startLine;
	private final int endColumn;
	private final int endLine;

	public Position(int startColumn, int startLine, int endColumn, int endLine) {
		this.startColumn = startColumn;
		this.startLine = startLine;
		this.endColumn = endColumn;
		this.endLine = endLine;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public int getEndLine() {
		return endLine;
	}
}
