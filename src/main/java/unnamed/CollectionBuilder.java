package unnamed;

/** Builds an immutable collection one item at a time. */
public abstract class CollectionBuilder {
    public abstract CollectionBuilder addItem(Object item);
}
