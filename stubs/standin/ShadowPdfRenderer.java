// Stand-in for the device's PDF renderer (android.graphics.pdf.PdfRenderer), which does not run
// under Robolectric: a Robolectric shadow, registered in robolectric.properties, that reads the
// page count and page sizes of a plain PDF file. ShadowPdfPage paints each page plainly.
package standin;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-z])(.*?)>>\\s*endobj", Pattern.DOTALL);
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*[-\\d.]+\\s+[-\\d.]+\\s+([\\d.]+)\\s+([\\d.]+)");

    @RealObject
    private PdfRenderer realRenderer;
    private FileInputStream input;
    final List<float[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // Closed through the stream: ParcelFileDescriptor.close needs java.io opened to Robolectric.
        this.input = new FileInputStream(input.getFileDescriptor());
        String pdf = new String(this.input.readAllBytes(),
                StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF")) {
            throw new IOException("not a PDF file");
        }
        Matcher page = PAGE.matcher(pdf);
        while (page.find()) {
            Matcher box = MEDIA_BOX.matcher(page.group(1));
            // A page without its own MediaBox gets 612 by 792 here, though PDF lets it inherit one
            // from its parent Pages node.
            pageSizes.add(box.find()
                    ? new float[] {Float.parseFloat(box.group(1)), Float.parseFloat(box.group(2))}
                    : new float[] {612, 792});
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Only the index is checked here; PdfRenderer also throws IllegalStateException while
        // another page is still open.
        if (index < 0 || index >= pageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer),
                ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        try {
            input.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
