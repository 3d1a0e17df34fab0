/*
 * Runs a background logcat reader that reports lines matching given tags. It also offers
 * BaseLoger, which forwards leveled log calls to the shared iLog. iLog must be assigned before
 * either part is used, since both call it directly.
 */
package com.brirenor.log

import android.text.TextUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

class LogManager {

    companion object {
        /**
         * Lateinit, so reading it before assignment throws; every BaseLoger call and the
         * listener's command logging go through it.
         */
        lateinit var iLog: ILog

        /**
         * Returns at once; the callback runs on the new thread for each reported line until
         * logcat's output ends or an exception stops the loop.
         */
        fun startLogListener(filterTags: ArrayList<String>, shotTagAction: (String, String) -> Unit) {
            Thread(Runnable {
                val tagSb = StringBuilder()
                // Joins tags with a backslash-pipe, grep's basic-regex alternation, so tags A and
                // B give the pattern A\|B.
                filterTags.forEachIndexed { index, s ->
                    tagSb.append(s)
                    if (index < filterTags.size - 1) {
                        tagSb.append("\\|")
                    }
                }
                // The last line this listener reported
                var lastLineLogText: String? = null
                var process: Process? = null
                try {
                    val cmd = "logcat | grep \"$tagSb\""
                    iLog.writeFile(LogManager::class.java.simpleName, "cmd:$cmd")
                    // The pipe needs a shell
                    process = Runtime.getRuntime().exec(arrayOf("sh", "-c", cmd))
                    val reader = BufferedReader(InputStreamReader(process.inputStream))
                    var line = ""
                    while (reader.readLine()?.also { line = it } != null) {
                        var existTag = false
                        var aTag = ""
                        // The first tag in list order whose lowercase form appears in the
                        // lowercased line wins, so with tags A then AB a line containing AB
                        // reports A.
                        for (tag in filterTags) {
                            if (line.toLowerCase(Locale.getDefault()).contains(tag.toLowerCase(Locale.getDefault()))) {
                                existTag = true
                                aTag = tag
                                break
                            }
                        }
                        // Skip consecutive duplicate lines
                        if (existTag) {
                            // Compared with the last line that this listener reported
                            if (line != lastLineLogText) {
                                shotTagAction(aTag, line)
                                lastLineLogText = line
                            }

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Stops the logcat shell once reading ends or fails; process is still null
                    // here if exec threw.
                    process?.destroy()
                }
            }).start()
        }

    }

    open class BaseLoger(tag: String) {
        /**
         * Falls back to the LogManager class's simple name when the constructor tag is empty.
         */
        private var tagName: String = LogManager::class.java.simpleName

        init {
            if (!TextUtils.isEmpty(tag)) {
                tagName = tag
            }
        }

        /**
         * Every method turns its argument into a String before passing it on; the one-argument
         * forms use tagName.
         */
        fun logv(tag: String, any: Any) {
            iLog.logv(tag, any.toString())
        }

        fun logv(any: Any) {
            iLog.logv(tagName, any.toString())
        }


        fun logd(tag: String, any: Any) {
            iLog.logd(tag, any.toString())
        }

        fun logd(any: Any) {
            iLog.logd(tagName, any.toString())
        }

        fun logi(tag: String, any: Any) {
            iLog.logi(tag, any.toString())
        }

        fun logi(any: Any) {
            iLog.logi(tagName, any.toString())
        }

        fun logw(tag: String, any: Any) {
            iLog.logw(tag, any.toString())
        }

        fun logw(any: Any) {
            iLog.logw(tagName, any.toString())
        }

        fun loge(tag: String, any: Any) {
            iLog.loge(tag, any.toString())
        }

        fun loge(any: Any) {
            iLog.loge(tagName, any.toString())
        }

        fun writeFile(tag: String, any: Any) {
            iLog.writeFile(tag, any.toString())
        }

        fun writeFile(any: Any) {
            iLog.writeFile(tagName, any.toString())
        }
    }

}
