/*
 * Posts a captioned photo to Facebook through the lorlanix social layer. postOnMyWall stores the
 * message and file name in the inherited fields, and executeFacebook opens a progress dialog. If
 * read permissions are not linked yet, it links them first, and on success doPost links write
 * permissions and posts the caption and image bytes to the graph path. Error, cancel and success
 * callbacks go to the BaseShare handlers, which dismiss the dialog.
 */
package com.evbelia.pizzamaker.share;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lorlanix.api.SocializeSession;
import com.lorlanix.error.SocializeException;
import com.lorlanix.listener.SocializeAuthListener;
import com.lorlanix.networks.SocialNetwork;
import com.lorlanix.networks.SocialNetworkPostListener;
import com.lorlanix.networks.facebook.FacebookFacade;
import com.lorlanix.networks.facebook.FacebookUtils;
import com.lorlanix.ui.dialog.SafeProgressDialog;
import com.tapblaze.mypizzashop.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookShare extends BaseShare {

	public FacebookShare(Activity activity) {
		super(activity);
	}

	@Override
	public void postOnMyWall(String messageToPost, String fileName) {
		this.messateToPost = messageToPost;
		this.fileName = fileName;
		// Only exceptions thrown while the calls are being started land in this catch; later
		// failures arrive through the listener callbacks.
		try {
			executeFacebook();
		} catch (Exception e) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			// An exception while showing the toast is dropped so that the original error is still
			// logged below.
			try {
				Toast.makeText(activity, 
						activity.getString(R.string.share_error), 
						Toast.LENGTH_SHORT).show();
			} catch (Exception e1) {}
			Log.e("Facebook Error: ", e.toString());
		}
	}

	public void executeFacebook() {
		progress = SafeProgressDialog.show(activity);
		// doPost runs directly when read permissions are already linked, and otherwise only from
		// the read link's onAuthSuccess.
		if (!FacebookUtils.isLinkedForRead(activity,
				FacebookFacade.READ_PERMISSIONS)) {
			FacebookUtils.linkForRead(activity, new SocializeAuthListener() {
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
					doPost();
				}

				@Override
				public void onAuthFail(SocializeException error) {
					handleError(error);
				}
			}, FacebookFacade.READ_PERMISSIONS);
		} else {
			doPost();
		}
	}

	private void doPost() {
		FacebookUtils.linkForWrite(activity, new SocializeAuthListener() {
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
				Map<String, Object> data = new HashMap<String, Object>();
				// Starts as an empty array, so if reading the file throws IOException the caption
				// is still posted, with a zero-length photo.
				byte[] image = new byte[0];
				try {
					image = FacebookUtils.getImageForPost(activity,
							Uri.fromFile(new File(fileName)));
				} catch (IOException e) {
					e.printStackTrace();
				}
				data.put("caption", messateToPost);
				data.put("photo", image);
				FacebookUtils.post(activity, getGraphPath(), data,
						new SocialNetworkPostListener() {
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
								Log.d("FB", "Posted");
								handleAfterResult("Successfully posted on Facebook");
							}
						});
			}

			@Override
			public void onAuthFail(SocializeException error) {
				handleError(error);
			}
		}, getFacebookPermission());
	}

	/**
	 * Protected so that a subclass can post to another graph path; by default the photo goes to
	 * the user's own photos.
	 */
	protected String getGraphPath() {
		return "me/photos";
	}

	/**
	 * A new array is built on each call and passed as the write permissions to linkForWrite.
	 */
	private String[] getFacebookPermission() {
		return new String[] { "publish_stream", "publish_actions",
				"manage_pages" };
	}

}
