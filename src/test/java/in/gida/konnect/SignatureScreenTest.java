package in.gida.konnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import in.gida.konnect.Frags.SignatureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The signature pad as the Details screens open it for a signature row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureScreenTest {

    static void draw(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 8 * i, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 170, 100, 0));
    }

    @Test
    public void drawClearSaveAndCancel() throws Exception {
        Robo.server();
        Main main = Robo.launch().get();
        int[] calls = {0};
        G.onSignatureCbData = null;
        G.onSignatureCB = () -> calls[0]++;

        main.showSignature();
        ShadowLooper.idleMainLooper();
        View screen = main.getSupportFragmentManager().findFragmentByTag("signature").getView();
        SignatureView sv = screen.findViewById(R.id.sv);
        assertTrue(sv.getWidth() > 0);

        // nothing drawn: Save refuses
        screen.findViewById(R.id.sigsave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, calls[0]);
        draw(sv);
        assertTrue(sv.hasSignature);
        screen.findViewById(R.id.sigclick).performClick();
        assertFalse(sv.hasSignature);

        draw(sv);
        screen.findViewById(R.id.sigsave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls[0]);
        byte[] png = G.onSignatureCbData;
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Math.min(480, sv.getWidth()), b.getWidth());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("signature"));

        main.showSignature();
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().findFragmentByTag("signature").getView().findViewById(R.id.sigcancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("signature"));
        assertEquals(1, calls[0]);
        assertNotNull(G.onSignatureCbData);
    }
}
