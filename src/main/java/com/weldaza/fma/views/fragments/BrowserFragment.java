/*
 * Shows a web page inside the app. getFragment turns a link into the URL argument, and
 * onCreateView configures a WebView and loads that URL. The inner clients drive a progress bar and
 * an overlay while pages load: page start shows both and resets progress, the chrome client
 * updates progress, and page finish hides both. While the fragment is resumed, the host's action
 * bar shows a custom view whose button opens the same URL in an external app, and onPause removes
 * that view. The host must implement FMAActionBarCustomViewInterface, since onResume and onPause
 * cast to it.
 */
package com.weldaza.fma.views.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.weldaza.fma.R;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.interfaces.FMAActionBarCustomViewInterface;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public class BrowserFragment extends FMAFragment {

    /**
     * Key under which the URL to load is stored in the fragment's arguments.
     */
    public static final String ARGUMENT_URL = "BrowserActivity.EXTRA_URL";

    private ProgressBar progressBar;
    private WebView webView;
    private View modalView;

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs it;
     * the page callbacks post their view changes through it.
     */
    protected Handler mHandler = new Handler();

    public static FMAFragment getFragment(String link) {
        FMAFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(BrowserFragment.ARGUMENT_URL,
                !link.startsWith("http://") && !link.startsWith("https://") ? "http://" + link : link);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_browser, container, false);

        webView = (WebView) v.findViewById(R.id.webview);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        modalView = v.findViewById(R.id.modal);
        modalView.setBackgroundColor(ColorHelper.adjustAlpha(ContextCompat.getColor(getContext(), R.color.menuBackgroundFrost), 0.8f));

        final Bundle arguments = getArguments();

        // The clients come from overridable factory methods so subclasses can swap them. They are
        // set before processArguments starts the load, so the first page's start and finish
        // callbacks reach them.
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(getWebChromeClient());
        ViewCompat.setNestedScrollingEnabled(webView, true);

        final WebSettings settings = webView.getSettings();

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Wide viewport plus overview mode let a page laid out wider than the screen open zoomed
        // out to its full width; zooming works by gesture only, because the on-screen controls are
        // hidden.
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        processArguments(arguments);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Held as final so the click listener below reads this same bundle.
        final Bundle arguments = getArguments();

        FMAActionBarCustomViewInterface activity = (FMAActionBarCustomViewInterface) getActivity();
        // Replaces the action bar's custom view with the schedule detail layout and reuses its
        // share button as the external browser button.
        activity.setActionBarCustomView(R.layout.schedule_detail_custom_navigation);
        IconTextView openExternalBrowserButton = (IconTextView) activity.getActionBarCustomView()
                .findViewById(R.id.schedule_share);
        // Iconify markup: the icon key wrapped in braces, which IconTextView renders as the
        // external link glyph.
        openExternalBrowserButton.setText("{" + FontAwesomeIcons.fa_external_link.key() + "}");
        openExternalBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arguments != null && arguments.containsKey(ARGUMENT_URL)) {
                    String external_url = arguments.getString(ARGUMENT_URL);
                    Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(external_url));
                    // startActivity is only called when at least one installed app can handle the
                    // view intent; with no handler, or with no URL argument, the click does
                    // nothing.
                    List<ResolveInfo> resolvedActivityList = getActivity().getPackageManager().queryIntentActivities(linkIntent, 0);
                    if (!resolvedActivityList.isEmpty()) {
                        getActivity().startActivity(linkIntent);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        ((FMAActionBarCustomViewInterface) getActivity()).setActionBarCustomView(null);
    }

    protected void processArguments(final Bundle extras) {

        // The page loads only when the URL key is present; otherwise the WebView stays blank.
        if (extras != null && extras.containsKey(ARGUMENT_URL)) {

            String external_url = extras.getString(ARGUMENT_URL);
            webView.loadUrl(external_url);
        }
    }

    protected void popFragment() {
        // Inside MainNavigationActivity this pops only this fragment from its stack; in any other
        // host it finishes the activity.
        if (getActivity() instanceof MainNavigationActivity) {
            ((MainNavigationActivity) getActivity()).popFragmentStack();
        } else {
            getActivity().finish();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    protected WebViewClient getWebViewClient() {
        return new WebClient();
    }

    protected WebChromeClient getWebChromeClient() {
        return new FMAWebChromeClient();
    }

    protected class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Posting defers the overlay and progress reset to a later message on the handler's
            // looper.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    modalView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Each link followed inside the page loads in this same WebView, and returning true
            // tells the WebView that the app has handled the navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    modalView.setVisibility(View.GONE);
                }
            });
        }

    }

    private class FMAWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // newProgress runs from 0 to 100, which matches the progress bar's default maximum of
            // 100.
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

}
