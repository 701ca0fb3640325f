package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

/**
 * The groups an app unit belongs to in the catalogue. Kept as read; nothing uses it yet.
 */
public class AppGroups {
}
