/*
 * Serializable bean carrying a route id, a vehicle license number and a UserLocation. It has no
 * logic beyond getters and setters, and a fresh instance has routeId 0 with both references null
 * until set.
 */
package com.rennonor.schooldiarytracker.models;

import java.io.Serializable;

public class TripRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private long routeId;
	
	private String vehicleLicenseNumber;
	
	private UserLocation location;

	public long getRouteId() {
		return routeId;
	}

	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

	public String getVehicleLicenseNumber() {
		return vehicleLicenseNumber;
	}

	public void setVehicleLicenseNumber(String vehicleLicenseNumber) {
		this.vehicleLicenseNumber = vehicleLicenseNumber;
	}

	public UserLocation getLocation() {
		return location;
	}

	public void setLocation(UserLocation location) {
		this.location = location;
	}
}
