/*
 * Iterates an ArrayMapCore by index and acts as the Map.Entry for the current position itself, so
 * next returns the same object every time. index points at the current entry and lastIndex at the
 * final one. next sets valid and remove clears it, and every entry accessor throws while valid is
 * false. Entries must therefore be read before advancing, not kept.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapEntryIterator implements Iterator, Map.Entry {

    public int index;

    public int lastIndex;

    public final ArrayMapCore map;

    public boolean valid;

    public MapEntryIterator(ArrayMapCore map) {
        this.map = map;
        this.valid = false;
        // Starting at -1 lets the first next move to index 0; an empty map gives lastIndex -1, so
        // hasNext is false at once.
        this.lastIndex = map.size() - 1;
        this.index = -1;
    }

    public boolean equals(Object object) {
        if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        } else if (!(object instanceof Map.Entry)) {
            return false;
        } else {
            Map.Entry entry = (Map.Entry) object;
            // Compares against the map's live slots at the current index, where column 0 is the
            // key and column 1 is the value.
            return ObjectsUtils.equal(entry.getKey(), this.map.get(this.index, 0)) && ObjectsUtils.equal(entry.getValue(), this.map.get(this.index, 1));
        }
    }

    @Override
    public Object getKey() {
        if (this.valid) {
            return this.map.get(this.index, 0);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object getValue() {
        if (this.valid) {
            return this.map.get(this.index, 1);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public boolean hasNext() {
        return this.index < this.lastIndex;
    }

    public int hashCode() {
        if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        } else {
            int i = 0;
            Object o1 = this.map.get(this.index, 0);
            Object o2 = this.map.get(this.index, 1);
            int hashCode = 0;
            // A null key or value hashes as 0, and the two hashes are XORed, as Map.Entry
            // requires.
            if (o1 == null) {
                hashCode = 0;
            } else {
                hashCode = o1.hashCode();
            }
            if (o2 != null) {
                i = o2.hashCode();
            }
            return hashCode ^ i;
        }
    }

    @Override
    public Map.Entry next() {
        if (hasNext()) {
            this.index++;
            this.valid = true;
            return this;
        }
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        if (this.valid) {
            // Both counters step back one, so removing at index 2 of a five-entry map leaves index
            // 1 and lastIndex 3, and the next call reads position 2 again; valid turns false, so a
            // second remove throws.
            this.map.removeAt(this.index);
            this.index--;
            this.lastIndex--;
            this.valid = false;
            return;
        }
        throw new IllegalStateException();
    }

    @Override
    public Object setValue(Object object) {
        if (this.valid) {
            return this.map.setValue(this.index, object);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    public String toString() {
        return getKey() + "=" + getValue();
    }
}
