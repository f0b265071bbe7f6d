/*
 * Shows the feedback page with up navigation and no home icon, and wires the send button to read
 * the message field.
 */
package com.fenvidor.media.gifmaker.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenvidor.media.gifmaker.R;

public class FeedbackActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.page_feedback);
		findViewById(R.id.text_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A blank message makes the click do nothing; otherwise the text is read into a
				// local.
				if (!TextUtils.isEmpty(((EditText) findViewById(R.id.edit_message)).getText().toString())) {
					String strMessage = ((EditText) findViewById(R.id.edit_message)).getText().toString();
				}
			}
		});
	}

}
