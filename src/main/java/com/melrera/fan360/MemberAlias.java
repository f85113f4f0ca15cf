/*
 * Field-only record of a member alias: alias type, secret and provider OAuth credentials.
 */
package com.melrera.fan360;

public class MemberAlias {
    public MemberAliasType aliasType;
    public String secret;
    public String providerName;
    public String providerId;
    public String oAuthToken;
    public String oAuthSecret;
}
