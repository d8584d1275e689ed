package in.gida.konnect;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.gida.konnect.Frags.InfoDialog;

import org.robolectric.shadows.ShadowLooper;

/** Test helper for the screens: the open screen, and the dialog on top. */
final class ScreensUi {

    private ScreensUi() {
    }

    static View screen(Main main, String tag) {
        ShadowLooper.idleMainLooper();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    /** The dialog shown now, or null. */
    static InfoDialog dialog(Main main) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoDialog && f.isAdded() && ((InfoDialog) f).getDialog() != null && ((InfoDialog) f).getDialog().isShowing()) return (InfoDialog) f;
        }
        return null;
    }

    static String dialogTitle(Main main) {
        return ((TextView) dialog(main).getDialog().findViewById(R.id.info_title)).getText().toString();
    }

    static String dialogMsg(Main main) {
        return ((TextView) dialog(main).getDialog().findViewById(R.id.info_msg)).getText().toString();
    }

    /** Taps a dialog button (R.id.positiveBtn or R.id.negativeBtn). */
    static void tap(Main main, int button) {
        ((Button) dialog(main).getDialog().findViewById(button)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the dialog with this title (the answer of a request). */
    static void awaitDialog(Main main, int title) {
        String t = main.getString(title);
        Robo.until(() -> dialog(main) != null && dialogTitle(main).equals(t));
    }
}
