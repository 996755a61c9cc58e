/*
 * Shows one text message from the launching intent's "message" extra in a title-less window whose
 * close button finishes the activity.
 */
package com.galronix.hmart;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DialogActivity extends Activity
{
	private TextView m_messageView;
	private Button m_closeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_floating);
        
        Bundle extras = getIntent().getExtras();
		// Needs the "message" extra, which MessageBroadCastReceiver supplies.
		final String message = extras.getString("message");


		m_messageView = (TextView)findViewById(R.id.pushMessage);
		m_messageView.setText(message);

		m_closeBtn = (Button)findViewById(R.id.btnClose);
		m_closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			
			}
		});
		
		
	}
}
