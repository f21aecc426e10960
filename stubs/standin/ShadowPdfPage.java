// Stand-in for the device's PDF renderer's page (android.graphics.pdf.PdfRenderer.Page): a
// Robolectric shadow, registered in robolectric.properties, that paints a page plainly from its
// content stream: filled rectangles in their colours and text lines at their places.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {
    private static final Pattern OPERATION = Pattern.compile(
            "([\\d.]+) ([\\d.]+) ([\\d.]+) rg|([\\d.]+) ([\\d.]+) ([\\d.]+) ([\\d.]+) re f"
                    + "|/\\w+ ([\\d.]+) Tf|([\\d.]+) ([\\d.]+) Td|\\((.*?)\\) Tj");

    private int index;
    private float width;
    private float height;
    private String contents;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        ShadowPdfRenderer document = Shadow.extract(renderer);
        this.index = index;
        width = document.pageSizes.get(index)[0];
        height = document.pageSizes.get(index)[1];
        contents = document.pageContents.get(index);
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return (int) width;
    }

    @Implementation
    protected int getHeight() {
        return (int) height;
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        Canvas canvas = new Canvas(destination);
        // PDF space starts at the bottom left, in points.
        float scale = destination.getWidth() / width;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float x = 0;
        float y = 0;
        Matcher operation = OPERATION.matcher(contents);
        while (operation.find()) {
            if (operation.group(1) != null) {
                paint.setColor(Color.rgb(Float.parseFloat(operation.group(1)),
                        Float.parseFloat(operation.group(2)), Float.parseFloat(operation.group(3))));
            } else if (operation.group(4) != null) {
                float left = Float.parseFloat(operation.group(4));
                float bottom = Float.parseFloat(operation.group(5));
                canvas.drawRect(left * scale, (height - bottom - Float.parseFloat(operation.group(7))) * scale,
                        (left + Float.parseFloat(operation.group(6))) * scale, (height - bottom) * scale, paint);
            } else if (operation.group(8) != null) {
                paint.setTextSize(Float.parseFloat(operation.group(8)) * scale);
            } else if (operation.group(9) != null) {
                x = Float.parseFloat(operation.group(9));
                y = Float.parseFloat(operation.group(10));
            } else {
                canvas.drawText(operation.group(11), x * scale, (height - y) * scale, paint);
            }
        }
    }

    @Implementation
    protected void close() {
    }
}
