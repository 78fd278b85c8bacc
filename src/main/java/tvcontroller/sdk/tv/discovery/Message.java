/*
 * Pairs a fixed magic number with an unset TvInfo reference.
 */
package tvcontroller.sdk.tv.discovery;

public class Message {

    long magic = 1000100;
    TvInfo tvInfo;
    Message()
    {

    }
}
