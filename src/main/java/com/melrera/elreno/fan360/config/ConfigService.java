/*
 * Holds a service's id with its modules and config values, both starting as empty lists.
 */
package com.melrera.elreno.fan360.config;

import java.util.Collections;
import java.util.List;

public class ConfigService
{
    public String serviceId = "";

    public List<ConfigModule> serviceModules = Collections.emptyList();

    public List<ConfigValue> configValues = Collections.emptyList();
}
