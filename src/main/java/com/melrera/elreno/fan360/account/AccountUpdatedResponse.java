/*
 * Holds a success value as a string, starting as "" rather than null.
 */
package com.melrera.elreno.fan360.account;

public class AccountUpdatedResponse {

    public String success;

    public AccountUpdatedResponse() {
        this.success = "";
    }
}
