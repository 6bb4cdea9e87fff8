/*
 * Tweets a photo with the stored message through the lorlanix Twitter utilities. postOnMyWall
 * saves the message and file name. executeTwitter then shows a progress dialog and links the
 * Twitter account. On auth success it reads the image file, builds a PhotoTweet with the text and
 * last known location, and sends it. Network errors, cancels and success go through the BaseShare
 * handlers, which dismiss the dialog and show a toast; success also runs the completion runnable.
 */
package com.evbelia.pizzamaker.share;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lorlanix.LocationUtils;
import com.lorlanix.api.SocializeSession;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.SocializeAuthListener;
import com.lorlanix.networks.PostData;
import com.lorlanix.networks.SocialNetwork;
import com.lorlanix.networks.SocialNetworkListener;
import com.lorlanix.networks.twitter.PhotoTweet;
import com.lorlanix.networks.twitter.TwitterUtils;
import com.lorlanix.ui.dialog.SafeProgressDialog;
import com.tapblaze.mypizzashop.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class TwitterShare extends BaseShare {

	public TwitterShare(Activity activity) {
		super(activity);
	}

	@Override
	public void postOnMyWall(String messageToPost, String fileName) {
		this.messateToPost = messageToPost;
		this.fileName = fileName;
		// Only exceptions thrown while the link is being started are caught here; later failures
		// come back through the listener callbacks.
		try {
			executeTwitter();
		} catch (Exception e) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			try {
				Toast.makeText(activity, 
						activity.getString(R.string.share_error), 
						Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {}
			Log.e("Twitter Error: ", e.toString());
		}
	}

	/**
	 * Returns the stored message unchanged, so postOnMyWall must have set it before the tweet is
	 * built.
	 */
	private String getTwittText() {
		return messateToPost;
	}

	private void executeTwitter() {
		progress = SafeProgressDialog.show(activity);
		TwitterUtils.link(activity, new SocializeAuthListener() {
			@Override
			public void onError(SocializeException error) {
				handleError(error);
			}

			@Override
			public void onCancel() {
				handleCancel();
			}

			@Override
			public void onAuthSuccess(SocializeSession session) {
				// If reading the image throws IOException, no tweet is built and the error goes to
				// handleError.
				try {
					byte[] image = TwitterUtils.getImageForPost(activity,
							Uri.fromFile(new File(fileName)));

					PhotoTweet tweet = new PhotoTweet();
					tweet.setImageData(image);
					tweet.setText(getTwittText());
					tweet.setLocation(LocationUtils.getLastKnownLocation(activity));
					// Location sharing is turned on whether or not a last known location was
					// found.
					tweet.setShareLocation(true);

					TwitterUtils.tweetPhoto(activity, tweet,
							new SocialNetworkListener() {
								@Override
								public boolean onBeforePost(
										Activity parent,
										SocialNetwork socialNetwork,
										PostData postData) {
									return false;
								}

								@Override
								public void onNetworkError(Activity context,
										SocialNetwork network, Exception error) {
									handleError(error);
								}

								@Override
								public void onCancel() {
									handleCancel();
								}

								@Override
								public void onAfterPost(Activity parent,
										SocialNetwork socialNetwork,
										JSONObject responseObject) {
									Log.d("TW", "Posted");
									handleAfterResult("Successfully posted on Twitter");
								}
							});
				} catch (IOException e) {
					handleError(e);
				}
			}

			@Override
			public void onAuthFail(SocializeException error) {
				handleError(error);
			}
		});
	}

}
