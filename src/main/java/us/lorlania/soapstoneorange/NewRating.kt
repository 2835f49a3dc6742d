package us.lorlania.soapstoneorange

/**
 * The record under "new_rating_alert": who created the rated soapstone, whether the alert was
 * seen, the vote ("up" or "down") and where the soapstone is.
 */
data class NewRating(
    var creatorId: String = "",
    var seen: Boolean = false,
    var voteType: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
)
