/*
 * A plain value for one achievement. The id, title and description are fixed at construction,
 * while the lock state and the unlock count can be changed afterwards through setters.
 */
package us.lorlania.soapstoneorange.database.model;

/**
 * An achievement, locked (1) or unlocked (0), with the number of users who unlocked it.
 */
public class Achievement {
    private final int id;
    private final String title;
    private final String description;
    /**
     * Stored as given; the setters do no range checks.
     */
    private int locked;
    private int numUsersWhoUnlocked;

    public Achievement(int id, String title, String description, int locked, int numUsersWhoUnlocked) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.locked = locked;
        this.numUsersWhoUnlocked = numUsersWhoUnlocked;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getLocked() { return locked; }
    public void setLocked(int locked) { this.locked = locked; }
    public int getNumUsersWhoUnlocked() { return numUsersWhoUnlocked; }
    public void setNumUsersWhoUnlocked(int numUsersWhoUnlocked) { this.numUsersWhoUnlocked = numUsersWhoUnlocked; }
}
