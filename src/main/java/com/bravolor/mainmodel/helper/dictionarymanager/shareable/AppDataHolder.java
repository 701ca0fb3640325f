/*
 * Gson fills appObjects by field name and leaves it null if the JSON has no such field.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

import java.util.List;

/**
 * The dictionary catalogue as Manager stores it: the list of app units, read with Gson.
 */
public class AppDataHolder {
    public List<AppUnit> appObjects;
}
