/*
 * These are int constants compared with AppUnit.dictionary_type, and a value other than 0, 1 or 2
 * matches no kind here.
 */
package com.bravolor.mainmodel.helper.dictionarymanager.shareable;

/**
 * Kinds of dictionary, the values of AppUnit.dictionary_type. 0 (unset) is a plain bilingual
 * dictionary.
 */
public class DictionaryType {
    public static final int Categorical = 1;
    public static final int Multilingual = 2;
}
