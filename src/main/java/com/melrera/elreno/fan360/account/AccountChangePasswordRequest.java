/*
 * Carries the current and new secret for a password change; both are set only through the
 * two-argument constructor.
 */
package com.melrera.elreno.fan360.account;

public class AccountChangePasswordRequest {
    public String currentSecret;
    public String newSecret;

    public AccountChangePasswordRequest(final String currentSecret, final String newSecret) {
        this.currentSecret = currentSecret;
        this.newSecret = newSecret;
    }
}
