/*
 * Calls the native entry points directly and checks only the length of their output and how it
 * depends on the inputs. The results are a 16-character code that repeats for equal arguments and
 * changes with the last one, a 22-character code, and keys that differ for different ids.
 */
package com.quaviro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The native libraries load and answer from their arguments. */
public class NativeLibsTest {

    @Test
    public void codesFollowTheirArguments() {
        String sc = EncryptJni.encrypt("", "_clip.mp4_", "480000");
        assertEquals(16, sc.length());
        assertEquals(sc, EncryptJni.encrypt("", "_clip.mp4_", "480000"));
        assertNotEquals(sc, EncryptJni.encrypt("", "_clip.mp4_", "480001"));
        assertEquals(22, EncryptJni.encryptCode("7", "10229002", "13800000000").length());
        assertNotEquals(YytJni.encryptGetUnikeyJni("u1"), YytJni.encryptGetUnikeyJni("u2"));
    }
}
