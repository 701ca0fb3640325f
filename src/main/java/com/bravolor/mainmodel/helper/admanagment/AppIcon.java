/*
 * Keeps the locales for which an app icon exists, with at most one of them meant to be flagged
 * default, and turns a requested locale into an icon file path under iconsUrl. Lists are built
 * through the chainable add and addDefault, and the lookups fall back to the default entry.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.util.ArrayList;
import java.util.List;

public class AppIcon {
    public String locale;
    public Boolean isDefault;
    public List<AppIcon> list;
    /** Folder of the icon files; AdController sets it from remote config (apps_icons_url). */
    public static String iconsUrl = "http://icons-host.example/apps/icons/";

    AppIcon(){

    }

    AppIcon(String locale){this.locale = locale;}

    AppIcon(String locale, boolean isDefault){this.locale = locale; this.isDefault = isDefault;}

    public static AppIcon build(){
        return new AppIcon();
    }

    public AppIcon add(String locale){
        if(list == null) list = new ArrayList<>();
        list.add(new AppIcon(locale));
        return this;
    }

    public AppIcon addDefault(String locale){
        if(list == null) list = new ArrayList<>();
        list.add(new AppIcon(locale, true));
        return this;
    }

    /**
     * Uses the requested locale if it is listed, otherwise the default. With "de" listed the
     * result is iconsUrl + "%s_de.png". Without any default entry it is iconsUrl + "%s_.png". The
     * literal %s stays in the returned string.
     */
    public String getPath(String locale){
        return iconsUrl + "%s_" + (has(locale)? locale : getDefault()) + ".png";
    }

    public boolean has(String locale){
        if(list == null) return false;

        for (AppIcon o : list)
            if(o.locale.equals(locale))
                return true;

        return false;
    }

    /**
     * Returns the first entry flagged default, or an empty string when the list is null or nothing
     * is flagged.
     */
    public String getDefault(){
        if(list == null) return "";

        for (AppIcon o : list)
            if (o.isDefault != null && o.isDefault)
                return o.locale;

        return "";
    }
}
