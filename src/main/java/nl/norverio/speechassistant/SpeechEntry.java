/*
 * Carries the parsed backup between methods as public fields with no logic of its own; any field
 * left unset stays null for the arrays and zero for the counts.
 */
package nl.norverio.speechassistant;

/**
 * What BackupHelper.parseCategoryFile read from a category backup: result "OK" or the error text,
 * the preview details, the dialog title, the message shown after the restore, the line arrays and
 * the values restoreBackup takes with them.
 */
public class SpeechEntry
{
    public String result;
    public String details;
    public String title;
    public String info;
    public String[] categoryLines;
    public String[] labelLines;
    public String[] colorLines;
    public String[] imageLines;
    public String[] recordingLines;
    public int count;
    public int codeLength;
}
