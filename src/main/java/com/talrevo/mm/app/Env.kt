/*
 * The server environment the app talks to: the test environment (a server on this machine,
 * http://127.0.0.1:<port>/) or production. The choice is kept in SharedPreferences (set on
 * AppEnvSettingActivity; it takes effect after a restart, since RestService.REST_SERVER is
 * worked out once). The test server's port comes from the Java system property
 * "mm.server.port", else from the same SharedPreferences ("testServerPort"), else 8089.
 */
package com.talrevo.mm.app

import android.content.Context
import android.content.SharedPreferences

object Env {

    const val PREF_NAME = "AppEnv"
    const val KEY_IS_TEST_ENV = "isTestEnv"
    const val KEY_TEST_SERVER_PORT = "testServerPort"

    /** system property naming the port of the test server */
    const val PROPERTY_TEST_SERVER_PORT = "mm.server.port"
    const val DEFAULT_TEST_SERVER_PORT = 8089

    const val TEST_SERVER_HOST = "127.0.0.1"

    /** production hosts: placeholders, not reachable */
    const val PRODUCT_REST_SERVER = "https://api.talrevo-mm.invalid/"
    const val PRODUCT_WEB_SERVER = "https://www.talrevo-mm.invalid/"

    /** until the user picks one, the app runs in the test environment */
    private const val DEFAULT_IS_TEST_ENV = true

    private fun preferences(context: Context?): SharedPreferences? =
        context?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /** true: test environment, false: production */
    @JvmStatic
    fun getEnvSetting(context: Context): Boolean = isTestEnv(context)

    @JvmStatic
    fun saveEnvSetting(isTestEnv: Boolean, context: Context) {
        preferences(context)?.edit()?.putBoolean(KEY_IS_TEST_ENV, isTestEnv)?.apply()
    }

    private fun isTestEnv(context: Context?): Boolean =
        preferences(context)?.getBoolean(KEY_IS_TEST_ENV, DEFAULT_IS_TEST_ENV) ?: DEFAULT_IS_TEST_ENV

    /** port of the test server: system property, else the stored setting, else 8089 */
    @JvmStatic
    fun getTestServerPort(context: Context?): Int {
        System.getProperty(PROPERTY_TEST_SERVER_PORT)?.trim()?.toIntOrNull()?.let { return it }
        return preferences(context)?.getInt(KEY_TEST_SERVER_PORT, DEFAULT_TEST_SERVER_PORT) ?: DEFAULT_TEST_SERVER_PORT
    }

    @JvmStatic
    fun saveTestServerPort(port: Int, context: Context) {
        preferences(context)?.edit()?.putInt(KEY_TEST_SERVER_PORT, port)?.apply()
    }

    private fun testServer(context: Context?): String = "http://$TEST_SERVER_HOST:${getTestServerPort(context)}/"

    /** base address of the REST server of the current environment, ending with "/" */
    @JvmStatic
    fun getRestServer(): String {
        val context: Context? = VactorApplication.getInstance()
        return if (isTestEnv(context)) testServer(context) else PRODUCT_REST_SERVER
    }

    /** base address of the web pages of the current environment, ending with "/" */
    @JvmStatic
    fun getWebServer(): String {
        val context: Context? = VactorApplication.getInstance()
        return if (isTestEnv(context)) testServer(context) else PRODUCT_WEB_SERVER
    }
}
