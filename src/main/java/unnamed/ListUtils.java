package unnamed;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/** A metadata decoder (parseTable reads one table from a buffer), and list helpers. */
public abstract class ListUtils {
    public abstract MetadataBundle parseTable(MetadataInput input, ByteBuffer buffer);

    /** An immutable list of the one element. */
    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }
}
