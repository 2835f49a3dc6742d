/*
 * A mutable bean for one note row, filled field by field through setters. It has only the implicit
 * no-argument constructor, so an unset field reads 0, 0.0 or null.
 */
package us.lorlania.soapstoneorange.database.model;

/**
 * A row of the notes table: one of the user's created or rated soapstones.
 */
public class Note {
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private double lat;
    private double lng;
    private String title;
    private String note;
    private int votesUp;
    private int votesDown;
    /**
     * Held as text here, unlike the enum that MyItem carries; the setter stores whatever string it
     * gets.
     */
    private String userVoteType;
    private String creatorId;
    /**
     * creatorId and markerId are plain strings that keep no link to any other object.
     */
    private String markerId;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public int getVotesUp() { return votesUp; }
    public void setVotesUp(int votesUp) { this.votesUp = votesUp; }
    public int getVotesDown() { return votesDown; }
    public void setVotesDown(int votesDown) { this.votesDown = votesDown; }
    public String getUserVoteType() { return userVoteType; }
    public void setUserVoteType(String userVoteType) { this.userVoteType = userVoteType; }
    public String getCreatorId() { return creatorId; }
    public void setCreatorId(String creatorId) { this.creatorId = creatorId; }
    public String getMarkerId() { return markerId; }
    public void setMarkerId(String markerId) { this.markerId = markerId; }
}
