/*
 * Pins CommonUtil's phone, password, email and ID-card validators with accepted and rejected
 * samples, and checks that a UserBean keeps each field through objectToBase64 and then
 * base64ToObject. It runs under Robolectric's runner.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsavik.licrynoob.unizaoseller.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void isPhoneAcceptsElevenDigitsFrom13To19() {
        assertTrue(CommonUtil.isPhone("13800138000"));
        assertTrue(CommonUtil.isPhone("19912345678"));
        // The second digit 2 is outside 3 to 9, so eleven digits alone are not enough.
        assertFalse(CommonUtil.isPhone("12800138000"));
        // Ten and twelve digits both miss the exact length of eleven.
        assertFalse(CommonUtil.isPhone("1380013800"));
        assertFalse(CommonUtil.isPhone("138001380001"));
        assertFalse(CommonUtil.isPhone("1380013800a"));
    }

    @Test
    public void isPasswordAcceptsSixToSixteenLettersDigitsAndSymbols() {
        assertTrue(CommonUtil.isPassword("abc123"));
        // Sixteen characters, the upper bound, including the accepted symbols ! @ # . - and _.
        assertTrue(CommonUtil.isPassword("Ab1!@#.-_abcdefg"));
        assertFalse(CommonUtil.isPassword("ab12"));
        // Seventeen characters, one over the limit.
        assertFalse(CommonUtil.isPassword("abcdefgh123456789"));
        // A space and Chinese characters are outside the allowed set even at a valid length.
        assertFalse(CommonUtil.isPassword("abc 123"));
        assertFalse(CommonUtil.isPassword("密码abc123"));
    }

    @Test
    public void isEmailNeedsNameAtDomainWithSuffix() {
        assertTrue(CommonUtil.isEmail("seller@unizao.com"));
        // Dots and a plus in the name and a two-level domain are accepted.
        assertTrue(CommonUtil.isEmail("li.ming+shop@mail.example.cn"));
        assertFalse(CommonUtil.isEmail("seller.unizao.com"));
        assertFalse(CommonUtil.isEmail("seller@unizao"));
        // An empty name before @ is rejected.
        assertFalse(CommonUtil.isEmail("@unizao.com"));
    }

    @Test
    public void isIdCardNoChecksEighteenDigitChecksumOrFifteenDigits() {
        assertTrue(CommonUtil.isIdCardNo("11010519491231002X"));
        // The check character X is accepted in either case.
        assertTrue(CommonUtil.isIdCardNo("11010519491231002x"));
        assertTrue(CommonUtil.isIdCardNo("440524188001010014"));
        assertTrue(CommonUtil.isIdCardNo("110105491231002"));
        // The same first seventeen digits with check digit 1 instead of X must fail the checksum.
        assertFalse(CommonUtil.isIdCardNo("110105194912310021"));
        // The birth month here is 13.
        assertFalse(CommonUtil.isIdCardNo("110105194913310020"));
        // Seventeen characters match neither the 18 nor the 15 length.
        assertFalse(CommonUtil.isIdCardNo("11010519491231002"));
        // A fifteen-digit number with birth month 13 is rejected too.
        assertFalse(CommonUtil.isIdCardNo("110105491331002"));
    }

    @Test
    public void userBeanSurvivesBase64RoundTrip() {
        UserBean user = new UserBean();
        user.setId(42);
        user.setPhone("13800138000");
        user.setPassword("abc123");
        user.setName("有意招卖家");
        user.setSex(1);
        user.setType(2);
        user.setEndVip("2030-01-01");

        // Every field set above, including the Chinese name, must come back equal after encoding
        // to a Base64 string and decoding.
        UserBean back = (UserBean) CommonUtil.base64ToObject(CommonUtil.objectToBase64(user));

        assertEquals(42, back.getId());
        assertEquals("13800138000", back.getPhone());
        assertEquals("abc123", back.getPassword());
        assertEquals("有意招卖家", back.getName());
        assertEquals(1, back.getSex());
        assertEquals(2, back.getType());
        assertEquals("2030-01-01", back.getEndVip());
    }
}
