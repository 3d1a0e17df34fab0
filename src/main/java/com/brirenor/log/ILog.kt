/*
 * Declares leveled logging calls, verbose through error, plus a file-writing call, each with an
 * explicit tag or without one.
 */
package com.brirenor.log

interface ILog {

    fun logv(tag: String, any: Any)
    fun logd(tag: String, any: Any)
    fun logi(tag: String, any: Any)
    fun logw(tag: String, any: Any)
    fun loge(tag: String, any: Any)
    fun writeFile(tag: String, any: Any)

    fun logv(any: Any)
    fun logd(any: Any)
    fun logi(any: Any)
    fun logw(any: Any)
    fun loge(any: Any)
    fun writeFile(any: Any)


}
