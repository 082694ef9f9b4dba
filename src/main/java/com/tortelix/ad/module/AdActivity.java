/*
 * Shows an ad full screen in one of two ways, chosen by the intent's TYPE extra. Any value other
 * than 10010 loads a URL or inline HTML into a web view under a top bar. The value 10010 plays a
 * local video over that web view and reveals a web end card when playback finishes. onCreate
 * builds a FrameLayout root holding a vertical LinearLayout and the top bar, then loadContent
 * reads the intent and picks the flow. In the video flow, setupVideo and setupPlayerListeners wire
 * a MediaPlayer to a SurfaceView. The fields playing, paused and playPosition are shared by the
 * player listeners, the 500 ms progress timer, onPause and onResume. Tracking URL lists on the
 * AdModel are sent through ReportUtil, most of them only once, guarded by flags or by clearing the
 * list, and results go out as broadcasts through sendAction.
 */
package com.tortelix.ad.module;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortelix.ad.model.AdModel;
import com.tortelix.ad.model.TrackGroup;
import com.tortelix.ad.util.AdClickHandler;
import com.tortelix.ad.util.AssetDrawableLoader;
import com.tortelix.ad.util.IdGenerator;
import com.tortelix.ad.util.Logger;
import com.tortelix.ad.util.ReportUtil;
import com.tortelix.ad.util.RequestCodes;
import com.tortelix.ad.util.image.ImageLoader;
import com.tortelix.ad.widget.CircleProgressBar;
import com.tortelix.ad.widget.LineProgressBar;
import com.tortelix.ad.widget.TouchRelativeLayout;
import com.tortelix.ad.widget.TouchWebView;
import com.tortelix.jhsdk.utils.ScreenUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * Instance state is not restored; every view, the player and the ad are rebuilt from the launching
 * intent in onCreate.
 */
public class AdActivity extends Activity {



    private final String tag = "AdActivity";
    /**
     * Checked in onResume: pendingUrl reloads the URL extra and pendingReload reloads the current
     * page, and each is cleared after use. Nothing in this class sets either one to true. They are
     * boxed Booleans, so they are unboxed in the if tests.
     */
    protected Boolean pendingUrl = false;
    protected Boolean pendingReload = false;
    /**
     * Ids for the ad card in showAdCard, taken from IdGenerator once per instance. They exist
     * before any view does, so RelativeLayout rules such as LEFT_OF buttonId can point at a
     * sibling that is added later.
     */
    private final int imageId = IdGenerator.nextId();
    private final int nameId = IdGenerator.nextId();
    private final int ratingId = IdGenerator.nextId();
    private final int buttonId = IdGenerator.nextId();

    /**
     * Holds the TYPE extra. 10010 selects the video flow and also changes how webViewClient,
     * onKeyDown and the ad card click react.
     */
    private int adType;
    protected String url;
    private AdModel ad;
    private RelativeLayout topBar;
    private TextView titleView;
    /**
     * Created in addWebView in both flows and released and nulled in onDestroy.
     */
    private WebViewHelper webController;
    private LineProgressBar bottomProgress;

    private String videoPath;
    private FrameLayout videoContainer;
    private SurfaceView videoView;
    private SurfaceHolder videoHolder;
    private CircleProgressBar countdownView;
    /**
     * True only between a successful player.start and a pause or completion. It gates the progress
     * timer, the back key and the resume logic.
     */
    private boolean playing;
    private LinearLayout contentLayout;
    private FrameLayout rootLayout;
    private ProgressBar progressBar;
    private MediaPlayer player;
    /**
     * Last position in milliseconds sampled by the progress timer. onPrepared reads it: non-zero
     * means seek there and skip the one-time start events.
     */
    private int playPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All views use the application context, so they do not pick up the activity's theme.
        rootLayout = new FrameLayout(getApplicationContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout = new LinearLayout(getApplicationContext());
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentLayout, params);

        topBar = new RelativeLayout(getApplicationContext());
        // The bar is a fixed 49 dp tall. In the video flow it is hidden after the web view is
        // added.
        LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(this, 49));
        topBar.setLayoutParams(topBarParams);
        this.contentLayout.addView(topBar);

        // addTopBar has to run before loadContent, because the web clients that loadContent
        // attaches write into titleView and bottomProgress, which addTopBar creates.
        setContentView(rootLayout);
        addTopBar(topBar);
        loadContent();

    }

    /**
     * Gives the TouchWebView a height of 0 and a weight of 1, so it fills whatever height the top
     * bar leaves in the vertical container. It then wraps the view in WebViewHelper and attaches
     * the three client fields declared further down.
     */
    private void addWebView(LinearLayout container) {

        TouchWebView webView = new TouchWebView(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1.0F;
        webView.setLayoutParams(params);

        webController = new WebViewHelper(webView);
        webController.configure(getApplicationContext());
        container.addView(webView);
        webController.setClients(webChromeClient, webViewClient,downloadListener);

    }

    /**
     * Video flow (TYPE 10010): needs both the ADENTITY parcelable and VIDEOPATH, and if either is
     * null it broadcasts ACTION_FAILURE and finishes. Every other TYPE loads the URL extra and
     * throws if that extra is missing.
     */
    public void loadContent() {
        adType = getIntent().getIntExtra("TYPE", 0);
        if(adType==10010){
            ad = getIntent().getBundleExtra("ADENTITY").getParcelable("ADENTITY");
            videoPath = getIntent().getStringExtra("VIDEOPATH");
            if(ad==null || videoPath==null){
                sendAction("ACTION_FAILURE","data error!");
                finish();
                return;
            }

            // Replaces priority with a random whole number. Math.random() in [0,1) times 70001
            // truncates to 0..70000, so the result lies in 3000..73000. This value later fills the
            // SCORE placeholder and the card's count label.
            ad.priority = 3000 +(int)(Math.random() * ((70000 - 0) + 1));//评分人数
            //播放视频
            setupVideo();
            addWebView(contentLayout);
            topBar.setVisibility(View.GONE);

            //加载内容
            if (TextUtils.isEmpty(ad.downloadUrl)) {

                String img = "";
                // The first startTrackUrls entry becomes the background image. When that list is
                // null or empty, the image stays an empty string.
                if (ad.startTrackUrls != null && ad.startTrackUrls.size() > 0) {
                    img = ad.startTrackUrls.get(0);
                }
                // IMAGE_URL, ICON_URL, APP_NAME, SCORE, BUTTON_TXT and CLICK_URL are plain tokens
                // replaced below. The full-page link, the wrapper's openUrl() and the main button
                // all go to CLICK_URL, so any tap becomes a navigation that reaches
                // shouldOverrideUrlLoading. The landscape media query and the orientationchange
                // script rotate the page root by 90 degrees.
                String html = "<!Doctype html>\n" +
                        "<html class=\"init\">\n" +
                        "\n" +
                        "<head>\n" +
                        "    <meta charset=\"utf-8\">\n" +
                        "    <meta id=\"viewport\" name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\">\n" +
                        "    <meta name=\"msapplication-tap-highlight\" content=\"no\">\n" +
                        "    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n" +
                        "    <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">\n" +
                        "    <title>竖屏单图 浮层按钮</title>\n"+
                        "    <style>\n" +
                        "        * {\n" +
                        "            margin: 0;\n" +
                        "            padding: 0;\n" +
                        "            box-sizing: border-box;\n" +
                        "            font-size: 18px;\n" +
                        "        }\n" +
                        "        \n" +
                        "        html {\n" +
                        "            width: 100%;\n" +
                        "            height: 100%;\n" +
                        "        }\n" +
                        "        \n" +
                        "        body {\n" +
                        "            width: 100%;\n" +
                        "            height: 100%;\n" +
                        "            background-color: #fff;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #container {\n" +
                        "            position: relative;\n" +
                        "            width: 100%;\n" +
                        "            height: 100%;\n" +
                        "            background-image: url(IMAGE_URL);\n" +
                        "            background-size: 100% auto;\n" +
                        "            background-position: center;\n" +
                        "            background-repeat: no-repeat;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #contentWrapper {\n" +
                        "            height: 49%;\n" +
                        "            display: table-cell;\n" +
                        "            vertical-align: middle;\n" +
                        "            position: fixed;\n" +
                        "            top: 0;\n" +
                        "            right: 0;\n" +
                        "            bottom: 0;\n" +
                        "            left: 0;\n" +
                        "            width: 100%;\n" +
                        "            margin: auto;\n" +
                        "            overflow: hidden;\n" +
                        "            background-color: rgba(255, 255, 255, 0.9);\n" +
                        "        }\n" +
                        "        \n" +
                        "        #contentInfo {\n" +
                        "            position: fixed;\n" +
                        "            width: 100%;\n" +
                        "            height: 63vw;\n" +
                        "            top: 0;\n" +
                        "            bottom: 0;\n" +
                        "            left: 0;\n" +
                        "            right: 0;\n" +
                        "            margin: auto;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #contentMain {\n" +
                        "            padding-top: 4.86vw;\n" +
                        "            font-size: 3vw;\n" +
                        "            width: 100%;\n" +
                        "            color: #666;\n" +
                        "            text-align: center;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #btn {\n" +
                        "            color: #666;\n" +
                        "            text-align: center;\n" +
                        "            padding-top: 2%;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #btn a {\n" +
                        "            background: #00A2FF;\n" +
                        "            padding: 3vw 9.8vw;\n" +
                        "            border-radius: 13.89vw;\n" +
                        "            font-size: 4.33vw;\n" +
                        "            color: #fff;\n" +
                        "            font-weight: bold;\n" +
                        "            width: 46vw;\n" +
                        "            display: block;\n" +
                        "            margin: 0 auto;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #btn a:nth-child(1) {\n" +
                        "            animation: move 3s 0s infinite;\n" +
                        "            -webkit-animation: move 3s 0s infinite;\n" +
                        "            transform-origin: bottom;\n" +
                        "            -webkit-transform-origin: bottom;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #btn a:last-child {\n" +
                        "            background: none;\n" +
                        "            color: #666;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #icon {\n" +
                        "            width: 20.8vw;\n" +
                        "            height: 20.8vw;\n" +
                        "            border-radius: 2vw;\n" +
                        "            background-size: 100% auto;\n" +
                        "            margin: 0 auto;\n" +
                        "            display: block;\n" +
                        "            background-image: url(ICON_URL);\n" +
                        "            background-repeat: no-repeat;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #appName {\n" +
                        "            font-weight: bold;\n" +
                        "            font-size: 5.55vw;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #title {\n" +
                        "            color: #666;\n" +
                        "            padding-top: 1vw;\n" +
                        "            font-size: 4.33vw;\n" +
                        "            word-break: break-all;\n" +
                        "            word-wrap: break-word;\n" +
                        "            transform: matrix(.65, 0, 0, .65, 0, 0);\n" +
                        "        }\n" +
                        "        \n" +
                        "        a {\n" +
                        "            text-decoration: none;\n" +
                        "        }\n" +
                        "        \n" +
                        "        @keyframes move {\n" +
                        "            0%,\n" +
                        "            65% {\n" +
                        "                -webkit-transform: rotate(0deg);\n" +
                        "                transform: rotate(0deg);\n" +
                        "            }\n" +
                        "            70% {\n" +
                        "                -webkit-transform: rotate(6deg);\n" +
                        "                transform: rotate(6deg);\n" +
                        "            }\n" +
                        "            75% {\n" +
                        "                -webkit-transform: rotate(-6deg);\n" +
                        "                transform: rotate(-6deg);\n" +
                        "            }\n" +
                        "            80% {\n" +
                        "                -webkit-transform: rotate(6deg);\n" +
                        "                transform: rotate(6deg);\n" +
                        "            }\n" +
                        "            85% {\n" +
                        "                -webkit-transform: rotate(-6deg);\n" +
                        "                transform: rotate(-6deg);\n" +
                        "            }\n" +
                        "            90% {\n" +
                        "                -webkit-transform: rotate(6deg);\n" +
                        "                transform: rotate(6deg);\n" +
                        "            }\n" +
                        "            95% {\n" +
                        "                -webkit-transform: rotate(-6deg);\n" +
                        "                transform: rotate(-6deg);\n" +
                        "            }\n" +
                        "            100% {\n" +
                        "                -webkit-transform: rotate(0deg);\n" +
                        "                transform: rotate(0deg);\n" +
                        "            }\n" +
                        "        }\n" +
                        "        \n" +
                        "        @-webkit-keyframes move {\n" +
                        "            0%,\n" +
                        "            65% {\n" +
                        "                -webkit-transform: rotate(0deg);\n" +
                        "                transform: rotate(0deg);\n" +
                        "            }\n" +
                        "            70% {\n" +
                        "                -webkit-transform: rotate(6deg);\n" +
                        "                transform: rotate(6deg);\n" +
                        "            }\n" +
                        "            75% {\n" +
                        "                -webkit-transform: rotate(-6deg);\n" +
                        "                transform: rotate(-6deg);\n" +
                        "            }\n" +
                        "            80% {\n" +
                        "                -webkit-transform: rotate(6deg);\n" +
                        "                transform: rotate(6deg);\n" +
                        "            }\n" +
                        "            85% {\n" +
                        "                -webkit-transform: rotate(-6deg);\n" +
                        "                transform: rotate(-6deg);\n" +
                        "            }\n" +
                        "            90% {\n" +
                        "                -webkit-transform: rotate(6deg);\n" +
                        "                transform: rotate(6deg);\n" +
                        "            }\n" +
                        "            95% {\n" +
                        "                -webkit-transform: rotate(-6deg);\n" +
                        "                transform: rotate(-6deg);\n" +
                        "            }\n" +
                        "            100% {\n" +
                        "                -webkit-transform: rotate(0deg);\n" +
                        "                transform: rotate(0deg);\n" +
                        "            }\n" +
                        "        }\n" +
                        "        \n" +
                        "        @media screen and (orientation: landscape) {\n" +
                        "            .init {\n" +
                        "                transform: rotate(-90deg);\n" +
                        "                transform-origin: left top;\n" +
                        "                width: 100vh;\n" +
                        "                height: 100vw;\n" +
                        "                overflow-x: hidden;\n" +
                        "                position: absolute;\n" +
                        "                top: 100%;\n" +
                        "                left: 0;\n" +
                        "            }\n" +
                        "            #contentWrapper {\n" +
                        "                height: 51%;\n" +
                        "            }\n" +
                        "            #contentInfo {\n" +
                        "                position: fixed;\n" +
                        "                width: 100%;\n" +
                        "                height: 45vw;\n" +
                        "                top: 0;\n" +
                        "                bottom: 0;\n" +
                        "                left: 0;\n" +
                        "                right: 0;\n" +
                        "                margin: auto;\n" +
                        "            }\n" +
                        "            #contentMain {\n" +
                        "                padding-top: 4.86vh;\n" +
                        "                font-size: 3vh;\n" +
                        "            }\n" +
                        "            #btn a {\n" +
                        "                padding: 3vh 5.8vh;\n" +
                        "                border-radius: 13.89vh;\n" +
                        "                font-size: 2.33vw;\n" +
                        "                width: 23vw;\n" +
                        "            }\n" +
                        "            #icon {\n" +
                        "                width: 20.8vh;\n" +
                        "                height: 20.8vh;\n" +
                        "                border-radius: 2vh;\n" +
                        "                margin: 0 auto;\n" +
                        "            }\n" +
                        "            #appName {\n" +
                        "                font-weight: bold;\n" +
                        "                font-size: 5.55vh;\n" +
                        "            }\n" +
                        "            #title {\n" +
                        "                padding-top: 1vh;\n" +
                        "                font-size: 4.33vh;\n" +
                        "            }\n" +
                        "        }\n" +
                        "        \n" +
                        "        #title i {\n" +
                        "            display: block;\n" +
                        "            font-style: normal;\n" +
                        "            font-size: 24px;\n" +
                        "            margin-top: 8px;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #title span {\n" +
                        "            width: 0;\n" +
                        "            height: 0;\n" +
                        "            border-left: 20px solid transparent;\n" +
                        "            border-bottom: 16px solid rgb(255, 238, 0);\n" +
                        "            border-right: 20px solid transparent;\n" +
                        "            transform: rotate(36deg);\n" +
                        "            position: relative;\n" +
                        "            display: inline-block;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #title span::after {\n" +
                        "            content: '';\n" +
                        "            display: block;\n" +
                        "            width: 0;\n" +
                        "            height: 0;\n" +
                        "            border-left: 20px solid transparent;\n" +
                        "            border-bottom: 16px solid rgb(255, 238, 0);\n" +
                        "            border-right: 20px solid transparent;\n" +
                        "            position: relative;\n" +
                        "            transform: rotate(74deg);\n" +
                        "            left: -19px;\n" +
                        "            top: -15px;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #title span::before {\n" +
                        "            content: '';\n" +
                        "            display: block;\n" +
                        "            width: 0;\n" +
                        "            height: 0;\n" +
                        "            border-left: 20px solid transparent;\n" +
                        "            border-bottom: 16px solid rgb(255, 238, 0);\n" +
                        "            border-right: 20px solid transparent;\n" +
                        "            position: relative;\n" +
                        "            transform: rotate(290deg);\n" +
                        "            left: -21px;\n" +
                        "            top: 0px;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #title span:nth-child(5) {\n" +
                        "            width: 0;\n" +
                        "            height: 0;\n" +
                        "            border-left: 20px solid transparent;\n" +
                        "            border-bottom: 16px solid #a7a7a7;\n" +
                        "            border-right: 20px solid transparent;\n" +
                        "            transform: rotate(36deg);\n" +
                        "            position: relative;\n" +
                        "            display: inline-block;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #title span:nth-child(5)::after {\n" +
                        "            content: '';\n" +
                        "            display: block;\n" +
                        "            width: 0;\n" +
                        "            height: 0;\n" +
                        "            border-left: 20px solid transparent;\n" +
                        "            border-bottom: 16px solid #a7a7a7;\n" +
                        "            border-right: 20px solid transparent;\n" +
                        "            position: relative;\n" +
                        "            transform: rotate(74deg);\n" +
                        "            left: -19px;\n" +
                        "            top: -15px;\n" +
                        "        }\n" +
                        "        \n" +
                        "        #title span:nth-child(5)::before {\n" +
                        "            content: '';\n" +
                        "            display: block;\n" +
                        "            width: 0;\n" +
                        "            height: 0;\n" +
                        "            border-left: 20px solid transparent;\n" +
                        "            border-bottom: 16px solid #a7a7a7;\n" +
                        "            border-right: 20px solid transparent;\n" +
                        "            position: relative;\n" +
                        "            transform: rotate(290deg);\n" +
                        "            left: -21px;\n" +
                        "            top: 0px;\n" +
                        "        }\n" +
                        "    </style>\n" +
                        "</head>\n" +
                        "\n" +
                        "<body>\n" +
                        "    <a href=\"CLICK_URL\">\n" +
                        "        <div id=\"container\"></div>\n" +
                        "    </a >\n" +
                        "    <div id=\"contentWrapper\" onclick=\"openUrl()\">\n" +
                        "        <div id=\"contentInfo\">\n" +
                        "            <div id=\"icon\"></div>\n" +
                        "            <div id=\"contentMain\">\n" +
                        "                <div id=\"appName\">APP_NAME</div>\n" +
                        "                <div></div>\n" +
                        "                <div id=\"title\">\n" +
                        "                    <span></span><span></span><span></span><span></span><span></span>\n" +
                        "                    <i id=\"num\">SCORE</i>\n" +
                        "                </div>\n" +
                        "            </div>\n" +
                        "            <div id=\"btn\">\n" +
                        "                <a href=\"CLICK_URL\">BUTTON_TXT</a >\n" +
                        "                <a href=\"\"></a >\n" +
                        "            </div>\n" +
                        "        </div>\n" +
                        "    </div>\n" +
                        "    <script>\n" +
                        "        function openUrl() {\n" +
                        "            window.location.href = \"CLICK_URL\";\n" +
                        "        }\n" +
                        "        const html = document.documentElement;\n" +
                        "\n" +
                        "        function onOrientationChange() {\n" +
                        "            const orientation = window.orientation;\n" +
                        "            if (orientation === 0) {\n" +
                        "                html.style.cssText = \"width:100%;height:100%\";\n" +
                        "            } else if (orientation === 90) {\n" +
                        "                html.style.cssText = \"\";\n" +
                        "            } else if (orientation === -90) {\n" +
                        "                Object.assign(html.style, {\n" +
                        "                    transform: \"rotate(90deg)\",\n" +
                        "                    transformOrigin: \"left top\",\n" +
                        "                    width: \"100vh\",\n" +
                        "                    height: \"100vw\",\n" +
                        "                    overflowX: \"hidden\",\n" +
                        "                    position: \"absolute\",\n" +
                        "                    top: \"0\",\n" +
                        "                    left: \"100%\"\n" +
                        "                });\n" +
                        "            }\n" +
                        "        }\n" +
                        "        window.addEventListener(\"orientationchange\", onOrientationChange);\n" +
                        "    </script>\n" +
                        "</body>\n" +
                        "\n" +
                        "</html>";

                // replace swaps every occurrence of a token. ICON_URL takes developer, or imageUrl
                // when developer is empty. APP_NAME takes fallbackFileName, or fileName when that
                // is empty. SCORE uses Locale.US so the digits stay ASCII, e.g. 41234 gives
                // 41234个评分. BUTTON_TXT takes clickUrl, or one of two fixed labels chosen by
                // whether displayType is 2. CLICK_URL takes adId.
                ad.downloadUrl = html.replace("IMAGE_URL", img).
                        replace("ICON_URL", (TextUtils.isEmpty(ad.developer)) ? ad.imageUrl : ad.developer)
                        .replace("APP_NAME", (TextUtils.isEmpty(ad.fallbackFileName)) ? ad.fileName : ad.fallbackFileName)//app名称
                        .replace("SCORE", String.format(Locale.US, "%d个评分", ad.priority))
                        .replace("BUTTON_TXT", (TextUtils.isEmpty(ad.clickUrl))
                                ? (ad.displayType == 2) ? "立即下载" : "查看详情" : ad.clickUrl)
                        .replace("CLICK_URL", ad.adId);

            }
            // Content starting with "http" is loaded as a URL and anything else as inline HTML.
            // The view is then made INVISIBLE and shows again only when onCompletion sets it
            // VISIBLE.
            if (ad.downloadUrl.startsWith("http")) {
                webController.loadUrl(ad.downloadUrl);
            } else {
                webController.loadHtml(null, ad.downloadUrl);
            }
            webController.setVisibility(View.INVISIBLE);

        }else {
            // Web flow: the ad extra may be null here. The handlers that read it, in webViewClient
            // and downloadListener, check for null first.
            addWebView(this.contentLayout);
            url = getIntent().getStringExtra("URL");
            ad = getIntent().getBundleExtra("ADENTITY").getParcelable("ADENTITY");

            // This is thrown after addWebView has run, so a missing URL extra makes onCreate fail.
            if(url == null)throw new RuntimeException("url can't be blank");

            if(url.startsWith("http")) {
                webController.loadUrl(url);
            }
            else {
                webController.loadHtml(null,url);
            }
        }
    }

    /**
     * 1 while sound is on and 0 while muted. Only the voice button changes it, and the volume set
     * on the player stays in effect across pause and resume.
     */
    int soundOn = 1;

    /**
     * Builds the video layer: a SurfaceView inside a black, clickable videoContainer, with a mute
     * toggle at top right and a CircleProgressBar countdown at top left. A centered spinner goes
     * on rootLayout. videoContainer itself is attached to rootLayout only in onPrepared, once the
     * fitted size is known.
     */
    private void setupVideo() {

        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.bringToFront();
        // Lets the hardware volume keys adjust the music stream, which is the stream the player is
        // set to use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        videoView = new SurfaceView(getApplicationContext());
        videoHolder = videoView.getHolder();
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vlp.gravity = Gravity.CENTER;

        videoContainer = new FrameLayout(getApplicationContext());
        videoContainer.setBackgroundColor(Color.BLACK);
        // Being clickable, the container takes in taps on the video, so they do not fall through
        // to the web view behind it.
        videoContainer.setClickable(true);
        videoContainer.addView(videoView, vlp);

        progressBar = new ProgressBar(getApplicationContext());
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ScreenUtils.dpToPx(getApplicationContext(), 60),
                ScreenUtils.dpToPx(getApplicationContext(), 60));
        lp.gravity = Gravity.CENTER;
        rootLayout.addView(progressBar, lp);

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        ImageView voiceButton = new ImageView(getApplicationContext());
        voiceButton.setBackground(AssetDrawableLoader.getInstance(getApplicationContext()).loadDrawable("tortelix_btn_voice.png"));
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Muting reports pauseTrackUrls and unmuting reports resumeTrackUrls. Neither list
                // is cleared, so they are reported on every toggle. A setVolume exception is
                // ignored and the icon and soundOn still flip.
                if (soundOn == 1) {
                    ReportUtil.report(ad.pauseTrackUrls);
                    try {
                        player.setVolume(0, 0);
                    } catch (Exception e) {
                    }
                    voiceButton.setBackground(AssetDrawableLoader.getInstance(getApplicationContext()).loadDrawable("tortelix_btn_novoice.png"));
                    soundOn = 0;
                } else {

                    ReportUtil.report(ad.resumeTrackUrls);

                    try {
                        player.setVolume(1, 1);
                    } catch (Exception e) {
                    }
                    voiceButton.setBackground(AssetDrawableLoader.getInstance(getApplicationContext()).loadDrawable("tortelix_btn_voice.png"));
                    soundOn = 1;
                }
            }
        });
        FrameLayout.LayoutParams lvp = new FrameLayout.LayoutParams(
                ScreenUtils.dpToPx(getApplicationContext(), 35),
                ScreenUtils.dpToPx(getApplicationContext(), 35));

        // 35 dp square, inset 4 dp from the top right corner of the video container.
        lvp.gravity = Gravity.RIGHT | Gravity.TOP;
        lvp.topMargin = ScreenUtils.dpToPx(getApplicationContext(), 4);
        lvp.rightMargin = ScreenUtils.dpToPx(getApplicationContext(), 4);

        videoContainer.addView(voiceButton, lvp);
        countdownView = new CircleProgressBar(getApplicationContext());
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                ScreenUtils.dpToPx(getApplicationContext(), 35),
                ScreenUtils.dpToPx(getApplicationContext(), 35)
        );
        lp2.setMargins(ScreenUtils.dpToPx(getApplicationContext(), 4),
                ScreenUtils.dpToPx(getApplicationContext(), 4), 0, 0);
        // The countdown takes the top left corner with the same 4 dp inset, opposite the mute
        // button.
        lp2.gravity = Gravity.START | Gravity.TOP;
        videoContainer.addView(countdownView, lp2);
        videoContainer.bringToFront();

        // The listeners are registered here, and this method ends by calling prepareAsync, so the
        // order of the two calls is kept inside it.
        setupPlayerListeners();
    }


    /**
     * Only surfaceCreated does anything: it hands the surface to the player. The surface exists
     * only once videoContainer is attached, which happens in onPrepared, so setDisplay runs after
     * preparation has finished.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            try {
                player.setDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * Registers the surface callback and the error, prepared and completion listeners, optionally
     * adds the ad card, sets the data source and starts async preparation. Preparation ends in
     * onPrepared or in onError, and onError leads on to onCompletion.
     */
    private void setupPlayerListeners() {

        videoHolder.addCallback(surfaceCallback);
        // Hides the spinner and reports skipUrls. Returning false makes MediaPlayer call the
        // completion listener next, so an error also ends with the end card and the close label.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                if (progressBar != null && progressBar.getVisibility() != ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
                if (null != ad) {
                    ReportUtil.report(ad.skipUrls);
                }
                return false;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // A zero width or height, as with audio-only media, counts as a failure: the else
                // branch broadcasts it and finishes.
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();

                if (videoWidth != 0 && videoHeight != 0) {
                    // The video is scaled to fit the screen size. If either fitted dimension comes
                    // out as 0, this is treated as a load failure.
                    int[] size = ScreenUtils.calculateFitSize(videoWidth, videoHeight,
                            ScreenUtils.getScreenWidth(getApplicationContext()),
                            ScreenUtils.getScreenHeight(getApplicationContext()));

                    if (size[0] == 0 || size[1] == 0) {
                        sendAction("ACTION_FAILURE", "vodeo load fail!");
                        finish();
                        return;
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size[0], size[1]);
                    lp.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(lp);

                    // addView throws if the view already has a parent, so the container is
                    // detached first. That keeps a second prepare from failing here.
                    if (videoContainer.getParent() != null) {
                        rootLayout.removeView(videoContainer);
                    }

                    rootLayout.addView(videoContainer);
                    progressBar.setVisibility(ProgressBar.GONE);
                    // Once a seek to a saved position completes, playback is started again and
                    // playing is set.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {

                            try {
                                player.start();
                                playing = true;
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Only a fresh start (position 0) does the one-time work: starts the
                    // countdown, reports clickTrackUrls once under the autoOpen flag, starts the
                    // progress timer and broadcasts ACTION_PLAY.
                    if (playPosition == 0) {
                        if (countdownView != null) {

                            countdownView.setProgressTextVisibility(CircleProgressBar.Visibility.Visible);
                            // fileSize is truncated to int and passed to the countdown as its
                            // time.
                            countdownView.setCountdownTime((int) ad.fileSize);
                        }

                        if (!ad.autoOpen) {
                            ad.autoOpen = true;
                            ReportUtil.report(ad.clickTrackUrls);
                        }
                        startProgressTimer();
                        sendAction("ACTION_PLAY", null);
                    }
                    try {

                        // A resumed prepare seeks to the saved position. start is then called here
                        // and again in onSeekComplete.
                        if (playPosition != 0) {
                            player.seekTo(playPosition);
                        }

                        player.start();
                        playing = true;
                    } catch (Exception e) {

                    }
                } else {
                    sendAction("ACTION_FAILURE", "vodeo load fail!");
                    //失败后逻辑
                    AdActivity.this.finish();
                }
            }
        });
        // Runs at the end of playback or after an error. Reports deepLinkUrls once under the
        // closable flag, reveals the web end card, stops and releases the player, removes the
        // video layer after 500 ms, broadcasts ACTION_COMPLATE and adds a close label at top
        // right. The player field still points at the released player after this.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if (!ad.closable) {
                    ad.closable = true;
                    ReportUtil.report(ad.deepLinkUrls);
                }
                playing = false;
                webController.setVisibility(View.VISIBLE);
                try {
                    player.stop();
                    player.release();
                } catch (Exception e) {
                    Logger.debug(tag, e.getMessage(), e);
                }

                // The posted removal checks both fields for null, because onDestroy may have
                // cleared them before the 500 ms pass.
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (null != rootLayout && null != videoContainer) {
                            rootLayout.removeView(videoContainer);
                        }

                    }
                }, 500);

                sendAction("ACTION_COMPLATE", null);
                TextView closeText = new TextView(getApplicationContext());
                closeText.setText("关闭广告");
                closeText.setTextColor(Color.parseColor("#2f2f2f"));
                closeText.setTextSize(12);
                closeText.setEnabled(true);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.END | Gravity.TOP;
                lp.rightMargin = ScreenUtils.dpToPx(getApplicationContext(), 4);
                lp.topMargin = ScreenUtils.dpToPx(getApplicationContext(), 4);
                // Added straight to rootLayout as its last child, so it is drawn above the web end
                // card. Tapping it broadcasts ACTION_CLOSE and finishes.
                rootLayout.addView(closeText, lp);//添加关闭按钮

                closeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sendAction("ACTION_CLOSE", null);
                        AdActivity.this.finish();
                    }
                });

                // retryUrls are reported at most once per ad, through its report flag, and once
                // per process, through the static flag in AdClickHandler, and the list is then
                // dropped. The ad card click uses the same guard, so whichever comes first does
                // the reporting.
                if (!ad.getReportEnabled() && !AdClickHandler.retryUrlsReported) {
                    ad.setReportEnabled(true);
                    AdClickHandler.retryUrlsReported = true;
                    ReportUtil.report(ad.retryUrls);
                    ad.retryUrls = null;
                }
            }
        });
        // When installed is set, the bottom card is added to videoContainer now, before
        // preparation, so it appears along with the video.
        if (ad.installed) {
            showAdCard();
        }
        try {
            // The result of the client's a method for videoPath is used as the data source. On an
            // IOException the activity broadcasts failure and finishes, yet still goes on to
            // prepareAsync, whose exceptions are ignored.
            String dataSource = ClientProvider.getClient(getApplicationContext()).a(videoPath);
            player.reset();
            player.setDataSource(dataSource);
        } catch (IOException e) {
            e.printStackTrace();
            sendAction("ACTION_FAILURE", "video load fail!");
            AdActivity.this.finish();
        }

        try {
            player.prepareAsync();
        } catch (Exception e) {

        }


    }

    /**
     * Set by onPause only when it actually paused a playing player. onResume uses it to decide
     * whether to restart playback.
     */
    private boolean paused;

    /**
     * Every 500 ms, copies the player position into playPosition and passes it to reportProgress.
     * A tick that finds playback paused or stopped returns without posting again, ending the
     * chain, so onPrepared and onResume each start a new one.
     */
    private void startProgressTimer() {

        if (null == rootLayout) return;
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (paused || !playing) return;
                if (player != null) {

                    try {
                        playPosition = player.getCurrentPosition();
                        reportProgress(playPosition);
                    } catch (Exception e) {
                    }
                }

                // The chain also stops once the activity is finishing or onDestroy has nulled
                // rootLayout.
                if (rootLayout == null || isFinishing()) return;
                rootLayout.postDelayed(this, 500);
            }
        }, 500);
    }

    /**
     * Reports at most one track group per call: the first group whose groupId in seconds has
     * passed. For example, groupId 5 fires on the first tick after 5000 ms. Setting groupId to -1
     * marks the group as done, and a groupId of 0 or below never fires. When several groups are
     * due at once, they go out on successive 500 ms ticks.
     */
    private void reportProgress(int mills) {
    if (null != ad&&ad.trackGroups.size()>0) {

        for (int  i= 0 ;i< ad.trackGroups.size();i++) {
             TrackGroup group = ad.trackGroups.get(i);
            if (group.groupId > 0 && mills > (group.groupId * 1000)) {
                ReportUtil.report(group.urls);
                group.groupId = -1;
                break;
            }
        }

    }
}

    /**
     * Lays out the bar: a back arrow at left that finishes the activity, a single-line ellipsized
     * title to its right filled by onReceivedTitle, and a 2 px grey divider along the bottom. The
     * LineProgressBar is added after the divider on the same bottom edge, so it draws over it.
     */
    private void addTopBar(RelativeLayout container) {

        ImageView button = new ImageView(getApplicationContext());
        button.setId(RequestCodes.backButtonId);//define it first
        button.setImageDrawable(AssetDrawableLoader.getInstance(this).loadDrawable("tortelix_btn_back.png"));
        RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(
                ScreenUtils.dpToPx(this, 38), ScreenUtils.dpToPx(this, 38));

        int padding = ScreenUtils.dpToPx(this, 10);
        // setMargins takes raw pixels here, unlike the dp-converted sizes around it.
        bp.setMargins(30, 0, 20, 0);
        button.setPadding(padding, padding, padding, padding);
        bp.addRule(RelativeLayout.CENTER_VERTICAL);
        container.addView(button, bp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdActivity.this.finish();
            }
        });

        titleView = new TextView(getApplicationContext());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(1);
        titleView.setTextSize(18);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp1.addRule(RelativeLayout.RIGHT_OF, RequestCodes.backButtonId);
        lp1.setMargins(0, 0, 60, 0);
        container.addView(titleView, lp1);

        View view = new View(getApplicationContext());
        view.setBackgroundColor(Color.argb(255, 222, 220, 220));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(view, lp);
        bottomProgress = new LineProgressBar(getApplicationContext());
        RelativeLayout.LayoutParams lp2 =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(bottomProgress, lp2);
    }

    /**
     * In the video flow every navigation, including the template's CLICK_URL links, is cancelled.
     * It becomes an ACTION_CLICK broadcast plus a call to AdClickHandler with the ad and the touch
     * down and up coordinates that TouchWebView recorded.
     */
    WebViewClient webViewClient = new WebViewClient() {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(adType == 10010){

                //如果是视频内页广告
                sendAction("ACTION_CLICK", null);
                AdClickHandler.handleClick(getApplicationContext(),ad,webController.getWebView().getDown_x(),webController.getWebView().getDown_y(),webController.getWebView().getUp_x(),webController.getWebView().getUp_y());
                return true;
            }

            // Links that are not http or https never load in the web view. True is returned
            // whether an app was started, none matched, or starting it threw.
            if (!url.startsWith("http://") && !url.startsWith("https://")) { //app scheme
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // A successful external open reports uninstallUrls once per ad, through
                        // trackInstalls, and once per process, through the static AdClickHandler
                        // flag.
                        if (null != ad && !ad.trackInstalls && !AdClickHandler.deepLinkOpenReported) {
                            ad.trackInstalls = true;
                            AdClickHandler.deepLinkOpenReported = true;
                            ReportUtil.report(ad.uninstallUrls);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    // A failed external open reports replayUrls under the same once-per-ad and
                    // once-per-process guards, this time using trackOpens.
                    if (null != ad && !ad.trackOpens && !AdClickHandler.deepLinkFailReported) {
                        ad.trackOpens = true;
                        AdClickHandler.deepLinkFailReported = true;
                        ReportUtil.report(ad.replayUrls);
                    }
                    return true;
                }
                return true;

            }
            // http and https links keep the default WebViewClient behaviour.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On an SSL error the load is cancelled instead of proceeding.
            handler.cancel();
        }
    };


    WebChromeClient webChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the line is hidden, and no code shows it again, so later page loads show no
            // progress.
            if (newProgress == 100) {
                bottomProgress.setVisibility(View.GONE);
            } else {
                bottomProgress.setProgress(newProgress);
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // In the video flow the top bar is hidden, so the title is set but never seen.
            titleView.setText(title);

        }

    };

    /**
     * Overwrites the ad's adId with the download URL and starts the DownUtil service with the ad
     * under key AD_ENTITY inside a bundle stored as extra "test". The changed adId stays on this
     * ad for any later click handling.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            if (ad == null) return;

            Intent intent = new Intent(AdActivity.this, DownUtil.class);
            Bundle bundle = new Bundle();
            ad.adId = url;
            bundle.putParcelable("AD_ENTITY", ad);
            intent.putExtra("test", bundle);
            startService(intent);
        }
    };


        /**
         * Builds a white strip along the bottom of the video, a quarter of the screen width tall
         * at 0.9 alpha. It holds an icon at left, a bold name and a star row to its right, the
         * count label under the stars, and an action button pinned right. The whole strip is the
         * click target.
         */
        private void showAdCard() {

            TouchRelativeLayout container = new TouchRelativeLayout(getApplicationContext());
            container.setBackgroundColor(Color.parseColor("#FFFFFF"));
            container.setAlpha(0.9f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (ScreenUtils.getScreenWidth(this) * 0.25));

            lp.gravity = Gravity.BOTTOM;

            videoContainer.addView(container, lp);
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setId(imageId);
            RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(
                    ScreenUtils.dpToPx(this, 65), ScreenUtils.dpToPx(this, 65));
            lpImage.setMargins(ScreenUtils.dpToPx(this, 10), ScreenUtils.dpToPx(this, 13), ScreenUtils.dpToPx(this, 10), ScreenUtils.dpToPx(this, 13));

             // imageUrl is tried first and developer is the fallback, the reverse of the order
             // used for the template's ICON_URL.
             ImageLoader.getInstance().loadImage(TextUtils.isEmpty(ad.imageUrl) ? ad.developer : ad.imageUrl, imageView, true, null);
            container.addView(imageView, lpImage);

            TextView textView = new TextView(getApplicationContext());
            textView.setId(nameId);
            RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setSingleLine(true);
            lpText.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            lpText.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
            // LEFT_OF buttonId keeps a long name from running under the button. RelativeLayout
            // resolves the id at layout time, after the button has been added.
            lpText.addRule(RelativeLayout.LEFT_OF, buttonId);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            container.addView(textView, lpText);
            textView.setTextColor(Color.parseColor("#2A2A2A"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The name falls back to category here, while the template falls back to fileName.
            textView.setText(TextUtils.isEmpty(ad.fallbackFileName) ? ad.category : ad.fallbackFileName);

            /**
             * 星评
             */
            int defStyle = Resources.getSystem().getIdentifier("ratingBarStyleSmall", "attr", "android");
            RatingBar ratingBar = new RatingBar(getApplicationContext(), null, defStyle);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(this, 20));
            ratingBar.setId(ratingId);
            ratingBar.setNumStars(5);
            // The rating is a constant 4.5 as an indicator only, and does not depend on the ad.
            ratingBar.setRating(4.5f);
            ratingBar.setIsIndicator(true);
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
            rlp.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            rlp.addRule(RelativeLayout.BELOW, textView.getId());
            rlp.setMargins(0,10,0,0);
            container.addView(ratingBar, rlp);

            TextView spText = new TextView(getApplicationContext());
            spText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            spText.setTextColor(Color.parseColor("#929292"));
            RelativeLayout.LayoutParams lpResText = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpResText.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            lpResText.addRule(RelativeLayout.BELOW, ratingBar.getId());
            container.addView(spText, lpResText);
            // Shows the same random priority count that the template's SCORE received, formatted
            // the same way.
            spText.setText(String.format(Locale.US, "%d个评分", ad.priority));

            TextView button = new TextView(getApplicationContext());
            button.setId(buttonId);

            button.setBackgroundDrawable(AssetDrawableLoader.getInstance(this).loadDrawable("btn_download_bg_sdk.png"));
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            // Picks the label the same way as the template's BUTTON_TXT: clickUrl, or a fixed
            // label chosen by displayType.
            button.setText(TextUtils.isEmpty(ad.clickUrl)
                    ? (ad.displayType == 2) ? "立即下载" : "查看详情" : ad.clickUrl);

            RelativeLayout.LayoutParams lpBtn = new RelativeLayout.LayoutParams(
                    ScreenUtils.dpToPx(this, 100), ScreenUtils.dpToPx(this, 40));
            lpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            container.addView(button, lpBtn);

            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // showAdCard is called only from the video flow, so this check always passes
                    // here. The click reports retryUrls under the same once-only guard as
                    // onCompletion, then forwards the touch coordinates recorded by
                    // TouchRelativeLayout.
                    if (adType == 10010) {

                        if (!ad.getReportEnabled() && !AdClickHandler.retryUrlsReported) {
                            ad.setReportEnabled(true);
                            AdClickHandler.retryUrlsReported = true;
                            ReportUtil.report(ad.retryUrls);
                            ad.retryUrls = null;
                        }
                        sendAction("ACTION_CLICK", null);
                        AdClickHandler.handleClick(getApplicationContext(),ad,container.getDown_x(),container.getDown_y(),container.getUp_x(),container.getUp_y());
                    }
                }
            });
        }
    /**
     * Sends an intent whose action is the given name, adding a MSG extra only when msg is
     * non-null. Every call is a separate broadcast.
     */
    private void sendAction(String action, String msg) {

        Intent intent = new Intent(action);

        if (msg != null) {
            intent.putExtra("MSG", msg);
        }

        sendBroadcast(intent);
    }

    /**
     * In the video flow, back is swallowed while playing. Once playback has stopped, back
     * broadcasts ACTION_CLOSE and finishes. In the web flow, back gets the default handling, so
     * the activity finishes without any broadcast.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (adType == 10010 && keyCode == KeyEvent.KEYCODE_BACK) {

            if (playing) return true;
            sendAction("ACTION_CLOSE", null);
            AdActivity.this.finish();
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {

        super.onResume();

        // pendingUrl takes priority, so when both flags are set, only the URL load runs and
        // pendingReload stays set for a later resume.
        if (pendingUrl) {
            url = getIntent().getStringExtra("URL");
            webController.loadUrl(url);
            pendingUrl = false;
        } else if (pendingReload) {
            webController.reload();
            pendingReload = false;
        }

        // 继续视频的播放
        if (paused) {
            paused = false;
            try {
                if (player != null && !playing) {
                    player.start();
                    playing = true;
                    ReportUtil.report(ad.closeTrackUrls);
                    ad.closeTrackUrls = null;
                    startProgressTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // resumeAnimation is called whenever the countdown reports it is not counting, which
        // includes the first resume as well as resumes after a pause.
        if (countdownView != null && !countdownView.isCounting()) {
            countdownView.resumeAnimation();
        }
    }


    /**
     * Pauses the countdown and, only if playing, the player. It sets paused so onResume knows to
     * restart. exposeTrackUrls is reported on the first such pause and then dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (countdownView != null && countdownView.isCounting()) {

                countdownView.pauseAnimation();
            }

            if (null != player && playing) {
                paused = true;
                player.pause();
                ReportUtil.report(ad.exposeTrackUrls);
                ad.exposeTrackUrls = null;
                playing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases in order: web clients and the web view, the surface callback, the countdown task,
     * the player, then the view trees, and finally the client's a method. Nulling rootLayout makes
     * the posted timer and removal runnables exit on their null checks.
     */
    @Override
    protected void onDestroy() {


        if (downloadListener != null) downloadListener = null;
        if (webChromeClient != null) webChromeClient = null;
        if (webViewClient != null) webViewClient = null;

        if (webController != null) {
            webController.destroy();
            webController = null;
        }

        if (videoHolder != null) {
            // The callback is removed before surfaceCallback is nulled two steps later, because
            // removeCallback needs the reference.
            videoHolder.removeCallback(surfaceCallback);
            videoHolder = null;
        }
        if (surfaceCallback != null) surfaceCallback = null;
        if (countdownView != null) {

            countdownView.removeCountdownTask();
            countdownView = null;
        }
        if(null != bottomProgress)bottomProgress = null;
        if (player != null) {
            //播放器
            try {
                // stop and setDisplay(null) run only while playing. reset and release always run.
                // Any exception, such as from a player already released in onCompletion, is
                // ignored.
                if (player.isPlaying()) {
                    player.stop();
                    player.setDisplay(null);
                }
                player.reset();
                player.release();
                player = null;
            } catch (Exception e) {
            }
        }
        ad = null;
        if (videoContainer != null) {
            videoContainer.removeAllViews();
            videoContainer = null;
        }
        if (rootLayout != null) {

            rootLayout.removeAllViews();
            rootLayout = null;
        }

        // When ClientProvider returns a non-null client, its a method runs as the last step before
        // super.onDestroy.
        b.f client = ClientProvider.getClient(getApplicationContext());
        if (client != null) {
            client.a();
        }

        super.onDestroy();
    }
}
