/*
 * Immutable value holding the five profile fields that Prefs stores and reads back. The fields are
 * public and final, so reading a field and calling its getter give the same value. Strings are
 * kept exactly as given, null included.
 */
package com.bradenor.marksharks.preference;

/**
 * The signed-in user's profile, as the app's sign-in stores it.
 */
public class UserProfile {
    public final int id;
    public final String firstName, lastName, email, phoneNumber;

    public UserProfile(int id, String firstName, String lastName, String email, String phoneNumber) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
