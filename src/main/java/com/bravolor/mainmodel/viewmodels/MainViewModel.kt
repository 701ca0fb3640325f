/*
 * Passes each action from updateAction to observers by two routes. The latest action is kept in a
 * LiveData exposed by get_data. Each action is also emitted on a SharedFlow that observeActions
 * collects and hands to a Listener. The flow keeps no replay or buffer, so an action emitted while
 * nothing is collecting is lost and reaches only the LiveData.
 */
package com.bravolor.mainmodel.viewmodels

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.viewModelScope
import com.bravolor.mainmodel.helper.Action
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    private val _actionsFlow = MutableSharedFlow<Action>()

    private val actionsFlow: SharedFlow<Action>
        get() = _actionsFlow

    private val lastAction = MutableLiveData<Action>()

    /** The last action passed to updateAction. */
    fun get_data(): LiveData<Action> = lastAction

    /**
     * Receives each action relayed by observeActions.
     */
    fun interface Listener {
        fun onChange(action: Action)
    }

    fun observeActions(scope: Lifecycle, listener: Listener) {
        // Below STARTED the collector is paused, not cancelled, so with no buffer a pending emit
        // waits in viewModelScope until the lifecycle starts again.
        scope.coroutineScope.launchWhenStarted {
            actionsFlow.collect {
                listener.onChange(it)
            }
        }
    }

    fun updateAction(action: Action) {
        // LiveData.setValue must run on the main thread, so callers of updateAction must be on it.
        lastAction.value = action
        viewModelScope.launch {
            _actionsFlow.emit(action)
        }
    }
}
