/*
 * Checks LogManager and XLogImpl under Robolectric by reading what XLog printed to the shadowed
 * Android log and to a fixed file. setUp installs a fresh XLogImpl before each test, and all tests
 * share one file path. The tests expect "tag-message" lines, a fallback tag, 4000-character
 * pieces, file-only writes and a tag listener.
 */
package com.brirenor.log

import android.util.Log
import com.brirenor.log.xlog.XLogImpl
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogTest {

    /**
     * The file is shared by all tests and never deleted, so checks look for specific text rather
     * than the whole contents.
     */
    private val logFile = File("target/xlog/test.log")

    class TaggedLoger(tag: String) : LogManager.BaseLoger(tag)

    @Before
    fun setUp() {
        XLog.init(LogLevel.ALL)
        LogManager.iLog = XLogImpl().apply {
            filePrinter = FilePrinter.Builder(logFile.parent).fileNameGenerator(ChangelessFileNameGenerator(logFile.name)).build()
        }
    }

    // Priority and message of each line XLog printed to the Android log, under its default tag
    private fun androidLog() = ShadowLog.getLogs().filter { it.tag == "X-LOG" }.map { it.type to it.msg }

    /**
     * Polls every 50 ms for up to 10 seconds and returns the condition's final value, so a timeout
     * gives false for assertTrue to fail on.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
        return condition()
    }

    @Test
    fun eachLevelArrivesAsTagMessage() {
        val log = LogManager.iLog
        log.logv("T", "v")
        log.logd("T", "d")
        log.logi("T", "i")
        log.logw("T", "w")
        log.loge("T", "e")
        log.logd("untagged")
        assertEquals(listOf(Log.VERBOSE to "T-v", Log.DEBUG to "T-d", Log.INFO to "T-i", Log.WARN to "T-w",
                Log.ERROR to "T-e", Log.DEBUG to "XLogImpl-untagged"), androidLog())
    }

    @Test
    fun longMessageGoesOutInPiecesOf4000() {
        LogManager.iLog.logi("T", "x".repeat(8998))
        // The 8998 characters plus the "T-" prefix make 9000, split into 4000, 4000 and 1000.
        assertEquals(listOf(4000, 4000, 1000), androidLog().map { it.second.length })
    }

    @Test
    fun writeFileGoesOnlyToFilePrinter() {
        val msg = "file-${System.nanoTime()}"
        LogManager.iLog.writeFile("T", msg)
        // The check is polled rather than made once, and the nanoTime suffix keeps lines from
        // earlier runs from matching.
        assertTrue(waitFor { logFile.exists() && logFile.readText().contains("T-$msg") })
        assertEquals(emptyList<Pair<Int, String>>(), androidLog())
    }

    @Test
    fun baseLogerUsesItsTagUnlessGivenOne() {
        TaggedLoger("Sub").logi("a")
        TaggedLoger("Sub").logw("Other", "b")
        // With an empty tag, the expected prefix is LogManager.
        TaggedLoger("").loge("c")
        assertEquals(listOf(Log.INFO to "Sub-a", Log.WARN to "Other-b", Log.ERROR to "LogManager-c"), androidLog())
    }

    @Test
    fun listenerReportsLinesOfListedTags() {
        val reports = ArrayList<Pair<String, String>>()
        LogManager.startLogListener(arrayListOf("LsnA", "LsnB")) { tag, line ->
            synchronized(reports) { reports.add(tag to line) }
        }
        TaggedLoger("LsnA").logi("twice")
        TaggedLoger("LsnA").logi("twice")
        TaggedLoger("LsnB").logi("with lsna")
        TaggedLoger("LsnC").logi("unlisted")
        // logcat's output goes through grep, which keeps only lines holding a tag as it is written
        TaggedLoger("LsnC").logi("mentions lsnb")
        TaggedLoger("LsnB").logi("last")
        assertTrue(waitFor { synchronized(reports) { reports.size >= 3 } })
        // The repeated LsnA line is expected once and the LsnB line under LsnA, with no unlisted
        // or lowercase mentions. substringAfter drops what precedes ": " in each line.
        assertEquals(listOf("LsnA" to "LsnA-twice", "LsnA" to "LsnB-with lsna", "LsnB" to "LsnB-last"),
                synchronized(reports) { reports.map { it.first to it.second.substringAfter(": ") } })
        // The file is expected to record the logcat command built from the listed tags.
        assertTrue(waitFor { logFile.readText().contains("cmd:logcat | grep \"LsnA\\|LsnB\"") })
    }
}
