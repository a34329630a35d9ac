/*
 * Shows the name from the launching intent's "Application Name" extra. On a button press it hands
 * the typed address to a mail app through a mailto intent. Nothing is sent from here: the mail app
 * composes the message, with the app name as the subject and the address in the body.
 */
package com.welberex.subscriber;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welberex.DrunkVikings.R;

// Subscribes the player's e-mail address to news of the game it was opened from.
public class SubscriberActivity extends Activity {

	private String mAppName;
	private EditText mEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscriber);

		// This is null when the extra is missing, and the same value becomes the mail subject in
		// subscribe.
		mAppName = getIntent().getStringExtra("Application Name");
		((TextView) findViewById(R.id.subscriber_app_name)).setText(mAppName);
		mEmail = findViewById(R.id.subscriber_email);

		findViewById(R.id.subscriber_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subscribe();
			}
		});
	}

	private void subscribe() {
		// Trimming makes an address of only spaces count as empty, so it gets the toast and no
		// mail intent.
		String email = mEmail.getText().toString().trim();
		if (email.length() == 0) {
			Toast.makeText(this, R.string.subscriber_no_email, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.subscriber_address)));
		intent.putExtra(Intent.EXTRA_SUBJECT, mAppName);
		// subscriber_body is a format string whose one argument is the typed address.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.subscriber_body, email));
		startActivity(intent);
	}
}
