/*
 * Serializable bean pairing a long id with a UserLocation; a new instance starts with id 0 and a
 * null location.
 */
package com.rennonor.schooldiarytracker.models;

import java.io.Serializable;

public class TripUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

	private UserLocation location;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public UserLocation getLocation() {
		return location;
	}

	public void setLocation(UserLocation location) {
		this.location = location;
	}

}
