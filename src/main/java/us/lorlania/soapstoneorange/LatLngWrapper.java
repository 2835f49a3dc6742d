/*
 * Holds one map point's latitude and longitude as plain doubles, with a title, description,
 * creator ID, vote count and rotation text, and has getters and setters for most of these. Both
 * argument constructors copy the coordinates out of a LatLng, and toLatLng builds a new LatLng
 * from the stored doubles. The three voter maps have no accessors, so callers reach them only
 * through the public fields.
 */
package us.lorlania.soapstoneorange;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class LatLngWrapper {
    public double latitude, longitude;
    public String title, description;
    public String creatorID, rotation;
    /**
     * Boxed, so it can be null: the no-argument constructor leaves it null, and getVotes then
     * returns null.
     */
    public Integer votes;

    /**
     * Each instance starts with its own empty map, so callers can put entries without a null
     * check.
     */
    public Map<String, Boolean> votersUp = new HashMap<>();
    public Map<String, Boolean> votersDown = new HashMap<>();
    public Map<String, Boolean> hasVoted = new HashMap<>();

    /**
     * Leaves both coordinates at 0.0 and every reference field null, including votes and rotation.
     */
    public LatLngWrapper() {
    }

    /**
     * Reads the point's fields directly, so point must not be null; rotation stays null with this
     * constructor.
     */
    public LatLngWrapper(LatLng point, String title, String description, String creatorID, Integer votes) {
        this.latitude = point.latitude;
        this.longitude = point.longitude;
        this.title = title;
        this.description = description;
        this.creatorID = creatorID;
        this.votes = votes;
    }

    public LatLngWrapper(LatLng point, String title, String description, String creatorID, Integer votes, String rotation) {
        this.latitude = point.latitude;
        this.longitude = point.longitude;
        this.title = title;
        this.description = description;
        this.creatorID = creatorID;
        this.votes = votes;
        this.rotation = rotation;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(String creatorID) {
        this.creatorID = creatorID;
    }

    public Integer getVotes() {
        return votes;
    }

    public void setVotes(Integer votes) {
        this.votes = votes;
    }

    /**
     * Builds a fresh LatLng from the current fields on every call, so later setter changes show up
     * in the next result.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getRotation() {
        return rotation;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }
}
