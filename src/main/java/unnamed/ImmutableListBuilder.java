/*
 * Collects items in an array-backed buffer, then hands the size and contents array to
 * ListFactory.fromArray.
 */
package unnamed;

public final class ImmutableListBuilder extends ArrayBackedBuilder {
    public ImmutableListBuilder(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public final CollectionBuilder addItem(Object item) {
        append(item);
        return this;
    }

    public final ArrayPrefixList build() {
        // Sets forceCopy before the contents array is passed on to the list.
        this.forceCopy = true;
        return ListFactory.fromArray(this.size, this.contents);
    }
}
