/*
 * Runs a device-side VPN tunnel that sends DNS traffic from chosen apps to native code and
 * decides, per domain, whether the lookup is answered with the loopback address, redirected, or
 * passed on. onStartCommand starts one worker thread. That thread builds the tunnel with random
 * private addresses, limits it to the packages named in configuration, and then loops: it feeds
 * tunnel packets to the native side and writes the packets the native side hands back.
 * getRedirectForDomain and doSocketProtect are public and have no caller inside this class.
 * getRedirectForDomain leaves its verdict in the static fields myURL, myURLBlockStatus and
 * VpnUrlFilter.pendingUrl, and the packet loop reads that shared state to choose how each outgoing
 * packet is handled. ndkInit runs before the loop, and mPermissionManager is set before the worker
 * starts.
 */
package com.norribex.vantage.vantagemdm.dnsvpn;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.blockprefs.ConfigStore2;
import com.norribex.vantage.vantagemdm.database.DatabaseHelper;
import com.norribex.vantage.vantagemdm.service.MyAccessibilityService;
import com.norribex.vantage.vantagemdm.service.TaskProtector;
import com.norribex.vantage.vantagemdm.service.VpnUrlFilter;
import com.norribex.vantage.vantagemdm.ui.PermissionEnablerScreen;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;
import com.norribex.vantage.vantagemdm.util.MpcUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A VpnService whose tunnel is configured and pumped by a background thread. Much of its state is
 * static, so other parts of the app can read the current verdict, the last domain seen, the tunnel
 * streams and the running instance without holding a reference to the service.
 */
public class VpnImpl extends VpnService {

    /**
     * The domain most recently passed to getRedirectForDomain. It is written before any filtering
     * decision, so it names a domain even when that lookup was ignored. It is reset to empty only
     * when the lookup throws. The packet loop uses it for logging and passes it to queued
     * runnables.
     */
    public static String myURL = "";
    /**
     * The verdict string from the latest lookup. Both writers and the loop compare it
     * case-insensitively against the VpnUrlFilter result constants. It is never reset between
     * lookups, so every outgoing packet is judged by whichever lookup ran last. A lookup that
     * throws leaves the previous verdict in place.
     */
    public static String myURLBlockStatus = "";
    static {
        // The native library is loaded once, when the class initialises, which happens before any
        // instance can call the ndk methods below. If the library cannot be found, class
        // initialisation fails and the service never starts.
        System.loadLibrary("ndkinterface");
    }

    /**
     * The tunnel descriptor returned by establish(). It stays null until the worker has built the
     * tunnel, and closeInterface sets it back to null after closing it.
     */
    private ParcelFileDescriptor mInterface;
    /**
     * The single packet-pump thread. onStartCommand checks whether it is alive so that repeated
     * start commands never create a second worker.
     */
    private Thread mThread;
    /**
     * Set true when a start command actually launches a worker. closeInterface and onDestroy set
     * it false.
     */
    public static boolean isActive;
    public static boolean isUDP;
    public static String LOG_TAG = AppLogger.TAG;
    /**
     * Points to the running service from onStartCommand onward. It is cleared in closeInterface
     * and again in onDestroy.
     */
    public static VpnImpl mInstance = null;
    /**
     * Input and output streams over the same tunnel descriptor. Reads return packets sent by the
     * apps routed into the tunnel, and writes deliver packets back to them. Both are replaced each
     * time a worker reaches the loop.
     */
    public static FileInputStream in = null;
    public static FileOutputStream out = null;
    /**
     * Thread pool for packets whose verdict is hold. A new pool is created on every worker run,
     * after the tunnel is established.
     */
    private ExecutorService execService = null;
    /**
     * A single builder belongs to each service object and is reused by every worker run that
     * object starts. Each run adds its address, DNS server, route and allowed packages to this
     * builder before calling establish().
     */
    VpnService.Builder builder = new VpnService.Builder();
    /**
     * Set true when the worker begins and set false by onDestroy. The worker's catch block reads
     * it to choose between a restart message and an error message.
     */
    private boolean isRunning = false;
    /**
     * The application context captured on each start command. It is handed to queued runnables so
     * that they do not hold the service itself.
     */
    Context context = null;
    /**
     * Unbounded queue behind execService. Its current size is logged for each inbound packet and
     * passed to every queued runnable.
     */
    private BlockingQueue<Runnable> mDecodeWorkQueue = null;
    private PermissionManager mPermissionManager;
    /**
     * Idle threads above the core pool size are kept alive for one second (KEEP_ALIVE_TIME with
     * KEEP_ALIVE_TIME_UNIT) before they are stopped.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Default package list for the tunnel's allowed-application set. On API 21 and later the
     * worker replaces it with the configured list before reading it, so these defaults are never
     * used for the builder. checkPackageName uses its own switch labels and never reads this
     * array.
     */
    public static  String[] BROWSERS_PACKAGES = {
            "com.UCMobile.intl",
            "org.mozilla.firefox",
            "com.ksmobile.cb",
            "com.android.browser",
            "mobi.mgeek.TunnyBrowser",
            "com.opera.mini.native",
            "com.uc.browser.en",
            "quick.browser.secure",
            "com.cloudmosa.puffinFree",
            "mark.via.gp",
            "com.transsion.phoenix",
            "com.cmcm.armorfly",
            "com.opera.browser",
            "com.mx.browser",
            "com.proxybrowser.vpn.unblock.sites.browser",
            "com.apusapps.browser",
            "com.chrome.beta",
            "com.android.chrome",
            "com.opera.mini.native.beta",
            "com.mmbox.browser",
            "com.vc.browser",
            "com.ecosia.android",
            "iron.web.jalepano.browser",
            "net.rocket.browser",
            "com.baidu.browser.inter",
            "com.superapps.browser",
            "com.yandex.browser",
            "com.jiubang.browser",
            "browser4g.fast.internetwebexplorer",
            "net.ac.browser",
            "com.browser.tssomas",
            "com.opera.browser.beta",
            "com.brave.browser",
            "org.mozilla.firefox_beta",
            "com.boatgo.browser",
            "css.indian.browser",
            "com.sec.android.app.sbrowser",
            "net.yoloapps.browser",
            "net.fast.web.browser",
            "com.explore.web.browser",
            "org.mozilla.focus",
            "com.mmbox.xbrowser.pro",
            "acr.browser.raisebrowserfull",
            "com.sec.android.app.sbrowser.beta",
            "com.hawk.android.browser",
            "com.mebrowser.webapp",
            "com.baidu.browserhd.inter",
            "com.dolphin.browser.zero",
            "com.webrowser",
            "com.hsv.powerbrowser",
            "com.boatbrowser.free",
            "nu.tommie.inbrowser",
            "org.easyweb.browser",
            "com.mx.browser.tablet",
            "com.uc.browser.en.android.go",
            "org.torproject.android",
            "com.halo.browser",
            "it.nikodroid.offline",
            "info.guardianproject.orfox",
            "com.ghostery.android.ghostery",
            "com.baidu.browser.inter.mini",
            "com.apn.mobile.browser.infosonics",
            "fast.explorer.web.browser",
            "org.adblockplus.browser",
            "com.wUDBrowserFastDownload_5269078",
            "arun.com.chromer",
            "webexplorer.amazing.speed",
            "com.apn.mobile.browser.multilaser",
            "com.BrowserHUB",
            "com.ninesky.browser",
            "com.orbitum.browser",
            "secure.explorer.web.browser",
            "com.boatbrowser.tablet",
            "com.ilegendsoft.mercury",
            "internet.webbrowser.explorer",
            "com.browser.indian",
            "com.appsverse.photon",
            "com.yandex.browser.alpha",
            "com.yandex.browser.beta",
            "com.ape.apps.networkbrowser",
            "com.gl9.cloudBrowser",
            "com.apus.web.browser.pro",
            "com.getfilefrom.browserdownloader",
            "com.JamesBecwar.FreePrivateBrowser",
            "com.wBingobrowserapp",
            "acr.browser.barebones",
            "com.free.vpn.unblock.sites.usproxy",
            "com.airwatch.browser",
            "com.hsv.freeadblockerbrowser",
            "com.appfour.wearbrowser",
            "com.xnxx.xvideos.clbrowser",
            "explore.web.browser",
            "com.dewmobile.kuaiya.web",
            "com.wSpeedBrowser4G",
            "com.wInternet_3985304",
            "hero.browser4g.internet",
            "internet.browser5g.speed",
            "nextapp.atlas",
            "com.cloudmosa.puffin",
            "mobi.browser.flfoxpro",
            "acr.browser.lightning",
            "com.dolphin.browser.express.web",
            "com.apusapps.browser.turbo",
            "mobi.browser.flashfox",
            "jp.ddo.pigsty.HabitBrowser",
            "netexplore.internetweb.browser4g",
            "fast.private.secure.browser",
            "com.chimbori.hermitcrab",
            "com.instantbits.cast.webvideo",
            "com.tools.dminibrowser",
            "com.tencent.mtt.intl",
            "com.exsoul",
            "com.lechneralexander.privatebrowser",
            "internet.browser4g.web",
            "tools.browser.webbrowser",
            "com.quark.browser",
            "com.cliqz.browser",
            "com.kirinmini.browser",
            "com.nitron.mintbrowser",
            "mobicip.com.safeBrowserff",
            "browser.explore.fast.secure",
            "com.speedupbrowser4g5g",
            "com.ww4GFastSpeedBrowser",
            "com.fevdev.nakedbrowserlts",
            "com.tenta.android",
            "org.adblockplus.adblockplussbrowser",
            "com.dolphin.browser.engine",
            "jad.fast.internet.browser",
            "com.infthink.browser.lite",
            "com.coccoc.trinhduyet",
            "internet.browsing.surf",
            "kieu.le.com.speedup.browser7g",
            "com.ninnix96.pyrope.browser",
            "com.app.downloadmanager",
            "jp.hazuki.yuzubrowser",
            "nicola.web",
            "com.orbitdigitals.orbit.browser.web",
            "background.browser.simple",
            "com.su.per.speed.browser",
            "com.kiddoware.kidsafebrowser",
            "com.yandex.browser.lite",
            "com.appshub.explore.web.browser.fourgspeedbrowser",
            "com.chrome.dev",
            "com.robinapps.speedbrowser",
            "com.fiberlink.maas360.android.securebrowser",
            "org.iron.srware",
            "tcr.com.speedandroid.high5om",
            "com.saschaha.browser",
            "jp.myumyu.piggybrowser",
            "com.jiubang.browser.extension.accelerateplugin",
            "com.crowbar.beaverbrowser",
            "adblock.browser.lightning",
            "com.granitamalta.cloudbrowser",
            "com.privacy.protection.safebrowser",
            "com.disconnect.samsungcontentblocker",
            "ru.gelin.android.browser.open",
            "com.jiubang.browser.extension.autorefresh",
            "com.antiporn.pornoblock.safebrowser",
            "jp.co.fenrir.android.sleipnir",
            "com.qmobi.browser",
            "org.firstmm.browser",
            "com.flexible.smartess.fast.internet.browser",
            "com.nationaledtech.spinbrowser",
            "com.marc.browse",
            "com.wSpeedBrowsermini",
            "com.apptool.minibrowser",
            "com.dv.adm",
            "com.wFastBrowserMini",
            "com.fastest.pb.fb.browser",
            "org.Browser9G.fastinternetweb",
            "net.scweeny.CS.browser.dev",
            "com.appestry.split_browser",
            "com.webroot.secureweb",
            "in.browser.fastweb.indian",
            "jp.ddo.pigsty.Habit_Browser",
            "com.microsoft.intune.mam.managedbrowser",
            "com.cs.zero.browser",
            "tr.abak.simsekTarayici",
            "com.androidbull.incognito.browser",
            "com.outcoder.browser",
            "com.lu.browsergp",
            "com.nomone.vrbrowser",
            "com.chaozhuo.browser.x86",
            "fast.secure.light.browser",
            "com.makein.indianbrowser",
            "com.wuqinngen.bbmanga",
            "ru.mail.pulse",
            "com.procoit.kioskbrowser",
            "com.sibimobilelab.amazebrowser",
            "com.crowbar.beaverlite",
            "speed.web.browser",
            "com.jiubang.browser.extension.nexttranslate",
            "acr.browser.butterfly",
            "com.PcBrowserM",
            "com.dolphin.browser.android.jp",
            "akostaapps.clearbrowserhistory.free",
            "de.twokit.video.tv.cast.browser.firetv",
            "offspringjava.browser",
            "ru.mail.amigo",
            "com.qk.search.browser",
            "com.apn.mobile.browser.cherry",
            "com.superapps.abull.browser",
            "com.hiwapps.webbrowser",
            "com.adsbrower",
            "mobi.mgeek.TunnyBrowser.Theme.EnNightModeV10",
            "com.keepsolid.privatebrowser",
            "com.free.vpn.unblock.sites.browser",
            "com.wSpeedyBrowserTurbo4G",
            "com.mokee.yubrowser",
            "com.firemonkeybrowser",
            "com.thunkable.android.infinitivesapp.dbp",
            "jp.co.rarity.tvweb",
            "com.melloware.zeroconf",
            "com.wSpeedBrowserpro",
            "pcr.browser.polarity",
            "com.freeappstudiobest.freeproxybrowser",
            "vn.wada.browser",
            "com.bolero.skydrivebrowser",
            "pt.webprods.android.file.manager",
            "com.wTurboBrowserMini",
            "com.access_company.android.nflifebrowser.lite",
            "fyi.start.web.browser",
            "in.fulldive.browserlauncher",
            "com.decad3nce.hoverbrowser",
            "com.hecorat.azbrowser",
            "com.ultronmedia.browser",
            "in.browser.india",
            "com.jerky.browser2",
            "com.xyz.fullscreenbrowser",
            "co.zew.deebrowser",
            "com.gombosdev.browsertoggle",
            "com.internetweb.speedbrowser",
            "com.castify",
            "com.jiubang.browser.extension.screencut",
            "com.gazillion.browser",
            "com.stealthmobile.browser",
            "com.dbapp.android.mediahouse",
            "tk.klurige.fullscreenbrowser",
            "com.oryon.browser",
            "com.reachmobi.fastpagebrowser",
            "adblock.browser.no.ads",
            "lex.com.webbrowser",
            "com.izzld.extbrowser.gplayone",
            "sui.mRelease",
            "com.browser.donate",
            "com.seven.adclear.fsb",
            "galaxy.browser.gb.free",
            "com.appestry.split_browser_trial",
            "com.evda.connecttor",
            "ads.blocker.browser",
            "com.betafish.adblocksbrowser"

    };

    private static String generateIP(int one, int two) {
        Random r = new Random();
        int i1 = 10;
        int i2 = one;
        int i3 = two;
        int i4 = r.nextInt(253) + 1; // 1-253
        return i1 + "." + i2 + "." + i3 + "." + i4;
    }

    /**
     * Initialises the native side. The worker calls it once per run, before the tunnel is built,
     * and passes an empty string.
     */
    private native void ndkInit(String dns);
    /**
     * Hands one inbound packet to native code: the whole backing array plus the count of valid
     * bytes at its start.
     */
    private native void ndkProcessPacket(byte[] in, int len);
    /**
     * Asks native code to fill the array with one outgoing packet and return its length. The loop
     * treats only a length above zero as a packet.
     */
    private native int ndkFetchOutgoingPacket(byte[] out);
    /**
     * Called at the top of every loop iteration, before any read, so the native side gets a turn
     * on each pass even when no packet arrives.
     */
    private native void ndkUpdate();

    /**
     * Closes the tunnel, resets the shared static state and asks the system to stop the service.
     * It can be called more than once: with no descriptor it skips the close and the log line but
     * still resets state and calls stopSelf.
     */
    public void closeInterface(){
        if (mInterface != null) {
            try {
                mInterface.close();
            }
            catch (Exception ex) { }

            AppLogger.logEvent(VpnImpl.LOG_TAG, "*** CLOSED INTERFACE ***");
        }

        // Clearing the static state after the close means other components polling isActive or
        // mInstance see the service as gone, even if closing the descriptor threw.
        mInstance = null;
        mInterface = null;
        isActive = false;
        stopSelf();
    }

    /**
     * VpnService.protect keeps the given socket's traffic outside the tunnel. Without it, packets
     * the socket sends could be routed straight back into the tunnel. A refusal is only logged and
     * the socket is used anyway.
     */
    public void doSocketProtect(int sock) {
        if(!this.protect(sock)){
            Log.e(VpnImpl.LOG_TAG, "Coudn't protect " + sock);

        }
    }

    public String getRedirectForDomain(String domainName) {
        try {


            // Makes sure the filtering rules are present before any decision is made. When
            // MpcUtil.filteringRules is null, the rules map is built through DatabaseHelper. When
            // it is present, only its length is logged.
            if(MpcUtil.filteringRules != null){
                AppLogger.logInfo("[VpnImpl] inside getRedirectForDomain() RULES_MAP " + MpcUtil.filteringRules.length());
            }
            else{
                AppLogger.logInfo("[VpnImpl] inside getRedirectForDomain() RULES_MAP is null so initializeRulesMap");
                DatabaseHelper.getInstance(MyApplication.getAppContext()).initializeRulesMap();
            }
            // Recorded before any check, so even ignored domains show up in the loop's logs and in
            // queued runnables.
            myURL = domainName;
            // Any domain containing one of these fragments, anywhere in the name, is marked ignore
            // and answered with "". The foreground package is not consulted and PermissionManager
            // is never reached. This is a substring test, not a suffix test, so a fragment in the
            // middle of an unrelated name also matches.
            if(domainName.contains("yt3.ggpht.") || domainName.contains("googletagmanager.") || domainName.contains("komodia") || domainName.contains(".googleapis") || domainName.contains(".gstatic.") ||   domainName.contains(".googleadservices.") || domainName.contains("googleads.g.doubleclick.net") || domainName.contains("vantagemdm.") ) {
             // Setting ignore here also affects the loop: the next outgoing packets are written
             // straight back to the tunnel until another lookup changes the status.
             myURLBlockStatus = VpnUrlFilter.ignoreResult;
             return "";
            }
            // pendingUrl is cleared first so that an empty value afterwards means checkPackageName
            // did not reach its switch. For example, a null TaskProtector.blockReason makes the
            // string switch throw NullPointerException, which checkPackageName catches, so
            // pendingUrl stays "".
            VpnUrlFilter.pendingUrl = "";

            // Turns the package name held in TaskProtector.blockReason into the label stored in
            // VpnUrlFilter.pendingUrl. Packages not listed become "notfound".
            checkPackageName(TaskProtector.blockReason, MyApplication.getAppContext());
            AppLogger.logInfo("[VpnImpl] inside getRedirectForDomain() " + VpnUrlFilter.pendingUrl);


            // Any non-empty label, including "notfound", takes the filtering path. Only the empty
            // case skips straight to PermissionManager with an empty label.
            if (!VpnUrlFilter.pendingUrl.equalsIgnoreCase("")) {

                AppLogger.logInfo("[VpnImpl] inside getRedirectForDomain() storeMessage done " + VpnUrlFilter.pendingUrl);


                // On API 21 and later the tunnel carries only the packages added through
                // addAllowedApplication, and every label, even "notfound", goes to
                // processBrowsedUrl. On older versions an unrecognised package is marked ignore
                // without being filtered.
                if (Build.VERSION.SDK_INT >= 21) {

                    // A new VpnUrlFilter is built for every lookup. processBrowsedUrl gets the
                    // domain and the app label, and its return string becomes the shared verdict.
                    myURLBlockStatus =   new VpnUrlFilter(false).processBrowsedUrl(domainName, VpnUrlFilter.pendingUrl, false);
                }else{
                    if (VpnUrlFilter.pendingUrl.equalsIgnoreCase("notfound") ){
                        AppLogger.logInfo("[VpnImpl] inside getRedirectForDomain() browser at front notfound");
                        myURLBlockStatus = VpnUrlFilter.ignoreResult;
                    }else { // Other browsers
                        myURLBlockStatus =   new VpnUrlFilter(false).processBrowsedUrl(domainName, VpnUrlFilter.pendingUrl, false);

                    }

                }
                AppLogger.logInfo("[VpnImpl] inside getRedirectForDomain() returned result  done " + myURLBlockStatus + "url :" + myURL+ " browser :" + VpnUrlFilter.pendingUrl);
                AppLogger.logEvent(LOG_TAG,"VpnImpl getRedirectForDomain url after trimming!" +myURLBlockStatus);
                // Only the blocked verdict ends the lookup here. Hold, ignore and any other
                // verdict from processBrowsedUrl still fall through to PermissionManager below.
                if (myURLBlockStatus.equalsIgnoreCase(VpnUrlFilter.blockedResult)) {
                    AppLogger.logEvent(LOG_TAG,"VpnImpl getRedirectForDomain returning ! 12" + myURL);
                    // Answering with the loopback address makes the requesting app connect to its
                    // own device instead of the real host, and this is how a blocked domain is
                    // denied. The packet loop does not drop blocked packets itself.
                    return "127.0.0.1";   // blocked
                }


            } else {
                AppLogger.logInfo("[VpnImpl] inside needProxy()  VPNDataChangeHandler.EVENT_FROM_BROWSER is empty");
            }
            AppLogger.logEvent(LOG_TAG,"VpnImpl getRedirectForDomain returning not ! 10.1.1.1" + myURL);
            // mPermissionManager is assigned in onStartCommand. If this runs before that, the
            // resulting NullPointerException lands in the catch below and the lookup returns "".
            return mPermissionManager.getRedirectForDomain(domainName, VpnUrlFilter.pendingUrl);
        } catch (Exception e) {
            // Any failure is logged and myURL is cleared, but myURLBlockStatus keeps the earlier
            // lookup's value, so the loop goes on using that verdict.
            ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[VpnImpl] inside getRedirectForDomain() Exception is :"+e.toString());

            myURL = "";
        }
        return "";
    }

    /**
     * Maps a package name to a display label in VpnUrlFilter.pendingUrl using an exact,
     * case-sensitive string switch. Several packages map to the same label, so the label alone
     * does not identify the package. Labels keep the HTML entity text, such as "&amp;", literally,
     * and later substring checks match against that literal text. ctx is used only to log errors.
     */
    private void checkPackageName(String packageName2, Context ctx) {

        try {
            AppLogger.logInfo("[VpnImpl] START redirectURL()");
            AppLogger.logInfo("[VpnImpl] inside checkPackageName() packageName " + packageName2 );

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // A switch on a String compares hash codes and then equals(), so a null packageName2
            // throws NullPointerException. The catch below absorbs it and leaves pendingUrl as the
            // caller set it.
            switch (packageName2) {

                case "com.android.browser":
                    VpnUrlFilter.pendingUrl = "Internet";

                    break;
                case "com.UCMobile.intl":

                    VpnUrlFilter.pendingUrl = "UC Browser - Fast Download Private &amp; Secure";

                    break;
                case "org.mozilla.firefox":
                    VpnUrlFilter.pendingUrl = "Firefox Browser fast &amp; private";
                    break;



                case "com.ksmobile.cb":

                    VpnUrlFilter.pendingUrl = "CM Browser - Ad Blocker , Fast Download , Privacy";

                    break;
                case "mobi.mgeek.TunnyBrowser":

                    VpnUrlFilter.pendingUrl = "Dolphin Browser - Fast, Private &amp; Adblock\u00f0\u0178\u0090\u00ac";

                    break;
                case "com.opera.mini.native":

                    VpnUrlFilter.pendingUrl = "Opera Mini - fast web browser";

                    break;
                case "com.uc.browser.en":

                    VpnUrlFilter.pendingUrl = "UC Browser Mini -Tiny Fast Private &amp; Secure";

                    break;
                case "quick.browser.secure":

                    VpnUrlFilter.pendingUrl = "Browser";

                    break;
                case "com.cloudmosa.puffinFree":

                    VpnUrlFilter.pendingUrl = "Puffin Web Browser";

                    break;
                case "mark.via.gp":

                    VpnUrlFilter.pendingUrl = "Via Browser - Fast &amp; Light - Geek Best Choice";

                    break;
                case "com.transsion.phoenix":

                    VpnUrlFilter.pendingUrl = "Phoenix browser-Fast browsing &amp; Data saving";

                    break;
                case "com.cmcm.armorfly":

                    VpnUrlFilter.pendingUrl = "Armorfly Browser &amp; Downloader - Private , Safe";

                    break;
                case "com.opera.browser":

                    VpnUrlFilter.pendingUrl = "Opera browser - news &amp; search";

                    break;

                case "com.mx.browser":

                    VpnUrlFilter.pendingUrl = "Maxthon Browser - Fast &amp; Safe Cloud Web Browser";

                    break;
                case "com.proxybrowser.vpn.unblock.sites.browser":

                    VpnUrlFilter.pendingUrl = "Unblock Website VPN Browser";

                    break;
                case "com.apusapps.browser":

                    VpnUrlFilter.pendingUrl = "APUS Browser - Fast Download &amp; Private &amp; Secure";

                    break;
                // This case also writes a log line. It is a package that does not appear in the
                // default BROWSERS_PACKAGES array, so on API 21 and later its traffic reaches the
                // tunnel only if the configured list names it.
                case "com.google.android.youtube":

                    AppLogger.logInfo("[VpnImpl] inside checkPackageName() youtube found" );

                    VpnUrlFilter.pendingUrl = "Youtube App";

                    break;
                case "com.chrome.beta":

                    VpnUrlFilter.pendingUrl = "Chrome Beta";

                    break;
                case "com.android.chrome":

                    VpnUrlFilter.pendingUrl = "Google Chrome: Fast &amp; Secure";

                    break;
                case "com.opera.mini.native.beta":

                    VpnUrlFilter.pendingUrl = "Opera Mini browser beta";

                    break;
                case "com.mmbox.browser":

                    VpnUrlFilter.pendingUrl = "Fastest Mini Browser";

                    break;
                case "com.vc.browser":

                    VpnUrlFilter.pendingUrl = "VC Browser - Download Faster";

                    break;
                case "com.ecosia.android":

                    VpnUrlFilter.pendingUrl = "Ecosia Browser - Fast &amp; Green";

                    break;
                case "iron.web.jalepano.browser":

                    VpnUrlFilter.pendingUrl = "Super Fast Browser";

                    break;
                case "net.rocket.browser":

                    VpnUrlFilter.pendingUrl = "Rocket Browser";

                    break;
                case "com.baidu.browser.inter":

                    VpnUrlFilter.pendingUrl = "DU Browser\u00e2\u20ac\u201dBrowse fast &amp; fun";

                    break;

                case "com.superapps.browser":

                    VpnUrlFilter.pendingUrl = "Ace Browser \u00e2\u20ac\u201c Fast";

                    break;
                case "com.yandex.browser":

                    VpnUrlFilter.pendingUrl = "Yandex Browser with Protect";

                    break;
                case "com.jiubang.browser":

                    VpnUrlFilter.pendingUrl = "Next Browser - Fast &amp; Private";

                    break;
                case "browser4g.fast.internetwebexplorer":

                    VpnUrlFilter.pendingUrl = "Browser 4G";

                    break;

                case "net.ac.browser":

                    VpnUrlFilter.pendingUrl = "AC Browser - Indian Web Browser";

                    break;
                case "com.browser.tssomas":

                    VpnUrlFilter.pendingUrl = "Super Fast Browser";

                    break;
                case "com.opera.browser.beta":

                    VpnUrlFilter.pendingUrl = "Opera browser beta";

                    break;
                case "com.brave.browser":

                    VpnUrlFilter.pendingUrl = "Brave Browser: Fast AdBlocker";

                    break;
                case "org.mozilla.firefox_beta":

                    VpnUrlFilter.pendingUrl = "Firefox for Android Beta";

                    break;
                case "com.boatgo.browser":

                    VpnUrlFilter.pendingUrl = "Boat Browser Mini";

                    break;
                case "css.indian.browser":

                    VpnUrlFilter.pendingUrl = "Indian Fast Browser 2018";

                    break;
                case "com.sec.android.app.sbrowser":

                    VpnUrlFilter.pendingUrl = "Samsung Internet Browser";

                    break;
                case "net.yoloapps.browser":

                    VpnUrlFilter.pendingUrl = "Yolo Browser - Speed, Safe";

                    break;
                case "net.fast.web.browser":

                    VpnUrlFilter.pendingUrl = "Web Browser &amp; Web Explorer";

                    break;
                case "com.explore.web.browser":

                    VpnUrlFilter.pendingUrl = "Web Browser &amp; Explorer";

                    break;
                case "org.mozilla.focus":

                    VpnUrlFilter.pendingUrl = "Firefox Focus: The privacy browser";

                    break;
                case "com.mmbox.xbrowser.pro":

                    VpnUrlFilter.pendingUrl = "X Browser  Super Fast &amp; mini";

                    break;
                case "acr.browser.raisebrowserfull":

                    VpnUrlFilter.pendingUrl = "RITS Browser- Fast &amp; Safe Browser";

                    break;
                case "com.sec.android.app.sbrowser.beta":

                    VpnUrlFilter.pendingUrl = "Samsung Internet Browser Beta";

                    break;
                case "com.hawk.android.browser":

                    VpnUrlFilter.pendingUrl = "Turbo Browser: Private &amp; Adblocker &amp; Fast Download";

                    break;
                case "com.mebrowser.webapp":

                    VpnUrlFilter.pendingUrl = "Me Browser - True Indian Browser";

                    break;
                case "com.baidu.browserhd.inter":

                    VpnUrlFilter.pendingUrl = "DU Browser for Tablet";

                    break;
                case "com.dolphin.browser.zero":

                    VpnUrlFilter.pendingUrl = "Dolphin Zero Incognito Browser - Private Browser";

                    break;
                case "com.webrowser":

                    VpnUrlFilter.pendingUrl = "We Browser - Super fast download &amp; surfing data";

                    break;
                case "com.hsv.powerbrowser":

                    VpnUrlFilter.pendingUrl = "Power Browser - Fast Internet Explorer";

                    break;
                case "com.boatbrowser.free":

                    VpnUrlFilter.pendingUrl = "Boat Browser for Android";

                    break;
                case "nu.tommie.inbrowser":

                    VpnUrlFilter.pendingUrl = "InBrowser - Incognito Browsing";

                    break;
                case "org.easyweb.browser":

                    VpnUrlFilter.pendingUrl = "Browser for Android";

                    break;
                case "com.mx.browser.tablet":

                    VpnUrlFilter.pendingUrl = "Maxthon Browser for Tablet";

                    break;
                case "com.uc.browser.en.android.go":

                    VpnUrlFilter.pendingUrl = "UC Browser Mini for Android Go";

                    break;
                case "org.torproject.android":

                    VpnUrlFilter.pendingUrl = "Orbot: Proxy with Tor";

                    break;
                case "com.halo.browser":

                    VpnUrlFilter.pendingUrl = "Halo Private Browser - Adblock";

                    break;
                case "it.nikodroid.offline":

                    VpnUrlFilter.pendingUrl = "Offline Browser";

                    break;
                case "info.guardianproject.orfox":

                    VpnUrlFilter.pendingUrl = "Orfox: Tor Browser for Android";

                    break;
                case "com.ghostery.android.ghostery":

                    VpnUrlFilter.pendingUrl = "Ghostery Privacy Browser";

                    break;
                case "com.baidu.browser.inter.mini":

                    VpnUrlFilter.pendingUrl = "DU Browser Mini(Small&amp;Fast)";

                    break;
                case "com.apn.mobile.browser.infosonics":

                    VpnUrlFilter.pendingUrl = "Infosonics Browser";

                    break;
                case "fast.explorer.web.browser":

                    VpnUrlFilter.pendingUrl = "Web Browser &amp; Fast Explorer";

                    break;
                case "org.adblockplus.browser":

                    VpnUrlFilter.pendingUrl = "Adblock Browser for Android";

                    break;
                case "com.wUDBrowserFastDownload_5269078":

                    VpnUrlFilter.pendingUrl = "UD Browser Fast Download";

                    break;
                case "arun.com.chromer":

                    VpnUrlFilter.pendingUrl = "Chromer - Browser";

                    break;
                case "webexplorer.amazing.speed":

                    VpnUrlFilter.pendingUrl = "Web Browser &amp; Explorer";

                    break;
                case "com.apn.mobile.browser.multilaser":

                    VpnUrlFilter.pendingUrl = "Multilaser Browser";

                    break;
                case "com.BrowserHUB":

                    VpnUrlFilter.pendingUrl = "Browser HUB";

                    break;
                case "com.ninesky.browser":

                    VpnUrlFilter.pendingUrl = "Ninesky Browser";

                    break;
                case "com.orbitum.browser":

                    VpnUrlFilter.pendingUrl = "Orbitum Browser";

                    break;
                case "secure.explorer.web.browser":

                    VpnUrlFilter.pendingUrl = "Web Browser - Secure Explorer";

                    break;
                case "com.boatbrowser.tablet":

                    VpnUrlFilter.pendingUrl = "Boat Browser for Tablet";

                    break;
                case "com.ilegendsoft.mercury":

                    VpnUrlFilter.pendingUrl = "Mercury Browser for Android";

                    break;
                case "internet.webbrowser.explorer":

                    VpnUrlFilter.pendingUrl = "Web Browser";

                    break;
                case "com.browser.indian":

                    VpnUrlFilter.pendingUrl = "Indian Browser";

                    break;
                case "com.appsverse.photon":

                    VpnUrlFilter.pendingUrl = "Photon Flash Player &amp; Browser";

                    break;
                case "com.yandex.browser.alpha":

                    VpnUrlFilter.pendingUrl = "Yandex Browser (alpha)";

                    break;
                case "com.yandex.browser.beta":

                    VpnUrlFilter.pendingUrl = "Yandex Browser (beta)";

                    break;
                case "com.ape.apps.networkbrowser":

                    VpnUrlFilter.pendingUrl = "Network Browser";

                    break;
                case "com.gl9.cloudBrowser":

                    VpnUrlFilter.pendingUrl = "Surf Browser";

                    break;
                case "com.apus.web.browser.pro":

                    VpnUrlFilter.pendingUrl = "APUS Browser Pro-Video Booster";

                    break;
                case "com.getfilefrom.browserdownloader":

                    VpnUrlFilter.pendingUrl = "Browser Video Download";

                    break;
                case "com.JamesBecwar.FreePrivateBrowser":

                    VpnUrlFilter.pendingUrl = "Free Private Browser";

                    break;
                case "com.wBingobrowserapp":

                    VpnUrlFilter.pendingUrl = "Bingo Browser app";

                    break;
                case "acr.browser.barebones":

                    VpnUrlFilter.pendingUrl = "Lightning Web Browser";

                    break;
                case "com.free.vpn.unblock.sites.usproxy":

                    VpnUrlFilter.pendingUrl = "Unblock Websites Proxy Browser";

                    break;
                case "com.airwatch.browser":

                    VpnUrlFilter.pendingUrl = "VMware Browser";

                    break;

                case "com.hsv.freeadblockerbrowser":

                    VpnUrlFilter.pendingUrl = "Free Adblocker Browser - Adblock &amp; Popup Blocker";

                    break;
                case "com.appfour.wearbrowser":

                    VpnUrlFilter.pendingUrl = "Web Browser for Android Wear";

                    break;
                case "com.xnxx.xvideos.clbrowser":

                    VpnUrlFilter.pendingUrl = "CL Browser";

                    break;
                case "explore.web.browser":

                    VpnUrlFilter.pendingUrl = "Web Browser for Android";

                    break;
                case "com.dewmobile.kuaiya.web":

                    VpnUrlFilter.pendingUrl = "Zapya WebShare - File Sharing in Web Browser";

                    break;
                case "com.wSpeedBrowser4G":

                    VpnUrlFilter.pendingUrl = "Speed Browser 4G";

                    break;
                case "com.wInternet_3985304":

                    VpnUrlFilter.pendingUrl = "Internet Browser";

                    break;
                case "hero.browser4g.internet":

                    VpnUrlFilter.pendingUrl = "4G Internet Browser - Fast and Private";

                    break;
                case "internet.browser5g.speed":

                    VpnUrlFilter.pendingUrl = "5G Browser";

                    break;
                case "nextapp.atlas":

                    VpnUrlFilter.pendingUrl = "Atlas Web Browser";

                    break;
                case "com.cloudmosa.puffin":

                    VpnUrlFilter.pendingUrl = "Puffin Browser Pro";

                    break;
                case "mobi.browser.flfoxpro":

                    VpnUrlFilter.pendingUrl = "FlashFox Pro - Flash Browser";

                    break;
                case "acr.browser.lightning":

                    VpnUrlFilter.pendingUrl = "Lightning Web Browser +";

                    break;

                case "com.dolphin.browser.express.web":

                    VpnUrlFilter.pendingUrl = "Dolphin Browser Express: News";

                    break;
                case "com.apusapps.browser.turbo":

                    VpnUrlFilter.pendingUrl = "APUS Browser Turbo";

                    break;
                case "mobi.browser.flashfox":

                    VpnUrlFilter.pendingUrl = "FlashFox - Flash Browser";

                    break;
                case "jp.ddo.pigsty.HabitBrowser":

                    VpnUrlFilter.pendingUrl = "Habit Browser";

                    break;
                case "netexplore.internetweb.browser4g":

                    VpnUrlFilter.pendingUrl = "Browser 4G";

                    break;
                case "fast.private.secure.browser":

                    VpnUrlFilter.pendingUrl = "Web Browser - Fast, Private &amp; News";

                    break;
                case "com.chimbori.hermitcrab":

                    VpnUrlFilter.pendingUrl = "Hermit \u00e2\u20ac\u00a2 Lite Apps Browser";

                    break;
                case "com.instantbits.cast.webvideo":

                    VpnUrlFilter.pendingUrl = "Web Video Cast | Browser to TV (Chromecast/DLNA/+)";

                    break;
                case "com.tools.dminibrowser":

                    VpnUrlFilter.pendingUrl = "Owl Browser : Website Lock, Private, Fast";

                    break;
                case "com.tencent.mtt.intl":

                    VpnUrlFilter.pendingUrl = "QQ news feed web browser";

                    break;
                case "com.exsoul":

                    VpnUrlFilter.pendingUrl = "Exsoul Web Browser";

                    break;
                case "com.lechneralexander.privatebrowser":

                    VpnUrlFilter.pendingUrl = "Private Browser";

                    break;
                case "internet.browser4g.web":

                    VpnUrlFilter.pendingUrl = "India Browser";

                    break;
                case "tools.browser.webbrowser":

                    VpnUrlFilter.pendingUrl = "Web Browser";

                    break;
                case "com.quark.browser":

                    VpnUrlFilter.pendingUrl = "Quark Browser - Ad Blocker, Private, Fast Download";

                    break;
                case "com.cliqz.browser":

                    VpnUrlFilter.pendingUrl = "Cliqz Browser + Search Engine";

                    break;
                case "com.kirinmini.browser":

                    VpnUrlFilter.pendingUrl = "Minifier Browser - Fast &amp; Small";

                    break;
                case "com.nitron.mintbrowser":

                    VpnUrlFilter.pendingUrl = "MINT Browser - Secure &amp; Fast";

                    break;
                case "mobicip.com.safeBrowserff":

                    VpnUrlFilter.pendingUrl = "Mobicip Safe Browser";

                    break;

                case "browser.explore.fast.secure":

                    VpnUrlFilter.pendingUrl = "Web Browser";

                    break;
                case "com.speedupbrowser4g5g":

                    VpnUrlFilter.pendingUrl = "Navi Browser";

                    break;
                case "com.ww4GFastSpeedBrowser":

                    VpnUrlFilter.pendingUrl = "4G Fast Speed Browser";

                    break;
                case "com.fevdev.nakedbrowserlts":

                    VpnUrlFilter.pendingUrl = "Naked Browser web browser LTS";

                    break;
                case "com.tenta.android":

                    VpnUrlFilter.pendingUrl = "Tenta Private VPN Browser Beta";

                    break;
                case "org.adblockplus.adblockplussbrowser":

                    VpnUrlFilter.pendingUrl = "Adblock Plus for Samsung Internet";

                    break;
                case "com.dolphin.browser.engine":

                    VpnUrlFilter.pendingUrl = "Dolphin Jetpack - Fast &amp; Flash";

                    break;
                case "jad.fast.internet.browser":

                    VpnUrlFilter.pendingUrl = "3G - 4G Fast Internet Browser";

                    break;
                case "com.infthink.browser.lite":

                    VpnUrlFilter.pendingUrl = "CrossKr VPN Browser";

                    break;
                case "com.coccoc.trinhduyet":

                    VpnUrlFilter.pendingUrl = "C\u00e1\u00bb\u2018c C\u00e1\u00bb\u2018c Browser";

                    break;
                case "internet.browsing.surf":

                    VpnUrlFilter.pendingUrl = "E-Browser";

                    break;
                case "kieu.le.com.speedup.browser7g":

                    VpnUrlFilter.pendingUrl = "7G Browser HD";

                    break;
                case "com.ninnix96.pyrope.browser":

                    VpnUrlFilter.pendingUrl = "Pyrope Browser";

                    break;
                case "com.app.downloadmanager":

                    VpnUrlFilter.pendingUrl = "Downloader &amp; Private Browser";

                    break;
                case "jp.hazuki.yuzubrowser":

                    VpnUrlFilter.pendingUrl = "Yuzu Browser: web browser";

                    break;
                case "nicola.web":

                    VpnUrlFilter.pendingUrl = "Browser";

                    break;
                case "com.orbitdigitals.orbit.browser.web":

                    VpnUrlFilter.pendingUrl = "Orbit Browser: Safe &amp; Fast, Adblock";

                    break;
                case "background.browser.simple":

                    VpnUrlFilter.pendingUrl = "CM Secure Browser (Authorized)";

                    break;
                case "com.su.per.speed.browser":

                    VpnUrlFilter.pendingUrl = "Web Browser";

                    break;
                case "com.kiddoware.kidsafebrowser":

                    VpnUrlFilter.pendingUrl = "Safe Browser Parental Control";

                    break;
                case "com.yandex.browser.lite":

                    VpnUrlFilter.pendingUrl = "Yandex.Browser Lite";

                    break;
                case "com.appshub.explore.web.browser.fourgspeedbrowser":

                    VpnUrlFilter.pendingUrl = "4g fast speed browser";

                    break;
                case "com.chrome.dev":

                    VpnUrlFilter.pendingUrl = "Chrome Dev";

                    break;
                case "com.robinapps.speedbrowser":

                    VpnUrlFilter.pendingUrl = "Fast Browser light";

                    break;
                case "com.fiberlink.maas360.android.securebrowser":

                    VpnUrlFilter.pendingUrl = "MaaS360 Browser";

                    break;
                case "org.iron.srware":

                    VpnUrlFilter.pendingUrl = "Iron Browser - by SRWare";

                    break;
                case "tcr.com.speedandroid.high5om":

                    VpnUrlFilter.pendingUrl = "5G Speed Fast Browser HD";

                    break;
                case "com.saschaha.browser":

                    VpnUrlFilter.pendingUrl = "Slimperience Browser";

                    break;
                case "jp.myumyu.piggybrowser":

                    VpnUrlFilter.pendingUrl = "Piggy browser";

                    break;
                case "com.jiubang.browser.extension.accelerateplugin":

                    VpnUrlFilter.pendingUrl = "Browse faster for Next Browser";

                    break;
                case "com.crowbar.beaverbrowser":

                    VpnUrlFilter.pendingUrl = "Frost+ Incognito Browser";

                    break;
                case "adblock.browser.lightning":

                    VpnUrlFilter.pendingUrl = "Adblocker Browser";

                    break;
                case "com.granitamalta.cloudbrowser":

                    VpnUrlFilter.pendingUrl = "Cloud Browser";

                    break;
                case "com.privacy.protection.safebrowser":

                    VpnUrlFilter.pendingUrl = "Privacy App Browser &amp; Download";

                    break;
                case "com.disconnect.samsungcontentblocker":

                    VpnUrlFilter.pendingUrl = "Disconnect for Samsung Internet Browser";

                    break;
                case "ru.gelin.android.browser.open":

                    VpnUrlFilter.pendingUrl = "Open in Browser";

                    break;
                case "com.jiubang.browser.extension.autorefresh":

                    VpnUrlFilter.pendingUrl = "Auto Refresh for Next Browser";

                    break;
                case "com.antiporn.pornoblock.safebrowser":

                    VpnUrlFilter.pendingUrl = "Porn &amp; Ads blocker browser";

                    break;

                case "jp.co.fenrir.android.sleipnir":

                    VpnUrlFilter.pendingUrl = "Sleipnir Mobile - Web Browser";

                    break;
                case "com.qmobi.browser":

                    VpnUrlFilter.pendingUrl = "Browser";

                    break;
                case "org.firstmm.browser":

                    VpnUrlFilter.pendingUrl = "1st Myanmar Browser";

                    break;
                case "com.flexible.smartess.fast.internet.browser":

                    VpnUrlFilter.pendingUrl = "4G Internet Browser - High Speed Browser 4G";

                    break;
                case "com.nationaledtech.spinbrowser":

                    VpnUrlFilter.pendingUrl = "SPIN Safe Browser";

                    break;
                case "com.marc.browse":

                    VpnUrlFilter.pendingUrl = "Peregrine Browser";

                    break;
                case "com.wSpeedBrowsermini":

                    VpnUrlFilter.pendingUrl = "Speed Browser Mini";

                    break;
                case "com.apptool.minibrowser":

                    VpnUrlFilter.pendingUrl = "Private Browser";

                    break;
                case "com.dv.adm":

                    VpnUrlFilter.pendingUrl = "Advanced Download Manager";

                    break;
                case "com.wFastBrowserMini":

                    VpnUrlFilter.pendingUrl = "Fast Browser Mini";

                    break;
                case "com.fastest.pb.fb.browser":

                    VpnUrlFilter.pendingUrl = "Cool Browser";

                    break;
                case "org.Browser9G.fastinternetweb":

                    VpnUrlFilter.pendingUrl = "9G Internet Browser";

                    break;
                case "net.scweeny.CS.browser.dev":

                    VpnUrlFilter.pendingUrl = "CS Browser";

                    break;
                case "com.appestry.split_browser":

                    VpnUrlFilter.pendingUrl = "Split Browser";

                    break;
                case "com.webroot.secureweb":

                    VpnUrlFilter.pendingUrl = "Webroot SecureWeb Browser";

                    break;

                case "in.browser.fastweb.indian":

                    VpnUrlFilter.pendingUrl = "Indian Browser - Fast, Secure, Lite";

                    break;
                case "jp.ddo.pigsty.Habit_Browser":

                    VpnUrlFilter.pendingUrl = "Habit Browser classic";

                    break;
                case "com.microsoft.intune.mam.managedbrowser":

                    VpnUrlFilter.pendingUrl = "Intune Managed Browser";

                    break;
                case "com.cs.zero.browser":

                    VpnUrlFilter.pendingUrl = "Zero Browser \u00e2\u2013\u0152FREE BROWSER";

                    break;
                case "tr.abak.simsekTarayici":

                    VpnUrlFilter.pendingUrl = "Aon Adblocker Mini Browser. Fast, 4G &amp; Light";

                    break;
                case "com.androidbull.incognito.browser":

                    VpnUrlFilter.pendingUrl = "New Incognito Browser - Browse Anonymously 2018";

                    break;
                case "com.outcoder.browser":

                    VpnUrlFilter.pendingUrl = "Surfy Browser - Best UI, AdBlock, Text-to-Speech";

                    break;
                case "com.lu.browsergp":

                    VpnUrlFilter.pendingUrl = "Web Browser &amp; Explorer";

                    break;
                case "com.nomone.vrbrowser":

                    VpnUrlFilter.pendingUrl = "NOMone VR Browser";

                    break;
                case "com.chaozhuo.browser.x86":

                    VpnUrlFilter.pendingUrl = "Stardust Browser for x86";

                    break;
                case "fast.secure.light.browser":

                    VpnUrlFilter.pendingUrl = "Indian Browser";

                    break;
                case "com.makein.indianbrowser":

                    VpnUrlFilter.pendingUrl = "Ind&#39;s 4G Browser - Fast Browser";

                    break;
                case "com.wuqinngen.bbmanga":

                    VpnUrlFilter.pendingUrl = "Manga Browser - Manga Reader";

                    break;
                case "ru.mail.pulse":

                    VpnUrlFilter.pendingUrl = "Browser Pulse \u00e2\u20ac\u201c Fast Search Engine";

                    break;
                case "com.procoit.kioskbrowser":

                    VpnUrlFilter.pendingUrl = "Kiosk Browser Lockdown";

                    break;
                case "com.sibimobilelab.amazebrowser":

                    VpnUrlFilter.pendingUrl = "Amaze Browser. Cast web videos";

                    break;
                case "com.crowbar.beaverlite":

                    VpnUrlFilter.pendingUrl = "Frost Incognito Browser";

                    break;
                case "speed.web.browser":

                    VpnUrlFilter.pendingUrl = "Speed Browser 4G";

                    break;
                case "com.jiubang.browser.extension.nexttranslate":

                    VpnUrlFilter.pendingUrl = "Translation for Next Browser";

                    break;
                case "acr.browser.butterfly":

                    VpnUrlFilter.pendingUrl = "ButterFly Browser";

                    break;
                case "com.PcBrowserM":

                    VpnUrlFilter.pendingUrl = "PC Browser Max";

                    break;
                case "com.dolphin.browser.android.jp":

                    VpnUrlFilter.pendingUrl = "\u00e3\u0192\u2030\u00e3\u0192\u00ab\u00e3\u0192\u2022\u00e3\u201a\u00a3\u00e3\u0192\u00b3\u00e3\u0192\u2013\u00e3\u0192\u00a9\u00e3\u201a\u00a6\u00e3\u201a\u00b6\u00ef\u00bc\u0161\u00e3\u0192\u2022\u00e3\u0192\u00a9\u00e3\u0192\u0192\u00e3\u201a\u00b7\u00e3\u0192\u00a5\u00ef\u00bc\u2020\u00e3\u201a\u00a2\u00e3\u0192\u2030\u00e3\u0192\u2013\u00e3\u0192\u00ad\u00e3\u0192\u0192\u00e3\u201a\u00af\u00e5\u00af\u00be\u00e5\u00bf\u0153\u00e6\u0153\u20ac\u00e9\u20ac\u0178\u00e3\u0192\u2013\u00e3\u0192\u00a9\u00e3\u201a\u00a6\u00e3\u201a\u00b6";

                    break;
                case "akostaapps.clearbrowserhistory.free":

                    VpnUrlFilter.pendingUrl = "Clear Browser History";

                    break;
                case "de.twokit.video.tv.cast.browser.firetv":

                    VpnUrlFilter.pendingUrl = "Video &amp; TV Cast | Fire TV - Web Video Cast Browser";

                    break;
                case "offspringjava.browser":

                    VpnUrlFilter.pendingUrl = "5G Web Browser";

                    break;
                case "ru.mail.amigo":

                    VpnUrlFilter.pendingUrl = "Amigo web-browser";

                    break;
                case "com.qk.search.browser":

                    VpnUrlFilter.pendingUrl = "KKDiscovery-Fast&amp;Small Browser";

                    break;
                case "com.apn.mobile.browser.cherry":

                    VpnUrlFilter.pendingUrl = "Cherry Mobile Browser";

                    break;
                case "com.superapps.abull.browser":

                    VpnUrlFilter.pendingUrl = "ABull Browser - Powerfull &amp; Secure";

                    break;

                case "com.hiwapps.webbrowser":

                    VpnUrlFilter.pendingUrl = "Web Browser Powerful";

                    break;
                case "com.adsbrower":

                    VpnUrlFilter.pendingUrl = "Adskip Browser";

                    break;
                case "mobi.mgeek.TunnyBrowser.Theme.EnNightModeV10":

                    VpnUrlFilter.pendingUrl = "Night Mode For Dolphin Browser";

                    break;
                case "com.keepsolid.privatebrowser":

                    VpnUrlFilter.pendingUrl = "Private Browser-Proxy Browser";

                    break;
                case "com.free.vpn.unblock.sites.browser":

                    VpnUrlFilter.pendingUrl = "Blocked Websites VPN Browser";

                    break;
                case "com.wSpeedyBrowserTurbo4G":

                    VpnUrlFilter.pendingUrl = "4G Speedy Browser Turbo";

                    break;
                case "com.mokee.yubrowser":

                    VpnUrlFilter.pendingUrl = "YuBrowser - Fast, Filters Ads";

                    break;
                case "com.firemonkeybrowser":

                    VpnUrlFilter.pendingUrl = "FireMonkey Browser";

                    break;
                case "com.thunkable.android.infinitivesapp.dbp":

                    VpnUrlFilter.pendingUrl = "Dual Browser (Paid) Pro";

                    break;
                case "jp.co.rarity.tvweb":

                    VpnUrlFilter.pendingUrl = "TVWeb Browser for TV";

                    break;
                case "com.melloware.zeroconf":

                    VpnUrlFilter.pendingUrl = "ZeroConf Browser";

                    break;
                case "com.wSpeedBrowserpro":

                    VpnUrlFilter.pendingUrl = "Speed Browser 4.5G Plus";

                    break;
                case "pcr.browser.polarity":

                    VpnUrlFilter.pendingUrl = "Polarity Browser-Fast/No Ads";

                    break;
                case "com.freeappstudiobest.freeproxybrowser":

                    VpnUrlFilter.pendingUrl = "Free Proxy Browser For Android";

                    break;
                case "vn.wada.browser":

                    VpnUrlFilter.pendingUrl = "WADA Browser: fast browser";

                    break;
                case "com.bolero.skydrivebrowser":

                    VpnUrlFilter.pendingUrl = "Browser for OneDrive(SkyDrive)";

                    break;
                case "pt.webprods.android.file.manager":

                    VpnUrlFilter.pendingUrl = "WiFi File Browser";

                    break;
                case "com.wTurboBrowserMini":

                    VpnUrlFilter.pendingUrl = "Turbo Browser Mini";

                    break;
                case "com.access_company.android.nflifebrowser.lite":

                    VpnUrlFilter.pendingUrl = "NetFront Life Browser";

                    break;
                case "fyi.start.web.browser":

                    VpnUrlFilter.pendingUrl = "START Internet Browser";

                    break;
                case "in.fulldive.browserlauncher":

                    VpnUrlFilter.pendingUrl = "FD VR - Virtual 3D Web Browser";

                    break;
                case "com.decad3nce.hoverbrowser":

                    VpnUrlFilter.pendingUrl = "Hover Browser";

                    break;
                case "com.hecorat.azbrowser":

                    VpnUrlFilter.pendingUrl = "AZ Browser. Private &amp; Download";

                    break;
                case "com.ultronmedia.browser":

                    VpnUrlFilter.pendingUrl = "Ultron Browser - fast web explorer browser";

                    break;

                case "in.browser.india":

                    VpnUrlFilter.pendingUrl = "Browser IN India 4G Browser";

                    break;
                case "com.jerky.browser2":

                    VpnUrlFilter.pendingUrl = "Javelin Incognito Browser";

                    break;
                case "com.xyz.fullscreenbrowser":

                    VpnUrlFilter.pendingUrl = "Fullscreen Browser";

                    break;
                case "co.zew.deebrowser":

                    VpnUrlFilter.pendingUrl = "Dee Browser";

                    break;
                case "com.gombosdev.browsertoggle":

                    VpnUrlFilter.pendingUrl = "Browser Toggle";

                    break;
                case "com.internetweb.speedbrowser":

                    VpnUrlFilter.pendingUrl = "7G speed browser 2018";

                    break;
                case "com.castify":

                    VpnUrlFilter.pendingUrl = "Cast Web Videos: Browser to Chromecast/FireTV/DLNA";

                    break;
                case "com.jiubang.browser.extension.screencut":

                    VpnUrlFilter.pendingUrl = "Screenshot for Next Browser";

                    break;
                case "com.gazillion.browser":

                    VpnUrlFilter.pendingUrl = "Gazillion Best Android Browser";

                    break;
                case "com.stealthmobile.browser":

                    VpnUrlFilter.pendingUrl = "Stealth Browser - Fast Private";

                    break;
                case "com.dbapp.android.mediahouse":

                    VpnUrlFilter.pendingUrl = "MediaHouse UPnP / DLNA Browser";

                    break;
                case "tk.klurige.fullscreenbrowser":

                    VpnUrlFilter.pendingUrl = "Full Screen Browser";

                    break;
                case "com.oryon.browser":

                    VpnUrlFilter.pendingUrl = "Floating Browser";

                    break;
                case "com.reachmobi.fastpagebrowser":

                    VpnUrlFilter.pendingUrl = "FastPage Browser - Fast, Private Web Search";

                    break;
                case "adblock.browser.no.ads":

                    VpnUrlFilter.pendingUrl = "Adblocker Browser";

                    break;
                case "lex.com.webbrowser":

                    VpnUrlFilter.pendingUrl = "Web Browser for Android TV";

                    break;
                case "com.izzld.extbrowser.gplayone":

                    VpnUrlFilter.pendingUrl = "Mi Browser-news,video,download";

                    break;
                case "sui.mRelease":

                    VpnUrlFilter.pendingUrl = "xScope Browser Pro - Web File";

                    break;
                case "com.browser.donate":

                    VpnUrlFilter.pendingUrl = "Donate Browser";

                    break;
                case "com.seven.adclear.fsb":

                    VpnUrlFilter.pendingUrl = "AdClear Ad blocker for Samsung";

                    break;
                case "galaxy.browser.gb.free":

                    VpnUrlFilter.pendingUrl = "Galaxy Flash Browser";

                    break;
                case "com.appestry.split_browser_trial":

                    VpnUrlFilter.pendingUrl = "Split Browser Trial";

                    break;
                case "com.evda.connecttor":

                    VpnUrlFilter.pendingUrl = "Anonymous Private Sec Browser";

                    break;
                case "ads.blocker.browser":

                    VpnUrlFilter.pendingUrl = "Emo Ads Blocker Browser";

                    break;
                case "com.betafish.adblocksbrowser":

                    VpnUrlFilter.pendingUrl = "AdBlock for Samsung Internet";

                    break;

                // Any package with no case gets the sentinel "notfound". getRedirectForDomain
                // tests for this value on API levels below 21 and passes it to the filter on newer
                // ones.
                default:
                    VpnUrlFilter.pendingUrl = "notfound";
                    break;


            }

        } catch (Exception e) {
            // Only a failure inside the mapping reaches here. pendingUrl then keeps whatever value
            // it had before the call.
            ErrorLogger.getInstance(ctx).logError("[VpnImpl] inside redirectURL() Exception is :"+e.toString());


        }

    }




    /**
     * Stops the worker and tears the tunnel down. It is called by the system and also by the
     * worker's own finally block, so it can run on the worker thread and more than once.
     * closeInterface tolerates a missing descriptor.
     */
    @Override
    public void onDestroy() {
        AppLogger.logEvent(VpnImpl.LOG_TAG, "onDestroy()");
        // isRunning is cleared before the interrupt so that, when the interrupted worker reaches
        // its catch block, it reports an error rather than a restart request.
        isRunning = false;
        // An interrupt makes the worker's next Thread.sleep throw InterruptedException, which ends
        // the loop through the catch and finally blocks.
        if(mThread != null) mThread.interrupt();
        this.closeInterface();
        mInstance = null;
        // Reports the stopped state to the screen through a static status call.
        MainActivity.updateStatus("Stopped");
        isActive = false;
        super.onDestroy();
    }

    /**
     * Starts the tunnel worker unless one is already alive. It returns START_STICKY in both cases,
     * so the system restarts the service after killing it. Such a restart delivers a null intent,
     * which the null check below handles.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The application context is captured on every call, even when the early return below
        // follows.
        context =  this.getApplicationContext();

        Log.d(LOG_TAG, "Starting!");
        AppLogger.logInfo("[VpnImpl] inside onStartCommand() " );

        // A second start command while the worker is alive changes nothing except the stored
        // context, so there is at most one tunnel and one packet loop per service.
        if (mThread != null && mThread.isAlive()) {
            return START_STICKY;
        }

        // Marked active before the worker thread exists, so observers see the service as active
        // during the one-second start-up delay.
        isActive = true;

        // A new PermissionManager is created each time a worker is started. getRedirectForDomain uses it for
        // domains that are not blocked.
        mPermissionManager = new PermissionManager();
        // Rule loading begins here, before the worker thread is created, so it has the worker's
        // start-up delay to make progress before lookups call getRedirectForDomain.
        mPermissionManager.beginLoadRules();
        // The instance is published here, before the tunnel is built.
        mInstance = this;
        MainActivity.updateStatus("Starting");

        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent mypackage = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_IMMUTABLE);
        }

        // The worker runs setup once and then pumps packets until an exception ends it. Its
        // finally block always calls onDestroy, so any exit, whether normal or failed, tears the
        // service down.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    AppLogger.logEvent(LOG_TAG, "in run() ");
                   // Marks the pump as running so that a failure from here on is reported as a
                   // restart request, unless onDestroy clears the flag first.
                   VpnImpl.this.isRunning = true;
                    // If the permission screen is showing, it is refreshed now that the service
                    // has started.
                    if (PermissionEnablerScreen.instance != null) {
                        AppLogger.logInfo("[VpnImpl] inside run() inside permissionEnablerScreenUpdateView");
                        PermissionEnablerScreen.instance.refreshViews();
                    }
                    // Setup is delayed by one second. An interrupt during this sleep skips tunnel
                    // creation and goes straight to the catch and finally blocks.
                    Thread.sleep(1000);

                    ndkInit("");

                    Random r = new Random();
                    // nextInt(200) returns 0 to 199, so each octet lies in 50 to 249. For example,
                    // draws of 70 and 149 give octets 120 and 199.
                    int i1 = r.nextInt(200) + 50;
                    int i2 = r.nextInt(200) + 50;


                    String dns = generateIP(i1, i2);
                    String local = generateIP(i1, i2);

                    AppLogger.logEvent(LOG_TAG, "dnsip: " + dns + ", local: " + local);


                    // The local address gets a /24 prefix, and the DNS address gets a /32 route.
                    // Only packets addressed to that one DNS address enter the tunnel; all other
                    // traffic from allowed apps keeps using the normal network. The session string
                    // is the name the system shows for this VPN.
                    VpnImpl.this.builder
                            .setSession("FilteringVpnService")
                            .addAddress(local, 24)
                            .addDnsServer(dns)
                            .addRoute(dns, 32);

                    // On API 21 and later the tunnel is limited to packages listed, separated by
                    // commas, in the "vpn_allowed_apps" configuration value. This overwrites the
                    // static BROWSERS_PACKAGES array for the rest of the process.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        String vpn_allowed_apps = ConfigStore2.getConfiguration(getApplicationContext(),"vpn_allowed_apps");
                        if(vpn_allowed_apps == null){
                            BROWSERS_PACKAGES = new String[]{};
                        }else {
                            // split(",") does not trim entries. "a, b" gives "a" and " b", and an
                            // empty string gives a one-element array holding "", so the
                            // placeholder below is not used in that case.
                            BROWSERS_PACKAGES = vpn_allowed_apps.split(",");
                        }
                        // Only a missing configuration value produces an empty array, which is
                        // then replaced by a single placeholder name so that at least one allowed
                        // application is always attempted.
                        if(BROWSERS_PACKAGES.length < 1){
                            BROWSERS_PACKAGES = new String[]{"abc"};
                        }
                        // Packages are added one at a time, each in its own try, so a package that
                        // is not installed only throws for itself. It is logged and the rest are
                        // still added.
                        for (String pkName : BROWSERS_PACKAGES) {
                            try {
                                VpnImpl.this.builder.addAllowedApplication(pkName);
                                AppLogger.logInfo("[VpnImpl] inside BROWSERS_PACKAGES  "+pkName);
                            }catch (Exception e){
                                AppLogger.logInfo("[FirewallVpnService] inside BROWSERS_PACKAGES establishVPN() "+e.toString());
                            }
                        }
                    }

                    // establish() returns null when the app has not been granted VPN permission.
                    // The null check below reports that instead of entering the loop.
                    VpnImpl.this.mInterface = VpnImpl.this.builder.establish();
                    AppLogger.logInfo("[VpnImpl] inside BROWSERS_PACKAGES after re-established ");
                    ErrorLogger.getInstance(MyApplication.getAppContext()).logError("[VpnImpl] inside run() BROWSERS_PACKAGES added");


                    // A new queue and pool are built on each worker run. With an unbounded
                    // LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core size
                    // only when the queue is full, so at most 12 threads run and extra hold tasks
                    // wait in the queue.
                    mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
                    execService = new ThreadPoolExecutor(12, 100,
                            KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDecodeWorkQueue);

                    // Without a tunnel descriptor, the status is set and run() falls through to
                    // finally, which tears the service down.
                    if (mInterface == null) {
                        MainActivity.updateStatus("Couldn't open VPN interface");
                    } else {
                        in = new FileInputStream(mInterface.getFileDescriptor());
                        // Both streams wrap the same descriptor: reads take packets from routed
                        // apps and writes deliver packets back to them.
                        out = new FileOutputStream(mInterface.getFileDescriptor());

                        if (in == null || out == null) {
                            MainActivity.updateStatus("Bad file descriptors: " + in + ", " + out);
                        } else {
                            AppLogger.logEvent(LOG_TAG, "about to enter loop");

                            // 32767 bytes holds any single packet read from the tunnel. The same
                            // buffer is cleared and reused for both inbound and outbound packets.
                            // A heap buffer: array() below needs a backing array, which a direct
                            // buffer need not have.
                            final ByteBuffer buffer = ByteBuffer.allocate(32767);
                            // Holds the byte count of the packet currently in the buffer. It is
                            // reassigned by the read and again by the fetch on every pass.
                            int len = 0;

                            // Reported once, just before the loop starts.
                            MainActivity.updateStatus("Running");


                                // The loop has no exit condition and ends only through an
                                // exception, such as an interrupted sleep or a failed read or
                                // write. Each pass runs ndkUpdate, then one read, a 30 ms sleep if
                                // a packet arrived, one fetch and a 10 ms sleep. An idle pass
                                // therefore takes at least 10 ms, which caps it near 100 passes a
                                // second; a pass with an inbound packet takes at least 40 ms.
                                while (true) {
                                    // first update whatever the C might want to write
                                    ndkUpdate();

                                    // process local file traffic
                                    ((Buffer) buffer).clear();
                                    // Reads go straight into the backing array. The number
                                    // returned is the packet length, and zero or a negative value
                                    // means no packet this pass.
                                    len = in.read(buffer.array());

                                    if (len > 0) {
                                        AppLogger.logEvent(LOG_TAG, ">>> INBOUND " + len + " bytes");
                                        ((Buffer) buffer).limit(len);

                                        AppLogger.logEvent(LOG_TAG, ">>> after INBOUND " + len + " bytes que size " + mDecodeWorkQueue.size());
                                        // The native call gets the whole array and the valid
                                        // length. The buffer is reused for the outbound fetch only
                                        // after this call returns.
                                        ndkProcessPacket(buffer.array(), len);
                                        Thread.sleep(30);
                                    }

                                    // process outgoing network traffic
                                    ((Buffer) buffer).clear();
                                    // The fetched packet overwrites the inbound bytes already
                                    // handed to native code. A return of zero or less means
                                    // nothing is waiting.
                                    len = ndkFetchOutgoingPacket(buffer.array());
                                    if (len > 0) {
                                        AppLogger.logEvent(LOG_TAG, "<<< OUTBOUND " + len + " bytes");


                                        ((Buffer) buffer).limit(len);

                                        // The shared verdict, domain and label are read here with
                                        // no locking, so the values come from whichever
                                        // getRedirectForDomain call finished last.
                                        AppLogger.logEvent(LOG_TAG, " getRedirectForDomain OUTBOUND status !" + myURLBlockStatus + "  url " + myURL+ " browser : " + VpnUrlFilter.pendingUrl);


                                        // The outgoing packet is routed by the latest verdict. For
                                        // blocked, ignore and any unrecognised verdict the packet
                                        // is written back to the tunnel unchanged; only hold hands
                                        // it to the pool. Blocking itself happens through the
                                        // loopback answer chosen in getRedirectForDomain.
                                        if (myURLBlockStatus.equalsIgnoreCase(VpnUrlFilter.blockedResult)) {
                                            AppLogger.logEvent(LOG_TAG, " getRedirectForDomain OUTBOUND found status blocked so inside if setting null !" + myURL);

                                            try {
                                                AppLogger.logEvent(LOG_TAG, " getRedirectForDomain OUTBOUND found status blocked browser !" +  VpnUrlFilter.pendingUrl);
                                                // When the blocked verdict belongs to an app whose
                                                // label contains this substring, the accessibility
                                                // service is also called. Three labels assigned in
                                                // checkPackageName contain it.
                                                if(VpnUrlFilter.pendingUrl.contains("UC Browser")){
                                                    AppLogger.logEvent(LOG_TAG, " getRedirectForDomain OUTBOUND found status blocked UC Found !" +  VpnUrlFilter.pendingUrl);
                                                    MyAccessibilityService.handleBlockedBrowser();
                                                }
                                                // In the blocked branch a failed write is logged and
                                                // the loop continues.
                                                out.write(buffer.array(), 0, len);
                                            } catch (Exception e) {
                                                AppLogger.logEvent(LOG_TAG, " getRedirectForDomain OUTBOUND found status blocked so inside if setting null !" + e.toString());
                                            }
                                        } else if (myURLBlockStatus.equalsIgnoreCase(VpnUrlFilter.ignoreResult)) {
                                            AppLogger.logEvent(LOG_TAG, " getRedirectForDomain OUTBOUND found status ignore so inside if setting null !" + myURL);
                                            try {
                                                // In the ignore branch a failed write is absorbed
                                                // silently and the loop continues.
                                                out.write(buffer.array(), 0, len);
                                            } catch (Exception e) {

                                            }
                                        } else if (myURLBlockStatus.equalsIgnoreCase(VpnUrlFilter.holdResult)) {
                                            AppLogger.logEvent(LOG_TAG, " getRedirectForDomain OUTBOUND found status hold so inside if setting null !" + myURL);
                                            // Hold packets go to the pool together with the
                                            // context, the buffer, the length, the output stream,
                                            // the current queue size and the domain, verdict and
                                            // label strings as they are now. This loop does not
                                            // write these packets itself.
                                            execService.submit(new SecureTeenVPNQueRunable(context, buffer, len, out, true, mDecodeWorkQueue.size(), myURL, myURLBlockStatus, VpnUrlFilter.pendingUrl));
                                        } else {
                                            AppLogger.logEvent(LOG_TAG, " getRedirectForDomain OUTBOUND found status any other inside if setting null !" + myURL);
                                            // This write is not wrapped in a try, unlike the
                                            // blocked and ignore branches, so a failure here ends
                                            // the loop through the outer catch and shuts the
                                            // service down.
                                            out.write(buffer.array(), 0, len);
                                        }

                                        // Both outcomes sleep 10 ms, which keeps an idle loop from
                                        // spinning between fetches.
                                        Thread.sleep(10);
                                    } else {
                                        Thread.sleep(10);
                                    }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches every failure in setup and in the loop, including the
                    // InterruptedException caused by onDestroy.
                    e.printStackTrace();
                    AppLogger.logEvent(LOG_TAG, "Exception()");
                    // isRunning still true means the worker failed by itself, so a restart is
                    // requested. false means onDestroy has already run. Example: the system stops
                    // the service, onDestroy clears the flag and interrupts the thread, the next
                    // sleep throws, and the status becomes "Error:
                    // java.lang.InterruptedException".
                    if(VpnImpl.this.isRunning) {
                        MainActivity.updateStatus("RequestRestart: " + e);
                    } else {
                        MainActivity.updateStatus("Error: " + e);
                    }
                }
                finally {
                    // Runs on every exit from run(), so a loop failure always closes the tunnel,
                    // clears the shared state and stops the service.
                    VpnImpl.this.onDestroy();
                }
            }

        }, "FilteringVpnServiceRunnable");

        AppLogger.logEvent(LOG_TAG, "starting the thread!");
        // Starting the thread is the last step; the fields the worker reads, such as
        // mPermissionManager and mInstance, are already set.
        mThread.start();

        // Returned to the system after a new worker is launched, the same value the early return
        // gives when one is already alive.
        return START_STICKY;
    }

}
