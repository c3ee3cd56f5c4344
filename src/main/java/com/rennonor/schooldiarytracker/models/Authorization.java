package com.rennonor.schooldiarytracker.models;

/**
 * The login answer: the user's role and the session whose id authorizes later requests.
 */
public class Authorization {

    private String role;

    private Session session;

    public String getRole() {
        return role;
    }

    public Session getSession() {
        return session;
    }

    public static class Session {

        private String id;

        public String getId() {
            return id;
        }
    }
}
