package unnamed;

public final class MessageBuilder2 extends ArrayBackedBuilder {
    public MessageBuilder2(int i) {
        super(i);
    }

    @Override // unnamed.CollectionBuilder
    public final CollectionBuilder addItem(Object obj) {
        append(obj);
        return this;
    }

    /**
     * forceCopy is set before contents is shared with the built list.
     */
    public final Defaults2 buildMessage() {
        this.forceCopy = true;
        Object[] objArr = this.contents;
        return ListFactory.fromArray(this.size, objArr);
    }
}
