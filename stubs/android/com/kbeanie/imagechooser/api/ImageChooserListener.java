// Stand-in for the Image Chooser Library (com.kbeanie.imagechooser, before 1.5.6): the listener of a chosen image.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

	/** Called from a worker thread once the picture is a file. */
	public void onImageChosen(ChosenImage image);

	public void onError(String reason);
}
