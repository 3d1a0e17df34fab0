/*
 * Implements ILog over XLog. Each level method looks up the static XLog method of that level by
 * reflection and lets printLog send the tag-message text to it in chunks. writeFile instead goes
 * straight through filePrinter at debug level.
 */
package com.brirenor.log.xlog

import com.brirenor.log.ILog
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.Printer
import java.lang.reflect.Method

class XLogImpl : ILog {

    /**
     * Default tag for the one-argument overloads, the simple name XLogImpl.
     */
    private val tag = XLogImpl::class.java.simpleName

    /**
     * Printer that writeFile routes through; it starts as null and nothing else here reads it.
     */
    var filePrinter: Printer? = null

    override fun logv(tag: String, any: Any) {
        // getMethod throws NoSuchMethodException if XLog has no public v(String).
        val method = XLog::class.java.getMethod("v", String::class.java)
        printLog(method, "$tag-$any")

    }

    override fun logv(any: Any) {
        logv(tag, any)
    }

    override fun logd(tag: String, any: Any) {
        val method = XLog::class.java.getMethod("d", String::class.java)
        printLog(method, "$tag-$any")
    }

    override fun logd(any: Any) {
        logd(tag, any)
    }

    override fun logi(tag: String, any: Any) {
        val method = XLog::class.java.getMethod("i", String::class.java)
        printLog(method, "$tag-$any")
    }

    override fun logi(any: Any) {
        logi(tag, any)
    }

    override fun logw(tag: String, any: Any) {
        val method = XLog::class.java.getMethod("w", String::class.java)
        printLog(method, "$tag-$any")
    }

    override fun logw(any: Any) {
        logw(tag, any)
    }

    override fun loge(tag: String, any: Any) {
        val method = XLog::class.java.getMethod("e", String::class.java)
        printLog(method, "$tag-$any")
    }

    override fun loge(any: Any) {
        loge(tag, any)
    }

    override fun writeFile(tag: String, any: Any) {
        XLog.printers(filePrinter).d("$tag-$any")
    }

    override fun writeFile(any: Any) {
        writeFile(tag, any)
    }

    // Prints the message in chunks of at most maxLength characters
    private fun printLog(method: Method, msg: String) {
        // Example: a message trimmed to 9000 characters is sent as three calls of 4000, 4000 and
        // 1000 characters; an empty message sends nothing.
        val s = msg.trim()
        var index = 0
        val maxLength = 4000
        while (index < s.length) {
            val finalString = if (s.length <= index + maxLength) {
                s.substring(index)
            } else {
                s.substring(index, index + maxLength)
            }
            index += maxLength
            // Null receiver because the method is static; each chunk is trimmed again, so
            // whitespace at chunk edges is lost.
            method.invoke(null, finalString.trim())
        }
    }
}
