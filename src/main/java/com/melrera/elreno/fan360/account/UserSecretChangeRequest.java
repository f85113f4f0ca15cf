/*
 * Holds the current and new secret, both "" until they are set one field at a time.
 */
package com.melrera.elreno.fan360.account;

public class UserSecretChangeRequest {

    public String currentSecret;
    public String newSecret;

    public UserSecretChangeRequest() {
        currentSecret = "";
        newSecret = "";
    }
}
