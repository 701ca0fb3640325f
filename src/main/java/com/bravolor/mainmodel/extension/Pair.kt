package com.bravolor.mainmodel.extension

/**
 * Two values held together; equal when both values are equal.
 */
data class Pair<A, B>(val first: A, val second: B)
