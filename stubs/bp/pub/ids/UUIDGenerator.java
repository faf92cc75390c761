/*
 * A small stand-in for the maker's bp.pub.ids.UUIDGenerator, which no registry serves. It holds
 * only the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.ids;

import java.util.UUID;

public class UUIDGenerator {

    /** A random UUID as 32 lower-case hex digits, without dashes. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
