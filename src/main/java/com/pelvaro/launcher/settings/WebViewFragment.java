/*
 * Shows either the legal notice or the privacy policy in a WebView, depending on which pane the
 * host activity reports through SettingsSwitcher. The host is captured in onAttach, and initViews
 * runs from onViewCreated, so the host's current pane must already be set when the fragment view
 * is created. The legal notice comes from a bundled HTML asset and the privacy policy from a URL
 * string resource.
 */
package com.pelvaro.launcher.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvaro.launcher.R;
import com.pelvaro.launcher.customviews.CustomToolbar;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is the WebView Fragment that will display legal notices and privacy policies of the
 * launcher application.
 */

public class WebViewFragment extends Fragment {

    /**
     * Host captured in onAttach; initViews asks it which pane to display.
     */
    private SettingsSwitcher switcher;

    private void initViews(View view) {
        CustomToolbar toolbar = view.findViewById(R.id.toolbar);
        WebView webView = view.findViewById(R.id.webview_content);
        // Setting a plain WebViewClient makes link navigation load inside this WebView rather than
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        toolbar.setToolbarImageVisibility(View.GONE);

        if (SettingsPanes.LEGAL_NOTICE.equals(this.switcher.getDisplayMode())) {
            toolbar.setToolBarText(getResources().getString(R.string.legal_notice_preference));
            toolbar.setBackgroundResource(R.color.text_grey_light);

            AssetManager assetManager = this.getActivity().getApplicationContext().getResources()
                                                                                    .getAssets();

            // Stays null if opening or reading the asset throws, and then nothing is loaded and
            // the WebView stays blank.
            byte[] buffer = null;
            try {
                InputStream fs = assetManager.open("legalnotice.html");
                buffer = new byte[fs.available()];
                fs.read(buffer);
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (buffer != null) {
                // Null base and history URLs; the bytes are decoded with the platform default
                // charset before WebView receives them as HTML.
                webView.loadDataWithBaseURL(null, new String(buffer), "text/html", "utf-8", null);
            }
        } else if (SettingsPanes.PRIVACY_POLICY.equals(this.switcher.getDisplayMode())) {
            toolbar.setToolBarText(getResources().getString(R.string.privacy_policy_preference));
            toolbar.setBackgroundResource(R.color.text_grey_light);

            // The privacy policy is fetched from the address held in a string resource, with pinch
            // zoom enabled but the on-screen zoom buttons hidden.
            webView.loadUrl(getResources().getString(R.string.privacy_policy_url));
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }
    }

    /**
     * Both overloads capture the host, so the switcher is set whichever one the platform calls; a
     * host without SettingsSwitcher throws at once.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SettingsSwitcher) {
            this.switcher = (SettingsSwitcher) activity;
        } else {
            throw new IllegalArgumentException("Activity must implement " +
                    SettingsSwitcher.class.getSimpleName());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingsSwitcher) {
            this.switcher = (SettingsSwitcher) context;
        } else {
            throw new IllegalArgumentException("Activity must implement " +
                    SettingsSwitcher.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
