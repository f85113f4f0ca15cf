/*
 * Field-only device description: token, registration id, operating system and version, hardware,
 * carrier, language and screen dimensions.
 */
package com.melrera.fan360;

public class OldDevice {
    public String token;
    public String registrationId;
    public String operatingSystemVersion;
    public String macAddress;
    public String manufacturer;
    public DeviceOperatingSystem operatingSystem;
    public String model;
    public String carrier;
    public String languagePreference;
    public Integer screenHeight;
    public Integer screenWidth;
}
