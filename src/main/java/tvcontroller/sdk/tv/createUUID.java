/*
 * Returns a random UUID as 32 hex characters with its hyphens removed.
 */
package tvcontroller.sdk.tv;

import java.util.UUID;

public class createUUID {

    public static String getUUID()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
