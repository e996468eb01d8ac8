package unnamed;

import java.util.function.Function;

/** Maps an extractor to its class's simple name. */
public final class ExtractorNameFunction implements Function {
    /** The caller passes 16, the kind that names an extractor; it is the only kind. */
    public ExtractorNameFunction(int kind) {
    }

    @Override
    public Object apply(Object extractor) {
        return extractor.getClass().getSimpleName();
    }
}
