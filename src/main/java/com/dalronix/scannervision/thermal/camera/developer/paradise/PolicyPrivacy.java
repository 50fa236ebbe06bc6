/*
 * Shows the privacy policy layout. The close image runs the same back handling as the system back
 * button, which by default finishes this screen.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.LayoutIds2;
import app.ui.ViewIds;

public class PolicyPrivacy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityPolicyPrivacy);
        ImageView btnImgClose = findViewById(ViewIds.btnImgClose);
        btnImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
