package in.gida.konnect;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import in.gida.konnect.Frags.GetPin;

/** The way in from the start by touch on a phone of 360 by 740 dp: each screen's controls have a size, lie on the screen and take a touch at their middle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void theScreensWithinThreeTouchesOfTheStartShowTheirControlsAndTakeTheirTouches() throws Exception {
        Robo.server();
        Main m = Robo.launch().get();
        fits(m.findViewById(R.id.loginViewCon));
        touch(m.findViewById(R.id.nopwbtn));
        fits(Robo.dialog(m).getWindow().getDecorView());
        touch(Robo.dialog(m).findViewById(R.id.negativeBtn));
        Robo.type(m, R.id.loginnumber, "9876543271");
        Robo.type(m, R.id.loginpw, "field123");
        touch(m.findViewById(R.id.loginBtn));
        Robo.until(() -> LoginTest.shows(m, GetPin.class));
        fits(m.findViewById(R.id.fragcon));
        Robo.type(m, R.id.pw1, "1357");
        Robo.type(m, R.id.pw2, "1357");
        touch(m.findViewById(R.id.savePinBtn));
        Robo.until(() -> m.homePager.isShown() && G.taskCounts.size() > 0);
        fits(Robo.list(m));

        touchRow(m, "Enterprise Installation");
        Robo.until(() -> m.pager2.isShown());
        fits(Robo.list(m));
        m.onBackPressed();
        Robo.until(() -> m.homePager.isShown());

        touchRow(m, "Network Assets");
        Robo.until(() -> m.details() != null);
        fits(m.details().getView());
        touch(m.findViewById(R.id.btnback1));
        Robo.until(() -> m.details() == null && m.homePager.isShown());

        touch(tab(m, "Tasks"));
        Robo.until(() -> frame(m) && m.homePager.getCurrentItem() == 1 && m.homePager.getScrollX() == m.homePager.getWidth());
        touchRow(m, "Material delivery: Ravi Menon");
        Robo.until(() -> m.details() != null);
        fits(m.details().getView());
    }

    /** Every control and text shown in root has a size and lies on the screen (scrolled to where it scrolls), and a touch at a control's middle reaches it. */
    private static void fits(View root) {
        ShadowLooper.idleMainLooper();
        check(root, root.getRootView());
    }

    private static void check(View v, View window) {
        if (!v.isShown() || v instanceof PagerTitleStrip) return;
        boolean control = v.hasOnClickListeners() || v instanceof EditText;
        if (control || v instanceof TextView && ((TextView) v).getText().length() > 0) {
            assertTrue("no size: " + describe(v), v.getWidth() > 0 && v.getHeight() > 0);
            Rect r = scrolledTo(v);
            boolean across = within(v, HorizontalScrollView.class) || within(v, ViewPager.class) || v.getRotation() != 0;
            assertTrue("off the screen: " + describe(v), (across || r.left >= 0 && r.right <= window.getWidth()) && r.top >= 0 && r.bottom <= window.getHeight());
            if (control) {
                View hit = target(window, r.centerX(), r.centerY());
                assertTrue("a touch at its middle reaches " + describe(hit) + ", not " + describe(v), hit == v || v instanceof ViewGroup && isAncestor(v, hit));
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(((ViewGroup) v).getChildAt(i), window);
    }

    /** The view that takes a touch at x, y of the window, as the window hands it down: the top child first, the deepest one that handles touches. */
    private static View target(View v, int x, int y) {
        if (!v.isShown() || !onScreen(v).contains(x, y)) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View t = target(g.getChildAt(i), x, y);
                if (t != null) return t;
            }
        }
        return v.isClickable() || v.hasOnClickListeners() || v instanceof AbsListView || v instanceof ScrollView ? v : null;
    }

    /** Where v lies in its window once what scrolls it has brought it on. */
    private static Rect scrolledTo(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        ShadowLooper.idleMainLooper();
        return onScreen(v);
    }

    private static Rect onScreen(View v) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        return new Rect(p[0], p[1], p[0] + v.getWidth(), p[1] + v.getHeight());
    }

    private static boolean within(View v, Class<?> kind) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) if (kind.isInstance(p)) return true;
        return false;
    }

    private static boolean isAncestor(View a, View v) {
        for (Object p = v == null ? null : v.getParent(); p instanceof View; p = ((View) p).getParent()) if (p == a) return true;
        return false;
    }

    private static String describe(View v) {
        if (v == null) return "nothing";
        String id = v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        Rect r = onScreen(v);
        return v.getClass().getSimpleName() + " " + id + " " + r.toShortString() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
    }

    /** A finger's tap at the middle of v, handed to v's window as the screen would. */
    private static void touch(View v) {
        Rect r = scrolledTo(v);
        assertTrue("can't be touched: " + describe(v), v.isShown() && v.getWidth() > 0 && v.getHeight() > 0
                && r.centerX() >= 0 && r.centerX() < v.getRootView().getWidth() && r.centerY() >= 0 && r.centerY() < v.getRootView().getHeight());
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0);
        v.getRootView().dispatchTouchEvent(down);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        v.getRootView().dispatchTouchEvent(up);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Draws a frame of the window, as the screen does (the pager's page slides on with the frames). */
    private static boolean frame(Main m) {
        View root = m.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** The home pages' tab with this title. */
    private static View tab(Main m, String title) {
        ViewGroup strip = (ViewGroup) m.homePager.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++)
            if (strip.getChildAt(i) instanceof TextView && ((TextView) strip.getChildAt(i)).getText().toString().equals(title)) return strip.getChildAt(i);
        throw new AssertionError("no tab " + title);
    }

    /** Touches the row of the shown list whose title is this text. */
    private static void touchRow(Main m, String title) {
        Robo.until(() -> Robo.titles(Robo.list(m)).contains(title));
        ListView l = Robo.list(m);
        int i = Robo.titles(l).indexOf(title);
        l.setSelection(i);
        ShadowLooper.idleMainLooper();
        touch(l.getChildAt(i - l.getFirstVisiblePosition()));
    }
}
