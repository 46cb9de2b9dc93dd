package com.fentatec.animal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 心电绘制
 */
public class DrawEcgRecordView extends SurfaceView implements SurfaceHolder.Callback {
    public Context context;
    public SurfaceHolder holder;
    public int viewWidth, viewHeight;
    public Paint wavePaint;
    public Paint gridPaint;
    public Paint finePaint;
    public Paint textPaint;
    /**
     * Vertical multiplier for both the waveforms and the calibration pulse height; setGain changes
     * it and the next drawEcg uses it.
     */
    public float gain = 1.0f;
    /**
     * Cleared after the first surfaceCreated, so later surface re-creations keep the sizes
     * measured the first time.
     */
    public boolean needsInit = true;
    /**
     * Horizontal pixels per sample, one fifth of unitSize, so five samples span one grid unit.
     */
    public float stepDistance = 1.0f;
    public float currentX = 0;
    /**
     * Pixel size of one grid unit, the view height divided by 190; every layout coordinate in
     * drawEcg is a multiple of it.
     */
    public float unitSize;
    public int originX = -5;
    /**
     * Pixels per sample count, unitSize*10/200, so a sample of 200 at gain 1 rises 10 units, the
     * same height as the calibration pulse.
     */
    public float yScale = 1.0f;
    public String[] leadLabels = {"I", "II", "III", "aVR", "aVL", "aVF"};
    /**
     * One path per lead in leadLabels order; drawEcg rebuilds them and keeps them so a later
     * redraw can repaint them.
     */
    public Path leadPath1;

    public Path calibrationPath, leadPath2, leadPath3, leadPath4, leadPath5, leadPath6;

    /**
     * Single thread, so queued batches are drawn one at a time in submission order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public boolean touchEnabled = true;
    public float touchDownX, lastTouchX;
    public float touchDownY;

    public DrawEcgRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * With isDraw false, turns traces (lead I) and traces2 (lead II) into the six paths, then
     * locks the canvas and repaints everything. With isDraw true only the repaint runs, so null
     * arrays are accepted. traces2 must be at least as long as traces. synchronized stops the
     * UI-thread call from surfaceCreated and the executor calls from interleaving on the shared
     * paths.
     */
    public final synchronized void drawEcg(boolean isDraw, int[] traces, int[] traces2) {
        //屏幕左上角起始
        float xBegin = 10 * unitSize;
        currentX = xBegin;
        // Lead baselines sit 30 units apart, from 20 to 170, inside the 190-unit height.
        float y1 = 20 * unitSize;
        float y2 = 50 * unitSize;
        float y3 = 80 * unitSize;
        float y4 = 110 * unitSize;
        float y5 = 140 * unitSize;
        float y6 = 170 * unitSize;
        float[] leadYAxised = {y1, y2, y3, y4, y5, y6};

        int index = 0;
        // true only redraws the grid and the existing paths
        if (!isDraw) {
            for (int i = 0; i < traces.length; i++) {
                // Once x reaches the right edge it returns to the start, and the check below then
                // resets every path, so only the final screenful of a long batch remains.
                if (currentX >= viewWidth) {
                    currentX = xBegin;
                }
                // Derives III = II − I, aVR = −(I+II)/2, aVL = (I − III)/2 and aVF = (II + III)/2,
                // with integer division truncating toward zero; e.g. I=100 and II=300 give
                // III=200, aVR=−200, aVL=−50 and aVF=250.
                int lead3 = traces2[i] - traces[i];
                int aVR = -(traces2[i] + traces[i]) / 2;
                int aVL = (traces[i] - (traces2[i] - traces[i])) / 2;
                int aVF = (traces2[i] + (traces2[i] - traces[i])) / 2;

                // Subtracting from the baseline draws positive values upward, since screen y grows
                // downward.
                float yvalue1 = leadYAxised[index] - (traces[i]) * yScale * gain;
                float yvalue2 = leadYAxised[index + 1] - (traces2[i]) * yScale * gain;
                float yvalue3 = leadYAxised[index + 2] - (lead3) * yScale * gain;
                float yvalue4 = leadYAxised[index + 3] - (aVR) * yScale * gain;
                float yvalue5 = leadYAxised[index + 4] - (aVL) * yScale * gain;
                float yvalue6 = leadYAxised[index + 5] - (aVF) * yScale * gain;

                // The first sample of each pass, and of each wrap, starts fresh paths and discards
                // the previous batch.
                if (currentX == xBegin) {
                    leadPath1.reset();
                    leadPath1.moveTo(currentX, yvalue1);
                    leadPath2.reset();
                    leadPath2.moveTo(currentX, yvalue2);
                    leadPath3.reset();
                    leadPath3.moveTo(currentX, yvalue3);
                    leadPath4.reset();
                    leadPath4.moveTo(currentX, yvalue4);
                    leadPath5.reset();
                    leadPath5.moveTo(currentX, yvalue5);
                    leadPath6.reset();
                    leadPath6.moveTo(currentX, yvalue6);

                } else {
                    leadPath1.lineTo(currentX, yvalue1);
                    leadPath2.lineTo(currentX, yvalue2);
                    leadPath3.lineTo(currentX, yvalue3);
                    leadPath4.lineTo(currentX, yvalue4);
                    leadPath5.lineTo(currentX, yvalue5);
                    leadPath6.lineTo(currentX, yvalue6);

                }

                currentX += stepDistance;
            }
        }

        // Path updates above are kept even when no canvas is available, so a later redraw still
        // shows them.
        Canvas canvas = holder.lockCanvas();
        if (null == canvas) {
            Log.e("DrawECGView", "null == canvas!! ");
            return;
        }
        // 清除画面
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 画网格
        int paintCount = 0;
        // Grid lines are drawn every fifth unit in both directions, e.g. every 10 px when unitSize
        // is 2.
        for (float i = 0; i < viewWidth; i = i + unitSize) {
            if (paintCount % 5 == 0) {
                canvas.drawLine(i, 0, i, viewHeight, gridPaint);
            }
            paintCount++;
        }

        paintCount = 0;
        for (float i = 0; i <= viewHeight; i = i + unitSize) {
            if (paintCount % 5 == 0) {
                canvas.drawLine(0, i, viewWidth, i, gridPaint);
            }
            paintCount++;
        }

        //绘制标签、校准线、波形
        for (int i = 0; i < 6; i++) {
            // textPaint is switched to fill for the label and back to stroke for the pulse, on
            // every lead.
            textPaint.setStrokeWidth(1);
            textPaint.setStyle(Paint.Style.FILL);
            // The label sits 7 units in from the left and 11 units above its baseline.
            canvas.drawText(leadLabels[i], 7 * unitSize, leadYAxised[i] - 11 * unitSize, textPaint);
            textPaint.setStrokeWidth(3);
            textPaint.setStyle(Paint.Style.STROKE);
            // Calibration pulse from x=2 to x=8 units: 2 units of baseline, a rise of gain*10
            // units held for 2 units, a drop, then 2 more units of baseline.
            calibrationPath.reset();
            calibrationPath.moveTo(2 * unitSize, leadYAxised[i]);
            calibrationPath.lineTo(4 * unitSize, leadYAxised[i]);
            calibrationPath.lineTo(4 * unitSize, leadYAxised[i] - gain * 10 * unitSize);
            calibrationPath.lineTo(6 * unitSize, leadYAxised[i] - gain * 10 * unitSize);
            calibrationPath.lineTo(6 * unitSize, leadYAxised[i]);
            calibrationPath.lineTo(8 * unitSize, leadYAxised[i]);
            canvas.drawPath(calibrationPath, textPaint);
        }

        canvas.drawPath(leadPath1, wavePaint);
        canvas.drawPath(leadPath2, wavePaint);
        canvas.drawPath(leadPath3, wavePaint);
        canvas.drawPath(leadPath4, wavePaint);
        canvas.drawPath(leadPath5, wavePaint);
        canvas.drawPath(leadPath6, wavePaint);

        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * Called from the constructor before layout, so only paths and paints are set up here; sizes
     * wait for surfaceCreated. Z-order on top with a translucent format lets the cleared surface
     * show the window beneath it.
     */
    public final void init() {
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setKeepScreenOn(true);

        leadPath1 = new Path();
        calibrationPath = new Path();
        leadPath2 = new Path();
        leadPath3 = new Path();
        leadPath4 = new Path();
        leadPath5 = new Path();
        leadPath6 = new Path();

        // 文字
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setStrokeWidth(2);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(context, 12));
        textPaint.setStyle(Paint.Style.STROKE);

        // 网格
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#B4B4B5"));
        gridPaint.setStrokeWidth(1);
        gridPaint.setAntiAlias(true);

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);


        finePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finePaint.setColor(Color.parseColor("#f2f2f2"));
        finePaint.setStrokeWidth(0.5f);
        finePaint.setAntiAlias(true);

        finePaint.setStyle(Paint.Style.STROKE);
        finePaint.setStrokeCap(Paint.Cap.ROUND);
        finePaint.setStrokeJoin(Paint.Join.ROUND);

        // 波形
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(Color.parseColor("#1B1B1B"));
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);

        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Null or empty batches are dropped; any other batch is drawn on the executor thread with
     * isDraw false. traces2 is not checked here and must be at least as long as traces.
     */
    public void drawEcgAsync(int[] traces, int[] traces2) {
        if (traces == null || traces.length < 1) {
            return;
        }
        if (executor != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    DrawEcgRecordView.this.drawEcg(false, traces, traces2);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops the parent from intercepting, so drags reach this view until the
                    // finger lifts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    touchDownX = event.getX();
                    touchDownY = getY();
                    lastTouchX = touchDownX;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float touchX = event.getX();
                    float moveDis = touchX - lastTouchX;
                    // Moves under 10 px are not reported and lastTouchX stays put, so small moves
                    // add up. The step count is truncated and negative for leftward drags; e.g. 12
                    // px at stepDistance 0.4 gives 30 steps.
                    if (callback != null && Math.abs(moveDis) >= 10) {
                        int stepMove = (int) (moveDis / stepDistance);
                        callback.onScroll(stepMove);
                        lastTouchX = touchX;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Touches are consumed whenever touch is enabled, even when no callback is set.
            return true;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.w("DrawECGView", "surfaceCreated");
        if (needsInit) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            unitSize = viewHeight / 190f;
            stepDistance = unitSize / 5f;
            yScale = unitSize * 10 / 200;
            currentX = 10 * unitSize;
            originX = (int) -(unitSize);
            needsInit = false;
            Log.w("DrawECGView", "---------unitWidth=" + unitSize + ",xDistance=" + stepDistance + ",regX=" + originX);
        }
        drawEcg(true, null, null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.w("DrawECGView", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.w("DrawECGView", "surfaceDestroyed");
    }

    /**
     * Scales dp by screen density and adds 0.5 without truncating; e.g. 12 dp at density 2 gives
     * 24.5.
     */
    public final float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Number of samples that fit between the 10-unit left margin and the right edge; e.g. width
     * 1000, unitSize 2 and stepDistance 0.4 give (1000−20)/0.4 = 2450. Returns 0 before
     * surfaceCreated, because the width is still 0.
     */
    public int getDrawEcgCount() {
        return (int) ((viewWidth - unitSize * 10) / stepDistance);
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    /**
     * Receives the signed sample-step count of a horizontal drag.
     */
    public interface ScrollListener {
        void onScroll(int numberOfSteps);
    }

    public ScrollListener callback;

    public void setCallback(ScrollListener callback) {
        this.callback = callback;
    }
}
