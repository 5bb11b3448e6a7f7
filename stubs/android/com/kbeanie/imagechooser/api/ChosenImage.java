// Stand-in for the Image Chooser Library (com.kbeanie.imagechooser): the file of a chosen image and its thumbnail.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	private final String filePathOriginal, fileThumbnail;

	public ChosenImage(String filePathOriginal, String fileThumbnail) {
		this.filePathOriginal = filePathOriginal;
		this.fileThumbnail = fileThumbnail;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}

	public String getFileThumbnail() {
		return fileThumbnail;
	}
}
