/*
 * Addresses of the web pages the app shows (licences, system messages, the share page). They
 * follow the server environment of Env: in the test environment the pages come from the same
 * server on this machine as the REST calls.
 */
package com.talrevo.mm.app

object AppURLProvider {

    fun getUserLicenseUrl(): String = Env.getWebServer() + "page/userLicense.html"

    fun getUserPrivacyLicenseUrl(): String = Env.getWebServer() + "page/privacyLicense.html"

    fun getContentProviderLicenseUrl(): String = Env.getWebServer() + "page/contentProviderLicense.html"

    fun getChargeLicenseUrl(): String = Env.getWebServer() + "page/chargeLicense.html"

    fun getSystemMsgPageUrl(): String = Env.getWebServer() + "page/systemMsg.html"

    /** the share link adds ?userNum=<user>&from=<where> */
    val sharePageUrl: String
        get() = Env.getWebServer() + "page/share.html"
}
