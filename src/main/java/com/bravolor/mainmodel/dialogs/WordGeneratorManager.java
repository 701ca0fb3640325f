/*
 * Holds a single enum with one mode, TYPE_RANDOM, and nothing else.
 */
package com.bravolor.mainmodel.dialogs;

/**
 * How DatabaseHelper.generateId chooses among its sources.
 */
public class WordGeneratorManager {
    public enum ACTION_TYPE {TYPE_RANDOM}
}
