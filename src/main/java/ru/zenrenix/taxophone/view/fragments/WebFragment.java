/*
 * Shows a WebView with either a remote page or local HTML text, and reports load results to a
 * WebFragmentListener. setListener picks the content from the listener's concrete activity type:
 * agreement or about text as HTML, and card-adding or payment-auth address as a URL. onCreateView
 * then either loads the URL with JavaScript and DOM storage on, or wraps the HTML in a colored
 * font tag and loads it as data. In HTML mode, http, https and mailto links open outside through
 * intents. setListener must run before onCreateView, since the content is chosen there.
 */
package ru.zenrenix.taxophone.view.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.taximeter.OrderManager;
import ru.zenrenix.taxophone.provider.taxi_company_provider.TaxiCompanyRepository;
import ru.zenrenix.taxophone.view.activities.AddCardActivity;
import ru.zenrenix.taxophone.view.activities.AgreementActivity;
import ru.zenrenix.taxophone.view.activities.PaymentAuthActivity;
import ru.zenrenix.taxophone.view.activities.TaxiCompanyActivity;
import ru.zenrenix.taxophone.view.fragments.base.BaseFragment;

public class WebFragment extends BaseFragment {
    public interface WebFragmentListener {
        void onPageLoaded();
        void onPageFailed();
    }

    private class WebPageClient extends WebViewClient {
        /**
         * Returns true only after starting an intent, which tells the WebView not to load the link
         * itself. With no HTML set, it always returns false, so in URL mode every link stays
         * inside the WebView. Schemes other than http, https and mailto also return false.
         */
        private boolean handleLink(String url) {
            if (!hasHtml())
                return false;

            Intent intent;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            else if (url.startsWith("mailto:")) {
                // The recipient parsed from the mailto link goes into EXTRA_EMAIL as a one-element
                // array, and the message/rfc822 type targets email apps.
                MailTo mt = MailTo.parse(url);

                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mt.getTo()});
                intent.setType("message/rfc822");
            } else
                return false;

            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Fires for each finished page, including pages reached by following links in URL
            // mode.
            listener.onPageLoaded();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures are reported; a failing image or script in the page does
            // not call onPageFailed.
            if (request.isForMainFrame()) listener.onPageFailed();
        }

        /**
         * This overload applies from API 24, and the String overload below handles older versions;
         * both go through handleLink.
         */
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return handleLink(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleLink(url);
        }
    }

    private String html;
    private String url;
    private WebFragmentListener listener;

    private boolean hasUrl() {
        return url != null;
    }

    private boolean hasHtml() {
        return html != null;
    }

    public void setListener(WebFragmentListener listener) {
        this.listener = listener;

        // The checks are independent ifs. A listener matching none of the types leaves html and
        // url as this method found them.
        if (listener instanceof AgreementActivity)
            html = OrderManager.getInstance().getAgreementHtml();
        if (listener instanceof TaxiCompanyActivity)
            html = TaxiCompanyRepository.getInstance().getAboutApp();
        if (listener instanceof AddCardActivity)
            url = OrderManager.getInstance().getAddCardUrl();
        if (listener instanceof PaymentAuthActivity)
            url = OrderManager.getInstance().getPaymentAuthUrl();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // installIfNeeded updates the security provider through Google Play services. Both
        // exceptions are ignored, so the page still loads with the existing provider.
        try {
            ProviderInstaller.installIfNeeded(getContext());
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {}
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web, container, false);

        WebView web = (WebView) root;
        web.setWebViewClient(new WebPageClient());
        web.setWebChromeClient(new WebChromeClient());

        // A url is checked first, so it takes precedence over html if both are set.
        if (hasUrl()) {
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setDomStorageEnabled(true);
            web.loadUrl(url);
        }
        else {
            // The font tag gives all the HTML text this color.
            html = "<font color='#3e4446'>" + html + "</font>";
            // An alpha of 1 out of 255 makes the background almost fully transparent white.
            web.setBackgroundColor(Color.argb(1, 255, 255, 255));
            web.getSettings().setDefaultFontSize(12);
            web.getSettings().setStandardFontFamily("Roboto-Regular");
            // With a null base URL, no base address is given for resolving relative links in the
            // HTML.
            web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

        return root;
    }
}
