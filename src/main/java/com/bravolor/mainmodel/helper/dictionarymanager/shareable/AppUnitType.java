/*
 * These are int constants compared with AppUnit.type, and a value outside 1 to 3 matches none of
 * these kinds.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

/**
 * Kinds of app unit, the values of AppUnit.type.
 */
public class AppUnitType {
    public static final int AndroidApplication = 1;
    public static final int DictionaryDatabase = 2;
    public static final int IosApplication = 3;
}
