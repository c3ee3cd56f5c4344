package com.rennonor.schooldiarytracker.models;

import java.io.Serializable;

/**
 * A bus route. sequenceNumber is the sort key worked out from the time in the name; enable marks
 * a route the driver ticked.
 */
public class RouteResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private String name;

    private int sequenceNumber;

    private boolean enable;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
