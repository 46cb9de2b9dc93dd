/*
 * Draws a sweeping ECG trace straight onto a SurfaceView's surface. On its first creation,
 * surfaceCreated derives the grid unit from the height and gridCount, snaps the width to whole
 * cells, works out the pixel step per sample and the vertical scale, and paints an empty frame.
 * Each later drawSamples call extends waveformPath at cursorX, starting a new path at the left
 * margin when the cursor reaches the right edge. It then locks only a strip around the new points
 * and repaints grid, lead label, calibration pulse and trace there. samplingRate is static, so it
 * is shared by every instance.
 */
package com.fentatec.animal.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RealTimeEcgView extends SurfaceView implements SurfaceHolder.Callback {
    public String leadText;
    public float xStep;
    public Paint waveformPaint;
    public Paint gridPaint;
    public Paint labelPaint;
    public Path calibrationPath;
    public Path waveformPath;
    public SurfaceHolder surfaceHolder;

    public float gridUnit;
    public int viewWidth;
    public int viewHeight;
    public float voltageUnit;
    public float cursorX;
    public float voltageScale;
    public int eraseOffset;
    public float paperSpeed;
    public float gridCount;
    public static int samplingRate = 125;
    public boolean needsInit;

    public void setLeadText(String leadText) {
        this.leadText = leadText;
    }

    /**
     * If called before surfaceCreated has set gridUnit, xStep comes out 0 until the initialisation
     * recomputes it.
     */
    public void setEcgSpeed(float paperSpeed) {
        this.paperSpeed = paperSpeed;
        this.xStep = gridUnit / ((float)samplingRate / paperSpeed);
    }

    public void setGain(float gain) {
        this.voltageScale = gain;
    }

    public void setGridCount(int gridCount) {
        this.gridCount = (float) gridCount;
    }

    /**
     * Static, so this changes every instance; xStep is not recomputed here.
     */
    public void setSamplingRate(int samplingRate) {
        RealTimeEcgView.samplingRate = samplingRate;
    }

    /**
     * With initFirst the whole surface is repainted and mSamples is not read; otherwise each
     * sample moves the cursor by xStep, and reaching viewWidth resets the path to start again at
     * ten grid units.
     */
    public final synchronized void drawSamples(boolean initFirst, int[] mSamples) {
        float left = 10 * gridUnit;
        if (!initFirst) {
            for (int j = 0; j < mSamples.length; ++j) {
                if (this.cursorX >= viewWidth) cursorX = left;
                float y = viewHeight / 2F - mSamples[j] * voltageUnit * voltageScale;
                if (cursorX == left) {
                    waveformPath.reset();
                    waveformPath.moveTo(cursorX, y);
                } else this.waveformPath.lineTo(cursorX, y);
                this.cursorX += xStep;
            }
        }
        // The dirty strip runs from (n + 1) steps behind the cursor to two grid units ahead: with
        // xStep 2, 5 samples and cursorX 110, x runs from 98 to 130.
        Canvas canvas = (initFirst) ? surfaceHolder.lockCanvas(null) : surfaceHolder.lockCanvas(new Rect((int)Math.floor(cursorX - (mSamples.length + 1) * xStep), 0, (int) (cursorX + 2 * gridUnit), viewHeight));
        // The surface may not be ready; the new points are already in the path, so they show on
        // the next successful draw.
        if (null == canvas) {
            Log.e("RealTimeEcgView", "null == canvas!! ");
            return;
        }

        // clear
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int cells;
        float pos;
        // vertical lines
        for(pos=0f,cells=0; pos < viewWidth; pos+=gridUnit, ++cells) {
            // Skips cell 0, so there is no line on the left edge; horizontal lines include the top
            // row.
            if(0 == cells % 5 && cells > 0) {
                canvas.drawLine(pos, 0f, pos, (float)viewHeight, gridPaint);
            }
        }
        // horizontal
        for(pos=0f,cells=0; pos < viewHeight; pos+=gridUnit, ++cells) {
            if(0 == cells % 5) {
                canvas.drawLine(0f, pos, (float)viewWidth, pos, gridPaint);
            }
        }

        labelPaint.setStrokeWidth(1);
        labelPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(leadText, 5 * gridUnit, viewHeight / 2F - 11 * gridUnit, labelPaint);

        // calibration path draw
        labelPaint.setStrokeWidth(3);
        labelPaint.setStyle(Paint.Style.STROKE);
        calibrationPath.reset();
        calibrationPath.moveTo(2 * gridUnit, viewHeight / 2F);
        calibrationPath.lineTo(4 * gridUnit, viewHeight / 2F);
        calibrationPath.lineTo(4 * gridUnit, viewHeight / 2F - 10 * gridUnit * voltageScale);
        calibrationPath.lineTo(6 * gridUnit, viewHeight / 2F - 10 * gridUnit * voltageScale);
        calibrationPath.lineTo(6 * gridUnit, viewHeight / 2F);
        calibrationPath.lineTo(8 * gridUnit, viewHeight / 2F);
        canvas.drawPath(calibrationPath, labelPaint);

        // waveform
        canvas.drawPath(waveformPath, waveformPaint);

        // Unlocking posts the repainted strip to the screen.
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    protected RealTimeEcgView() {
        super(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.w("RealTimeEcgView", "surfaceCreated");
        // Runs only once per instance: with height 400 and gridCount 40, gridUnit is 10, width
        // 1057 snaps to 1050, xStep is 10 / (125 / 25) = 2, voltageUnit 0.5, and the cursor starts
        // at 100.
        if (needsInit) {
            this.viewWidth = getWidth();
            this.viewHeight = getHeight();
            gridUnit = viewHeight / gridCount;
            // snap the width to a whole number of grid cells
            viewWidth = (int)((int)(viewWidth / gridUnit) * gridUnit);
            xStep = gridUnit / ((float)samplingRate / paperSpeed);
            voltageUnit = 10 * gridUnit / 200f;
            cursorX = 10 * gridUnit;
            eraseOffset = (int)(cursorX - gridUnit);
            needsInit = false;
            Log.w("RealTimeEcgView", "----width="+viewWidth + "-----unitWidth="+gridUnit + ",xDistance="+xStep + ",mStartX="+cursorX + ",regX="+eraseOffset);
        }
        // Paints the empty grid and labels over the whole surface before any samples arrive.
        drawSamples(true, null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.w("RealTimeEcgView", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.w("RealTimeEcgView", "surfaceDestroyed");
    }
}
