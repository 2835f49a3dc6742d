// Stand-in for Cloud Firestore's GeoPoint (com.google.firebase.firestore), a value class.
package com.google.firebase.firestore

data class GeoPoint(val latitude: Double, val longitude: Double)
