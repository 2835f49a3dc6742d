/*
 * Holds one immutable map point for the maps clustering library, which reads it through the
 * ClusterItem getters. The remaining getters carry the ids, the user's vote and a rotation
 * alongside it. Every value is fixed at construction.
 */
package us.lorlania.soapstoneorange;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import us.lorlania.soapstoneorange.models.UserVoteType;

/**
 * A soapstone on the map. The title holds its vote count as text and the snippet its message.
 */
public class MyItem implements ClusterItem {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final String markerId;
    private final String creatorId;
    private final UserVoteType userVoteType;
    /**
     * Stored and returned unchanged; this class does not apply it.
     */
    private final float rotation;

    public MyItem(double lat, double lng, String title, String snippet, String markerId, String creatorId, UserVoteType userVoteType, float rotation) {
        // The LatLng is built once here, so getPosition returns the same instance on every call.
        this.position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
        this.markerId = markerId;
        this.creatorId = creatorId;
        this.userVoteType = userVoteType;
        this.rotation = rotation;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public String getMarkerId() {
        return markerId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public UserVoteType getUserVoteType() {
        return userVoteType;
    }

    public float getRotation() {
        return rotation;
    }
}
