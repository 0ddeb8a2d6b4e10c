/*
 * Shows a message passed in the launching intent, with a button that opens SplashActivity and
 * closes this screen.
 */
package ru.gardaro.mordorlaunchern.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.gardaro.mordorlaunchern.R;

public class NotificationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Expects the intent to carry extras with a "notif_message" string; getExtras() returns
        // null when no extras were sent, and this line would then throw.
        String message = getIntent().getExtras().getString("notif_message");


        TextView text = findViewById(R.id.text_list);
        text.setText(message);

        Button button = findViewById(R.id.start_bt);
        button.setOnClickListener(this::openSplashActivity);

    }

    private void openSplashActivity(View view) {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back on the splash screen
        // does not return here.
        finish();
    }
}
