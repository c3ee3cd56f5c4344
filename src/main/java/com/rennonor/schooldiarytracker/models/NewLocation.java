/*
 * Wraps only the nested Address type; the outer class has no fields or methods of its own.
 */
package com.rennonor.schooldiarytracker.models;

public class NewLocation {

    /**
     * A place as the server takes it: coordinates and the address found for them.
     */
    public static class Address {

        /**
         * Both coordinates are primitives, so an Address never given them reads 0.0, 0.0, which is
         * a real point and not a missing one. The five address parts stay null until set.
         */
        private double latitude;

        private double longitude;

        /**
         * Every field has a getter and a setter, so an Address can be filled piece by piece: the
         * coordinates first, then the street, city, state, country and zip found for them.
         */
        private String street;

        private String city;

        private String state;

        private String country;

        private String zip;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getZip() {
            return zip;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }
    }
}
