/*
 * Treats a null collection the same as an empty one.
 */
package unnamed;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
