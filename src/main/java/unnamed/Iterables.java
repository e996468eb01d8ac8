package unnamed;

/** ListHelpers under the name MainActivity uses (toList copies an Iterable). */
public final class Iterables extends ListHelpers {
}
