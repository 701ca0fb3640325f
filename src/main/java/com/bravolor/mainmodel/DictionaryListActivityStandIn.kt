package com.bravolor.mainmodel

import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-in for the dictionary list screen while DictionaryListActivity.java, which declares the
 * real DictionaryListActivity, is left out of the build. Delete this file when it comes in.
 */
class DictionaryListActivity : AppCompatActivity()
