// Stand-in for the device's PDF renderer's page (android.graphics.pdf.PdfRenderer.Page): a
// Robolectric shadow, registered in robolectric.properties, that paints a page plainly: one fill
// with the page's number on it.
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {
    private int index;
    private float width;
    private float height;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        ShadowPdfRenderer document = Shadow.extract(renderer);
        this.index = index;
        width = document.pageSizes.get(index)[0];
        height = document.pageSizes.get(index)[1];
    }

    @Implementation
    protected int getWidth() {
        return (int) width;
    }

    @Implementation
    protected int getHeight() {
        return (int) height;
    }

    /**
     * Unlike the platform, which renders the PDF's content through transform into destClip, this
     * ignores destClip, transform and renderMode.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        Canvas canvas = new Canvas(destination);
        canvas.drawColor(Color.rgb(0xD4, 0xE0, 0xF5));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(destination.getHeight() / 4f);
        canvas.drawText(String.valueOf(index + 1), destination.getWidth() / 2f, destination.getHeight() / 2f, paint);
    }

    /**
     * Empty, where the platform's close releases the page.
     */
    @Implementation
    protected void close() {
    }
}
