package com.bravolor.mainmodel.widget

/**
 * What a widget update does to the shown word besides drawing it again.
 */
sealed class IntentAction {
    /** Toggles the favourite state of this entry; the widget keeps showing it. */
    class ChangeFavoriteAction(val itemId: Int) : IntentAction()
}
