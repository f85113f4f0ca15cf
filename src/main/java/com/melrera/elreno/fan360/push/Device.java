/*
 * Plain data holder for a device's push registration, carrying the new and old registration ids,
 * organisation, application key and platform type.
 */
package com.melrera.elreno.fan360.push;

import com.melrera.elreno.fan360.enums.PushPlatformTypeCode;

public class Device {

    public String applicationKey;
    public String id;
    public String orgId;
    public String newDeviceRegistrationId;
    public String oldDeviceRegistrationId;
    public PushPlatformTypeCode platformType;
}
