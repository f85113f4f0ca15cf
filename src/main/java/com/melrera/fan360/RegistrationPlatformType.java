package com.melrera.fan360;

/**
 * Platform a Fan registered on. The app reads no value, so any string the service sends reads as
 * null.
 */
public enum RegistrationPlatformType {
}
