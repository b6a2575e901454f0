package unnamed;

import java.util.Vector;

public class UniqueList extends Vector {

    // Ignores elements that are already in the list.
    @Override
    public boolean add(Object obj) {
        // indexOf compares with equals() across the whole list, and a null matches an earlier
        // null.
        if (indexOf(obj) >= 0) {
            return false;
        } else {
            return super.add(obj);
        }
    }

}
