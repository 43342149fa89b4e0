/*
 * Callback that receives a text chosen from the correction list.
 */
package app.buttons;

public interface CorrectionTextListener {
    void onTextChosen(String text);
}
