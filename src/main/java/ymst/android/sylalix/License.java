/*
 * Shows the bundled license HTML page from the app's assets in a WebView.
 */
package ymst.android.sylalix;

import android.os.Bundle;
import android.webkit.WebView;

import com.thebitcellar.android.sylalix.classic.R;

public class License extends StorageCheckActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license);

        WebView webview = (WebView) findViewById(R.id.license_webview);
        webview.loadUrl("file:///android_asset/html/license.html");
    }
}
