/*
 * Drives the timeline's navigation drawer. setUp marks terms and intro as done and adds one car
 * before the timeline starts. openDrawer taps the toolbar's image buttons and checks that the
 * drawer opened. open() clicks a drawer item, checks which screen that starts and builds it from
 * the same intent. One test checks that each screen marks its own drawer item as activated. The
 * other walks the header's sign-in from the fragment it opens to the account shown once the
 * sign-in result comes back.
 */
package com.quateno.carlife.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.quateno.carlife.R;
import com.quateno.carlife.TestSupport;
import com.quateno.carlife.cloudsync.GoogleSignInFragment;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.ui.car.CarListActivity;
import com.quateno.carlife.ui.statistics.StatisticsActivity;
import com.quateno.carlife.ui.timeline.TimelineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer of the timeline: its items and its account header. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * The screen every drawer action starts from.
     */
    private TimelineActivity timeline;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        DataManager.getInstance().acceptTerms();
        DataManager.getInstance().markIntroShown();
        DataManager.getInstance().getDatabase().insertNewCar(new Car(1, 2, 2015, 50, "12345678", "VIN1", "11A22", null, null));
        timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
    }

    private void openDrawer() {
        ViewGroup toolbar = timeline.findViewById(R.id.actionbar);
        // Clicks every ImageButton in the toolbar, the drawer toggle among them; the assertion
        // then proves the drawer opened.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(((DrawerLayout) timeline.findViewById(R.id.drawer)).isDrawerOpen(Gravity.START));
    }

    private Activity open(int item, Class<?> screen) throws Exception {
        openDrawer();
        // A click that starts nothing leaves next null, and the assertion below then fails.
        timeline.findViewById(item).performClick();
        Intent next = shadowOf(timeline).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Builds the started screen from that intent, so its drawer state comes from that screen's
        // own setup.
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void drawerOpensCarListAndStatistics() throws Exception {
        // The current screen's own drawer item is activated.
        assertTrue(timeline.findViewById(R.id.nav_timeline).isActivated());
        Activity cars = open(R.id.nav_car_list, CarListActivity.class);
        assertTrue(cars.findViewById(R.id.nav_car_list).isActivated());
        // This is also clicked on the timeline's drawer, because open() always works on the
        // timeline.
        Activity stats = open(R.id.nav_stats, StatisticsActivity.class);
        assertTrue(stats.findViewById(R.id.nav_stats).isActivated());
    }

    @Test
    public void headerSignsInAndShowsTheAccount() throws Exception {
        openDrawer();
        TextView name = timeline.findViewById(R.id.nav_name);
        // Before sign-in, the header's name line shows the sign-in prompt.
        assertEquals(timeline.getString(R.string.nav_sign_in), name.getText().toString());
        timeline.findViewById(R.id.nav_header).performClick();
        // Runs the transaction the click committed, so the fragment can be found at once.
        timeline.getSupportFragmentManager().executePendingTransactions();
        assertTrue(timeline.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GoogleSignInFragment);
        View signIn = timeline.findViewById(R.id.sign_in_button);
        // The sign-in button may start disabled, so the looper runs until it is enabled before the
        // click.
        TestSupport.idleUntil(signIn::isEnabled);
        signIn.performClick();
        ShadowActivity.IntentForResult request = shadowOf(timeline).getNextStartedActivityForResult();
        // Answers the sign-in request with a successful result carrying an email and a display
        // name, as the sign-in activity would.
        shadowOf(timeline).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "ann@example.com").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ann Lee"));
        // The button's removal shows that the result was handled; the header then shows the
        // returned account.
        TestSupport.idleUntil(() -> timeline.findViewById(R.id.sign_in_button) == null);
        assertEquals("Ann Lee", name.getText().toString());
        assertEquals("ann@example.com", ((TextView) timeline.findViewById(R.id.nav_email)).getText().toString());
    }
}
