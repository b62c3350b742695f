/*
 * Checks getBitmapRectCenterInside, called with bitmap width and height, then view width and
 * height, as plain JVM unit tests. The rectangle returned must keep the bitmap's aspect ratio, fit
 * the view without ever scaling up, sit centred, and have its fractional sizes rounded up.
 */
package sellezo.com.sellezo;

import android.graphics.Rect;

import org.junit.Test;

import static com.selririo.photocrop.cropoverlay.utils.ImageViewUtil.getBitmapRectCenterInside;
import static org.junit.Assert.assertEquals;

public class ImageViewUtilTest {
    @Test
    public void widerAndTallerBitmapsFillOneSideAndAreCentredOnTheOther() {
        // A 2000x1000 bitmap scales to 1000x500 in a 1000x1000 view, so it starts 250 from the top
        // and ends at 750.
        assertEquals(new Rect(0, 250, 1000, 750), getBitmapRectCenterInside(2000, 1000, 1000, 1000));
        assertEquals(new Rect(250, 0, 750, 1000), getBitmapRectCenterInside(1000, 2000, 1000, 1000));
        // 3000x2000 scales to 1000x666.67. The height rounds up to 667 and the top offset to 167,
        // so the bottom is 167 + 667 = 834.
        assertEquals(new Rect(0, 167, 1000, 834), getBitmapRectCenterInside(3000, 2000, 1000, 1000));
    }

    @Test
    public void smallBitmapIsNotScaledUpAndFractionalSizesRoundUp() {
        // 200x100 is smaller than the view, so it keeps its size and is centred: left (1000 - 200)
        // / 2 = 400, top 450.
        assertEquals(new Rect(400, 450, 600, 550), getBitmapRectCenterInside(200, 100, 1000, 1000));
        // 1000x333 at half scale is 500x166.5. The height rounds up to 167, and the top offset
        // (500 - 167) / 2 = 166.5 rounds up to 167.
        assertEquals(new Rect(0, 167, 500, 334), getBitmapRectCenterInside(1000, 333, 500, 500));
    }
}
