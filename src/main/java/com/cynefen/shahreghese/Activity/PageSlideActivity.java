/*
 * Plays one audio track while a ViewPager shows slides timed to it. onCreate must bind the views
 * before the SIM check, the player setup and the seek bar run, because each of them uses fields
 * set earlier. Slides and timers start only when the SIM check passes. Slide start times are read
 * from an XML asset into timeList as minute and second pairs. A java.util.Timer is rescheduled for
 * each slide with the gap to the next entry, and the buttons, the timer and pause/resume all
 * reseek the audio or replace that one shared swipeTimer.
 */
package com.cynefen.shahreghese.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.cynefen.shahreghese.Adapter.ViewPagerAdapter;
import com.cynefen.shahreghese.Entity.Time;
import com.cynefen.shahreghese.PlayerManager.AudioPlayer;
import com.cynefen.shahreghese.R;
import com.cynefen.shahreghese.Util.DetectSimCart;
import com.cynefen.shahreghese.Util.Utils;
import com.cynefen.shahreghese.XMLManager.XMLParser;
import com.pandora.Pandora;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class PageSlideActivity extends AppCompatActivity {
    private static final String TAG = "PageSlideActivity";

    private final String XMLFileName = "story_time.xml";
    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    private AudioPlayer player;
    private MediaPlayer audio;
    private ImageView nextBtn, prevBtn, playBtn;
    /**
     * Empty until getXMLData runs. The last entry serves only as the end time of the slide before
     * it, so the highest page the code navigates to is size() - 2.
     */
    private ArrayList<Time> timeList = new ArrayList<>();
    private Timer swipeTimer;
    /**
     * Divisor that turns millisecond positions into seek bar units of 100 ms, so a 60000 ms track
     * gives a max of 600.
     */
    private static final int SeekBarPartition = 100;
    private SeekBar seekBar;
    private RelativeLayout share;
    private ViewGroup bannerContainer;
    private RelativeLayout adLayout;
    private Context context;
    /**
     * Set only when onPause stopped playback itself, so onResume restarts only audio that it
     * paused.
     */
    private boolean pausedAudio = false;
    private int pandoraCounter = 0;
    private int adCounter = 0;
    private ImageView noSimImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_slide);
        context = getApplicationContext();

        //init action bar
        Utils.designeActionBar(this);
        //keep screen active
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //show pandora ad
        showPandora();

        setView();
        checkSimCard();
        setMediaPlayer();
        initSeekBar();
        setShareBtn();
        setAdvertise();

        // iranSim was just set by checkSimCard. When it is false, no timing data or adapter is
        // loaded and no timer starts. The first timer fires after the gap between entry 0 and
        // entry 1.
        if (iranSim) {
            getXMLData();
            setViewPager();
            autoSwip(getExecutionTime(0));
        }
    }

    /**
     * The counter rises before the check, so the first call (count 1) shows the end splash and the
     * second shows the app list, alternating after that.
     */
    private void showPandora() {
        pandoraCounter++;
        if (pandoraCounter % 2 == 0) {
            Pandora.get().displayAppList();
        } else {
            Pandora.get().displayEndSplash();
        }
    }

    /**
     * Defaults to true and is overwritten by checkSimCard during onCreate. Handlers read it to
     * skip swipeTimer, which is only created when slides were set up.
     */
    private boolean iranSim = true;

    /**
     * Needs setView to have run first, since it toggles views found there.
     */
    private void checkSimCard() {
        noSimImg = findViewById(R.id.image_view_noSim);
        if (DetectSimCart.getInstance(context).isFromIran()) {
            viewPager.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
            prevBtn.setVisibility(View.VISIBLE);
            noSimImg.setVisibility(View.INVISIBLE);
            linearLayoutNoSim.setVisibility(View.INVISIBLE);
            iranSim = true;
        } else {
            linearLayoutNoSim.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            nextBtn.setVisibility(View.INVISIBLE);
            prevBtn.setVisibility(View.INVISIBLE);
            noSimImg.setVisibility(View.VISIBLE);
            noSimImg.setImageResource(R.drawable.sim_error);
            iranSim = false;
        }
    }

    private void setAdvertise() {
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPandora();
            }
        });
    }


    private void setMediaPlayer() {
        player = new AudioPlayer(context);
        audio = player.getAudio();
        player.start(audio);

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hitPlayBtn();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks moving past page size() - 2, the last page that has a following time
                // entry.
                if (viewPager.getCurrentItem() != timeList.size() - 2) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    goToAnotherSlide();
                    adCounter++;

                    // Every third successful page change, counting both buttons, triggers
                    // showPandora.
                    if (adCounter % 3 == 0)
                        showPandora();
                }
            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    goToAnotherSlide();
                    adCounter++;

                    if (adCounter % 3 == 0)
                        showPandora();
                }
            }
        });
    }

    /**
     * Cancels the pending advance before scheduling one sized to the new page, otherwise the old
     * timer would still fire. It then seeks to the page's start, e.g. entry 1:30 gives (60 + 30) *
     * 1000 = 90000 ms.
     */
    private void goToAnotherSlide() {
        swipeTimer.cancel();
        autoSwip(getExecutionTime(viewPager.getCurrentItem()));
        int min = Integer.parseInt(timeList.get(viewPager.getCurrentItem()).getMinute());
        int sec = Integer.parseInt(timeList.get(viewPager.getCurrentItem()).getSecond());
        int pos = ((min * 60) + sec) * 1000;
        player.playAtEspecificTime(audio, pos);
        // A manual page change also resumes playback if it was paused and switches the icon to
        // pause.
        if (!audio.isPlaying()) {
            playBtn.setImageResource(R.drawable.pause);
            audio.start();
        }
    }

    /**
     * Toggles playback. When resuming, the advance is scheduled only for what is left of the
     * current slide: with the next entry at 0:12 (12000 ms) and the position at 9500 ms, the delay
     * is 2500 ms.
     */
    private void hitPlayBtn() {
        if (audio != null) {
            if (audio.isPlaying()) {
                if (iranSim) swipeTimer.cancel();
                player.pause(audio);
                playBtn.setImageResource(R.drawable.play);
            } else {
                if (iranSim) {
                    int time = ((Integer.parseInt(timeList.get(viewPager.getCurrentItem() + 1).getMinute()) * 60) +
                            (Integer.parseInt(timeList.get(viewPager.getCurrentItem() + 1).getSecond())));
                    time = time * 1000;
                    autoSwip(time - audio.getCurrentPosition());
                }
                player.start(audio);
                playBtn.setImageResource(R.drawable.pause);
            }
        }
    }


    /**
     * Each call replaces swipeTimer with a new Timer, and a negative delay leaves it with nothing
     * scheduled. The task posts to the UI thread because page changes must happen there.
     */
    private void autoSwip(final int delay) {
        swipeTimer = new Timer();
        if (delay >= 0) {
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        // Read when the timer task fires, before the UI runnable runs.
                        final int currentPage = viewPager.getCurrentItem();

                        @Override
                        public void run() {
                            Log.i(TAG, "POS IS " + currentPage + " delay is " + delay);
                            // At the last reachable page, it wraps to page 0, toggles playback
                            // through hitPlayBtn, rewinds the audio to 0 and cancels the current
                            // swipeTimer, so no further advance stays queued.
                            if (currentPage == timeList.size() - 2) {
                                viewPager.setCurrentItem(0, true);
                                hitPlayBtn();
                                player.playAtEspecificTime(audio, 0);
                                swipeTimer.cancel();
                            } else {
                                // Otherwise it advances one page and chains a timer for the next
                                // slide's length.
                                viewPager.setCurrentItem(currentPage + 1, true);
                                swipeTimer.cancel();
                                autoSwip(getExecutionTime(currentPage + 1));
                            }

                        }
                    });
                }
            }, delay);
        }
    }

    /**
     * Returns the gap in ms between entry i and entry i + 1, e.g. 0:05 and 0:12 give (12 - 5) *
     * 1000 = 7000. With fewer than i + 2 entries, get throws IndexOutOfBoundsException.
     */
    private int getExecutionTime(int i) {
        int min = Integer.parseInt(timeList.get(i).getMinute());
        int sec = Integer.parseInt(timeList.get(i).getSecond());
        int nextMin = Integer.valueOf(timeList.get(i + 1).getMinute());
        int nextSec = Integer.valueOf(timeList.get(i + 1).getSecond());
        int time = (nextMin * 60 + nextSec) - (min * 60 + sec);
        time *= 1000;
        return time;
    }

    private void setViewPager() {
        adapter = new ViewPagerAdapter(this, Utils.getImagesList(context, timeList.size()));
        viewPager.setAdapter(adapter);
    }

    private LinearLayout linearLayoutNoSim;

    private void setView() {
        viewPager = findViewById(R.id.scroll_act_view_pager);
        viewPager.setPageTransformer(true, new ScaleTransform());
        viewPager.setClipToPadding(false);
        // Side padding with clipToPadding false lets neighbouring pages show at the edges, where
        // ScaleTransform shrinks them.
        viewPager.setPadding((int) (getResources().getDimension(R.dimen.view_pager_padding)), 0,
                (int) (getResources().getDimension(R.dimen.view_pager_padding)), 0);
        // Consuming every touch blocks manual swipes, so pages change only through the buttons and
        // the timer, keeping slide and audio aligned.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        nextBtn = findViewById(R.id.scroll_act_next);
        prevBtn = findViewById(R.id.scroll_act_prev);
        playBtn = findViewById(R.id.scroll_act_play);
        share = findViewById(R.id.scroll_act_share_btn);
        seekBar = findViewById(R.id.seekBar);
        bannerContainer = findViewById(R.id.scroll_act_ad);
        adLayout = findViewById(R.id.scroll_act_ad_btn);
        linearLayoutNoSim = findViewById(R.id.linear_icon_noSim);

        TextView title = findViewById(R.id.slide_act_title);
        TextView title2 = findViewById(R.id.slide_act_title2);
        title.setGravity(Gravity.CENTER);
        title2.setGravity(Gravity.CENTER);
    }

    private void setShareBtn() {
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The package name is appended directly after the link string.
                String shareText = getString(R.string.app_name) + "\n" +
                        getString(R.string.get_link) + "\n" +
                        getString(R.string.app_link) + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "share app link via:"));
            }
        });
    }

    /**
     * On an IO or parse error, timeList keeps its previous value, an empty list on first load, and
     * the error is only logged.
     */
    private void getXMLData() {
        XMLParser xmlParser = new XMLParser();
        try {
            InputStream is = getAssets().open(XMLFileName);
            timeList = xmlParser.parse(is);

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "couldn't find the xml file in the assets directory");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e(TAG, "error in parse func of XMLParser class");
        }
    }

    /**
     * Must run after setMediaPlayer, since the audio's duration sets the max. A position of 12345
     * ms shows as progress 123.
     */
    private void initSeekBar() {
        seekBar.setMax(audio.getDuration() / SeekBarPartition);
        final Handler mHandler = new Handler();
        PageSlideActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (audio != null) {
                    int mCurrentPosition = audio.getCurrentPosition() / SeekBarPartition;
                    seekBar.setProgress(mCurrentPosition);
                } else {
                    seekBar.setProgress(0);
                }

                // Reposts itself every 500 ms until the activity is destroyed.
                if (!isDestroyed()) mHandler.postDelayed(this, 500);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving for good: the slide timer stops and the player is released.
        if (iranSim) swipeTimer.cancel();
        player.pause(audio);
        // Nulling audio after release makes the seek bar loop show 0 and makes onPause skip
        // hitPlayBtn.
        audio.release();
        audio = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing through hitPlayBtn also cancels the slide timer, and the flag records that this
        // method did it.
        if (audio != null && audio.isPlaying()) {
            hitPlayBtn();
            pausedAudio = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // hitPlayBtn restarts the audio and reschedules the timer for the remainder of the current
        // slide.
        if (audio != null && pausedAudio) {
            hitPlayBtn();
            pausedAudio = false;
        }
    }
}
