/*
 * Counts down a duration, posting the milliseconds still remaining to elapsedTime each second and
 * setting finished to true at the end. The timer field is non-null only while a countdown runs.
 */
package com.bravolor.mainmodel.components

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CountDownViewModel : ViewModel() {

    private val mElapsedTime = MutableLiveData<Long>()
    private var timer: CountDownTimer? = null
    val finished = MutableLiveData(false)

    val elapsedTime: LiveData<Long>
        get() = mElapsedTime

    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
    }

    fun start(duration: Long) {
        // Calls made while a countdown runs are ignored, so the first duration stands.
        if (timer != null) return
        timer = object : CountDownTimer(duration, ONE_SECOND) {
            override fun onTick(millisUntilFinished: Long) {
                mElapsedTime.postValue(millisUntilFinished)
            }

            override fun onFinish() {
                // Clears timer so that a later start call is not ignored.
                stop()
                finished.postValue(true)
            }
        }
        timer?.start()
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }


    companion object {
        private const val ONE_SECOND = 1000L
    }
}
