/*
 * List adapter whose add only delegates to the base class.
 */
package unnamed;

public class SimpleObjectAdapter extends ListAdapterBase {
    @Override
    public void add(Object object) {
        super.add(object);
    }
}
