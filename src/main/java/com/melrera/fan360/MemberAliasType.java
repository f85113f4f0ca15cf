package com.melrera.fan360;

/**
 * Kind of a MemberAlias. The app reads no value, so any string the service sends reads as null.
 */
public enum MemberAliasType {
}
