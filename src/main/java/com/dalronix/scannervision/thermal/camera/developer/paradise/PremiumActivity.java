/*
 * Shows the premium price from Pasa_N_Ac and starts a purchase from the button. The price can
 * reach the text view in three ways: an immediate read through applyText, a price listener, and a
 * poll on the main looper every 500 ms that starts only when the first read is empty. The listener
 * is registered in onCreate and onResume and cleared in onPause and onDestroy. Every path skips
 * null or empty text, so none of them clears a price already shown.
 */
package com.dalronix.scannervision.thermal.camera.developer.paradise;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalronix.scannervision.thermal.camera.developer.paradise.adhelper.Pasa_N_Ac;

import app.ui.LayoutIds2;
import app.ui.ViewIds;

public class PremiumActivity extends AppCompatActivity {
  private Handler handler;
  private Runnable pollRunnable;
  private TextView messageView;
  
  private void applyText() {
    String formatted = Pasa_N_Ac.getFormattedPrice();
    if (formatted != null && !formatted.isEmpty() && messageView != null) {
      messageView.setText(formatted);
    }
  }
  

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds2.activity_premium);

    findViewById(ViewIds.back_button).setOnClickListener(v -> onBackPressed());

    messageView = findViewById(ViewIds.price_text);
    handler = new Handler(Looper.getMainLooper());


    // Apply any already-loaded price immediately
    applyText();

    // Register listener for future/real-time updates
    Pasa_N_Ac.setPriceListener(text -> {
      if (messageView != null && text != null && !text.isEmpty()) {
        messageView.setText(text);
      }
    });


    // If price wasn't available on first read, keep polling briefly until it arrives.
    String price = Pasa_N_Ac.getFormattedPrice();
    if (price == null || price.isEmpty()) {
      // tries is a one-element array because the anonymous Runnable cannot reassign a captured
      // local; it counts empty reads.
      final int[] tries = {0};
      pollRunnable = new Runnable() {
        @Override
        public void run() {
          // ~10s max (20 * 500ms)
          if (tries[0] < 20) {
            String p = Pasa_N_Ac.getFormattedPrice();
            if (p != null && !p.isEmpty()) {
              applyText();
              if (handler != null && pollRunnable != null) handler.removeCallbacks(pollRunnable);
              return;
            }
            // Trace: each empty read bumps tries and reposts. After the twentieth empty read tries
            // is 20, so the next run takes the else branch and stops without reposting.
            tries[0]++;
            if (handler != null) handler.postDelayed(this, 500);
          } else {
            if (handler != null && pollRunnable != null) handler.removeCallbacks(pollRunnable);
          }
        }
      };
      handler.postDelayed(pollRunnable, 500);
    }

    TextView btn = findViewById(ViewIds.purchase_button);
    btn.setOnClickListener(v -> Pasa_N_Ac.purchase(PremiumActivity.this));
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    Pasa_N_Ac.clearPriceListener();
    // Removing the pending poll stops further posts that would write to messageView after the
    // activity is gone.
    if (handler != null && pollRunnable != null) handler.removeCallbacks(pollRunnable);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    Pasa_N_Ac.clearPriceListener();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Registered again on each resume because onPause clears it; applyText then picks up a price
    // that arrived while paused.
    Pasa_N_Ac.setPriceListener(text -> {
      if (messageView != null && text != null && !text.isEmpty()) {
        messageView.setText(text);
      }
    });
    applyText();
  }
}
