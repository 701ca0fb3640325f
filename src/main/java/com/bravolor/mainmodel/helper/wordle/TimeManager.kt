/*
 * Derives day-based values from the device's default calendar and time zone: a counter that
 * changes once per local day, and the time left until the next local midnight. The two methods are
 * independent and each reads the clock separately.
 */
package com.bravolor.mainmodel.helper.wordle

import com.bravolor.mainmodel.extension.isLeapYear
import java.util.Calendar

class TimeManager {

    fun getUniqueDailyId(): Int {
        val currentTimeMs = System.currentTimeMillis()
        val currentCal = Calendar.getInstance()
        currentCal.timeInMillis = currentTimeMs
        var dayCounter = currentCal[Calendar.DAY_OF_YEAR]
        val currentYear = currentCal[Calendar.YEAR]
        // Adds the length of each full year from 2000 up to the year before the current one; in
        // 2000 or earlier the loop is empty, so Jan 1, 2000 gives 1.
        for (i in 2000..<currentYear) {
            if (currentCal.isLeapYear(i)) {
                dayCounter += 366
            } else {
                dayCounter += 365
            }
        }
        return dayCounter
    }

    fun getExpiresTimeMillis(): Long {
        val currentTime = System.currentTimeMillis()
        val currentCal = Calendar.getInstance()
        currentCal.timeInMillis = currentTime
        val nextMidnightCal = Calendar.getInstance()
        nextMidnightCal.timeInMillis = currentTime
        // add rolls over month and year ends, so Dec 31 moves to Jan 1; at 22:00:00.000 the result
        // is 7,200,000 ms.
        nextMidnightCal.add(Calendar.DAY_OF_YEAR, 1)
        nextMidnightCal.set(Calendar.HOUR_OF_DAY, 0)
        nextMidnightCal.set(Calendar.MINUTE, 0)
        nextMidnightCal.set(Calendar.SECOND, 0)
        return nextMidnightCal.timeInMillis - currentCal.timeInMillis
    }

}
