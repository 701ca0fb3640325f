package com.bravolor.mainmodel.utilities

import com.google.firebase.FirebaseApp

/**
 * Asks the model service (the named model, through the Firebase app).
 */
class GeminiRepository(val model: String, val firebaseApp: FirebaseApp)
