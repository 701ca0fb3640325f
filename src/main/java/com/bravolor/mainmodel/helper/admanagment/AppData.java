/*
 * Gson fills these public fields by name; any list or notes missing from the stored JSON stay
 * null.
 */
package com.bravolor.mainmodel.helper.admanagment;

import java.util.List;

/**
 * The other-apps feed as AdController stores it: the apps, the ad campaigns and the release
 * notes shown by the update dialog. Read with Gson.
 */
public class AppData {
    public List<AppObject> appObjects;
    public List<AdObject> adObjects;
    public LocaleString releaseNotes;
}
