package com.melrera.fan360;

/**
 * Operating system of an OldDevice. The app reads no value, so any string the service sends reads
 * as null.
 */
public enum DeviceOperatingSystem {
}
