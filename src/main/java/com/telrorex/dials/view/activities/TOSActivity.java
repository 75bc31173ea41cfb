/*
 * Terms-of-service screen whose agree control records when the user accepted and then moves them
 * on to MainDialActivity.
 */
package com.telrorex.dials.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.DialsDateTime;
import com.telrorex.dials.model.util.SharedPrefs;

public class TOSActivity extends Activity {

    private final static boolean DBG = false;
    private final static String TAG = TOSActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        TextView agreeToTOS = (TextView) findViewById(R.id.agree_tos);
        agreeToTOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialsDateTime now = new DialsDateTime();
                // Stores the current DialsDateTime as a string under the TOS key. The default back
                // handling then finishes this screen before the main screen starts, so pressing
                // back there does not return here.
                SharedPrefs.putSharedPref(TOSActivity.this,SharedPrefs.Keys.TOS,now.toString());
                TOSActivity.this.onBackPressed();
                Intent intent = new Intent(TOSActivity.this,MainDialActivity.class);
                startActivity(intent);
            }
        });
    }
}
