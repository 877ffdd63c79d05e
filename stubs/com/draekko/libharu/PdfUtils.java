// Stand-in for the libharu PdfUtils wrapper (com.draekko.libharu, never published): the members this app calls.
package com.draekko.libharu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Image files to PDF. */
public class PdfUtils {

    /**
     * Writes one A4 page per image (landscape for wide images), the image fitted and centred.
     * JPEG files go into the PDF as they are (DCTDecode); other images are decoded and stored as
     * JPEG. Paths that are null or unreadable are skipped. call() answers whether a PDF with at
     * least one page was written.
     */
    public static class CreatePdf implements Callable<Boolean> {
        private static final float A4_SHORT = 595f;
        private static final float A4_LONG = 842f;
        private final String[] paths;
        private final String pdfPath;

        public CreatePdf(String[] paths, String pdfPath) {
            this.paths = paths;
            this.pdfPath = pdfPath;
        }

        @Override
        public Boolean call() throws Exception {
            List<Jpeg> images = new ArrayList<>();
            for (String path : paths) {
                Jpeg jpeg = path == null ? null : Jpeg.load(new File(path));
                if (jpeg != null) {
                    images.add(jpeg);
                }
            }
            if (images.isEmpty()) {
                return false;
            }
            File out = new File(pdfPath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (OutputStream os = new FileOutputStream(out)) {
                write(os, images);
            }
            return true;
        }

        private static void write(OutputStream os, List<Jpeg> images) throws IOException {
            PdfWriter pdf = new PdfWriter(os);
            int objects = 2 + 3 * images.size();
            long[] offsets = new long[objects + 1];
            pdf.text("%PDF-1.4\n");
            offsets[1] = pdf.position;
            pdf.text("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < images.size(); i++) {
                kids.append(3 + 3 * i).append(" 0 R ");
            }
            offsets[2] = pdf.position;
            pdf.text("2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + images.size() + " >>\nendobj\n");
            for (int i = 0; i < images.size(); i++) {
                Jpeg img = images.get(i);
                int page = 3 + 3 * i;
                boolean wide = img.width > img.height;
                float pw = wide ? A4_LONG : A4_SHORT;
                float ph = wide ? A4_SHORT : A4_LONG;
                float scale = Math.min(pw / img.width, ph / img.height);
                float w = img.width * scale;
                float h = img.height * scale;
                String content = String.format(java.util.Locale.US, "q %.2f 0 0 %.2f %.2f %.2f cm /Im0 Do Q\n",
                        w, h, (pw - w) / 2, (ph - h) / 2);
                offsets[page] = pdf.position;
                pdf.text(page + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + (int) pw + " " + (int) ph
                        + "] /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents "
                        + (page + 1) + " 0 R >>\nendobj\n");
                offsets[page + 1] = pdf.position;
                pdf.text((page + 1) + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content
                        + "endstream\nendobj\n");
                offsets[page + 2] = pdf.position;
                String colorSpace = img.components == 1 ? "/DeviceGray" : img.components == 4 ? "/DeviceCMYK" : "/DeviceRGB";
                pdf.text((page + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + img.width + " /Height "
                        + img.height + " /ColorSpace " + colorSpace + " /BitsPerComponent 8 /Filter /DCTDecode /Length "
                        + img.data.length + " >>\nstream\n");
                pdf.bytes(img.data);
                pdf.text("\nendstream\nendobj\n");
            }
            long xref = pdf.position;
            StringBuilder table = new StringBuilder("xref\n0 " + (objects + 1) + "\n0000000000 65535 f \n");
            for (int i = 1; i <= objects; i++) {
                table.append(String.format(java.util.Locale.US, "%010d 00000 n \n", offsets[i]));
            }
            table.append("trailer\n<< /Size ").append(objects + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            pdf.text(table.toString());
        }
    }

    private static class PdfWriter {
        private final OutputStream os;
        long position;

        PdfWriter(OutputStream os) {
            this.os = os;
        }

        void text(String s) throws IOException {
            bytes(s.getBytes(StandardCharsets.ISO_8859_1));
        }

        void bytes(byte[] b) throws IOException {
            os.write(b);
            position += b.length;
        }
    }

    /** JPEG bytes with the size and colour components read from the frame header. */
    private static class Jpeg {
        byte[] data;
        int width;
        int height;
        int components;

        static Jpeg load(File file) throws IOException {
            if (!file.isFile()) {
                return null;
            }
            byte[] bytes = readAll(file);
            Jpeg jpeg = parse(bytes);
            if (jpeg != null) {
                return jpeg;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg = parse(out.toByteArray());
            if (jpeg == null) {
                jpeg = new Jpeg();
                jpeg.data = out.toByteArray();
                jpeg.components = 3;
            }
            jpeg.width = bitmap.getWidth();
            jpeg.height = bitmap.getHeight();
            bitmap.recycle();
            return jpeg;
        }

        private static Jpeg parse(byte[] b) {
            if (b.length < 4 || (b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xD8) {
                return null;
            }
            int i = 2;
            while (i + 3 < b.length) {
                if ((b[i] & 0xFF) != 0xFF) {
                    i++;
                    continue;
                }
                int marker = b[i + 1] & 0xFF;
                if (marker == 0xFF || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD8)) {
                    i += marker == 0xFF ? 1 : 2;
                    continue;
                }
                int length = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
                boolean frame = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
                if (frame && i + 9 < b.length) {
                    Jpeg jpeg = new Jpeg();
                    jpeg.data = b;
                    jpeg.height = ((b[i + 5] & 0xFF) << 8) | (b[i + 6] & 0xFF);
                    jpeg.width = ((b[i + 7] & 0xFF) << 8) | (b[i + 8] & 0xFF);
                    jpeg.components = b[i + 9] & 0xFF;
                    return jpeg.width > 0 && jpeg.height > 0 ? jpeg : null;
                }
                i += 2 + length;
            }
            return null;
        }

        private static byte[] readAll(File file) throws IOException {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }
    }
}
