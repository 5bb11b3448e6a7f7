/*
 * Sends the same like request as PostLikeTask, but puts the id under photo_id.
 */
package be.cyvarix.app2bizz.tasks.web.post;

/**
 * Likes a photo: params are the photo id and the device id. The Like the server answers is stored.
 */
public class PhotoLikeTask extends PostLikeTask {

	@Override
	protected String getTargetKey() {
		return "photo_id";
	}
}
