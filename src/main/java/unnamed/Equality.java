package unnamed;

/** areEqual is StringUtils.areEqual (Kotlin's Intrinsics.areEqual under a second name). */
public final class Equality extends StringUtils {
}
