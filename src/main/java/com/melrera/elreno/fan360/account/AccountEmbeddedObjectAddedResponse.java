/*
 * Holds a single id field, which stays null until it is assigned.
 */
package com.melrera.elreno.fan360.account;

public class AccountEmbeddedObjectAddedResponse {
    public String id;
}
