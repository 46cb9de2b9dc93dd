// Stand-in for AndroidPdfViewer (not served by the registry): only the members this app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * No pdfium here: the page count is read from the file's page objects, and each page is drawn as a plain
 * white A4 sheet with its number, stacked vertically; a drag scrolls.
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPageChangeListener onPageChangeListener;
    private int pageCount;
    private int currentPage;
    private int spacing;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    private float pageWidth() {
        return (getWidth() - 2f * spacing) * zoom;
    }

    private float pageHeight() {
        return pageWidth() * 297f / 210f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = pageWidth(), height = pageHeight();
        for (int i = 0; i < pageCount; i++) {
            float top = spacing + i * (height + spacing);
            paint.setColor(Color.WHITE);
            canvas.drawRect(spacing, top, spacing + width, top + height, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText((i + 1) + " / " + pageCount, spacing + width / 2, top + height / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag scrolls; the library's PDFView also handles pinch zoom, double
        // tap and fling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float maxX = Math.max(0, pageWidth() + 2 * spacing - getWidth());
            float maxY = Math.max(0, pageCount * (pageHeight() + spacing) + spacing - getHeight());
            scrollTo((int) Math.max(0, Math.min(maxX, getScrollX() + lastX - event.getX())),
                    (int) Math.max(0, Math.min(maxY, getScrollY() + lastY - event.getY())));
            lastX = event.getX();
            lastY = event.getY();
            int page = pageCount == 0 ? 0 : Math.min(pageCount - 1, (int) ((getScrollY() + getHeight() / 2f) / (pageHeight() + spacing)));
            if (page != currentPage) {
                currentPage = page;
                if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, pageCount);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private static int countPages(File file) throws IOException {
        // Counts /Type /Page markers in the raw bytes and falls back to the largest /Count. Pages
        // kept in compressed object streams are not seen, so such a file can give a wrong count or
        // 0, whereas pdfium reads the page tree.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) pages++;
        if (pages > 0) return pages;
        Matcher count = COUNT.matcher(text);
        while (count.find()) pages = Math.max(pages, Integer.parseInt(count.group(1)));
        return pages;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private int spacing;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /** Annotations are not drawn on the plain pages. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Encrypted files are not read here. */
        public Configurator password(String password) {
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public void load() {
            int pages;
            try {
                // The whole file is read on the calling thread; the library decodes the document
                // in a background task and calls back later.
                pages = countPages(file);
            } catch (IOException e) {
                Log.e("PDFView", "load pdf error", e);
                return;
            }
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.spacing = (int) (spacing * getResources().getDisplayMetrics().density);
            pageCount = pages;
            currentPage = Math.max(0, Math.min(defaultPage, pages - 1));
            invalidate();
            new Handler(Looper.getMainLooper()).post(() -> {
                scrollTo(0, (int) (currentPage * (pageHeight() + PDFView.this.spacing)));
                if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(pageCount);
                if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, pageCount);
            });
        }
    }
}
