/*
 * Pairs an integer type with an array of item entries; the getter returns the same array that was
 * passed in.
 */
package unnamed;

public class IndexedItems {
    public final ItemEntry[] items;

    public final int type;

    public IndexedItems(int type, ItemEntry[] items) {
        this.type = type;
        this.items = items;
    }

    public ItemEntry[] getItems() {
        return this.items;
    }

    public int getType() {
        return this.type;
    }
}
