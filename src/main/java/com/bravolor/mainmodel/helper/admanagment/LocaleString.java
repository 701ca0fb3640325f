/*
 * Stores localized text as a list of (text, locale) entries, optionally flagging one as default,
 * and picks the text for a requested locale. The entries are appended through the chainable add
 * and addDefault. getText compares locales case-insensitively and falls back to a default when no
 * entry matches.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleString {
    public String text, locale;
    public Boolean isDefault;
    public List<LocaleString> list;

    public LocaleString(){

    }

    public static LocaleString build(){
        return new LocaleString();
    }

    public LocaleString(String text, String locale, boolean isDefault){
        this.text = text;
        this.locale = locale;
        this.isDefault = isDefault;
    }

    public LocaleString(String text, String locale){
        this.locale = locale;
        this.text = text;
    }

    /**
     * Returns the first entry whose locale matches case-insensitively. With no match, it returns
     * the text of the last entry flagged default, or the first entry's text if none is flagged.
     * For example, after add("en","Hi") and addDefault("ru","Privet"), getText("EN") gives "Hi"
     * and getText("de") gives "Privet".
     */
    public String getText(String locale){

        // An empty list yields the literal "unknown" instead of failing on get(0).
        if(list.size() == 0)
            return "unknown";

        // The first entry's text is the fallback until an entry flagged default is seen.
        String defaultLocale = list.get(0).text;

        for (LocaleString obj : list) {
            if(obj.isDefault != null)
                if(obj.isDefault) defaultLocale = obj.text;
            // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device's own
            // locale rules.
            if(obj.locale.toLowerCase(Locale.ENGLISH).equals(locale.toLowerCase(Locale.ENGLISH)))
                return obj.text;
        }

        return defaultLocale;

    }

    public LocaleString add(String locale, String text){
        if(list == null) list = new ArrayList<>();
        list.add(new LocaleString(text, locale));
        return this;
    }

    public LocaleString addDefault(String locale, String text){
        if(list == null) list = new ArrayList<>();
        list.add(new LocaleString(text, locale, true));
        return this;
    }

    @Override
    public String toString() {
        return "LocaleString{" +
                "text='" + text + '\'' +
                ", locale='" + locale + '\'' +
                ", isDefault=" + isDefault +
                ", list=" + list +
                '}';
    }
}
