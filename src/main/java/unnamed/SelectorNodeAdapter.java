/*
 * SelectorBase over linked SelectorNode objects, where the first selection steps to a node's
 * previous link and the second to its next link.
 */
package unnamed;

public class SelectorNodeAdapter extends SelectorBase {
    public SelectorNodeAdapter(SelectorNode start, SelectorNode end) {
        super(start, end);
    }

    @Override
    public SelectorNode selectFirst(SelectorNode selectorNode) {
        return selectorNode.previous;
    }

    @Override
    public SelectorNode selectSecond(SelectorNode selectorNode) {
        return selectorNode.next;
    }
}
