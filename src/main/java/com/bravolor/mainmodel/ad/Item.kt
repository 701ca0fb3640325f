package com.bravolor.mainmodel.ad

/**
 * One provider in AdsBuilderMaster's list; the default one is chosen when neither configured key
 * gives an available provider.
 */
class Item(val adProvider: AdProvider, val default: Boolean = false)
