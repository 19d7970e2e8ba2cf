package com.caltelin.tabgame.model;

/**
 * The password the user entered for a check-in.
 */
public class PasswordInformation {

    /**
     * Null until setPassword is called.
     */
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
