/*
 * Hosts the partner portal in a single WebView and opens lead pages from push intents. onCreate
 * runs in a fixed order: window bar styling, super.onCreate, layout binding, the cached config,
 * WebView settings and clients, then the first page load or state restore, a coroutine update
 * check, a messaging-token request and finally the launch intent. The binding and config fields
 * are shared by every later method, so nothing may read them before onCreate assigns them.
 * onNewIntent sends later intents through the same lead handling. onPause, onSaveInstanceState and
 * onDestroy persist cookies, save WebView state and clean up the chooser.
 */
package co.ixvanix.partner;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.LifecycleRegistry;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import activity.BackDispatcher;
import activity.BarStyle;
import activity.EdgeDefaults;
import activity.EdgeImpl26;
import activity.EdgeImpl28;
import activity.EdgeImpl29;
import activity.EdgeImpl30;
import activity.EdgeImpl35;
import activity.EdgeImplBase;
import activity.IndexedListener;
import activity.IndexedRunnable;

import com.google.firebase.messaging.FirebaseMessaging;

import common.Extensions;

import compat.CompatActivity;
import compat.ContextReadyListener;
import compat.StateSaver;

import kotlin.coroutines.CoroutineContext;

import coroutine.Builders;
import coroutine.IndexedLambda;
import coroutine.ParentJob;

import databinding.ActivityMainBinding;

import kotlinx.coroutines.Dispatchers;

import functions.UnaryFunction;

import in.co.ixvanix.partner.R;

import insets.BarController26;
import insets.BarController30;
import insets.BarController35;
import insets.BarControllerBase;
import insets.ViewInsets;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import keyboard.KeyboardController;

import web.UrlMatcher;

import chooser.FileChooserState;
import push.IndexedCallback;
import push.PreferenceStore;

import result.ResultLauncher;

import startup.DownloadSetup;
import startup.DownloadSetupApi31;

import state.StateRegistry;

import kotlin.text.StringsKt;

import support.DefaultApp;
import support.Utils;

import tasks.ExecutorHolder;
import tasks.PendingTask;
import tasks.TaskSource;

import parsing.ConfigParser;

import app.update.UpdateCheckContinuation;

import app.webview.ActivityCallback;
import app.webview.AppBridge;
import app.webview.AppConfig;
import app.webview.DownloadHandler;
import app.webview.FileChooserCallback;
import app.webview.MainChromeClient;
import app.webview.PageCallback;
import app.webview.PageClient;
import app.webview.RetryClickListener;

public final class MainActivity extends CompatActivity {

    public static final int NO_REQUEST;

    static {
        NO_REQUEST = 0;
    }

    /**
     * Hosts that the portal host must match before a lead page is opened; filled once at
     * construction.
     */
    public final List anchorHosts;
    /**
     * Starts as a built-in default and is replaced in onCreate; its portalUrl is what loadHomePage
     * and lead navigation load.
     */
    public AppConfig config;
    /**
     * Cleared each time this class starts a page load.
     */
    public boolean loadFailed;
    /**
     * Set only when onCreate restores the WebView from a saved bundle instead of loading the home
     * page.
     */
    public boolean restoredFromState;
    public FileChooserState fileChooser;
    public ActivityMainBinding binding;
    public DownloadSetup downloads;
    public PreferenceStore remoteConfig;
    public volatile String pendingLeadId;
    public String currentHost = "";
    public final ResultLauncher launcher;

    /**
     * The state provider, context listener and result launcher are set up here, before onCreate
     * runs.
     */
    public MainActivity() {
        ((StateRegistry) stateRegistry).registerProvider("androidx:appcompat", new StateSaver(this));
        addContextListener(new ContextReadyListener(this));
        this.config = new AppConfig("https://portal.example/login", 0, 0, null,
                null);
        this.pendingLeadId = "";
        this.anchorHosts = UrlMatcher.anchorHosts();
        IndexedCallback launchPhoneIntent =
                new IndexedCallback(27);
        this.launcher =
                registerForResult(launchPhoneIntent, new ActivityResultContract(2));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // SDK 31 and above install the API 31 download setup; older levels install the plain one.
        int sdkInt = Build.VERSION.SDK_INT;
        (sdkInt >= 31 ? new DownloadSetupApi31(this) : new DownloadSetup(this)).install();

        // The first bar style uses zero for both colours and the second uses the scrims from
        // EdgeDefaults; each carries its own check function.
        UnaryFunction lightCheck = new IndexedLambda(1);
        BarStyle lightBarStyle = new BarStyle(0, 0, lightCheck);
        int lightScrim = EdgeDefaults.lightScrim;
        int darkScrim = EdgeDefaults.darkScrim;
        UnaryFunction darkCheck = new IndexedLambda(1);
        BarStyle darkBarStyle = new BarStyle(lightScrim, darkScrim, darkCheck);

        View decorView = getWindow().getDecorView();
        Resources resources = decorView.getResources();
        // Each check is run on the decor view's resources, and its Boolean result becomes a flag
        // passed to applyBarStyles.
        boolean lightStyleFlag = (Boolean) lightCheck.invoke(resources);
        Resources resources2 = decorView.getResources();
        boolean darkStyleFlag = (Boolean) darkCheck.invoke(resources2);
        EdgeImplBase edgeImpl = EdgeDefaults.impl;
        // The edge implementation is picked by SDK level once and cached in the static
        // EdgeDefaults.impl, so later activities reuse it; for example SDK 29 gets EdgeImpl29 and
        // SDK 27 falls to EdgeImpl26.
        if (edgeImpl == null) {
            edgeImpl = sdkInt >= 35 ? new EdgeImpl35()
                    : sdkInt >= 30 ? new EdgeImpl30()
                    : sdkInt >= 29 ? new EdgeImpl29() : sdkInt >= 28 ? new EdgeImpl28() : sdkInt >= 26 ? new EdgeImpl26() : new EdgeImplBase();
            EdgeDefaults.impl = edgeImpl;
        }
        Window window = getWindow();
        edgeImpl.applyBarStyles(lightBarStyle, darkBarStyle, window, decorView, lightStyleFlag, darkStyleFlag);
        edgeImpl.configureWindow(getWindow());

        // The window is styled before super.onCreate and before any content view is set.
        super.onCreate(savedInstanceState);

        // Look up every view of the layout; the first missing one is reported.
        View view = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // missingId always holds the ID currently being looked up, so a failed lookup names that
        // view; if swipeRefresh is absent, the message names R.id.swipeRefresh and the views after
        // it are not searched.
        int missingId = R.id.errorRetry;
        ActivityMainBinding inflated = null;
        Button errorRetry = (Button) Utils.findChildView(view, R.id.errorRetry);
        if (errorRetry != null) {
            missingId = R.id.errorView;
            LinearLayout errorView = (LinearLayout) Utils.findChildView(view, R.id.errorView);
            if (errorView != null) {
                missingId = R.id.swipeRefresh;
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) Utils.findChildView(view, R.id.swipeRefresh);
                if (swipeRefresh != null) {
                    missingId = R.id.updateAction;
                    Button updateAction = (Button) Utils.findChildView(view, R.id.updateAction);
                    if (updateAction != null) {
                        missingId = R.id.updateBlocker;
                        LinearLayout updateBlocker = (LinearLayout) Utils.findChildView(view, R.id.updateBlocker);
                        if (updateBlocker != null) {
                            missingId = R.id.updateMessage;
                            TextView updateMessage = (TextView) Utils.findChildView(view, R.id.updateMessage);
                            if (updateMessage != null) {
                                missingId = R.id.webView;
                                WebView webView = (WebView) Utils.findChildView(view, R.id.webView);
                                if (webView != null) {
                                    inflated = new ActivityMainBinding((FrameLayout) view, errorRetry, errorView,
                                            swipeRefresh, updateAction, updateBlocker, updateMessage, webView);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (inflated == null) {
            // Without every view the activity cannot continue, so onCreate ends with this
            // exception.
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        // Every later step reads this.binding, so it must be assigned before them.
        this.binding = inflated;
        setContentView(inflated.root);

        Window window2 = getWindow();
        View decorView2 = getWindow().getDecorView();
        KeyboardController keyboard = new KeyboardController(decorView2);
        // Unlike the edge implementation, the bar controller is chosen afresh on each onCreate:
        // SDK 35, 30 and 26 get dedicated controllers, and lower levels get the base one.
        int sdkInt2 = Build.VERSION.SDK_INT;
        (sdkInt2 >= 35 ? new BarController35(window2, keyboard)
                : sdkInt2 >= 30 ? new BarController30(window2, keyboard)
                : sdkInt2 >= 26 ? new BarController26(window2, keyboard) : new BarControllerBase(window2, keyboard)).setLightStatusBars(true);

        ActivityMainBinding binding = this.binding;
        IndexedCallback insetsListener = new IndexedCallback(26);
        ViewInsets.setInsetsListener(binding.root, insetsListener);

        // Must exist before the cached config is read from its preferences below.
        this.remoteConfig = new PreferenceStore(this);

        // The chooser state is wired to this activity with an empty accept list and two launchers;
        // onDestroy later clears its pending callback and camera URI.
        FileChooserState fileChooser = new FileChooserState();
        fileChooser.activity = this;
        fileChooser.acceptTypes = new String[0];
        fileChooser.chooserLauncher = this.registerForResult(new FileChooserCallback(fileChooser, 0),
                new ActivityResultContract(3));
        fileChooser.permissionLauncher = this.registerForResult(new FileChooserCallback(fileChooser, 1),
                new ActivityResultContract(2));
        this.fileChooser = fileChooser;

        // This field holds a plain DownloadSetup on every SDK level, separate from the instance
        // installed at the start of onCreate.
        this.downloads = new DownloadSetup(this);

        // Adopt any config cached from a prior session.
        ActivityMainBinding binding2;
        PreferenceStore remoteConfig = this.remoteConfig;
        // Raw config text is stored under "config_raw"; when it is missing or ConfigParser returns
        // null, the default login URL with zero values is used instead.
        String raw = remoteConfig.preferences.getString("config_raw", null);
        AppConfig parsed = null;
        if (raw != null) {
            parsed = ConfigParser.parse(raw);
        }
        if (parsed == null) {
            parsed = new AppConfig("https://portal.example/login", 0, 0,
                    null, null);
        }
        this.config = parsed;

        // Cookies are accepted in general, but third-party cookies are refused for this WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager instance = CookieManager.getInstance();
        ActivityMainBinding binding3 = this.binding;
        instance.setAcceptThirdPartyCookies(binding3.webView, false);

        binding2 = this.binding;
        WebSettings settings = binding2.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        // The app token is appended to the stock user agent, so the engine's own part is kept.
        settings.setUserAgentString(settings.getUserAgentString() + " ExamplePartner/1.0.5");
        ActivityMainBinding binding5 = this.binding;
        // Page scripts reach the bridge under "IxvaNixApp"; renaming it breaks every caller in
        // the page.
        binding5.webView.addJavascriptInterface(new AppBridge(this), "IxvaNixApp");

        WebView webView2 = binding2.webView;
        ActivityCallback portalHostSupplier = new ActivityCallback(this, 1);
        PageCallback pageStarted = new PageCallback(this, 2);
        PageCallback pageFinished = new PageCallback(this, 3);
        ActivityCallback mainFrameError = new ActivityCallback(this, 2);
        ActivityCallback gesture = new ActivityCallback(this, 0);
        // The page client receives five callbacks, each bound to this activity.
        webView2.setWebViewClient(new PageClient(this, portalHostSupplier, pageStarted, pageFinished, mainFrameError, gesture));

        binding2.webView.setDownloadListener(new DownloadHandler(this));
        binding2.webView.setWebChromeClient(new MainChromeClient(this));
        binding2.swipeRefresh.setOnRefreshListener(new IndexedListener(15, this));
        binding2.errorRetry.setOnClickListener(new RetryClickListener(4, this));

        BackDispatcher dispatcher = this.backDispatcher();
        PageCallback backCallback = new PageCallback(this, 0);
        // The back callback is registered with this activity as its owner.
        dispatcher.addCallback(new OnBackPressedCallback(backCallback), this);

        // A saved bundle means the WebView rebuilds its history from what onSaveInstanceState
        // stored, so the home page is not loaded again; a fresh start loads it.
        if (savedInstanceState != null) {
            ActivityMainBinding binding4 = this.binding;
            binding4.webView.restoreState(savedInstanceState);
            this.restoredFromState = true;
        } else {
            this.loadHomePage();
        }

        // Get or create the lifecycle's coroutine scope.
        LifecycleRegistry lifecycle = this.lifecycleRegistry;
        // Reuses the lifecycle's scope if one is set. Otherwise it builds one from a new parent
        // job on the main immediate dispatcher and publishes it by compareAndSet. Only the thread
        // that wins the compareAndSet launches the scope's start block; if another thread
        // published first, the inner loop sees a non-null value and the outer loop reads that
        // scope.
        AtomicReference scopeRef = lifecycle.getInternalScopeRef();
        LifecycleCoroutineScopeImpl scope;
        outer:
        while (true) {
            scope = (LifecycleCoroutineScopeImpl) scopeRef.get();
            if (scope != null) {
                break;
            }
            ParentJob job = new ParentJob();
            CoroutineContext scopeContext = Extensions.plus(job, Dispatchers.getMain().getImmediate());
            scope = new LifecycleCoroutineScopeImpl(lifecycle, scopeContext);
            do {
                if (scopeRef.compareAndSet(null, scope)) {
                    Builders.launch(scope, Dispatchers.getMain().getImmediate(), new androidx.lifecycle.SuspendBlock(scope, null, 0), 2);
                    break outer;
                }
            } while (scopeRef.get() == null);
        }
        // The update check runs in that lifecycle scope.
        Builders.launch(scope, null, new UpdateCheckContinuation(this, 5), 3);

        // Any exception while reaching the messaging instance is swallowed, so onCreate still goes
        // on to the intent handling.
        try {
            FirebaseMessaging messaging;
            synchronized (FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance(DefaultApp.get());
            }
            PendingTask task;
            // With the installation-ID switch off, the task is created already failed and the
            // success listener never runs; otherwise the task comes from a source handed to a
            // runnable on the messaging init executor.
            if (messaging.apiSwitch.isOff()) {
                task = Extensions.failedTask(new IllegalStateException("API disabled. Please use {@link #register()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
            } else {
                TaskSource source = new TaskSource();
                messaging.initExecutor.execute(new IndexedRunnable(2, messaging, source));
                task = source.task;
            }
            // The success listener is registered with the direct executor and forwards to a page
            // callback bound to this activity.
            task.addSuccessListener(ExecutorHolder.direct, new IndexedListener(16, new PageCallback(this, 1)));
        } catch (Exception unused) {
        }

        // Cold start carrying a push intent.
        this.handleLeadIntent(this.getIntent());
    }

    @Override
    public final void onDestroy() {
        // A null result tells the WebView that no file was chosen; clearing both fields keeps a
        // stale callback or camera URI from being reused.
        FileChooserState fileChooser = this.fileChooser;
        // Release any pending file chooser callback.
        ValueCallback pending = (ValueCallback) fileChooser.filePathCallback;
        if (pending != null) {
            pending.onReceiveValue(null);
        }
        fileChooser.filePathCallback = null;
        fileChooser.cameraUri = null;
        super.onDestroy();
    }

    /**
     * setIntent makes getIntent return this newer intent, which then goes through the same lead
     * handling as a cold start.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        this.handleLeadIntent(intent);
    }

    public final void handleLeadIntent(Intent intent) {
        String string;
        String leadId;
        if (intent != null) {
            leadId = intent.getStringExtra("leadId");
        } else {
            leadId = null;
        }
        if (leadId != null && !StringsKt.isBlank(leadId)) {
            string = leadId;
        } else {
            string = null;
        }
        if (string != null) {
            // The extra is removed before validation, so neither an accepted nor a rejected ID is
            // seen again from this intent.
            intent.removeExtra("leadId");
            int index = 0;
            int length = string.length();
            while (index < length) {
                // "007" passes; "7a" or "-7" stops at the first non-digit and returns.
                if (Character.isDigit(string.charAt(index))) {
                    index++;
                } else {
                    return;
                }
            }
            // Only navigate when the portal host matches one of the anchor hosts.
            String host = this.config.getPortalHost();

            if (anchorHosts.isEmpty()) {
                return;
            }
            Iterator listIterator = anchorHosts.iterator();
            while (listIterator.hasNext()) {
                // The first matching anchor host wins; the lead page is loaded once and the method
                // returns.
                if (UrlMatcher.matchesHost(host, (String) listIterator.next())) {
                    this.loadFailed = false;
                    this.showWebView();
                    ActivityMainBinding binding = this.binding;
                    WebView webView = binding.webView;
                    Uri uri = Uri.parse(this.config.portalUrl);
                    // getPort returns -1 when the URL names no port, so the port part is left out
                    // in that case.
                    String port = uri.getPort() > 0 ? ":" + uri.getPort() : "";
                    String origin = uri.getScheme() + "://" + uri.getHost() + port;
                    webView.loadUrl(origin + "/leads/" + string);
                    return;
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Writes in-memory cookies to storage, so they survive if the process is killed while
        // paused.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityMainBinding binding = this.binding;
        // The WebView state goes into the same bundle that onCreate restores from.
        binding.webView.saveState(outState);
    }

    /**
     * Resets the failure flag and the error view before loading portalUrl from the current config.
     */
    public final void loadHomePage() {
        this.loadFailed = false;
        this.showWebView();
        ActivityMainBinding binding = this.binding;
        binding.webView.loadUrl(this.config.portalUrl);
    }

    /**
     * Hides the error panel and shows the refresh layout; runs before each load this class starts.
     */
    public final void showWebView() {
        ActivityMainBinding binding = this.binding;
        binding.errorView.setVisibility(View.GONE);
        ActivityMainBinding binding2 = this.binding;
        binding2.swipeRefresh.setVisibility(View.VISIBLE);
    }
}
