/*
 * Holds one symbol entry as three final strings set once in the constructor, which stores the
 * references exactly as given without checking, trimming or splitting them.
 */
package nl.norverio.speechassistant;

/**
 * One line of the asset symbol_info[_lang].txt: "fileName,label,group". fileName + ".png" is the
 * symbol's file in assets/MulberrySymbolsPng; label and group are the words the picker's search
 * matches, in the file's language.
 */
public class IconItem {

	public final String fileName;
	public final String label;
	public final String group;

	public IconItem(String fileName, String label, String group) {
		this.fileName = fileName;
		this.label = label;
		this.group = group;
	}
}
