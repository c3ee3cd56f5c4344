/*
 * Serializable bean holding routeId, childId and gurdianId plus a timeStamp string for one pick-up
 * or drop-off record. childPickDropTask turns it into JSON with Gson, whose default settings skip
 * the static serialVersionUID and omit a null timeStamp.
 */
package com.rennonor.schooldiarytracker.models;

import java.io.Serializable;

public class ChildPickDropRequestModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long routeId;
	
	private long childId;
	
	private long gurdianId;

	private String timeStamp;

	public long getRouteId() {
		return routeId;
	}

	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

	public long getChildId() {
		return childId;
	}

	public void setChildId(long childId) {
		this.childId = childId;
	}

    public long getGurdianId() {
        return gurdianId;
    }

    public void setGurdianId(long gurdianId) {
        this.gurdianId = gurdianId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
