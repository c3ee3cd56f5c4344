/*
 * Holds a guardian parsed from JSON. Being Serializable, a List of them travels as the
 * "authorizedPersonData" intent extra to AllAuthorizedPeopleActivity.
 */
package com.rennonor.schooldiarytracker.models;

import java.io.Serializable;

/**
 * A person allowed to take a child. Two are the same guardian when their ids are equal; id 0
 * stands for no guardian.
 */
public class GuardiansModel implements Serializable {

    /**
     * Fixed at 1 so that adding a field does not by itself change the serialized class identity
     * and stop existing data from being read.
     */
    private static final long serialVersionUID = 1L;

    private long id;

    private String firstName;

    private String lastName;

    private String relation;

    private String sex;

    private String imageUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRelation() {
        return relation;
    }

    public String getSex() {
        return sex;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public boolean equals(Object other) {
        // Names and all other fields are ignored, so an entry with id 0 equals any other id-0
        // guardian. hashCode hashes the same id, so sets and maps agree with equals.
        return other instanceof GuardiansModel && ((GuardiansModel) other).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
