package in.gida.konnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

/** The picture a task screen shows through Main.showImage, fitted in the viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {

    @Test
    public void showsThePictureFittedAndBackCloses() throws Exception {
        Robo.server();
        Main main = Robo.launch().get();
        // a nearly square portrait picture, wider for its height than the viewer
        Bitmap pic = Bitmap.createBitmap(900, 1000, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.PNG, 100, png);

        main.showImage("Market Activity", png.toByteArray());
        ShadowLooper.idleMainLooper();
        assertEquals("Market Activity", ((TextView) main.findViewById(R.id.imagetitle)).getText().toString());
        View viewer = main.findViewById(R.id.image);
        Bitmap shot = Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888);
        viewer.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(viewer.getWidth() / 2, viewer.getHeight() / 2));
        // fitted to the width: the picture is whole, with bands above and below
        assertNotEquals(Color.RED, shot.getPixel(viewer.getWidth() / 2, 1));
        assertEquals(Color.RED, shot.getPixel(1, viewer.getHeight() / 2));

        main.onBackPressed();
        assertNull(main.findViewById(R.id.image));
    }
}
