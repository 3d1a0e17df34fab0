/*
 * Runs the logging library end to end under Robolectric, as an app would. XLog is initialised,
 * LogManager.iLog gets an XLogImpl that writes to one fixed file, and a listener is started for
 * two tags. Then a tagged subclass logs at several levels and the file's contents are printed.
 */
package com.brirenor.log

import com.brirenor.log.xlog.XLogImpl
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The library as an app uses it: run with mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    class PaymentLoger : LogManager.BaseLoger("Payment")

    @Test
    fun run() {
        /**
         * The file is deleted first so the printed contents begin with this run's lines.
         */
        val logFile = File("target/example/app.log").apply { delete() }
        XLog.init(LogLevel.ALL)
        LogManager.iLog = XLogImpl().apply {
            filePrinter = FilePrinter.Builder(logFile.parent).fileNameGenerator(ChangelessFileNameGenerator(logFile.name)).build()
        }
        LogManager.startLogListener(arrayListOf("Payment", "Crash")) { tag, line ->
            println("listener got [$tag] $line")
        }
        val loger = PaymentLoger()
        loger.logi("order 42 paid")
        loger.logw("retrying card")
        loger.loge("Crash", "card reader lost")
        loger.writeFile("receipt sent")
        /**
         * This is a fixed pause before the file is read. LogTest polls with waitFor instead.
         */
        Thread.sleep(2000)
        println("file log:")
        println(logFile.readText())
    }
}
