/*
 * Reverse-geocodes a latitude/longitude pair with the platform Geocoder, asking for at most one
 * match and reading only the first. One method returns a short locality string, falling back to a
 * raw address line; the other fills a NewLocation.Address that always carries the given
 * coordinates and receives each geocoded field only when it is non-null. Both catch every
 * exception, including the IndexOutOfBoundsException from get(0) on an empty result list, and
 * print the stack trace instead of propagating it.
 */
package com.rennonor.schooldiarytracker.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.rennonor.schooldiarytracker.models.NewLocation;

import java.util.List;
import java.util.Locale;

public class GeoUtils {

    private static String TAG = "GeoUtils";

    /**
     * Returns the locality of the first match, or its second address line when the locality is
     * null; any failure, including no match, yields null.
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {

        String cityName = null;
        try {

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            String currentAddress = addresses.get(0).getThoroughfare();
            String city = addresses.get(0).getLocality();
            String country = addresses.get(0).getAddressLine(2);
            Log.d(TAG, "address:" + currentAddress + " city:" + city + " country:" + country);
            if (currentAddress == null) {
                currentAddress = addresses.get(0).getAddressLine(0);
            }
            if (city == null) {
                city = addresses.get(0).getAddressLine(1);
            }
            if (currentAddress != null) {
                cityName = currentAddress + ", " + city;
            } else if (city != null) {
                cityName = city + ", " + country;
            } else {
                cityName = currentAddress + ", " + country;
            }
            return city;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Coordinates are set before the try, so even when geocoding throws, the caller still gets an
     * Address holding them.
     */
    public static NewLocation.Address getAddressToServer(Context context, double latitude, double longitude) {

        NewLocation.Address address = new NewLocation.Address();
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            String street = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String country = addresses.get(0).getCountryName();
            String state = addresses.get(0).getAddressLine(1);
            String zipCode = addresses.get(0).getPostalCode();

            // Each null check leaves its setter uncalled, so that field keeps whatever default
            // NewLocation.Address gives it instead of being overwritten with null.
            if (street != null) {
                address.setStreet(street);
            }
            if (city != null) {
                address.setCity(city);
            }
            if (country != null) {
                address.setCountry(country);
            }
            if (state != null) {
                address.setState(state);
            }
            if (zipCode != null) {
                address.setZip(zipCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }
}
