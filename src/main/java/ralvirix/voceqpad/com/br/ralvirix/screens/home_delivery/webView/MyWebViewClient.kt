/*
 * Loads every link the page follows in this same WebView. It returns true to tell the WebView the
 * navigation is handled, so no other app is asked.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps link navigation inside the WebView instead of handing it to the browser.
 */
class MyWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        view.loadUrl(request.url.toString())
        return true
    }
}
