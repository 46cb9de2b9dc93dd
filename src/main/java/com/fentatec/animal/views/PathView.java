/*
 * Plots one ECG channel over a paper-style grid and keeps scrolling it as data arrives. Callers
 * hand in EcgPack packets with enqueue() from any thread. A feeder thread, started in the
 * constructor, polls the queue, cuts channel 0 into blocks and writes them into the shared
 * samples, pacingFlags and qrsFlags lists while holding the view's monitor, then asks for a
 * redraw. onDraw reads the same lists under that monitor. drawGrid recomputes the scale from the
 * current size on every frame, so the feeder always works with the geometry of the last frame
 * drawn. loadPack instead swaps in one whole packet for static display and stops the feeder loop.
 */
package com.fentatec.animal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fentatec.animal.models.ble.EcgPack;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

public class PathView extends View {

    /**
     * One Paint is shared by the grid, trace, markers and text, so each drawing step sets its own
     * colour, width and style before it draws.
     */
    public Paint paint;

    public Path waveformPath;
    public Path calibrationPath;

    public int viewWidth;
    public int viewHeight;

    public int lineColor = Color.parseColor("#FF6DD400");
    public int gridColor = Color.parseColor("#B4B4B5");
    public int backgroundColor = Color.parseColor("#f2f2f2");
    public int textColor = Color.BLACK;

    public float leftMargin = 20;
    /**
     * Starting value only; drawGrid overwrites it on every frame with viewHeight / gridDivisions.
     */
    public float gridUnit = 4;
    public float gridDivisions = 190;

    public boolean showGrid = true;

    //ecg values
    public float amplitudeScale = 1;
    public float zeroOffset = 0;
    /**
     * Horizontal pixels per sample, set in drawGrid as gridUnit * paperSpeed / samplingRate, so
     * one second of data spans paperSpeed grid units.
     */
    public float sampleSpacing = 1;
    public float gain = 1;
    public long startTime = 0;
    public int samplingRate = 125;
    /**
     * Samples handed over per redraw step, (int)(samplingRate / paperSpeed): 125 / 25 gives 5, and
     * 125 / 50 gives 2 because the fraction is cut off.
     */
    public int samplesPerBlock = 10;
    public float paperSpeed = 25.f;
    /**
     * Number of samples that fit between leftMargin and the right edge, rounded down to a multiple
     * of 10 in drawGrid; it is the list length in scrolling mode and the wrap point of writeIndex
     * in sweep mode.
     */
    public int visibleCount = 1;
    /**
     * Converted to whole seconds and added to the time labels in drawGrid.
     */
    public int elapsedSamples = 0;

    public boolean running = true;
    /**
     * Volatile because the feeder thread reads it outside the lock; while it is set the feeder
     * skips all work.
     */
    public volatile boolean clearing = false;
    /**
     * Next slot to overwrite in sweep mode; it runs from 0 up to visibleCount - 1 and then wraps.
     */
    public int writeIndex = 0;
    public boolean scrolling = false;
    public boolean showQrsPoints = false;

    /**
     * These three lists are kept index-parallel: entry i of each describes the same sample.
     */
    public List<Integer> samples = new ArrayList<>();
    public List<Boolean> pacingFlags = new ArrayList<>();
    public List<Boolean> qrsFlags = new ArrayList<>();

    /**
     * Thread-safe hand-off between enqueue() callers and the feeder thread.
     */
    public ConcurrentLinkedQueue<EcgPack> packetQueue = new ConcurrentLinkedQueue<>();

    public PathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        System.out.println("---------------------> " + "context = " + context + ", attrs = " + attrs + ", defStyleAttr = " + defStyle);

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);

        this.waveformPath = new Path();
        this.calibrationPath = new Path();
        this.running = true;
        // The sampling rate and paper speed set the block size before the feeder thread first
        // reads it.
        this.samplesPerBlock = (int) (samplingRate / paperSpeed);
        // Each instance starts one feeder thread, and it runs until running becomes false.
        new Thread(new PacketFeeder()).start();
    }

    /**
     * Synchronized, so it waits for the feeder to finish writing a block; the flag makes the
     * feeder skip work between its locked sections while the queue and lists are emptied.
     */
    public synchronized void resetBuffers() {
        clearing = true;
        this.writeIndex = 0;
        packetQueue.clear();
        samples.clear();
        pacingFlags.clear();
        qrsFlags.clear();
        this.clearing = false;
    }

    @Override
    public void onDetachedFromWindow() {
        // Ends the feeder loop after its current pass and stops its invalidate-and-sleep steps.
        running = false;
        super.onDetachedFromWindow();
        System.out.println("------------------------------->" + "PathView -> onDetachedFromWindow");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The grid must be drawn first, because drawGrid computes gridUnit, sampleSpacing,
        // amplitudeScale and visibleCount, and drawWaveform uses them.
        drawGrid(canvas);
        drawWaveform(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        System.out.println("---------------------> " + "w = " + w + ", h = " + h + ", oldw = " + oldw + ", oldh = " + oldh);
        // Stores the content size with padding removed; drawGrid derives all scaling from these
        // values.
        this.viewWidth = w - this.getPaddingLeft() - this.getPaddingRight();
        this.viewHeight = h - this.getPaddingTop() - this.getPaddingBottom();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Synchronized with the feeder so the lists cannot change while the path is built from them.
     */
    public final synchronized void drawWaveform(Canvas canvas) {
        try {

            if (samples.size() > 0) {
                this.waveformPath.reset();

                List<PointF> pacingPoints = new ArrayList<>();
                List<PointF> qrsPoints = new ArrayList<>();

                float centerY = this.viewHeight / 2f;
                float x;
                float y;
                for (int i = 0; i < samples.size() - 1; i++) {
                    // Samples are plotted upward from the vertical centre: with viewHeight 950,
                    // amplitudeScale 0.25 and gain 1, a sample of 200 lands at 475 - 50 = 425.
                    y = centerY - samples.get(i) * amplitudeScale * gain;
                    x = i * sampleSpacing + this.leftMargin;

                    if (i == 0) {
                        this.waveformPath.moveTo(x, centerY - samples.get(i) * amplitudeScale * gain);
                    }

                    // leave a gap just ahead of the current write position
                    if (i >= writeIndex && i < writeIndex + 10 && i <= visibleCount) {
                        this.waveformPath.moveTo(x, y);

                    } else {
                        this.waveformPath.lineTo(x, y);
                    }

                    // Pacing samples are collected and drawn later as separate red marks on the
                    // baseline.
                    if (pacingFlags.get(i))
                        pacingPoints.add(new PointF(x, centerY));

                    if (showQrsPoints && qrsFlags.get(i)) {
                        // QRS dots sit at a fixed height five grid units below the top edge, not
                        // on the trace.
                        qrsPoints.add(new PointF(x, gridUnit * 5));
                    }
                }

                // The trace is stroked in lineColor with width 3; the markers below switch the
                // shared paint to their own settings.
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(3);
                this.paint.setColor(this.lineColor);
                canvas.drawPath(this.waveformPath, this.paint);

                this.paint.setStrokeWidth(2);
                this.paint.setColor(Color.RED);
                for (PointF pacingPoint : pacingPoints) {
                    // Each pacing mark is a vertical red line ten grid units tall, centred on the
                    // baseline.
                    canvas.drawLine(pacingPoint.x, pacingPoint.y - gridUnit * 5, pacingPoint.x, pacingPoint.y + gridUnit * 5, this.paint);
                }

                if (showQrsPoints) {
                    this.paint.setColor(Color.BLACK);
                    this.paint.setStrokeWidth(5);
                    for (PointF point : qrsPoints) {
                        canvas.drawPoint(point.x, point.y, paint);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the current frame's trace drawing; the grid has already been
            // painted.
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread: it takes one packet per pass, writes it block by block under the
     * view's monitor, and sleeps between blocks so the trace moves forward at a steady rate.
     */
    public class PacketFeeder implements Runnable {
        @Override
        public void run() {
            while (PathView.this.running) {
                try {
                    // While a reset is in progress the loop does nothing and checks again.
                    if (!clearing) {
                        int sleepTime = 20;
                        // The pause per block shrinks as the backlog grows: more than 2 queued
                        // gives 20 ms, 2 gives 30 ms, 1 gives 40 ms; with an empty queue the
                        // thread waits 20 ms and checks again.
                        if (packetQueue.size() > 0) {
                            if (packetQueue.size() > 2)
                                sleepTime = 20;
                            else if (packetQueue.size() > 1)
                                sleepTime = 30;
                            else
                                sleepTime = 40;

                            EcgPack pack = packetQueue.poll();
                            if (pack != null) {
                                // Only channel 0 of the packet is shown, copied into a mutable
                                // boxed list so that pacing samples can be rewritten.
                                List<Integer> ch1 = Arrays.stream(pack.getEcgsList()[0]).boxed().collect(Collectors.toList());
                                List<Boolean> pacing = new ArrayList<>();
                                for (int i = 0; i < pack.getPacing().length; i++) {

                                    boolean isPacing = pack.getPacing()[i];
                                    // Around a pacing flag at i, where i > 2 and i + 2 < length,
                                    // samples i-2, i-1, i+1 and i+2 are set to the value at i-3
                                    // and sample i to that value + 100, giving a flat line with
                                    // one sharp spike.
                                    if (isPacing && i > 2 && (i + 2) < pack.getPacing().length) {
                                        ch1.set(i - 1, ch1.get(i - 3));
                                        ch1.set(i - 2, ch1.get(i - 3));
                                        ch1.set(i, ch1.get(i - 3) + 100);
                                        ch1.set(i + 1, ch1.get(i - 3));
                                        ch1.set(i + 2, ch1.get(i - 3));
                                    }

                                    pacing.add(isPacing);
                                }

                                if (!ch1.isEmpty()) {
                                    // Integer division: 32 samples with blocks of 5 give 6 blocks,
                                    // and the last 2 samples are not shown.
                                    int samplePacketCount = ch1.size() / samplesPerBlock;
                                    //sliced sample {samplesPerBlock} size
                                    for (int j = 0; j < samplePacketCount; j++) {
                                        List<Integer> slicedSamples = ch1.subList(j * samplesPerBlock, samplesPerBlock * (j + 1));
                                        List<Boolean> slicedPacing = pacing.subList(j * samplesPerBlock, samplesPerBlock * (j + 1));

                                        // All list changes happen under the view's monitor, the
                                        // same lock drawWaveform and resetBuffers take.
                                        synchronized (PathView.this) {
                                            if (scrolling) {
                                                // Once the window is full, the oldest block is
                                                // dropped from all three lists and the new block is
                                                // added at the end, so the length stays fixed and
                                                // the trace shifts left.
                                                if (PathView.this.samples.size() >= visibleCount) {
                                                    PathView.this.samples.subList(0, samplesPerBlock).clear();
                                                    PathView.this.pacingFlags.subList(0, samplesPerBlock).clear();
                                                    PathView.this.qrsFlags.subList(0, samplesPerBlock).clear();
                                                    PathView.this.samples.addAll(slicedSamples);
                                                    PathView.this.pacingFlags.addAll(slicedPacing);
                                                    PathView.this.qrsFlags.addAll(Collections.nCopies(samplesPerBlock, false));

                                                } else {
                                                    PathView.this.samples.addAll(slicedSamples);
                                                    PathView.this.pacingFlags.addAll(slicedPacing);
                                                    PathView.this.qrsFlags.addAll(Collections.nCopies(samplesPerBlock, false));
                                                }


                                            } else {
                                                //sweep: overwrite in place at the write index
                                                for (int i = 0; i < slicedSamples.size(); i++) {
                                                    // Sweep mode appends until the lists hold more than
                                                    // visibleCount entries, then overwrites at
                                                    // writeIndex so the pen moves left to right across a
                                                    // fixed image.
                                                    if (PathView.this.samples.size() <= visibleCount) {
                                                        PathView.this.samples.add(slicedSamples.get(i));
                                                        PathView.this.pacingFlags.add(slicedPacing.get(i));
                                                        PathView.this.qrsFlags.add(false);
                                                    } else {
                                                        PathView.this.samples.set(writeIndex, slicedSamples.get(i));
                                                        PathView.this.pacingFlags.set(writeIndex, slicedPacing.get(i));
                                                        PathView.this.qrsFlags.set(writeIndex, false);
                                                    }

                                                    PathView.this.writeIndex++;

                                                    // The wrap starts the next sweep from the left edge.
                                                    if (PathView.this.writeIndex == visibleCount) {
                                                        PathView.this.writeIndex = 0;
                                                    }
                                                }
                                            }
                                        }
                                        if (running) {
                                            // invalidate() is called when this runs on the main
                                            // thread, postInvalidate() otherwise; the feeder
                                            // normally runs on its own thread.
                                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                                invalidate();
                                            } else {
                                                postInvalidate();
                                            }
                                            Thread.sleep(sleepTime);
                                        }
                                    }

                                    synchronized (PathView.this) {
                                        if (showQrsPoints) {
                                            // QRS positions in the packet are turned into list
                                            // slots relative to where the write stopped: each
                                            // index is moved back 5, then slot = writeIndex -
                                            // index.
                                            int writeIndexOnP = PathView.this.writeIndex;
                                            for (int indexOfQrs : pack.getQrs()) {
                                                indexOfQrs -= 5;
                                                if (writeIndexOnP - indexOfQrs >= 0) {
                                                    if (samples.size() > writeIndexOnP - indexOfQrs)
                                                        qrsFlags.set(writeIndexOnP - indexOfQrs, true);
                                                } else {
                                                    // A negative slot wraps from the end: with
                                                    // writeIndex 3 and a QRS index of 10, the index
                                                    // becomes 5, the difference is -2, and the slot
                                                    // visibleCount - 2 is marked.
                                                    if (samples.size() > (visibleCount - Math.abs(writeIndexOnP - indexOfQrs))) {
                                                        qrsFlags.set(visibleCount - Math.abs(writeIndexOnP - indexOfQrs), true);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        } else {
                            Thread.sleep(sleepTime);
                        }
                    }

                } catch (InterruptedException e) {
                    // An interrupt during a sleep is printed, and the loop goes on while running
                    // stays true.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when either argument is null; otherwise formats with a pattern in the default
     * locale.
     */
    public final String formatTime(String dateformat, Long timemillis) {
        if (dateformat != null && timemillis != null) {
            DateFormat dateFormat = new SimpleDateFormat(dateformat);
            return dateFormat.format(new Date(timemillis));
        }
        return null;
    }

    public final void drawGrid(Canvas canvas) {
        // The view height is split into gridDivisions units, and the margin, sample spacing and
        // vertical scale all follow from that unit; this runs even when the grid is hidden.
        this.gridUnit = this.viewHeight / gridDivisions;
        this.leftMargin = this.gridUnit * 10;
        this.sampleSpacing = this.gridUnit / ((float) samplingRate / paperSpeed);
        this.amplitudeScale = this.leftMargin / 200f;
        // Example: height 950 gives gridUnit 5, leftMargin 50, sampleSpacing 5 / (125 / 25) = 1,
        // amplitudeScale 0.25; width 1005 gives (1005 - 50) / 1 = 955 samples, rounded down to
        // 950.
        this.visibleCount = (int) ((this.viewWidth - this.leftMargin) / sampleSpacing) / 10 * 10;

        if (this.showGrid) {
            int columns = (int) (this.viewWidth / gridUnit);
            int rows = (int) (this.viewHeight / gridUnit);

            this.paint.setColor(gridColor);
            for (int i = 0; i < columns + 1; i++) {
                // Only every fifth unit gets a line, so the visible cells are five units wide.
                if (i % 5 == 0) {
                    this.paint.setStrokeWidth(1);
                    canvas.drawLine((float) i * gridUnit, 0, (float) i * gridUnit, this.viewHeight, this.paint);
                }
            }

            for (int i = 0; i < rows + 1; i++) {
                if (i % 5 == 0) {
                    this.paint.setStrokeWidth(1);
                    canvas.drawLine(0, (float) i * gridUnit, this.viewWidth, (float) i * gridUnit, this.paint);
                }
            }

            this.paint.setColor(Color.GRAY);
            this.paint.setStrokeWidth(3);
            this.paint.setStyle(Paint.Style.STROKE);
            this.calibrationPath.reset();
            // Draws the calibration pulse: a step ten grid units high scaled by gain, between 2
            // and 8 grid units from the left.
            this.calibrationPath.moveTo(2 * gridUnit, viewHeight / 2f);
            this.calibrationPath.lineTo(4 * gridUnit, viewHeight / 2f);
            this.calibrationPath.lineTo(4 * gridUnit, viewHeight / 2f - 10 * gridUnit * gain);
            this.calibrationPath.lineTo(6 * gridUnit, viewHeight / 2f - 10 * gridUnit * gain);
            this.calibrationPath.lineTo(6 * gridUnit, viewHeight / 2f);
            this.calibrationPath.lineTo(8 * gridUnit, viewHeight / 2f);
            canvas.drawPath(this.calibrationPath, this.paint);

            if (startTime > 0) {
                // Whole seconds visible, e.g. 950 / 125 = 7 labels.
                int secs = visibleCount / samplingRate;
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(dpToPx(12));

                for (int i = 0; i < secs; i++) {

                    // Label i shows startTime plus (elapsedSamples / samplingRate + i + 1)
                    // seconds.
                    String date = formatTime("HH:mm:ss",
                            startTime + ((elapsedSamples / samplingRate) + i + 1) * 1000);

                    float textWidth = paint.measureText(date);
                    // Labels are 25 grid units apart, which is one second at the default paper
                    // speed of 25, and each is centred on its tick and set 48 grid units from the
                    // top.
                    canvas.drawText(date, (i + 1) * 25 * gridUnit - textWidth / 2, gridUnit * 48, paint);
                }

            }
        }
    }

    public final int dpToPx(float dip){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by the screen's horizontal dots per inch over DENSITY_DEFAULT (160): 12 dp at 320
        // xdpi gives 24 px.
        return Math.round(dip * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    public void setShowQRSPoint(boolean showQrsPoints) {
        this.showQrsPoints = showQrsPoints;
    }

    public void setEcgSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
        // Only the block size is recomputed; the buffers are kept.
        this.samplesPerBlock = (int) (samplingRate / paperSpeed);
    }

    public void setEcgSpeed(float paperSpeed) {
        this.paperSpeed = paperSpeed;
        // A new speed changes the block size and spacing, so the buffered trace and queue are
        // cleared.
        this.samplesPerBlock = (int) (samplingRate / paperSpeed);
        resetBuffers();
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public synchronized void loadPack(EcgPack pack, long startTime) {
        // Clearing running stops the feeder thread for good, since only the constructor starts it;
        // the lists are then replaced with the whole packet for a static view.
        this.running = false;
        samples = Arrays.stream(pack.getEcgsList()[0]).boxed().collect(Collectors.toList());
        pacingFlags = new ArrayList<>();
        for (boolean isPacing : pack.getPacing()) pacingFlags.add(isPacing);
        // QRS flags start all false so they match the sample count.
        qrsFlags = new ArrayList<>(Collections.nCopies(samples.size(), false));
        this.startTime = startTime;
        this.invalidate();
    }

    public void setData(EcgPack pack) {
        // startTime 0 turns the time labels off in drawGrid.
        loadPack(pack, 0);
    }


    public void setScroll(boolean scroll) {
        this.scrolling = scroll;
    }

    public void enqueue(EcgPack pack) {
        // Packets are only used while the feeder thread is running.
        packetQueue.add(pack);
    }


}
