/*
 * Carries one profile as plain fields with getters and setters and no logic. Each group of
 * settings, such as layout, buttons, speech and colour scheme, is held as one String, and every
 * String starts as "", so nothing reads back as null unless set to null. The id and copyFromId
 * start at 0. clone gives an independent copy to edit.
 */
package app.galderia;

// One row of the profiles table. createAction ("DEFAULT", "COPY" or other) and copyFromId tell
// SpeechDatabase.insertProfile how to fill the new profile's categories.
public class Profile implements Cloneable {

    private long id;
    private String name = "";
    private String description = "";
    private String imageLink = "";
    private String appLanguage = "";
    private String colorScheme = "";
    private String customColorScheme = "";
    private String layoutPrefs = "";
    private String mainActionButtons = "";
    private String fullscreenButtons = "";
    private String speechPrefs = "";
    private String otherSettings = "";
    /**
     * ProfileListAdapter treats exactly "Y" as selected; "" and any other value count as not
     * selected.
     */
    private String selected = "";
    private String message = "";
    private String createAction = "";
    /**
     * 0 until set, like id.
     */
    private long copyFromId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public String getCustomColorScheme() {
        return customColorScheme;
    }

    public void setCustomColorScheme(String customColorScheme) {
        this.customColorScheme = customColorScheme;
    }

    public String getLayoutPrefs() {
        return layoutPrefs;
    }

    public void setLayoutPrefs(String layoutPrefs) {
        this.layoutPrefs = layoutPrefs;
    }

    public String getMainActionButtons() {
        return mainActionButtons;
    }

    public void setMainActionButtons(String mainActionButtons) {
        this.mainActionButtons = mainActionButtons;
    }

    public String getFullscreenButtons() {
        return fullscreenButtons;
    }

    public void setFullscreenButtons(String fullscreenButtons) {
        this.fullscreenButtons = fullscreenButtons;
    }

    public String getSpeechPrefs() {
        return speechPrefs;
    }

    public void setSpeechPrefs(String speechPrefs) {
        this.speechPrefs = speechPrefs;
    }

    public String getOtherSettings() {
        return otherSettings;
    }

    public void setOtherSettings(String otherSettings) {
        this.otherSettings = otherSettings;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateAction() {
        return createAction;
    }

    public void setCreateAction(String createAction) {
        this.createAction = createAction;
    }

    public long getCopyFromId() {
        return copyFromId;
    }

    public void setCopyFromId(long copyFromId) {
        this.copyFromId = copyFromId;
    }

    /**
     * Object.clone copies field by field, and since every field is a String or a long, the copy
     * shares nothing mutable: setters on it leave the original untouched. Implementing Cloneable
     * is what keeps super.clone from throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
