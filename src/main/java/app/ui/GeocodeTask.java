/*
 * Turns a latitude and longitude into the first line of a street address off the main thread, then
 * shows it in two text views. doInBackground passes the execute arguments to reverseGeocode, which
 * asks the platform Geocoder for at most one result using the given context and the default
 * locale; onPostExecute, on the UI thread, hands the result to showAddress, which writes the same
 * text into both views.
 */
package app.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeTask extends AsyncTask<Double, Void, String> {

        private TextView primaryView;
        private TextView secondaryView;
        private Context context;

        public GeocodeTask(Context context, TextView primaryView, TextView secondaryView) {
            this.context = context;
            this.primaryView = primaryView;
            this.secondaryView = secondaryView;
        }

        // Expects latitude and longitude, in that order
        protected String reverseGeocode(Double... coordinates) {
            // Arguments must be latitude then longitude; fewer than two throws
            // ArrayIndexOutOfBoundsException, and a null element throws NullPointerException on
            // unboxing.
            double latitude = coordinates[0];
            double longitude = coordinates[1];
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                if (addressList != null && addressList.size() > 0) {
                    return addressList.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Location", "Geocoding error: " + e.getMessage());
            }
            // Null covers both an IOException and an empty or null result list, so showAddress
            // then leaves both views unchanged.
            return null;
        }

        protected void showAddress(String address) {
            if (address != null) {
                primaryView.setText(address);
                secondaryView.setText(address);
            }
        }

        @Override
        protected String doInBackground(Double... params) {
            return reverseGeocode(params);
        }

        @Override
        protected void onPostExecute(String address) {
            showAddress(address);
        }
}
