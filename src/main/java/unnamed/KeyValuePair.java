/*
 * Mutable string pair whose two parts start empty rather than null; the two-argument constructor
 * sets them through the setters.
 */
package unnamed;

public class KeyValuePair {
    public String key = "";
    public String value = "";

    public KeyValuePair() {}

    public KeyValuePair(String key, String value) {
        this();
        setKey(key);
        setValue(value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
