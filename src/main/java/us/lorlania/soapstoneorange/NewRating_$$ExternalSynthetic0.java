/*
 * Declares an empty public class with no fields or methods.
 */
package us.lorlania.soapstoneorange;

public class NewRating_$$ExternalSynthetic0 {
}
