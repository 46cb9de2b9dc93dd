package com.fentatec.animal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fentatec.animal.models.EcgViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

public class DrawECGView3 extends View {

    /**
     * Keeps the feeder loop alive; onDetachedFromWindow clears it, and the thread then exits after
     * its current sleep.
     */
    public boolean running = false;

    public boolean sizeReady = false;

    /**
     * While set, the feeder loops straight back without sleeping or polling, so clearData can
     * empty the queue without new packets being pulled.
     */
    public volatile boolean refreshing = false;

    public float gain = 1;

    /**
     * Static, so it is shared by every instance; changing it does not recompute xDistance or
     * chunkSize until setEcgSpeed or initPaints runs.
     */
    public static int samplingRate = 125;

    public float ecgSpeed = 25f;

    public int chunkSize = 10;

    public int plotWidth, plotHeight;

    public Paint labelPaint, gridPaint, fineGridPaint, tracePaint;

    public Path pathTrace1, pathTrace2, pathTrace3, pathTrace4, pathTrace5, pathTrace6, pathCalibration;

    /**
     * unitWidth is one small grid square in pixels, and xDistance is the pixel step between
     * samples.
     */
    public float unitWidth, xDistance = 1, leftMargin = 0;

    /**
     * Pixels per sample count: 200 counts span 10 small squares, the same height as the
     * calibration pulse at gain 1.
     */
    public float yScale = 1;

    /**
     * Capacity of the sample ring; it stays 1 until initPaints runs, so packets arriving before
     * sizing keep the lists tiny.
     */
    public int maxPoints = 1;

    /**
     * These five lists are parallel: index i in each describes the same sample, and they grow and
     * are overwritten together.
     */
    public List<Integer> leadIValues = new ArrayList<>();

    public List<Integer> leadIIValues = new ArrayList<>();

    public List<Integer> leadIIPacedValues = new ArrayList<>();

    public List<Boolean> qrsFlags = new ArrayList<>();

    public List<Boolean> pacingFlags = new ArrayList<>();

    public ConcurrentLinkedQueue<EcgViewData> ecgQueue = new ConcurrentLinkedQueue<>();

    public String[] leadNames = {"I", "II", "III", "aVR", "aVL", "aVF"};

    public Context context;

    /**
     * Next ring slot the feeder writes; it wraps to 0 when it reaches maxPoints, and drawWaveform
     * uses it to place the gap.
     */
    public int writeIndex = 0;

    public boolean leadOff = false;

    public boolean showQrsPoint = false;

    /**
     * The feeder thread starts here, before any size is known, so it runs with the default
     * chunkSize and maxPoints until initPaints replaces them.
     */
    public DrawECGView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        System.out.println("---------------------> context = " + context + ", attrs = " + attrs + ", defStyleAttr = " + defStyleAttr);
        this.context = context;
        running = true;
        setKeepScreenOn(true);
        new Thread(new DataFeeder()).start();
    }

    public DrawECGView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
        setKeepScreenOn(false);
        System.out.println("------------------------------->DrawECGView3 -> onDetachedFromWindow");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sizeReady) {
            drawWaveform(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        System.out.println("---------------------> w = " + w + ", h = " + h + ", oldw = " + oldw + ", oldh = " + oldh);
        plotWidth = w - getPaddingLeft() - getPaddingRight();
        plotHeight = h - getPaddingTop() - getPaddingBottom();

        // initPaints runs only on the first size change; later changes update plotWidth and
        // plotHeight but keep the old unitWidth and scales.
        if (!sizeReady) {
            sizeReady = true;
            initPaints();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Holds the view's monitor for the whole reset, including the 20 ms sleep, so the feeder's
     * synchronized writes and drawing wait until the lists are empty and writeIndex is 0.
     */
    public synchronized void clearData() {
        refreshing = true;
        try {
            Thread.sleep(20);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ecgQueue.clear();

        leadIValues.clear();
        leadIIPacedValues.clear();
        leadIIValues.clear();
        pacingFlags.clear();
        qrsFlags.clear();

        writeIndex = 0;

        leftMargin = 10 * unitWidth;

        // The paths exist only after initPaints, so this check lets clearData run before the first
        // size change.
        if (pathTrace1 != null) {
            pathTrace1.reset();
            pathTrace2.reset();
            pathTrace3.reset();
            pathTrace4.reset();
            pathTrace5.reset();
            pathTrace6.reset();
        }

        refreshing = false;
    }

    /**
     * Rebuilds every path from scratch each frame from the shared lists; it is synchronized so the
     * feeder cannot resize the lists mid-loop.
     */
    public synchronized void drawWaveform(Canvas canvas) {
        pathTrace1.reset();
        pathTrace2.reset();
        pathTrace3.reset();
        pathTrace4.reset();
        pathTrace5.reset();
        pathTrace6.reset();

        float startX = 10 * unitWidth;
        List<PointF> pacingPoint = new ArrayList<>();
        List<PointF> qrsPoint = new ArrayList<>();

        // Row baselines sit 30 small squares apart, starting at 20; with unitWidth = plotHeight /
        // 190 the last row falls at 170 of 190.
        final float[] leadCenters = {20 * unitWidth, 50 * unitWidth, 80 * unitWidth, 110 * unitWidth, 140 * unitWidth, 170 * unitWidth};

        for (int i = 0; i < leadIValues.size() - 1; i++) {
            int v_Lead3 = (leadIIValues.get(i) - leadIValues.get(i));
            int v_aVR = (-(leadIIValues.get(i) + leadIValues.get(i))) / 2;
            int v_aVL = (leadIValues.get(i) - v_Lead3) / 2;
            int v_aVF = (leadIIValues.get(i) + v_Lead3) / 2;

            v_Lead3 = leadOff ? 0 : v_Lead3;
            v_aVR = leadOff ? 0 : v_aVR;
            v_aVL = leadOff ? 0 : v_aVL;
            v_aVF = leadOff ? 0 : v_aVF;

            // Screen y grows downward, so subtracting makes positive values rise. A value of 200
            // at gain 1 rises 200 × yScale = 10 unitWidth, matching the calibration pulse.
            float y1 = leadCenters[0] - (leadIValues.get(i) * yScale * gain);
            float y2 = leadCenters[1] - (leadIIPacedValues.get(i) * yScale * gain);
            float y3 = leadCenters[2] - (v_Lead3 * yScale * gain);
            float y4 = leadCenters[3] - (v_aVR * yScale * gain);
            float y5 = leadCenters[4] - (v_aVL * yScale * gain);
            float y6 = leadCenters[5] - (v_aVF * yScale * gain);
            // Index 0 and indices writeIndex+1 through writeIndex+9 (up to maxPoints) start new
            // subpaths. For writeIndex = 50, no segment is drawn between samples 50 and 59, and
            // the line resumes at 60.
            float x = startX + (i * xDistance);

            // leave a gap just after the write position so the sweep front is visible
            if (i != 0 && !(i > writeIndex && i < (writeIndex + 10) && i <= maxPoints)) {
                //row 1
                pathTrace1.lineTo(x, y1);
                //row 2
                pathTrace2.lineTo(x, y2);
                //row 3
                pathTrace3.lineTo(x, y3);
                //row 4
                pathTrace4.lineTo(x, y4);
                //row 5
                pathTrace5.lineTo(x, y5);
                //row 6
                pathTrace6.lineTo(x, y6);
            } else {
                //row 1
                pathTrace1.moveTo(x, y1);
                //row 2
                pathTrace2.moveTo(x, y2);
                //row 3
                pathTrace3.moveTo(x, y3);
                //row 4
                pathTrace4.moveTo(x, y4);
                //row 5
                pathTrace5.moveTo(x, y5);
                //row 6
                pathTrace6.moveTo(x, y6);
            }

            // Pacing markers sit on the lead II row because only lead II carries the reshaped
            // pacing spikes.
            if (pacingFlags.get(i)) {
                pacingPoint.add(new PointF(x, leadCenters[1]));
            }

            if (showQrsPoint) {
                if (qrsFlags.get(i)) {
                    // QRS dots are placed in a strip 5 small squares from the top, above the first
                    // row.
                    qrsPoint.add(new PointF(x, 5 * unitWidth));
                }
            }
        }

        //draw back ground
        int column = 0;
        // Draws a major vertical line every fifth small square, skipping x = 0.
        for (float gridX = 0; gridX < plotWidth; gridX += unitWidth) {
            if (column % 5 == 0 && column > 0) {
                canvas.drawLine(gridX, 0, gridX, plotHeight, gridPaint);
            }
            column++;
        }
        float gridY = 0;
        int count = 0;
        boolean overLine = false;
        while (!overLine) {
            // Horizontal major lines include y = 0, and the loop stops once gridY passes
            // plotHeight.
            if (gridY > plotHeight) {
                overLine = true;
            } else {
                if (count % 5 == 0) {
                    canvas.drawLine(0, gridY, plotWidth, gridY, gridPaint);

                }
                gridY += unitWidth;
                count += 1;
            }
        }

        // draw lead names and calibration pulses
        for (int j = 0; j < 6; j++) {
            // labelPaint is shared, so it is switched to fill for the text and back to stroke for
            // the pulse on every pass.
            labelPaint.setStrokeWidth(1);
            labelPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(leadNames[j], 7 * unitWidth, leadCenters[j] - 11 * unitWidth, labelPaint);
            labelPaint.setStrokeWidth(3);
            labelPaint.setStyle(Paint.Style.STROKE);
            pathCalibration.reset();
            // The calibration pulse is 2 squares of baseline, a step up of gain × 10 squares
            // lasting 2 squares, and 2 squares of baseline, so it scales with gain like the
            // traces.
            pathCalibration.moveTo(unitWidth * 2, leadCenters[j]);
            pathCalibration.lineTo(unitWidth * 4, leadCenters[j]);
            pathCalibration.lineTo(unitWidth * 4, leadCenters[j] - gain * 10 * unitWidth);
            pathCalibration.lineTo(unitWidth * 6, leadCenters[j] - gain * 10 * unitWidth);
            pathCalibration.lineTo(unitWidth * 6, leadCenters[j]);
            pathCalibration.lineTo(unitWidth * 8, leadCenters[j]);
            canvas.drawPath(pathCalibration, labelPaint);

        }

        tracePaint.setStrokeWidth(2.5f);
        // The color and width are reset every frame because the markers below leave tracePaint red
        // or black with a wider stroke.
        tracePaint.setColor(Color.parseColor("#6DD400"));
        canvas.drawPath(pathTrace1, tracePaint);
        canvas.drawPath(pathTrace2, tracePaint);
        canvas.drawPath(pathTrace3, tracePaint);
        canvas.drawPath(pathTrace4, tracePaint);
        canvas.drawPath(pathTrace5, tracePaint);
        canvas.drawPath(pathTrace6, tracePaint);

        tracePaint.setColor(Color.RED);
        for (int i = 0; i < pacingPoint.size(); i++) {

            // Each pacing line is drawn two sample steps left of the flagged sample and spans 5
            // squares above and below the lead II baseline.
            canvas.drawLine(pacingPoint.get(i).x - xDistance * 2, pacingPoint.get(i).y - unitWidth * 5, pacingPoint.get(i).x - xDistance * 2, pacingPoint.get(i).y + unitWidth * 5, tracePaint);
        }

        if (showQrsPoint) {
            tracePaint.setColor(Color.BLACK);
            tracePaint.setStrokeWidth(5);
            for (PointF pt : qrsPoint) {
                canvas.drawPoint(pt.x, pt.y, tracePaint);
            }
        }


    }

    /**
     * For samplingRate 125 and speed 25: 5 samples per square, so xDistance = unitWidth / 5 and
     * chunkSize = 5. With plotWidth 1003 and unitWidth 5, (1003 − 50) / 1 = 953, rounded down to a
     * multiple of 10 gives maxPoints = 950. clearData follows because stored samples were laid out
     * at the old spacing.
     */
    public void setEcgSpeed(float speed) {
        ecgSpeed = speed;
        xDistance = unitWidth / (samplingRate / ecgSpeed);
        maxPoints = (int) ((plotWidth - (unitWidth * 10)) / xDistance) / 10 * 10;
        chunkSize = (int) (samplingRate / ecgSpeed);
        clearData();


    }

    /**
     * Sizes everything from the height: 190 small squares fill plotHeight. For plotHeight 950,
     * unitWidth = 5 and yScale = 0.25 pixels per count.
     */
    public final void initPaints() {
        unitWidth = plotHeight / 190f;
        xDistance = unitWidth / (samplingRate / ecgSpeed);
        yScale = (unitWidth * 10f) / 200;
        leftMargin = 10 * unitWidth;
        Log.w("DrawECGView", "---------unitWidth=" + unitWidth + ",xDistance=" + xDistance);
        maxPoints = (int) ((plotWidth - (leftMargin)) / xDistance) / 10 * 10;
        chunkSize = (int) (samplingRate / ecgSpeed);

        pathTrace1 = new Path();
        pathCalibration = new Path();
        pathTrace2 = new Path();
        pathTrace3 = new Path();
        pathTrace4 = new Path();
        pathTrace5 = new Path();
        pathTrace6 = new Path();

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.parseColor("#979797"));
        labelPaint.setStrokeWidth(2);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(dpToPx(context, 12));
        labelPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#B4B4B5"));
        gridPaint.setStrokeWidth(1);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        fineGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fineGridPaint.setColor(Color.parseColor("#f2f2f2"));
        fineGridPaint.setStrokeWidth(0.5f);
        fineGridPaint.setAntiAlias(true);
        fineGridPaint.setStyle(Paint.Style.STROKE);
        fineGridPaint.setStrokeCap(Paint.Cap.ROUND);
        fineGridPaint.setStrokeJoin(Paint.Join.ROUND);

        tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tracePaint.setColor(Color.parseColor("#6DD400"));
        tracePaint.setStrokeWidth(2.5f);
        tracePaint.setAntiAlias(true);
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeCap(Paint.Cap.ROUND);
        tracePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Safe to call from any thread; the queue is a ConcurrentLinkedQueue and the feeder drains it.
     */
    public void addData(EcgViewData data) {
        ecgQueue.add(data);
    }

    /**
     * Adds 0.5 for rounding but returns the float without truncating it.
     */
    public final float dpToPx(Context context, float dpi) {
        return ((dpi) * (context.getResources().getDisplayMetrics().density) + 0.5f);
    }


    public void setGain(float gain) {
        this.gain = gain;
    }

    public void setSamplingRate(int samplingRate) {
        DrawECGView3.samplingRate = samplingRate;
    }

    public void setShowQRSPoint(boolean showQRSPoint) {
        this.showQrsPoint = showQRSPoint;
    }

    /**
     * Runs on its own thread, so the drawing side must only see the lists under the view's
     * monitor.
     */
    public class DataFeeder implements Runnable {

        @Override
        public void run() {
            while (running) {
                try {
                    if (refreshing) {
                        continue;
                    }
                    int size = ecgQueue.size();
                    // Shortens the pause per chunk as the backlog grows: 40 ms with at most one
                    // packet queued, 30 ms with two, 20 ms with three or more.
                    long delay_time = 40;

                    if (size > 2) {
                        delay_time = 20;
                    } else if (size > 1) {
                        delay_time = 30;
                    }

                    if (size > 0) {
                        EcgViewData tmpData = ecgQueue.poll();
                        if (tmpData == null) {
                            continue;
                        }

                        leadOff = tmpData.getLeadOff();
                        List<Integer> tmpLeadIValues = Arrays.stream(tmpData.getEcgPack().getEcgsList()[0]).boxed().collect(Collectors.toList());
                        List<Integer> tmpLeadIIValues = Arrays.stream(tmpData.getEcgPack().getEcgsList()[1]).boxed().collect(Collectors.toList());
                        List<Integer> tmpLeadIIPacedValues = Arrays.stream(tmpData.getEcgPack().getEcgsList()[1]).boxed().collect(Collectors.toList());
                        List<Boolean> tmpPacingFlags = new ArrayList<>();
                        for (int i = 0; i < tmpData.getEcgPack().getPacing().length; i++) {
                            // A pacing flag at i (with i > 2 and i + 2 inside the packet) flattens
                            // samples i−2 to i+2 to the value at i−3 and lifts sample i by 100,
                            // e.g. 50 gives 50, 50, 150, 50, 50.
                            if (tmpData.getEcgPack().getPacing()[i] && i > 2 && i + 2 < tmpData.getEcgPack().getPacing().length) {
                                tmpLeadIIPacedValues.set(i - 1, tmpLeadIIPacedValues.get(i - 3));
                                tmpLeadIIPacedValues.set(i - 2, tmpLeadIIPacedValues.get(i - 3));
                                tmpLeadIIPacedValues.set(i, tmpLeadIIPacedValues.get(i - 3) + 100);
                                tmpLeadIIPacedValues.set(i + 1, tmpLeadIIPacedValues.get(i - 3));
                                tmpLeadIIPacedValues.set(i + 2, tmpLeadIIPacedValues.get(i - 3));
                            }
                            tmpPacingFlags.add(tmpData.getEcgPack().getPacing()[i]);
                        }

                        if (tmpLeadIValues.isEmpty()) {
                            continue;
                        }
                        // Only whole chunks are copied; with 32 samples and chunkSize 5, six
                        // chunks are written and the last 2 samples are not.
                        for (int i = 0; i < tmpLeadIValues.size() / chunkSize; i++) {
                            List<Integer> sub1 = tmpLeadIValues.subList(i * chunkSize, chunkSize * (i + 1));
                            List<Integer> sub2 = tmpLeadIIPacedValues.subList(i * chunkSize, chunkSize * (i + 1));
                            List<Integer> sub3 = tmpLeadIIValues.subList(i * chunkSize, chunkSize * (i + 1));
                            List<Boolean> sub4 = tmpPacingFlags.subList(i * chunkSize, chunkSize * (i + 1));


                            synchronized (DrawECGView3.this) {
                                for (int k = 0; k < sub1.size(); k++) {
                                    // Appends while the size is at most maxPoints, then overwrites
                                    // the slot at writeIndex in all five lists together.
                                    if (leadIValues.size() <= maxPoints) {
                                        leadIValues.add(sub1.get(k));
                                        leadIIPacedValues.add(sub2.get(k));
                                        leadIIValues.add(sub3.get(k));
                                        pacingFlags.add(sub4.get(k));
                                        qrsFlags.add(false);

                                    } else {
                                        if (leadIValues.size() > writeIndex) {
                                            leadIValues.set(writeIndex, sub1.get(k));
                                            leadIIPacedValues.set(writeIndex, sub2.get(k));
                                            leadIIValues.set(writeIndex, sub3.get(k));
                                            pacingFlags.set(writeIndex, sub4.get(k));
                                            qrsFlags.set(writeIndex, false);
                                        }
                                    }
                                    writeIndex++;
                                    if (writeIndex == maxPoints) {
                                        writeIndex = 0;
                                    }
                                }
                            }


                            // This thread is never the main looper, so postInvalidate is the path
                            // taken here. Sleeping after each chunk paces the display: 5 samples
                            // every 40 ms gives 125 samples per second.
                            if (running) {
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    invalidate();
                                } else {
                                    postInvalidate();
                                }
                                Thread.sleep(delay_time);
                            }
                        }

                        // Each QRS entry, minus 5, is taken as a count of samples back from the
                        // current write position. A negative result wraps from the end of the
                        // ring: writeIndex 20 and entry 30 give −5, so slot maxPoints − 5 is
                        // marked.
                        synchronized (DrawECGView3.this) {
                            if (showQrsPoint) {
                                int postWriteIndex = writeIndex;
                                for (int k : tmpData.getEcgPack().getQrs()) {
                                    k -= 5;
                                    int markerIndex = postWriteIndex - k;
                                    if (markerIndex >= 0) {
                                        if (leadIValues.size() > markerIndex) {
                                            qrsFlags.set(markerIndex, true);
                                        }
                                    } else {
                                        if (leadIValues.size() > maxPoints - Math.abs(markerIndex)) {
                                            qrsFlags.set(maxPoints - Math.abs(markerIndex), true);
                                        }
                                    }

                                }
                            }
                        }

                    } else {
                        // Idles briefly when the queue is empty instead of spinning.
                        Thread.sleep(40);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
