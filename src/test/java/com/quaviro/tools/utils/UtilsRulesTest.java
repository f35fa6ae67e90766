/*
 * Pins the behaviour of the static text and format helpers with fixed inputs and expected outputs.
 * The covered helpers are the time text for messages, weighted character counts and cutting, the
 * birthday string and its parse, quoting and MD5 hashing, and the input and HTML checks. The time
 * tests work relative to the current clock, and one of them skips itself near midnight.
 */
package com.quaviro.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the screens rest on: message time text, word counts, birthday format, device-info quoting, sign-up checks. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest
{
    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60 * 1000L;

    /** MsgViewHolder.displayTM: digits = minutes ago, ':' = today's time, '-' = an older date. */
    @Test
    public void messageTimeText()
    {
        long now = System.currentTimeMillis();
        // An elapsed time of 5 min 1 s gives "5", and zero elapsed time gives "1", so a fresh
        // message never shows 0.
        assertEquals("5", Utils.generateTime(new Date(now - 5 * MINUTE - 1000)));
        assertEquals("1", Utils.generateTime(new Date(now)));
        // A null date gives null rather than throwing.
        assertNull(Utils.generateTime(null));

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Skipped during the first 61 minutes after midnight. At that time 00:01 would be recent
        // enough to come back as a minute count instead of a clock time.
        if (now - midnight.getTimeInMillis() > 61 * MINUTE) {
            assertEquals("00:01", Utils.generateTime(new Date(midnight.getTimeInMillis() + MINUTE)));
        }
        // Three days before today's midnight; only the '-' separator is checked.
        String older = Utils.generateTime(new Date(midnight.getTimeInMillis() - 3 * 24 * 60 * MINUTE));
        assertTrue(older, older.contains("-"));
        // Some 400 days back, the text must carry a four-digit year in yyyy-MM-dd form.
        assertTrue(Utils.generateTime(new Date(now - 400L * 24 * 60 * MINUTE)).matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    /** Name, search and post limits: a CJK character counts 1, an ASCII one 0.5; cutting keeps within the limit. */
    @Test
    public void textCountAndCut()
    {
        // The three CJK characters count 3 and the one ASCII letter counts 0.5, so the total is
        // 3.5.
        assertEquals(3.5f, Utils.getTextNum("粉丝a花"), 0f);
        assertEquals(0f, Utils.getTextNum((CharSequence) null), 0f);
        // With a limit of 3, "粉丝" (2) plus "ab" (1) reaches exactly 3, and adding "花" would exceed
        // it.
        assertEquals("粉丝ab", Utils.getTextNum("粉丝ab花园", 3));
        // Four ASCII letters count 2, and the fifth would make 2.5, so it is cut.
        assertEquals("abcd", Utils.getTextNum("abcde", 2));
    }

    /** EditMyInfoActivity writes generBirth (month from 0) and reads it back with Format_BIRTH. */
    @Test
    public void birthdayRoundTrip() throws Exception
    {
        // The month argument starts at 0, so 0 is written as "01".
        String birth = ViewUtils.generBirth(1990, 0, 5);
        assertEquals("1990-01-05", birth);
        Calendar cal = Calendar.getInstance();
        cal.setTime(Utils.Format_BIRTH.parse(birth));
        assertEquals(0, cal.get(Calendar.MONTH));
        assertEquals(5, cal.get(Calendar.DAY_OF_MONTH));
        // Format_DAILY writes the same date in compact year-month-day form.
        assertEquals("19900105", Utils.Format_DAILY.format(cal.getTime()));
    }

    /** Device info is JSON built by concatenation; the carrier is compared across the two markStr versions. */
    @Test
    public void deviceInfoStrings()
    {
        // markStr wraps its argument in double quotes, and null becomes an empty quoted string.
        assertEquals("\"46001\"", StringUtils.markStr("46001"));
        assertEquals(StringUtils.markStr("46001"), Utils.markStr("46001"));
        assertEquals("\"\"", StringUtils.markStr(null));
        // This is the standard MD5 digest of "abc" as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.getMD5("abc"));
        // A null input still yields a full 32-character digest instead of failing.
        assertEquals(32, StringUtils.getMD5(null).length());
    }

    /** Register/login checks, and live comments that are URL-decoded only when isUTF8 accepts them. */
    @Test
    public void inputChecks()
    {
        assertTrue(StringUtils.emailCheck("fan@garden.cn"));
        // A domain without a dot is rejected.
        assertFalse(StringUtils.emailCheck("fan@garden"));
        assertTrue(StringUtils.checkPsw("abc123"));
        // Five characters fail where six pass, and an inner space fails too.
        assertFalse(StringUtils.checkPsw("abc12"));
        assertFalse(StringUtils.checkPsw("abc 123"));
        assertTrue(StringUtils.checkNickName("粉丝_a1"));
        // CJK characters, letters, digits and '_' are allowed, but '!' is not.
        assertFalse(StringUtils.checkNickName("粉丝!"));

        // Percent-encoded valid UTF-8 passes. Raw text with a bare '%' fails, and so do bytes FF
        // FE, which never appear in valid UTF-8.
        assertTrue(StringUtils.isUTF8("%E4%BD%A0%E5%A5%BD"));
        assertFalse(StringUtils.isUTF8("你好 100%"));
        assertFalse(StringUtils.isUTF8("%FF%FE"));
        // parseHtml unescapes entities and drops tags, keeping only the text.
        assertEquals("a<b", Utils.parseHtml("a&lt;b"));
        assertEquals("bold", Utils.parseHtml("<b>bold</b>"));
    }
}
