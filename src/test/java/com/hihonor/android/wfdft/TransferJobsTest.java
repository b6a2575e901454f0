/*
 * Runs one scripted exchange between two phone processes once for the whole class, then asserts on
 * the lines each phone wrote to its result.txt. The sender's eight file entries and the receiver's
 * seven answers line up in order. Both files are accepted, small is declined, and missing.txt
 * makes no session. Small is then ignored, waited on and cancelled by A, and accepted then
 * stopped. Huge is accepted and stopped by A, and finally stopped mid-download by B. results and
 * answered pull out the sender's result lines and match the receiver's answer lines.
 */
package com.hihonor.android.wfdft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sending and receiving between two phones (JOBS 2, 6, 8, 9, 16): each phone is the app in its own
 * JVM and Robolectric environment (TwoPhones), joined only by UPnP over loopback. Phone A sends the
 * first session the way the share screen leaves it (files and target kept for the connection), the
 * other seven through FtcService's binder; phone B answers them through the confirm dialog and
 * the receive dialog's Stop.
 */
public class TransferJobsTest {
    static File dir;
    /**
     * 600 * 1024 = 614400 bytes, filled from a fixed seed, so the content is the same on every run
     * and the byte comparison catches any reordering or loss.
     */
    static byte[] big = new byte[600 * 1024];
    static List<String> sender;
    static List<String> receiver;

    @BeforeClass
    public static void twoPhones() throws Exception {
        dir = Files.createTempDirectory("two-phones").toFile();
        new Random(4).nextBytes(big);
        File bigFile = new File(dir, "big.bin");
        File small = new File(dir, "small.txt");
        Files.write(bigFile.toPath(), big);
        Files.write(small.toPath(), "hello".getBytes());
        // This file is never created, so its session fails as a missing file.
        String missing = new File(dir, "missing.txt").getPath();
        // Long enough to be stopped while it downloads; sparse, so only what arrives takes room.
        File huge = new File(dir, "huge.bin");
        try (RandomAccessFile file = new RandomAccessFile(huge, "rw")) {
            file.setLength(1500000000L);
        }
        Process b = TwoPhones.startPhone("receiver", new File(dir, "B"),
                "-Dwfdft.answers=accept,decline,ignore,wait,stop,accept,stopmid");
        // Sessions are separated by ';' and the files within one by ','; share@, cancel@ and stop@
        // mark how A sends that session.
        Process a = TwoPhones.startPhone("sender", new File(dir, "A"), "-Dwfdft.files=share@" + bigFile + "," + small
                + ";" + small + ";" + missing + ";" + small + ";cancel@" + small + ";" + small + ";stop@" + huge + ";" + huge);
        try {
            // A gets up to 300 s and B up to a further 60 s; the finally block destroys both so a
            // hung phone cannot outlive the class.
            assertTrue(a.waitFor(300, TimeUnit.SECONDS));
            assertTrue(b.waitFor(60, TimeUnit.SECONDS));
        } finally {
            a.destroy();
            b.destroy();
        }
        // Read only after both processes have exited, so the result files are complete.
        sender = Files.readAllLines(new File(dir, "A/result.txt").toPath());
        receiver = Files.readAllLines(new File(dir, "B/result.txt").toPath());
    }

    /** The sender's result notification of each session, in order. */
    static List<String> results() {
        List<String> results = new ArrayList<>();
        for (String line : sender) {
            if (line.startsWith("result ")) {
                results.add(line.substring("result ".length()));
            }
        }
        return results;
    }

    /** Phone B's answer to a session: the dialog closed or not, and B's own result notification. */
    static boolean answered(String answer) {
        String[] parts = answer.split(" ", 2);
        // The answer is split at its first space: for "decline dialogFinished true …" the word
        // "decline" is matched literally and the rest is a regex. That regex must follow a numeric
        // session id and match the whole line.
        return receiver.stream().anyMatch(l -> l.matches("answer " + parts[0] + " \\d+ " + parts[1]));
    }

    @Test
    public void twoFilesArriveByteForByteWithHistoryOnBothSides() throws Exception {
        assertTrue(sender.contains("found true"));
        // The first result is the two-file share: 2 succeeded and 0 failed.
        assertEquals("succ 2 failed 0 reason 0", results().get(0));
        // The line right after that session's "ended true" line must be the toast.
        assertEquals("toast Files sent", sender.get(sender.indexOf("session share@" + new File(dir, "big.bin") + "," + new File(dir, "small.txt") + " ended true") + 1));
        assertArrayEquals(big, Files.readAllBytes(new File(dir, "B/big.bin").toPath()));
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(dir, "B/small.txt").toPath()));
        // Direction 1 rows are the sender's and keep canonical paths; direction 2 rows are B's,
        // matched only by size and file name because B's directory differs.
        assertTrue(sender.contains("row direction 1 result 1 reason 0 size " + big.length + " path " + new File(dir, "big.bin").getCanonicalPath()));
        assertTrue(sender.contains("row direction 1 result 1 reason 0 size 5 path " + new File(dir, "small.txt").getCanonicalPath()));
        assertTrue(receiver.stream().anyMatch(l -> l.startsWith("row direction 2 result 1 reason 0 size " + big.length + " path ") && l.endsWith("/big.bin")));
        assertTrue(receiver.stream().anyMatch(l -> l.startsWith("row direction 2 result 1 reason 0 size 5 path ") && l.endsWith("/small.txt")));
    }

    @Test
    public void declineMissingFileCancelAndTimeoutReachTheSenderWithTheirReason() throws Exception {
        List<String> results = results();
        // Eight results for eight file entries: missing.txt also gets one, although B never
        // answers it.
        assertEquals(8, results.size());
        // Declined on B's confirm dialog: cancelled by the receiver.
        assertEquals("succ 0 failed 1 reason 2", results.get(1));
        assertTrue(answered("decline dialogFinished true result succ 0 failed 1 reason 0"));
        // The only file is missing: no session, the failure says "file missing".
        assertEquals("succ 0 failed 1 reason 5", results.get(2));
        assertTrue(sender.contains("row direction 1 result 2 reason 5 size 0 path " + new File(dir, "missing.txt").getCanonicalPath()));
        // B left the dialog open: its accept timeout closes it and ends the session.
        assertEquals("succ 0 failed 1 reason 2", results.get(3));
        assertTrue(receiver.contains("broadcast android.intent.action.RECEIVE_CONFIRM_DIALOG_TIMEOUT"));
        assertTrue(answered("ignore dialogFinished true .*"));
        // A stopped the send while B's dialog was open: cancelled by the sender.
        assertEquals("succ 0 failed 1 reason 1", results.get(4));
        // B accepted and then stopped: cancelled by the receiver, its one file failed on both sides.
        assertEquals("succ 0 failed 1 reason 2", results.get(5));
        assertTrue(answered("stop dialogFinished true result succ 0 failed 1 reason 0"));
    }

    @Test
    public void stopWhileDownloadingIsACancelOnBothSidesNotALostConnection() {
        List<String> results = results();
        // The third field of each answer line is the session id; indexes 5 and 6 are B's sixth and
        // seventh answers, accept and stopmid, which are the two sessions of huge.bin.
        List<String> ids = receiver.stream().filter(l -> l.startsWith("answer ")).map(l -> l.split(" ")[2])
                .collect(Collectors.toList());
        // A stopped the send mid-download: cancelled by the sender, on both phones.
        assertEquals("succ 0 failed 1 reason 1", results.get(6));
        assertTrue(sender.contains("broadcast android.intent.action.FTC_SESSION_FINISHED session " + ids.get(5) + " reason 1"));
        assertTrue(receiver.contains("sessionrow " + ids.get(5) + " direction 2 reason 1"));
        // B stopped the receive mid-download: cancelled by the receiver, on both phones.
        assertEquals("succ 0 failed 1 reason 2", results.get(7));
        assertTrue(sender.contains("broadcast android.intent.action.FTC_SESSION_FINISHED session " + ids.get(6) + " reason 2"));
        assertTrue(receiver.contains("sessionrow " + ids.get(6) + " direction 2 reason 2"));
        // No Stop, before or while the data flows, is taken for a lost connection on B.
        assertTrue(receiver.stream().noneMatch(l -> l.endsWith(" reason 3")));
    }
}
