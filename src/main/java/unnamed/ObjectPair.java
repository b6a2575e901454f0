/*
 * Immutable pair of two objects compared by value on both sides, where either side may be null.
 */
package unnamed;

public class ObjectPair {
    public final Object first;
    public final Object second;

    public ObjectPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectPair)) {
            return false;
        }
        ObjectPair pair = (ObjectPair) obj;
        // Both sides must match, each compared through ObjectsUtil.equals.
        return ObjectsUtil.equals(pair.first, this.first) && ObjectsUtil.equals(pair.second, this.second);
    }

    @Override
    public int hashCode() {
        // Null sides hash as 0 and the two hashes are XORed, so (a, b) and (b, a) share a hash
        // code.
        int hashFirst = first == null ? 0 : first.hashCode();
        return hashFirst ^ (second != null ? second.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
