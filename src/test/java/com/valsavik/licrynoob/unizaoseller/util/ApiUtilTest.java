/*
 * Checks that ApiUtil.encryptParams returns the given pairs plus a timestamp in seconds and a sig:
 * the MD5 hex of every pair sorted by key, joined with & and followed by a fixed trailing string.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 普通 JUnit 测试：ApiUtil 不在 Robolectric 沙箱中初始化，服务器测试仍可设置 unizao.host。
 */
public class ApiUtilTest {

    @Test
    public void encryptParamsAddsTimestampAndSigOfSortedPairs() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("user_phone", "13800138000");
        params.put("user_password", "abc123");
        params.put("page", "2");

        // The call reads its own clock, so reading it before and after bounds the accepted
        // timestamp.
        long before = System.currentTimeMillis() / 1000;
        Map<String, String> result = ApiUtil.encryptParams(params);
        long after = System.currentTimeMillis() / 1000;

        long timestamp = Long.parseLong(result.get("timestamp"));
        assertTrue(timestamp >= before && timestamp <= after);

        // Keys in ascending order: page, timestamp, user_password, user_phone.
        String sorted = "page=2&timestamp=" + result.get("timestamp")
                + "&user_password=abc123&user_phone=13800138000&SIG_SALT_PLACEHOLDER";
        byte[] digest = MessageDigest.getInstance("MD5").digest(sorted.getBytes(StandardCharsets.UTF_8));
        // %032x keeps the digest's leading zeros, for example a digest starting with byte 0x0a
        // still gives 32 hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), result.get("sig"));
        // Three inputs plus timestamp and sig make five, so no other key may be added.
        assertEquals(5, result.size());
    }
}
