/*
 * Screen that only inflates the activity_install layout when created and holds no other logic.
 */
package ru.gardaro.mordorlaunchern.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.gardaro.mordorlaunchern.R;

public class InstallActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);

    }

}
