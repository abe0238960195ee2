/*
 * Shows the page named by the intent's "url" extra in the layout's web view. When the extra is
 * present, a scheme is added if needed, cache and history are cleared, JavaScript, script-opened
 * windows and DOM storage are enabled, the page loads and a MyWebViewClient is attached; without
 * the extra nothing loads.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.home_delivery.webView

import android.os.Bundle
import android.webkit.WebView

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BaseActivity

class HomeWebViewActivity : BaseActivity() {

    var url:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_web_view)

        if(intent.hasExtra("url")){
            url = intent?.getStringExtra("url")
            if(!(url!!.contains("http://") || url!!.contains("https://")))
                url = "http://" + url

            findViewById<WebView>(R.id.webview).clearCache(true);
            findViewById<WebView>(R.id.webview).clearHistory();
            findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webview).settings.javaScriptCanOpenWindowsAutomatically = true
            findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true
            findViewById<WebView>(R.id.webview).loadUrl(url!!)
            findViewById<WebView>(R.id.webview).webViewClient = MyWebViewClient()
        }


    }
}
