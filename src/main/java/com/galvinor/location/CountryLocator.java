package com.galvinor.location;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Locale;

/**
 * Created eagerly and holding no state; the cached answer lives in the "country_pref" preferences
 * under "country".
 */
public class CountryLocator {

    private static CountryLocator instance = new CountryLocator();

    private CountryLocator() {
        super();
    }

    public static CountryLocator getInstance() {
        return instance;
    }

    // try to find country based on sim card info, else on the network
    private String getCountryFromSim(Context context) {
        // Only two-letter codes are accepted, lower-cased with Locale.US so the result does not
        // depend on the device locale. The network code is skipped on CDMA phones. Any exception,
        // including a missing service, yields null.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String networkCountryIso = telephonyManager.getSimCountryIso();
            if (networkCountryIso != null && networkCountryIso.length() == 2) // sim card
                return networkCountryIso.toLowerCase(Locale.US);
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network
                networkCountryIso = telephonyManager.getNetworkCountryIso();
                if (networkCountryIso != null && networkCountryIso.length() == 2)
                    return networkCountryIso.toLowerCase(Locale.US);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Order of lookup: cached preference, last GPS fix, last network fix, then the SIM or network
     * code. The result is either a geocoder country name in the default locale or a lower-case
     * code. Either is cached and returned unchanged on later calls; null when every step fails.
     */
    public String getCountry(Activity ctx) {

        String country = null;

        /*******get country from shared preference*************/
        SharedPreferences prefs = ctx.getSharedPreferences("country_pref", Context.MODE_PRIVATE);
        // Once a value is stored, none of the lookups below run again.
        country = prefs.getString("country", null);
        if (country != null) {
            System.out.println("found in country_pref this user's country was: " + country);
            return country;
        }
        System.out.println("not found in country_pref");
        /*********get country from last known location******************/
        LocationManager lm = (LocationManager) ctx.getSystemService(Activity.LOCATION_SERVICE);
        if (lm != null) {
            Location myLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (myLocation == null) {
                System.out.println("GPS_PROVIDER location = null");
                // Checked only when there is no GPS fix. Without either permission the network
                // fix is skipped and the SIM or network code below is tried.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(
                        ctx, "android.permission.ACCESS_FINE_LOCATION")
                        == 0
                        || android.support.v4.app.ActivityCompat.checkSelfPermission(
                        ctx, "android.permission.ACCESS_COARSE_LOCATION")
                        == 0) {
                    System.out.println("trying to get from NETWORK_PROVIDER");
                    myLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            if (myLocation != null) {
                // Reached with either a GPS fix or a network fix.
                System.out.println("NETWORK_PROVIDER != null");
                Geocoder myLocationGeocoder = new Geocoder(ctx, Locale.getDefault());
                try {
                    // Call the synchronous getFromLocation() method by passing in the
                    // lat/long values.
                    List<Address> addresses = myLocationGeocoder.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        String countryName = address.getCountryName(); // Only if available else return
                        if (countryName != null) {
                            // store in shared preference
                            // so later on no need to find country from location 1 more time
                            prefs = ctx.getSharedPreferences("country_pref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("country", countryName);
                            editor.apply();
                            System.out.println("found in  Geocoder");
                            return countryName;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**************get country based on sim card info algorithm*****************/
        country = getCountryFromSim(ctx);
        if (country != null) {
            // store in shared preference
            // so later on no need to find country from sim card 1 more time
            prefs = ctx.getSharedPreferences("country_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("country", country);
            editor.apply();
            System.out.println("found on BasedOnSimCard");
            return country;
        }
        return null;
    }
}
