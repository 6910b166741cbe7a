package soltetec.anysdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.base.facebook.FaceBookShareActivity;
import com.base.twitter.TwitterShareActivity;
import com.example.game.Engine;
import com.example.game.GameActivity;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.facebook.login.LoginManager;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.gs.android.GSCallback;
import com.gs.android.GameSDK;
import com.gs.android.base.model.GameModel;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import standin.BaseApi;
import standin.StandinServer;

/**
 * The engine's other commands, from the game activity through the bridge, the host and the
 * channel to GameSDK: role and zone, analytics, sharing, back/exit, the screen capture; and the
 * push service as the system starts it.
 */
@RunWith(GameRunner.class)
public class ChannelCommandsTest {
    /** What the game's GSCallback received, as "method(args)". */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void notifyZoneAndCreateRoleReachTheServerWithTheEnginesValues() throws Exception {
        // This test starts the server itself because it goes through the login menu, not
        // startGame.
        StandinServer.start();
        BaseApi.Account account = BaseApi.addAccount("player@example.com", "secret1");
        Activity menu = Launcher.openLoginMenu();
        String role = new JSONObject().put("roleId", "r-77").put("roleName", "Hero")
                .put("serverId", "s-3").put("serverName", "Three").toString();
        // Nobody is logged in yet: nothing is sent.
        DPSAnySdkPlatformBridge.notifyZone(role);
        DPSAnySdkPlatformBridge.createRole(role);
        // An always-true condition just idles, so anything those calls posted gets to run before
        // the check below.
        Launcher.idleUntil(() -> true);
        Launcher.logIn(menu, "player@example.com", "secret1");
        // Both lists are still empty after login, so the calls made before login were dropped, not
        // held until login.
        assertTrue(StandinServer.callsTo(BaseApi.NOTIFY_ZONE).isEmpty() && StandinServer.callsTo(BaseApi.CREATE_ROLE).isEmpty());

        DPSAnySdkPlatformBridge.notifyZone(role);
        DPSAnySdkPlatformBridge.createRole(role);

        // Waits on the server's logs for both actions before reading the recorded calls.
        Launcher.idleUntil(() -> log("notify_zone") != null && log("create_role") != null);
        StandinServer.Call zone = StandinServer.callsTo(BaseApi.NOTIFY_ZONE).get(0);
        // server_name is local while cp_server_name carries the engine's Three; both are checked
        // to keep the two apart.
        assertEquals("local", zone.get("server_name"));
        // Joined into one string so a single assertion covers all five fields; the access key is
        // the logged-in account's.
        assertEquals("r-77 Hero s-3 Three " + account.accessKey, zone.get("role_id") + " " + zone.get("role_name")
                + " " + zone.get("cp_server_id") + " " + zone.get("cp_server_name") + " " + zone.get("access_key"));
        StandinServer.Call created = StandinServer.callsTo(BaseApi.CREATE_ROLE).get(0);
        // createRole sends the role name under role, where notifyZone uses role_name.
        assertEquals("r-77 Hero s-3 Three", created.get("role_id") + " " + created.get("role") + " "
                + created.get("cp_server_id") + " " + created.get("cp_server_name"));
        assertEquals("0", log("create_role").get("res"));
        // The role is kept for pay.
        assertEquals("r-77 Hero", GameModel.getRole_id() + " " + GameModel.getRole_name());
        // createRole also fires af_create_role, seen both by the tracking stub and in a
        // track_event log.
        assertEquals("af_create_role", AppsFlyerLib.getInstance().trackedEvents().get(0).name);
        assertEquals("af_create_role", log("track_event").get("event_type"));

        // GameSDK.getUDID is the device id the SDK activated with and the channel sent at login.
        String udid = StandinServer.callsTo(BaseApi.ACTIVATE).get(0).get("udid");
        assertEquals(udid, GameSDK.getInstance().getUDID());
        // The login success argument is a JSON object whose extension_info field is itself a JSON
        // string, hence the two parses.
        String login = Engine.calls.stream().filter(c -> c.startsWith("nativeOnLoginSuccess(")).findFirst().get();
        JSONObject event = new JSONObject(login.substring("nativeOnLoginSuccess(".length(), login.length() - 1));
        assertEquals(udid, new JSONObject(event.getString("extension_info")).getString("UDID"));
    }

    @Test
    public void analyticsReachAppsFlyerTheLogAndFirebaseAndPushIsHandled() throws Exception {
        startGame();
        String event = new JSONObject().put("eventName", "level_up")
                .put("eventValue", new JSONObject().put("level", 3)).toString();

        DPSAnySdkPlatformBridge.trackEventAf(event);
        DPSAnySdkPlatformBridge.trackEventFb(event);
        // An event without values is dropped by the channel.
        DPSAnySdkPlatformBridge.trackEventAf(new JSONObject().put("eventName", "empty").toString());

        Launcher.idleUntil(() -> log("track_event") != null);
        AppsFlyerLib.TrackedEvent tracked = AppsFlyerLib.getInstance().trackedEvents().get(0);
        // Dev key the tracking stub was set up with.
        assertEquals("local-appsflyer-dev-key", AppsFlyerLib.getInstance().getDevKey());
        assertEquals("level_up {level=3}", tracked.name + " " + tracked.values);
        // Only one event: trackEventFb does not reach this stub, and the event without values was
        // dropped.
        assertEquals(1, AppsFlyerLib.getInstance().trackedEvents().size());
        Map<String, String> logged = log("track_event");
        assertEquals("appsflyer level_up {level=3}", logged.get("advertising_platform") + " "
                + logged.get("event_type") + " " + logged.get("event_params"));
        FirebaseAnalytics.LoggedEvent fired = FirebaseAnalytics.loggedEvents().get(0);
        // Firebase gets the values as bundle params, with the level read back as the string 3.
        assertEquals("level_up 3", fired.name + " " + fired.params.getString("level"));

        // Push: the system finds the messaging service by the manifest's intent filter and starts
        // it with a message, then with a new token; it handles each and stops.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("from", "sender-1").putExtra("google.message_id", "m-1").putExtra("gift", "gem_60");
        // resolveService matches the manifest's filter for the messaging action in this package.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(message, 0);
        assertEquals("com.gs.android.firebaselib.MyFirebaseMessagingService", found.serviceInfo.name);
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "push-token-1");
        for (Intent intent : new Intent[]{message, token}) {
            // Each intent gets a fresh service instance, created and started once, which must have
            // stopped itself by the time startCommand returns.
            ServiceController<? extends FirebaseMessagingService> push = Robolectric.buildService(
                    Class.forName(found.serviceInfo.name).asSubclass(FirebaseMessagingService.class), intent).create().startCommand(0, 1);
            assertTrue(shadowOf(push.get()).isStoppedBySelf());
            push.destroy();
        }
    }

    @Test
    public void sharesBySignedInUsersAreReportedDone() throws Exception {
        Activity game = startGame();
        // Signed-in accounts for both stubs, so both share screens complete without a login.
        LoginManager.setAccount("fb-1", "Player One");
        TwitterAuthClient.setAccount(42L, "player_one");

        DPSAnySdkPlatformBridge.shareTextFacebook(new JSONObject().put("content", "https://example.com/game").toString());
        openShareScreen(FaceBookShareActivity.class);
        DPSAnySdkPlatformBridge.shareTextTwitter(new JSONObject().put("content", "I won").toString());
        openShareScreen(TwitterShareActivity.class);
        // Opens the next screen the signed-in Twitter share started; the same step follows each
        // signed-in tweet below.
        Launcher.openStartedScreen();
        Launcher.idleUntil(() -> results.size() == 2);
        // The images, through GameSDK.
        Uri image = Uri.parse("content://game/shot.png");
        // The image shares go through GameSDK directly with a content Uri, not through the bridge.
        GameSDK.getInstance().facebookShare(game, image);
        openShareScreen(FaceBookShareActivity.class);
        GameSDK.getInstance().twitterShare(game, "My score", image);
        openShareScreen(TwitterShareActivity.class);
        Launcher.openStartedScreen();
        Launcher.idleUntil(() -> results.size() == 4);

        // The first argument alternates 0 and 1, matching the Facebook then Twitter order of the
        // calls.
        assertEquals("[onShareSuccess(0, Shared), onShareSuccess(1, Shared), onShareSuccess(0, Shared), onShareSuccess(1, Shared)]",
                results.toString());
        assertEquals(2, ShareDialog.sharedContents().size());
        // Only the image share is checked to be photo content.
        assertTrue(ShareDialog.sharedContents().get(1) instanceof SharePhotoContent);
        List<ComposerActivity.Tweet> tweets = ComposerActivity.tweets();
        // The text tweet has no image, so it reads null, and it carries the signed-in user's name.
        assertEquals("player_one I won null", tweets.get(0).userName + " " + tweets.get(0).text + " " + tweets.get(0).image);
        assertEquals("My score " + image, tweets.get(1).text + " " + tweets.get(1).image);

        // The two commands that the channel leaves empty start nothing.
        DPSAnySdkPlatformBridge.shareImgFacebook(new JSONObject().put("content", "x").toString());
        DPSAnySdkPlatformBridge.shareTextAndImgTwitter(new JSONObject().put("content", "x").toString());
        Launcher.idleUntil(() -> true);
        // Neither of these two commands queued a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sharesWithNobodySignedInAreNotDoneAndTheNextTweetIsDoneOnce() throws Exception {
        startGame();

        DPSAnySdkPlatformBridge.shareTextFacebook(new JSONObject().put("content", "https://example.com/game").toString());
        // Kept so the test can check that it finishes after the cancelled login.
        Activity facebook = openShareScreen(FaceBookShareActivity.class);
        Launcher.idleUntil(() -> results.size() == 1);
        DPSAnySdkPlatformBridge.shareTextTwitter(new JSONObject().put("content", "I won").toString());
        openShareScreen(TwitterShareActivity.class);
        Launcher.idleUntil(() -> results.size() == 2);

        // Facebook's login is cancelled: the share is cancelled (1); Twitter's sign-in fails: its
        // code reports that as a failure (2).
        assertEquals("[onShareFailure(0, 1, Share cancelled), onShareFailure(1, 2, Share failed)]", results.toString());
        assertTrue(facebook.isFinishing());
        assertTrue(ShareDialog.sharedContents().isEmpty() && ComposerActivity.tweets().isEmpty());

        // The next tweet, signed in, is reported done once.
        TwitterAuthClient.setAccount(42L, "player_one");
        DPSAnySdkPlatformBridge.shareTextTwitter(new JSONObject().put("content", "I won").toString());
        openShareScreen(TwitterShareActivity.class);
        Launcher.openStartedScreen();
        // Waiting for any size above 2 catches the first new result; the sublist must then hold
        // exactly one.
        Launcher.idleUntil(() -> results.size() > 2);
        assertEquals("[onShareSuccess(1, Shared)]", results.subList(2, results.size()).toString());
    }

    @Test
    public void backAndExitReachTheChannelAndTheCaptureIsDecoded() throws Exception {
        startGame();

        DPSAnySdkPlatformBridge.onClickBack();
        DPSAnySdkPlatformBridge.onExit();
        // Back and exit each log exit under the channel's tag, so two entries are expected.
        long exits = ShadowLog.getLogsForTag("bilibiliSeaSDK").stream().filter(l -> "exit".equals(l.msg)).count();
        assertEquals(2, exits);

        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A 32 by 20 PNG in the cache dir; the bridge decodes it from the path into a static
            // bitmap.
            Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DPSAnySdkPlatformBridge.captureScreenSucceed(shot.getPath());
        assertNotNull(DPSAnySdkPlatformBridge.mScreenCaptureBitmap);
        assertEquals("32x20", DPSAnySdkPlatformBridge.mScreenCaptureBitmap.getWidth() + "x"
                + DPSAnySdkPlatformBridge.mScreenCaptureBitmap.getHeight());
    }

    /** Starts the game; its GSCallback results are recorded in {@link #results}. */
    private Activity startGame() throws Exception {
        StandinServer.start();
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnSdkInitSuccess()"));
        // A dynamic proxy implements every GSCallback method; onShare calls are recorded as
        // name(args) by trimming the brackets that Arrays.toString adds.
        GameSDK.getInstance().addCallback((GSCallback) Proxy.newProxyInstance(GSCallback.class.getClassLoader(),
                new Class<?>[]{GSCallback.class}, (proxy, method, args) -> {
                    // equals and hashCode are answered so the SDK can store and compare the
                    // callback; every other method gets null, which only suits void or object
                    // return types.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    if (method.getName().startsWith("onShare")) {
                        String list = Arrays.toString(args);
                        results.add(method.getName() + "(" + list.substring(1, list.length() - 1) + ")");
                    }
                    return method.getName().equals("hashCode") ? 0 : null;
                }));
        return game;
    }

    /** Opens the share screen that the command started. */
    private static Activity openShareScreen(Class<? extends Activity> type) throws Exception {
        // Fails the test if the started screen is not of the expected class.
        Activity screen = Launcher.openStartedScreen();
        assertEquals(type, screen.getClass());
        return screen;
    }

    /**
     * First server log with the given actionname, or null while none has arrived.
     */
    private static Map<String, String> log(String action) {
        for (Map<String, String> log : BaseApi.logs) {
            if (action.equals(log.get("actionname"))) {
                return log;
            }
        }
        return null;
    }
}
