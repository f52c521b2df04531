/*
 * Robolectric tests for the story screen: a slide pager, narration from the MediaPlayer in the
 * activity's private "audio" field, a seek bar, play, previous and next controls, and ad buttons.
 * setUp gives every media source a 9000 ms length and clears DetectSimCart's static instance so
 * each test looks up the SIM again. Tests that call iranianSim expect the story, and the ones that
 * skip it get the no-SIM panel. The slide timer runs on real time, so waitForSlide sleeps and
 * idles the main looper until the pager reaches a slide.
 */
package com.cynefen.shahreghese.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.cynefen.shahreghese.R;
import com.cynefen.shahreghese.Start;
import com.cynefen.shahreghese.Util.DetectSimCart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PageSlideActivityTest {

    private ActivityController<PageSlideActivity> controller;
    private PageSlideActivity activity;
    private MediaPlayer audio;
    private ViewPager pager;

    @Before
    public void setUp() {
        // The device's part: the narration's length, and a fresh SIM lookup for this test's context.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
        // ourInstance is static and outlives a test; nulling it stops one test's SIM result from
        // carrying into the next.
        ReflectionHelpers.setStaticField(DetectSimCart.class, "ourInstance", null);
    }

    private static void iranianSim() {
        // Must run before open, since the activity reads the operator while it is being set up.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkOperator("43211");
    }

    private void open(Intent intent) {
        // setup drives create, start, post-create, resume and visible, so narration is already
        // expected to play once this returns.
        controller = Robolectric.buildActivity(PageSlideActivity.class, intent).setup();
        activity = controller.get();
        // Read by field name, so renaming that field in the activity breaks these tests.
        audio = ReflectionHelpers.getField(activity, "audio");
        pager = activity.findViewById(R.id.scroll_act_view_pager);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int playIcon() {
        // getCreatedFromResId reports which drawable resource the icon was loaded from, so play
        // and pause can be told apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.scroll_act_play)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> ads() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pandora")) shown.add(item.msg);
        return shown;
    }

    /** The slide timer runs in real time: waits for it to post its swipe, then runs it. */
    private void waitForSlide(int slide) throws InterruptedException {
        // Ten-second deadline; on timeout the assert below fails and reports the slide actually
        // shown.
        long end = System.currentTimeMillis() + 10000;
        while (pager.getCurrentItem() != slide && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(slide, pager.getCurrentItem());
    }

    @Test
    public void storyFromStartButtonFollowsNarration() throws Exception {
        iranianSim();
        Start.launch().findViewById(R.id.start_story).performClick();
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(audio.isPlaying());
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // A maximum of 90 for 9000 ms of narration means one unit per 100 ms, so after one second
        // of looper time the progress is 1000 / 100 = 10.
        assertEquals(90, seekBar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(10, seekBar.getProgress());
        // The first slide change comes only from the real-time timer, and narration is expected to
        // keep playing across it.
        waitForSlide(1);
        assertTrue(audio.isPlaying());
    }

    @Test
    public void lastSlideGoesBackToFirstPausedAndRewound() throws Exception {
        iranianSim();
        open(null);
        click(R.id.scroll_act_next);
        click(R.id.scroll_act_next);
        // After the next clicks, the timer is expected to bring the pager back to slide 0 with
        // narration stopped and rewound.
        waitForSlide(0);
        assertFalse(audio.isPlaying());
        assertEquals(0, audio.getCurrentPosition());
        assertEquals(R.drawable.play, playIcon());
    }

    @Test
    public void controlsToggleNarrationAndMoveSlides() throws Exception {
        iranianSim();
        open(null);
        click(R.id.scroll_act_play);
        assertFalse(audio.isPlaying());
        assertEquals(R.drawable.play, playIcon());
        // Toggling twice proves the button both pauses and resumes.
        click(R.id.scroll_act_play);
        assertTrue(audio.isPlaying());
        assertEquals(R.drawable.pause, playIcon());

        click(R.id.scroll_act_play);
        // Next is clicked while paused, yet the expected result is playback from slide 1's start.
        click(R.id.scroll_act_next);
        assertEquals(1, pager.getCurrentItem());
        // 3000 ms is where slide 1's narration is expected to begin after the jump.
        assertEquals(3000, audio.getCurrentPosition());
        assertTrue(audio.isPlaying());
        assertEquals(R.drawable.pause, playIcon());
        click(R.id.scroll_act_next);
        click(R.id.scroll_act_next);
        assertEquals(2, pager.getCurrentItem());
        // Of the three next clicks, only one is expected to trigger an ad.
        assertEquals(Arrays.asList("displayEndSplash"), ads());
        click(R.id.scroll_act_prev);
        assertEquals(1, pager.getCurrentItem());
        // Going back to slide 1 seeks to its start again, and prev adds the app list after the
        // earlier end splash.
        assertEquals(3000, audio.getCurrentPosition());
        assertEquals(Arrays.asList("displayEndSplash", "displayAppList"), ads());
    }

    @Test
    public void withoutIranianSimShowsNoSimPanel() {
        open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_icon_noSim).getVisibility());
        ImageView noSim = activity.findViewById(R.id.image_view_noSim);
        assertEquals(View.VISIBLE, noSim.getVisibility());
        assertEquals(R.drawable.sim_error, shadowOf(noSim.getDrawable()).getCreatedFromResId());
        // The pager is GONE, taking no space, while the arrows below are INVISIBLE and keep their
        // space.
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scroll_act_next).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scroll_act_prev).getVisibility());
    }

    @Test
    public void shareOffersAppLink() {
        open(null);
        click(R.id.scroll_act_share_btn);
        // The share chooser is read from this activity's own record of started intents.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text sits inside the chooser's EXTRA_INTENT, not on the chooser itself.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Audio storybook\nGet the app here:\nhttps://play.google.com/store/apps/details?id=com.cynefen.shahreghese",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adsOnOpeningAndAdButtonAlternate() {
        open(null);
        click(R.id.scroll_act_ad_btn);
        click(R.id.scroll_act_ad_btn);
        // Opening the screen already logs one end splash; the two ad button clicks then add the
        // app list and another end splash.
        assertEquals(Arrays.asList("displayEndSplash", "displayAppList", "displayEndSplash"), ads());
    }

    @Test
    public void backgroundPausesNarrationAndBackStopsIt() throws Exception {
        iranianSim();
        open(null);
        // Going to the background is expected to pause narration, and resume to restart it.
        controller.pause();
        assertFalse(audio.isPlaying());
        controller.resume();
        assertTrue(audio.isPlaying());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // After back finishes the activity, the rest of the lifecycle is driven by hand; END is
        // the state of a released player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
        // Past the first slide's end: no swipe and no seek bar update may be left behind.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
        // A next scheduled time of zero means nothing is left queued on the main looper, so no
        // seek bar update survived destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
