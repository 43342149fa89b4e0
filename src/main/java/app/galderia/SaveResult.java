/*
 * A new instance reports id 0 and an empty message until the insert code sets both.
 */
package app.galderia;

// The outcome of an insert: the new id (-1 on error) and "OK" or an "ERROR ..." message.
public class SaveResult {

    private long id;
    private String message = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
