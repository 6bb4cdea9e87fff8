/*
 * Holds the shared state and outcome handlers for posting a message and an image file from an
 * activity. Subclasses store the message and file name and the progress dialog here. Their
 * callbacks then go to handleCancel, handleError or handleAfterResult, each of which first
 * dismisses that dialog if one is set and then shows a short toast. Only handleAfterResult runs
 * the runnable given to setCompleteRunnable.
 */
package com.evbelia.pizzamaker.share;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public abstract class BaseShare {
	protected String messateToPost;
	protected String fileName;
	protected Activity activity;
	protected Runnable runAfterSuccess;
	protected Dialog progress;

	public BaseShare(Activity activity) {
		super();
		this.activity = activity;
	}

	abstract void postOnMyWall(String messageToPost, String fileName);

	public void setCompleteRunnable(Runnable completeRunnable) {
		this.runAfterSuccess = completeRunnable;
	}

	protected void handleCancel() {
		if (progress != null)
			progress.dismiss();
		showToastWithText("Operation Canceled");
	}

	protected void handleError(Exception error) {
		if (progress != null)
			progress.dismiss();
		// Writes the whole stack trace into memory so the log gets it as one error entry.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(out);
		error.printStackTrace(writer);
		writer.flush();
		String trace = new String(out.toByteArray());
		Log.e("POSTING ERROR", trace);
		showToastWithText("Something goes wrong");
	}

	protected void handleAfterResult(String text) {
		if (progress != null)
			progress.dismiss();
		showToastWithText(text);
		if (runAfterSuccess != null)
			runAfterSuccess.run();
	}

	private void showToastWithText(String text) {
		// A null activity or empty text shows nothing, so callers need not check either.
		if (activity == null || TextUtils.isEmpty(text))
			return;
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
