package progress.menu.item;

import java.lang.ref.Reference;

/**
 * Checks on weak references held by the menu helpers.
 */
final class ReferenceHelper {
    private ReferenceHelper() {
    }

    /** True when the reference exists and its object has not been collected. */
    static boolean isNotNull(Reference<?> reference) {
        return reference != null && reference.get() != null;
    }
}
