/*
 * Opens a system chooser for an ACTION_SEND intent with the app name as subject, the given text as
 * body and, when fileName is not empty, the file attached as a stream.
 */
package com.evbelia.pizzamaker.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tapblaze.mypizzashop.R;

import java.io.File;

public class MailSender {

	public void send(Context context, String text, String fileName) {
		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("application/image");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		i.putExtra(Intent.EXTRA_TEXT, text);
		// A failure while building the attachment URI is swallowed, so the chooser still opens
		// with the text only.
		try {
			if (!TextUtils.isEmpty(fileName))
				i.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(fileName)));
		} catch (Exception e) {
		}
		context.startActivity(Intent.createChooser(i, "Send mail..."));
	}
}
