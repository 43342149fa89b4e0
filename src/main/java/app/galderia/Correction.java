/*
 * Data holder whose three String fields start as "" and whose id starts at 0; setters store values
 * unchanged, without checks.
 */
package app.galderia;

// One row of the speech_corrections table: speak phraseOriginal as phraseCorrection.
public class Correction {

    private long id;
    private String phraseOriginal = "";
    private String phraseCorrection = "";
    /**
     * A String rather than a boolean, so any value set is kept exactly as given.
     */
    private String showCorrection = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhraseOriginal() {
        return phraseOriginal;
    }

    public void setPhraseOriginal(String phraseOriginal) {
        this.phraseOriginal = phraseOriginal;
    }

    public String getPhraseCorrection() {
        return phraseCorrection;
    }

    public void setPhraseCorrection(String phraseCorrection) {
        this.phraseCorrection = phraseCorrection;
    }

    public String getShowCorrection() {
        return showCorrection;
    }

    public void setShowCorrection(String showCorrection) {
        this.showCorrection = showCorrection;
    }
}
