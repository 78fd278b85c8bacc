/*
 * Checks OpenApiRequest.sign against a digest built by hand: keys sorted, blank and null values
 * and the old sign entry left out, the key appended last, and the result an upper-case MD5.
 */
package com.tordedex.cloud.platform.CloudGame;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class OpenApiRequestTest {

    private static String md5Upper(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as a positive number, and %032X pads it to 32
        // hex digits, so leading zero bytes are kept.
        return String.format("%032X", new BigInteger(1, digest));
    }

    @Test
    public void signSortsKeysLeavesOutBlankValuesAndSignThenAppendsKey() throws Exception {
        Map<String, String> param = new HashMap<String, String>();
        param.put("b", "2");
        param.put("a", "1");
        param.put("c", " ");
        param.put("d", null);
        param.put("sign", "OLD");
        assertEquals(md5Upper("a=1&b=2&key=K"), OpenApiRequest.sign(param, "K"));
    }
}
