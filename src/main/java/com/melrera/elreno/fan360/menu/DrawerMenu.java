/*
 * Lists a drawer menu's modules, defaulting to an immutable empty list.
 */
package com.melrera.elreno.fan360.menu;

import java.util.Collections;
import java.util.List;

public class DrawerMenu {
    
    public List<MenuModule> menuModules = Collections.emptyList();
}
