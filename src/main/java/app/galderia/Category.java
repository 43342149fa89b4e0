/*
 * Holds one category's values as plain fields with getters and setters and no logic; setters store
 * whatever they receive, without checks. Every String field starts as "", so a freshly built
 * object returns empty strings rather than null, while id, profileId and position start at 0.
 * Multi-value data such as phrases, labels, colours, images and sounds each travel as a single
 * String.
 */
package app.galderia;

// One row of the categories table, as SpeechDatabase reads and writes it. Lists are '|'-joined.
// status "U" marks a row that insertOrUpdateCategories updates.
public class Category {

    /**
     * 0 until set, which is also what an object not yet read from or saved to the database
     * reports.
     */
    private long id;
    private long profileId;
    private String name = "";
    private long position;
    private String phrases = "";
    private String labels = "";
    private String buttonColor = "";
    private String phraseButtonColors = "";
    private String images = "";
    private String sounds = "";
    /**
     * Neither extra field is interpreted in this class; both are stored and returned unchanged.
     */
    private String extra1 = "";
    private String extra2 = "";
    /**
     * Starts empty, so a new object carries no status marker until one is set.
     */
    private String status = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getPhrases() {
        return phrases;
    }

    public void setPhrases(String phrases) {
        this.phrases = phrases;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getPhraseButtonColors() {
        return phraseButtonColors;
    }

    public void setPhraseButtonColors(String phraseButtonColors) {
        this.phraseButtonColors = phraseButtonColors;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
