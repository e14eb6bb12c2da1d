/*
 * Exercises the video plugin's ad screens, ad controller, control bar, recommend layout, sound
 * player and format helpers on Robolectric's main looper, moved in fake time by advance, so each
 * countdown and poll is checked at exact points. Callbacks are captured by small recorders as
 * ordered strings. The SoundPlayer singleton and the paid flag persist across tests, so bindApp
 * resets them after the base class's newProcess, which JUnit runs first.
 */
package com.jalnoren.plugin.videool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.engine.GameActivity;
import com.jalnoren.interfaces.IPlaySoundStateChangeListener;
import com.jalnoren.plugin.videool.ad.PlayMovieCallback;
import com.jalnoren.plugin.videool.ad.ThirdAdController;
import com.jalnoren.plugin.videool.player.SoundPlayer;
import com.jalnoren.plugin.videool.player.VideoUtils;
import com.jalnoren.plugin.videool.widget.AdPauseLayout;
import com.jalnoren.plugin.videool.widget.AdPrepareLayout;
import com.jalnoren.plugin.videool.widget.AdThirdLayout;
import com.jalnoren.plugin.videool.widget.BBSeekBar;
import com.jalnoren.plugin.videool.widget.ControlBarLayout;
import com.jalnoren.plugin.videool.widget.RecommendLayout;
import com.jalnoren.plugins.pao.AccountPao;
import com.ralbetec.jalnoren.AppTestSupport;
import com.ralbetec.jalnoren.baseservice.utils.NotchScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoPluginTest extends AppTestSupport {

    private Activity activity;

    @Before
    public void bindApp() throws Exception {
        // setup drives the activity through create, start and resume before App.init receives it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.init(activity);
        setStatic(AccountPao.class, "paid", false);
        SoundPlayer player = SoundPlayer.getInstance();
        // Clearing the player, callback and resource id and re-enabling playback undoes what an
        // earlier test left on the singleton, stopAndDisable included.
        setField(player, "mediaPlayer", null);
        setField(player, "callback", null);
        setField(player, "currentResId", 0);
        player.enablePlayback();
    }

    /**
     * idleFor moves the main looper's fake clock forward by ms and runs every task due by then;
     * advance(0) runs only what is already due.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String imageFile() throws Exception {
        File file = File.createTempFile("adimage", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 6 PNG, so imageWidth reading 8 shows this file was the one loaded.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static int imageWidth(ImageView view) {
        // Fails with a ClassCastException if the view holds a drawable other than a
        // BitmapDrawable, and with a NullPointerException if it holds none.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Records the controller's reports in order.
     */
    private static class ThirdAdRecorder implements ThirdAdController.ThirdAdListener {
        final List<String> events = new ArrayList<>();
        AdThirdLayout ready;

        @Override
        public void onLayoutReady(AdThirdLayout adThirdView) {
            ready = adThirdView;
            events.add("ready");
        }

        @Override
        public void onLayoutResult(AdThirdLayout view, boolean isFirst) {
            // Each result is "null" when no layout came, "layout" when it is the one last reported
            // ready, else "other", followed by the first flag.
            events.add((view == null ? "null" : view == ready ? "layout" : "other") + " first=" + isFirst);
        }
    }

    @Test
    public void thirdAdCountsDownAboutFourSecondsAndReportsOnce() {
        ThirdAdController controller = new ThirdAdController();
        ThirdAdRecorder recorder = new ThirdAdRecorder();
        controller.setCallback(recorder);
        controller.show(activity);

        RelativeLayout adFrame = recorder.ready.findViewById(R.id.lay_pre_ad);
        assertEquals("AD", ((TextView) adFrame.getChildAt(0)).getText().toString());
        // One second in, the countdown reads 3s, so it started from four.
        advance(1000);
        assertEquals("倒计时 : 3s", text(recorder.ready, R.id.tv_ad_pre_time));
        assertEquals(View.VISIBLE, recorder.ready.findViewById(R.id.tv_ad_pre_time).getVisibility());
        // Five seconds paused must not end the ad; only running time counts.
        controller.pause();
        advance(5000);
        assertTrue(controller.isShowing());
        controller.resume();
        // Running time is now 1000 + 2900 = 3900 ms, under four seconds, so no result yet; 1100
        // more brings it to 5000 and the ad must be gone.
        advance(2900);
        assertEquals(Collections.singletonList("ready"), recorder.events);
        advance(1100);
        assertFalse(controller.isShowing());
        advance(5000);
        assertEquals(List.of("ready", "layout first=true"), recorder.events);

        // A second show of the same controller reports with first=false as its fourth event.
        controller.show(activity);
        advance(4000);
        assertEquals("layout first=false", recorder.events.get(3));
    }

    @Test
    public void thirdAdReportsNullAtOnceForAPaidAccountOrNoReadyAd() throws Exception {
        // For a paid account the null result arrives during show itself, without advancing the
        // clock.
        setStatic(AccountPao.class, "paid", true);
        ThirdAdController controller = new ThirdAdController();
        ThirdAdRecorder recorder = new ThirdAdRecorder();
        controller.setCallback(recorder);
        controller.show(activity);
        assertEquals(List.of("null first=true"), recorder.events);

        setStatic(AccountPao.class, "paid", false);
        // Without an App instance no ad is ready, and the second show reports first=false even
        // though the first produced no layout.
        setStatic(App.class, "instance", null);
        controller.show(activity);
        assertEquals(List.of("null first=true", "null first=false"), recorder.events);
    }

    @Test
    public void prepareAdShowsImageAndCountsDown() throws Exception {
        AdPrepareLayout layout = new AdPrepareLayout(activity);
        layout.setImage(imageFile());
        assertEquals(8, imageWidth(layout.findViewById(R.id.rl_ad_pre_img)));
        layout.setTipVisible(false);
        assertEquals(View.GONE, layout.findViewById(R.id.tv_ad_pre_adtip).getVisibility());

        final int[] finished = {0};
        AdPrepareLayout.CountdownListener listener = new AdPrepareLayout.CountdownListener() {
            @Override
            public void onFinish() {
                finished[0]++;
            }
        };
        // Starts a three-second countdown; advance(0) runs the first tick, which shows 3s.
        layout.start("3", listener);
        advance(0);
        assertEquals("倒计时 : 3s", text(layout, R.id.tv_ad_pre_time));
        advance(1000);
        // After one running second the text reads 2s, and three paused seconds leave it there.
        layout.setPause(true);
        advance(3000);
        assertEquals("倒计时 : 2s", text(layout, R.id.tv_ad_pre_time));
        layout.setPause(false);
        // Two more running seconds reach 0s and finish once; the later three seconds prove the
        // finish is not repeated.
        advance(2000);
        assertEquals("倒计时 : 0s", text(layout, R.id.tv_ad_pre_time));
        assertEquals(1, finished[0]);
        advance(3000);
        assertEquals(1, finished[0]);
    }

    @Test
    public void prepareAdCountsFromFiveWhenGivenNoTime() {
        // An empty string and "0" both fall back to five seconds, and a null listener must not
        // break the finish at 0s.
        for (String seconds : new String[]{"", "0"}) {
            AdPrepareLayout layout = new AdPrepareLayout(activity);
            layout.start(seconds, null);
            advance(0);
            assertEquals("倒计时 : 5s", text(layout, R.id.tv_ad_pre_time));
            advance(5000);
            assertEquals("倒计时 : 0s", text(layout, R.id.tv_ad_pre_time));
        }
    }

    @Test
    public void adShownOrStartedAgainRunsOneCountdownAndReportsOnce() {
        final int[] finished = {0};
        AdPrepareLayout prepare = new AdPrepareLayout(activity);
        // Starting again one second in must replace the running countdown, not add a second one.
        prepare.start("3", () -> finished[0]++);
        advance(1000);
        prepare.start("3", () -> finished[0]++);
        AdThirdLayout third = new AdThirdLayout(activity);
        third.start(() -> finished[0]++);
        advance(1000);
        third.start(() -> finished[0]++);
        // Each layout was started twice but reports once, so two finishes in all after ten
        // seconds.
        advance(10000);
        assertEquals(2, finished[0]);

        ThirdAdController controller = new ThirdAdController();
        ThirdAdRecorder recorder = new ThirdAdRecorder();
        controller.setCallback(recorder);
        controller.show(activity);
        advance(1000);
        // The second show restarts the timer: 3500 ms after it, 4500 ms after the first, the ad is
        // still up with no result.
        controller.show(activity);
        advance(3500);
        assertEquals(List.of("ready", "ready"), recorder.events);
        assertTrue(controller.isShowing());
        // At 4500 ms after the second show the single result arrives, still marked first.
        advance(1000);
        assertEquals(List.of("ready", "ready", "layout first=true"), recorder.events);
    }

    @Test
    public void pauseAdShowsImageTipAndHandsOnClicks() throws Exception {
        AdPauseLayout layout = new AdPauseLayout(activity);
        layout.setImage(imageFile());
        assertEquals(8, imageWidth(layout.findViewById(R.id.iv_ad_pau_img)));
        layout.setAdTipVisible(false);
        assertEquals(View.GONE, layout.findViewById(R.id.tv_ad_pau_adtip).getVisibility());
        layout.setAdTipVisible(true);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.tv_ad_pau_adtip).getVisibility());

        final List<String> clicks = new ArrayList<>();
        layout.setPauImgListener(v -> clicks.add("image"));
        layout.setPauCloseListener(v -> clicks.add("close"));
        layout.findViewById(R.id.iv_ad_pau_img).performClick();
        layout.findViewById(R.id.iv_ad_pau_close).performClick();
        assertEquals(List.of("image", "close"), clicks);
    }

    @Test
    public void controlBarPollsThePositionAndHandsOnDragsAndClicks() {
        ControlBarLayout bar = new ControlBarLayout(activity);
        BBSeekBar seekBar = bar.findViewById(R.id.bbsb);
        final long[] position = {5400};
        final List<String> seeks = new ArrayList<>();
        bar.setCallback(new ControlBarLayout.ProgressCallback() {
            @Override
            public void onSeek(int progress, boolean isFromUser) {
                seeks.add(progress + " " + isFromUser);
            }

            @Override
            public long getPosition() {
                return position[0];
            }
        });
        // Duration 65000 ms sets the seek bar maximum; advance(0) runs the first poll, which reads
        // 5400 ms, shown as 00:05 of 01:05.
        bar.setData(65000, 0);
        advance(0);
        assertEquals("00:05 / 01:05", text(bar, R.id.tv_time));
        assertEquals(65000, seekBar.getMax());
        position[0] = 7000;
        advance(200);
        assertEquals("00:07 / 01:05", text(bar, R.id.tv_time));
        // The first report is the bar's new maximum redrawing progress 0.
        assertEquals(List.of("0 false", "5400 false", "7000 false"), seeks);

        // A D-pad right press steps by 3250, a twentieth of the 65000 maximum, so 7000 becomes
        // 10250, reported as from the user.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("10250 true", seeks.get(3));

        // After pause a changed position is not polled, so the text stays at 00:07; resetProgress
        // then zeroes both bar and text.
        bar.pause();
        position[0] = 9000;
        advance(1000);
        assertEquals("00:07 / 01:05", text(bar, R.id.tv_time));
        bar.resetProgress();
        assertEquals(0, seekBar.getProgress());
        assertEquals("00:00 / 00:00", text(bar, R.id.tv_time));

        final boolean[] played = {false};
        bar.setPlayClickListener(v -> played[0] = true);
        bar.clickPlay();
        assertTrue(played[0]);
    }

    @Test
    public void recommendShowsTheAppImageTagAndBurstsEveryTenSeconds() throws Exception {
        RecommendLayout layout = new RecommendLayout(activity);
        ImageView app = layout.findViewById(R.id.iv_video_recommend_app);
        ImageView tag = layout.findViewById(R.id.iv_video_recommend_app_tag);
        layout.setImage(imageFile());
        assertEquals(8, imageWidth(app));
        assertEquals(View.VISIBLE, layout.findViewById(R.id.rel_video_recommend).getVisibility());

        layout.setTagResource(R.mipmap.ic_play);
        assertEquals(R.mipmap.ic_play, shadowOf(tag.getDrawable()).getCreatedFromResId());
        // A resource id of 0 is ignored, keeping the previous tag drawable.
        layout.setTagResource(0);
        assertEquals(R.mipmap.ic_play, shadowOf(tag.getDrawable()).getCreatedFromResId());

        layout.start();
        // start runs one burst at once and another every ten seconds: one animation at 0 ms, two
        // at 10000 ms.
        advance(0);
        assertEquals(1, shadowOf(app).getAnimations().size());
        advance(10000);
        assertEquals(2, shadowOf(app).getAnimations().size());
        layout.stop();
        advance(20000);
        assertEquals(2, shadowOf(app).getAnimations().size());
        layout.start();
        advance(0);
        // release after a restart also halts the bursts, so the count stops at three.
        layout.release();
        advance(20000);
        assertEquals(3, shadowOf(app).getAnimations().size());

        final boolean[] clicked = {false};
        layout.setRecommendClick(v -> clicked[0] = true);
        app.performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void recommendMarginFollowsTheCutout() {
        View plain = new RecommendLayout(activity).findViewById(R.id.rel_video_recommend);
        // With no cutout, notchSize having been reset to 0, the left margin is -40.
        assertEquals(-40, ((RelativeLayout.LayoutParams) plain.getLayoutParams()).leftMargin);

        // Safe insets of 30 on the left and 0 on top make updateCutModeHeight store max(0, 30) =
        // 30.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(new Rect(30, 0, 0, 0), Collections.singletonList(new Rect(0, 400, 30, 680))));
        NotchScreenUtil.updateCutModeHeight(activity);
        View notched = new RecommendLayout(activity).findViewById(R.id.rel_video_recommend);
        // A layout built after the update gets -40 + 30 = -10.
        assertEquals(-10, ((RelativeLayout.LayoutParams) notched.getLayoutParams()).leftMargin);
    }

    /**
     * Records the sound player's reports in order.
     */
    private static class SoundRecorder implements IPlaySoundStateChangeListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void playStart() {
            events.add("start");
        }

        @Override
        public void playComplete() {
            events.add("complete");
        }

        @Override
        public void playError() {
            events.add("error");
        }

        @Override
        public void playInterrupt() {
            events.add("interrupt");
        }
    }

    private static void soundsLast(int ms) {
        // Every data source is given a duration of ms and no preparation delay, so sounds start at
        // once and complete after ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private static DataSource playing() throws Exception {
        // Reads SoundPlayer's current MediaPlayer by reflection; its shadow's data source tells
        // which sound is loaded, and null means no player exists.
        MediaPlayer player = (MediaPlayer) getField(SoundPlayer.getInstance(), "mediaPlayer");
        return player == null ? null : shadowOf(player).getDataSource();
    }

    @Test
    public void soundReportsStartThenCompleteAndInterruptOnce() {
        soundsLast(300);
        SoundRecorder recorder = new SoundRecorder();
        SoundPlayer.getInstance().playRawWithCallback(activity, R.raw.video_error, recorder);
        // A 300 ms sound is playing right after the call, and 400 ms later it has reported start
        // then complete.
        assertTrue(SoundPlayer.getInstance().isPlaying());
        advance(400);
        assertEquals(List.of("start", "complete"), recorder.events);

        SoundRecorder interrupted = new SoundRecorder();
        SoundPlayer.getInstance().playRawWithCallback(activity, R.raw.video_nowifi, interrupted);
        // Stopping twice must report one interrupt to the new callback and nothing more to the one
        // that already completed.
        SoundPlayer.getInstance().stop();
        SoundPlayer.getInstance().stop();
        assertEquals(List.of("start", "interrupt"), interrupted.events);
        assertEquals(List.of("start", "complete"), recorder.events);
    }

    @Test
    public void soundThatCannotPlayReportsError() {
        // With no media info for any source the sound cannot play; the test expects error alone,
        // with no interrupt from the stop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        SoundRecorder recorder = new SoundRecorder();
        SoundPlayer.getInstance().playRawWithCallback(activity, R.raw.video_error, recorder);
        SoundPlayer.getInstance().stop();
        assertEquals(List.of("error"), recorder.events);
    }

    @Test
    public void disabledPlaybackBlocksUrlAndRawSoundsUntilEnabled() throws Exception {
        soundsLast(300);
        SoundPlayer player = SoundPlayer.getInstance();
        // While disabled, URL and raw sounds create no player, though the no-Wi-Fi warning still
        // shows its toast.
        player.stopAndDisable();
        player.playUrl("/sdcard/movie.mp3");
        player.playErrorSound(activity);
        assertNull(playing());
        player.playNoWifiWarning(activity);
        assertEquals("No Wi-Fi connection", ShadowToast.getTextOfLatestToast());
        assertNull(playing());

        // Once re-enabled, each call loads its own source: the URL path, then the error sound,
        // then a different warning sound, and playback continues.
        player.enablePlayback();
        player.playUrl("/sdcard/movie.mp3");
        assertEquals(DataSource.toDataSource("/sdcard/movie.mp3"), playing());
        assertTrue(player.isPlaying());
        player.playErrorSound(activity);
        DataSource errorSound = playing();
        player.playNoWifiWarning(activity);
        assertTrue(player.isPlaying());
        assertFalse(errorSound.equals(playing()));
    }

    @Test
    public void movieCallbackReachesTheGame() {
        // A successful movie status reaches the game as one message; newProcess cleared the list,
        // so it is the only entry.
        PlayMovieCallback.sendMovieCallback(PlayMovieCallback.STATUS_OK);
        assertEquals(List.of("PLAY_MOVIE_CALLBACK GLOBAL_PLAY_MOVIE_OK 1"), GameActivity.MESSAGES);
    }

    @Test
    public void durationRanges() {
        // 59999 ms, under a minute, is labelled as one minute; 450000 ms is 7.5 minutes and falls
        // in the 7-8 range.
        assertEquals("1分钟", VideoUtils.formatDurationRange(59999));
        assertEquals("7-8分钟", VideoUtils.formatDurationRange(450000));
        // From 15 minutes the label becomes a five-minute span: 900000 ms gives 15-20, 1200000 ms
        // 20-25, 1500000 ms the open-ended top label, while 899999 ms stays in 14-15.
        assertEquals("15分钟-20分钟", VideoUtils.formatDurationRange(900000));
        assertEquals("20分钟-25分钟", VideoUtils.formatDurationRange(1200000));
        assertEquals("25分钟以上", VideoUtils.formatDurationRange(1500000));
        assertEquals("14-15分钟", VideoUtils.formatDurationRange(899999));
    }

    @Test
    public void appKeys() {
        // An empty string gives the fixed default key; a link yields the path segment after
        // app_key, digits included; a link without it gives null, and a bare package name comes
        // back unchanged.
        assertEquals("com.ralbetec.jalnoren.selfcare", VideoUtils.extractAppKey(""));
        assertEquals("com.example.demo2", VideoUtils.extractAppKey("https://v.example/app_key/com.example.demo2/play"));
        assertEquals("com.game2d.puzzle", VideoUtils.extractAppKey("https://v.example/app_key/com.game2d.puzzle/play"));
        assertNull(VideoUtils.extractAppKey("https://v.example/play/42"));
        assertEquals("com.example.game", VideoUtils.extractAppKey("com.example.game"));
    }
}
