/*
 * Minimal member card: id, first and last name, and profile asset id.
 */
package com.melrera.fan360;

public class MemberPreview {
    public String id;
    public String firstName;
    public String lastName;
    public String profileAssetId;
}
