/*
 * Holds one or two locale strings for an app and offers static helpers that split a hyphenated
 * locale such as "en-US" into its language part and country part.
 */
package com.bravolor.mainmodel.helper.admanagment;

public class AppLanguage {

    public  String locale1 = "", locale2 = null;

    public AppLanguage(String locale1){
        this.locale1 = locale1;
    }

    public AppLanguage(String locale1, String locale2){
        this.locale1 = locale1;
        this.locale2 = locale2;
    }

    /**
     * "en-US" gives "en". Null or empty input gives an empty string.
     */
    public static String getLanguageCode(String locale){
        if(locale == null || locale.isEmpty()) return "";
        return locale.split("-")[0];
    }

    /**
     * "en-US" gives "US". When there is no hyphen, the whole string is returned, so "en" gives
     * "en".
     */
    public static String getCountryCode(String locale){
        if(locale == null || locale.isEmpty()) return "";

        if(locale.split("-").length > 1)
            return locale.split("-")[1];
        else return locale.split("-")[0];
    }

    @Override
    public String toString() {
        return "AppLanguage{" +
                "locale1='" + locale1 + "'" +
                ", locale2='" + locale2 + "'" +
                '}';
    }
}
