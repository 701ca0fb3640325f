/*
 * Stores one text in several languages: the no-argument constructor makes a container whose list
 * holds entries, each with a string, its language codes and an optional default flag; add appends
 * entries and returns the container for chaining.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleObj {
    public List<LocaleObj> list;

    public String data;
    public String[] languages;
    public Boolean isDefault;
    public LocaleObj(){
        list = new ArrayList<>();
    }
    public LocaleObj(String data, String... languages){
        this.languages = languages;
        this.data = data;
    }
    public LocaleObj(String data, boolean isDefault, String... languages){
        this.languages = languages;
        this.data = data;
        this.isDefault = isDefault;
    }

    public LocaleObj add(String data, String... languages){
        list.add(new LocaleObj(data, languages));
        return this;
    }
    public LocaleObj add(String data, boolean isDefault, String... languages){
        list.add(new LocaleObj(data, isDefault, languages));
        return this;
    }

    /**
     * The first entry listing the lowercased code wins, so "EN" matches "en"; otherwise the last
     * default entry is used, or null if there is none. language must be non-null.
     */
    public String getData(String language){

        String data = null;
        for (LocaleObj obj : list){
            if (obj.languages != null && Arrays.asList(obj.languages).contains(language.toLowerCase(Locale.ENGLISH))) return obj.data;
            if (obj.isDefault != null && obj.isDefault) data = obj.data;
        }
        return data;
    }
}
