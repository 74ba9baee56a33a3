/*
 * Shows the web page given in the "url" extra (licence pages, system notices, banners). Links
 * open inside the page, the toolbar takes the page's title, and back goes back through the
 * page history before closing the screen.
 */
package com.talrevo.mm.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.talrevo.mm.R
import com.talrevo.mm.app.Env
import com.talrevo.mm.remote.RestJWTAuthInterceptor

class WebViewActivity : UmengBaseActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val toolbar = findViewById<Toolbar>(R.id.tb_web_view)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val progressBar = findViewById<ProgressBar>(R.id.pb_web_view_progress)
        webView = findViewById(R.id.wv_web_view_content)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                progressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                supportActionBar?.title = title
            }
        }

        val url = intent.getStringExtra("url")
        if (url != null && url.startsWith(Env.getWebServer()) && RestJWTAuthInterceptor.JWT.isNotEmpty()) {
            // the app's own pages (the system notices) are the signed-in user's: they get its token
            webView.loadUrl(url, mapOf(RestJWTAuthInterceptor.HEADER_AUTHORIZATION to RestJWTAuthInterceptor.TOKEN_PREFIX + RestJWTAuthInterceptor.JWT))
        } else if (url != null) {
            webView.loadUrl(url)
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
