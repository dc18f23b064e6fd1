package com.veldedex.domain.entity;

/**
 * A piece of a file's text, with the file's extension and name.
 */
public class FileWorkshop {

	private final String content;
	private final String fileExtension;
	private final String fileName;

	public FileWorkshop(String content, String fileExtension, String fileName) {
		this.content = content;
		this.fileExtension = fileExtension;
		this.fileName = fileName;
	}

	public String getContent() {
		return content;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public String getFileName() {
		return fileName;
	}
}
