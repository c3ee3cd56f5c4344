package com.rennonor.schooldiarytracker.models;

/**
 * The logged-in user's profile, as the user endpoint sends it.
 */
public class VWeetContact {

    private Phone phone;

    private String vehicleLicenseNumber;

    public Phone getPhone() {
        return phone;
    }

    public String getVehicleLicenseNumber() {
        return vehicleLicenseNumber;
    }

    public static class Phone {

        private String countryCode;

        public String getCountryCode() {
            return countryCode;
        }
    }
}
