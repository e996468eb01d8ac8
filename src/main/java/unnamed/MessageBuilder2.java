package unnamed;

public final class MessageBuilder2 extends ArrayBackedBuilder {
    public MessageBuilder2(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public final CollectionBuilder addItem(Object item) {
        append(item);
        return this;
    }

    /**
     * forceCopy is set before contents is shared with the built list.
     */
    public final Defaults2 buildMessage() {
        this.forceCopy = true;
        return ListFactory.fromArray(this.size, this.contents);
    }
}
