/*
 * Hub screen that lists tools in a two-column grid. ToolAdapter reports taps through onToolClick,
 * which starts one of three camera activities by index. The toolbar's back arrow finishes the
 * screen. A local broadcast receiver lives exactly as long as this activity: onCreate registers it
 * and onDestroy removes it.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.IconIds;
import app.ui.LayoutIds2;
import app.ui.ViewIds;

import app.ui.adapter.ToolAdapter;

public class Main extends AppCompatActivity implements ToolAdapter.OnToolClickListener {

    Toolbar toolbar;
    ToolAdapter toolAdapter;
    RecyclerView recyclerView;
    View headerView;
    int pendingIndex;
    /**
     * Kept so that onDestroy can unregister the exact instance that registerTelescopeReceiver
     * registered.
     */
    BroadcastReceiver telescopeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.main);
        recyclerView = findViewById(ViewIds.recyclerView);
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationIcon(IconIds.backArrow);
        setSupportActionBar(toolbar);
        // Registers with LocalBroadcastManager for the action "alltelescope"; onDestroy unregisters
        // it. The handler only reads pendingIndex.
        registerTelescopeReceiver();

        // Inflated with a null parent, so its root layout params are not resolved against any
        // container.
        headerView = getLayoutInflater().inflate(LayoutIds2.mainHeader, null);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The adapter gets this activity as its OnToolClickListener, which routes item taps to
        // onToolClick.
        toolAdapter = new ToolAdapter(this);

        // Span count 2 lays out the tools two per row.
        GridLayoutManager gridLayout = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayout);
        recyclerView.setAdapter(toolAdapter);

    }

    public void registerTelescopeReceiver() {
        // The instance is stored in the field as part of this call, which is what lets onDestroy
        // find it later.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(telescopeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int index = pendingIndex;

                } catch (NullPointerException e) {

                }
            }
        }, new IntentFilter("alltelescope"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(telescopeReceiver);
        super.onDestroy();
    }

    @Override
    public void onToolClick(int index) {

        // Indices 0, 1 and 2 open the MainActivity classes of this package, the black package and
        // the thermal package. Any other index is ignored.
        switch (index) {

            case 0:
                startActivity(new Intent(Main.this, MainActivity.class));
                break;

            case 1:
                startActivity(new Intent(Main.this,
                        com.dalronix.scannervision.thermal.camera.developer.paradise.black.MainActivity.class));
                break;

            case 2:
                startActivity(new Intent(Main.this,
                        com.dalronix.scannervision.thermal.camera.developer.paradise.thermal.MainActivity.class));
                break;
        }

    }
}
