// Stand-in for the PDF view library, which no registry here serves: it shows the first page of a
// PDF file, rendered by PDFBox, with the fromFile(...).load() calls that the app makes.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PDFView extends ImageView {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        public final File file;
        /** Swipe between pages vertically; one page is shown here, so it changes nothing. */
        public boolean f;

        Configurator(File file) {
            this.file = file;
        }

        public void load() {
            try (PDDocument document = Loader.loadPDF(file)) {
                BufferedImage page = new PDFRenderer(document).renderImage(0);
                int width = page.getWidth();
                int height = page.getHeight();
                int[] pixels = page.getRGB(0, 0, width, height, null, 0, width);
                setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
