/*
 * Hosts intro slides in a ViewPager above a bar of skip, next and done buttons. onCreate wires the
 * buttons and then calls the subclass's init, where addSlide fills the slide list. Only after that
 * does it set the adapter, so slides belong in init. A page-change listener forwards scrolling and
 * selection to the abstract hooks. It also remembers the last accepted page, so a forward move can
 * be refused through canProceed. Button visibility comes from the skip and progress flags and from
 * whether the pager is on the last slide; updateButtons applies it once at the end of onCreate,
 * and the page listener does not call it.
 */
package com.quateno.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.quateno.carlife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the slides added in init, over a bar with skip, next and done. Moving forward, by next
 * or by a swipe, needs canProceed().
 */
public abstract class BaseIntroActivity extends AppCompatActivity {

    /**
     * The adapter reads this list by position, so the order of addSlide calls is the page order.
     */
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;
    /**
     * Read only by updateButtons, so a change made after onCreate shows once updateButtons runs
     * again.
     */
    private boolean skipEnabled = true;
    /**
     * Read by showDoneButton and showNextButton; when false, both of them hide their button.
     */
    private boolean progressEnabled = true;
    private boolean vibrate;
    /**
     * Passed to Vibrator.vibrate as a duration in milliseconds.
     */
    private int vibrateIntensity = 20;
    /**
     * Last page the selection listener accepted; a move is "forward" when the new position is
     * greater than this. It starts at 0, the pager's first item.
     */
    private int page;

    public abstract void init(Bundle savedInstanceState);

    public abstract boolean canProceed();

    public abstract void onSkipPressed();

    public abstract void onDonePressed();

    public abstract void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    public abstract void onPageSelected(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appintro_layout);
        pager = (ViewPager) findViewById(R.id.appintro_pager);
        skipButton = (Button) findViewById(R.id.appintro_skip);
        nextButton = (Button) findViewById(R.id.appintro_next);
        doneButton = (Button) findViewById(R.id.appintro_done);
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button vibrates first, before it is dispatched.
                if (vibrate)
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(vibrateIntensity);
                // Any button other than skip or done is next. Next asks canProceed() before moving
                // one page, and the resulting page change is checked by the selection listener
                // again.
                if (v == skipButton)
                    onSkipPressed();
                else if (v == doneButton)
                    onDonePressed();
                else if (canProceed())
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        };
        skipButton.setOnClickListener(buttonListener);
        nextButton.setOnClickListener(buttonListener);
        doneButton.setOnClickListener(buttonListener);

        // init runs before the adapter exists, so the slides it adds are counted when the pager
        // first asks getCount.
        init(savedInstanceState);

        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment yet
        // for that position.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                BaseIntroActivity.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe forward that canProceed() refuses snaps back to the page it left (at once:
                // a smooth scroll started inside this callback would end on the refused page).
                if (position > page && !canProceed()) {
                    pager.setCurrentItem(page, false);
                    return;
                }
                // Only accepted pages update page. A backward move never asks canProceed. After a
                // refused swipe from 2 to 3, the snap back re-enters with 2, which is not past
                // page 2, so the subclass hears onPageSelected(2) again.
                page = position;
                BaseIntroActivity.this.onPageSelected(position);
            }
        });
        // The pager reports no selection for its initial item, so the subclass hook is called
        // directly for page 0, without a canProceed check.
        onPageSelected(0);
        // With one slide, item 0 equals size - 1, so done shows at once. With no slides, 0 is not
        // -1, so next shows.
        updateButtons();
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setBarColor(int color) {
        findViewById(R.id.appintro_bar).setBackgroundColor(color);
        // Dark text on a light bar, white text on a dark one.
        int textColor = Color.luminance(color) > 0.5f ? Color.DKGRAY : Color.WHITE;
        for (int id : new int[]{R.id.appintro_skip, R.id.appintro_next, R.id.appintro_done}) {
            ((Button) findViewById(id)).setTextColor(textColor);
        }
    }

    public void setDoneText(String text) {
        doneButton.setText(text);
    }

    public void showSkipButton(boolean show) {
        // Takes effect at the next updateButtons; when false, skip becomes INVISIBLE, so it keeps
        // its space in the bar.
        skipEnabled = show;
    }

    /**
     * Whether next and done show at all.
     */
    public void setProgressButtonEnabled(boolean enabled) {
        progressEnabled = enabled;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * Vibration length in milliseconds.
     */
    public void setVibrateIntensity(int intensity) {
        vibrateIntensity = intensity;
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        // The true flag makes the pager draw its pages in reverse order while the transformer
        // runs.
        pager.setPageTransformer(true, transformer);
    }

    public void setDoneButtonEnabled(boolean enabled) {
        // Only enables or disables the button; whether it shows depends on showDoneButton.
        doneButton.setEnabled(enabled);
    }

    public void showDoneButton() {
        nextButton.setVisibility(View.GONE);
        // When progress is disabled, this leaves both next and done GONE.
        doneButton.setVisibility(progressEnabled ? View.VISIBLE : View.GONE);
    }

    public void showNextButton() {
        doneButton.setVisibility(View.GONE);
        nextButton.setVisibility(progressEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Done on the last slide, next before it.
     */
    protected void updateButtons() {
        skipButton.setVisibility(skipEnabled ? View.VISIBLE : View.INVISIBLE);
        // The last-slide test uses the pager's current item against the slide count.
        if (pager.getCurrentItem() == slides.size() - 1)
            showDoneButton();
        else
            showNextButton();
    }
}
