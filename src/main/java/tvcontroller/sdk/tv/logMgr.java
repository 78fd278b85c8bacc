/*
 * Prints each message to standard output with the prefix tvsdk:.
 */
package tvcontroller.sdk.tv;

public class logMgr {

    public static void log(String str)
    {
        System.out.println("tvsdk:" + str);
    }
}
