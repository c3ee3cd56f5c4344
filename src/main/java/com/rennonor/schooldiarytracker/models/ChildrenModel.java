/*
 * Holds one child as parsed from the server's JSON: identity, name, grade, the two routes, photo
 * URL and guardians. Only picked and dropped have setters, so they are the state changed after
 * parsing. The class is not Serializable, unlike its guardians, so a child cannot travel as a
 * serializable intent extra.
 */
package com.rennonor.schooldiarytracker.models;

import java.util.List;

/**
 * A child on a route: picked up on its inRoute, dropped off on its outRoute, by one of its
 * guardians.
 */
public class ChildrenModel {

    private long id;

    private String firstName;

    private String lastName;

    private Grade grade;

    private RouteResponse inRoute;

    private RouteResponse outRoute;

    private boolean picked;

    private boolean dropped;

    private String imageUrl;

    /**
     * Null when the JSON has no guardians member. The getter returns this same list, not a copy.
     */
    private List<GuardiansModel> guardians;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Grade getGrade() {
        return grade;
    }

    public RouteResponse getInRoute() {
        return inRoute;
    }

    public RouteResponse getOutRoute() {
        return outRoute;
    }

    public boolean isPicked() {
        return picked;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }

    public boolean isDropped() {
        return dropped;
    }

    public void setDropped(boolean dropped) {
        this.dropped = dropped;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<GuardiansModel> getGuardians() {
        return guardians;
    }

    /**
     * Only displayText is read, for example "Grade 2" shown with a child's name.
     */
    public static class Grade {

        private String displayText;

        public String getDisplayText() {
            return displayText;
        }
    }
}
