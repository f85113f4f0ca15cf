/*
 * Groups menu features under a named module with header, image and display-name settings. It
 * extends CloneableObject typed to itself. features defaults to an immutable empty list.
 */
package com.melrera.elreno.fan360.menu;

import com.melrera.elreno.fan360.domain.CloneableObject;

import java.util.Collections;
import java.util.List;

public class MenuModule extends CloneableObject<MenuModule> {

    public String name = "";
    public boolean available = false;
    public boolean showHeader = false;
    public String image = "";
    public String displayName = "";
    public String displayNameResource = "";
    public List<MenuFeature> features = Collections.emptyList();
    /**
     * A class name held as plain text; nothing here resolves it.
     */
    public String featuresProviderClass = "";
}
