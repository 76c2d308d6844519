/*
 * Traces ReplyRepeatChecker through its switch and its limit. With the switch off every message is
 * answered. With it on and a limit of 2, a key is answered twice and refused the third time, while
 * other texts and other senders are counted apart. A limit of 0 lifts the check, and a new checker
 * starts with empty counts.
 */
package com.example.asus.lghwxautoreply;

import com.example.asus.lghwxautoreply.other.ReplyKey;
import com.example.asus.lghwxautoreply.other.ReplyRepeatChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The same-person limit the auto reply checks before answering (switch and count per sender and text). */
@RunWith(RobolectricTestRunner.class)
public class ReplyRepeatCheckerTest {

    @Test
    public void switchAndLimitDecideWhetherToReply() {
        ReplyRepeatChecker checker = new ReplyRepeatChecker("default");
        ReplyKey hello = new ReplyKey("张三", "你好");
        // The limit is set while the switch is off, so the three calls below pass and are not
        // counted against it.
        checker.setTimeLimit(2);
        for (int i = 0; i < 3; i++) {
            assertTrue(checker.checkAndRecord(hello));   // switch off: no limit
        }
        assertTrue(checker.toggleCheck());               // switched on
        assertTrue(checker.checkAndRecord(hello));
        // A new ReplyKey with the same sender and text counts as the same key, so keys are
        // compared by value and not by identity.
        assertTrue(checker.checkAndRecord(new ReplyKey("张三", "你好")));
        assertFalse(checker.checkAndRecord(hello));      // the third same text from the same person
        assertTrue(checker.checkAndRecord(new ReplyKey("张三", "在吗")));
        assertTrue(checker.checkAndRecord(new ReplyKey("李四", "你好")));
        assertTrue(new ReplyRepeatChecker("default").checkAndRecord(hello));   // a new checker counts afresh

        // With limit 0 the key is answered although it has already been seen three times; setting
        // the limit back to 1 refuses it again because the earlier count remains.
        checker.setTimeLimit(0);                         // 0: no limit
        assertTrue(checker.checkAndRecord(hello));
        checker.setTimeLimit(1);
        assertFalse(checker.checkAndRecord(hello));
        // toggleCheck returns the new state of the switch, here false.
        assertFalse(checker.toggleCheck());              // switched off again
        assertTrue(checker.checkAndRecord(hello));
    }
}
