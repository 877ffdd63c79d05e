/*
 * Renders a single A4, margin-free, colour PDF page on a new background thread, then writes the
 * document to the given stream. A listener does the drawing onto the page canvas. It is called in
 * the order onStart, onDraw with index 0, onFinish, or it gets onError if any step throws. Every
 * callback runs on the worker thread, not on the caller's thread.
 */
package cn.edu.brarador.cqutprint.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.OutputStream;

public class PdfHelper {
    /**
     * Returns at once. The stream is never closed here, so the caller keeps ownership of it.
     */
    public static void createPdfofImages(final Context context, final PdfDrawListener pdfDrawAdapter, final OutputStream outputStream) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pdfDrawAdapter.onStart();
                    PrintAttributes attrs = new PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .build();
                    PrintedPdfDocument pdfDocument = new PrintedPdfDocument(context, attrs);
                    try {
                        PdfDocument.Page page = pdfDocument.startPage(0);
                        Log.d("lzs","pdf 高："+page.getInfo().getPageHeight()+"   pdf 宽："+page.getInfo().getPageWidth());
                        try {
                            pdfDrawAdapter.onDraw(0, page.getCanvas());
                        } finally {
                            // Finishing the page in finally ends it even when onDraw throws; that
                            // exception still reaches onError.
                            pdfDocument.finishPage(page);
                        }
                        pdfDocument.writeTo(outputStream);
                    } finally {
                        // Closing in finally releases the document even when writeTo fails.
                        pdfDocument.close();
                    }
                    pdfDrawAdapter.onFinish();
                } catch (Exception e) {
                    pdfDrawAdapter.onError(e);
                }
            }

        }).start();
    }

    public interface PdfDrawListener {
        void onStart();

        void onDraw(int index, Canvas canvas);

        void onError(Throwable throwable);

        void onFinish();
    }
}
