package app.map

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView client that blocks any navigation from opening.
 */
internal class BlockingWebViewClient : WebViewClient() {
    /**
     * Returning true marks every URL as handled, so nothing navigates away from the loaded page.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return true
    }
}
