/*
 * Pins the exact output of SignUtil.sign for three parameters: one name capitalised and two values
 * that need URL encoding.
 */
package com.ixvevio.pay;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class SignUtilTest {

    /**
     * Sorted by name ignoring case, values URL-encoded in the query, and the MD5 taken over the
     * unencoded pairs followed by the secret.
     */
    @Test
    public void signSortsEncodesAndHashesWithTheSecret() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", "A&1");
        params.put("b", "x y");
        params.put("Key", "k1");
        // Key sorts between b and order_id only when case is ignored.
        assertEquals("b=x+y&Key=k1&order_id=A%261&sign=3697a1764ff2b68058b4a3cf7ff91337",
                SignUtil.sign(params, "s3cret"));
    }
}
