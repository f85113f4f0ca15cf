/*
 * Holds a user's usernames and secret. usernames starts as an immutable empty list, and
 * getPrimaryUsername returns the first username flagged primary, or null when none is flagged.
 */
package com.melrera.elreno.fan360.account;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.domain.CloneableObject;

import java.util.Collections;
import java.util.List;

public class User extends CloneableObject<User> {

    public List<Username> usernames;
    public String secret;

    public User() {
        usernames = Collections.emptyList();
    }

    @JsonIgnore
    public Username getPrimaryUsername() {
        Username primaryUsername = null;

        // Checks for null as well as empty because the public field can be replaced with null.
        if(usernames != null && !usernames.isEmpty()) {
            for(Username username : usernames) {
                // If several usernames are flagged primary, list order decides, since the loop
                // breaks at the first one.
                if(username.primary) {
                    primaryUsername = username;
                    break;
                }
            }
        }

        return primaryUsername;
    }

}
