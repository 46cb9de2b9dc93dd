/*
 * Draws an ECG trace that sweeps from left to right across the view and overwrites its oldest part
 * as it goes. addEcgPack turns each pack's first channel into EcgSample objects and queues them in
 * pending. Either the worker loop in run moves up to samplesPerFrame of them per frame into the
 * ring buffer samples at writeIndex, or addEcgPack copies them itself when the view is unthreaded
 * or detached. draw then layers the grid, pacing ticks, the trace, QRS dots and the calibration
 * pulse; each is built in chart units and mapped to pixels by LinePath or PointPath using
 * viewWidth and viewHeight from onMeasure. samples, writeIndex and head are shared across threads,
 * and all writes to them happen under the view's own lock.
 */
package com.fentatec.animal.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.fentatec.animal.R
import com.fentatec.animal.models.ble.EcgHead
import com.fentatec.animal.models.ble.EcgPack
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.roundToInt

class EcgScanningChart(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : View(context, attrs, defStyleAttr, defStyleRes), Runnable {

    /**
     * Two-argument form used for inflation from layout XML, with no default style attribute or
     * resource.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    private val tag = EcgScanningChart::class.java.simpleName

    /**
     * When false, or while the view is detached, addEcgPack copies queued samples into the buffer
     * itself instead of leaving them to the worker thread.
     */
    private var threaded = true
    private var thread: Thread? = null
    /**
     * Set on attach and cleared on detach; it is the worker loop's exit condition.
     */
    private var running = false
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Clip rectangle for draw, in view pixels, set by setBounds.
     */
    private var bounds = RectF()

    private var calibrationPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var gridPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pacingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var qrsPointPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var gridColor = 0xFFDDDDDD.toInt()
    private var calibrationColor = 0xFF3B3B3B.toInt()
    private val lineColor = 0xFF000000.toInt()
    private val alertColor = 0xFFFF3030.toInt()
    private var gridStrokeWidth = 1f

    private var yScale = 1f                 // Vertical scaling of values
    /**
     * Chart width in the same units as x, which is head.channelTime per head.channelLength
     * samples; it also sets how many samples one sweep holds.
     */
    private var gridWidth = 3000f
    /**
     * gridTop and gridBottom are the chart y values mapped to the top and bottom pixel rows.
     */
    private var gridTop = 1.5f
    private var gridBottom = -1.0f
    private var gridLines: FloatArray? = null
    private var calibrationLines: FloatArray? = null
    /**
     * Target duration of one worker frame; it also sets samplesPerFrame.
     */
    private var frameMillis = 40f

    private var head: EcgHead? = null
    /**
     * Ring buffer capacity, fixed by the first pack. Example: gridWidth 3000, channelTime 1000,
     * channelLength 250 gives 750 slots, and with frameMillis 40 samplesPerFrame is 750 * 40 /
     * 3000 = 10.
     */
    private var sampleCount = 0
    private var samplesPerFrame = 0
    /**
     * Null slots have not been written since the buffer was created or reset.
     */
    private var samples: Array<EcgSample?>? = null
    private var writeIndex = 0
    /**
     * Number of further incoming samples still to be flagged as event; it carries over from one
     * pack to the next.
     */
    private var eventCountdown = 0

    private var showGrid = false
    private var showCalibration = false
    /**
     * Concurrent queue because addEcgPack offers and the worker thread polls from different
     * threads.
     */
    private val pending: Queue<EcgSample> = ConcurrentLinkedQueue()

    /**
     * linePath carries yScale; pacingPath and pointPath keep scale 1, so pacing ticks and QRS dots
     * ignore setScaleY.
     */
    private val linePath = LinePath()
    private val pacingPath = LinePath()
    private val pointPath = PointPath()
    private var pacingLines: FloatArray? = null
    private var qrsPoints: FloatArray? = null

    /**
     * scaleY is repurposed as the vertical data scale of the trace and calibration pulse; the
     * override never calls super, so the view itself is not transformed.
     */
    override fun getScaleY(): Float = yScale

    override fun setScaleY(scaleY: Float) {
        yScale = scaleY
        buildCalibration()
        linePath.setScale(scaleY)
        invalidate()
    }

    /**
     * Each attribute falls back to the field's initial value, except showGrid and showCalibration,
     * which default to true.
     */
    init {
        // Attributes
        context.obtainStyledAttributes(attrs, R.styleable.EcgScanningChart, defStyleAttr, defStyleRes).apply {
            // Grid
            showGrid = getBoolean(R.styleable.EcgScanningChart_showGrid, true)
            gridColor = getColor(R.styleable.EcgScanningChart_gridColor, gridColor)
            gridStrokeWidth = getDimension(R.styleable.EcgScanningChart_gridStrokeWidth, gridStrokeWidth)

            // Calibration
            showCalibration = getBoolean(R.styleable.EcgScanningChart_showCalibration, true)
            calibrationColor = getColor(R.styleable.EcgScanningChart_calibrationColor, calibrationColor)

            // Bounds
            gridWidth = getFloat(R.styleable.EcgScanningChart_gridWidth, gridWidth)
            gridTop = getFloat(R.styleable.EcgScanningChart_gridTop, gridTop)
            gridBottom = getFloat(R.styleable.EcgScanningChart_gridBottom, gridBottom)

            // Scanning
            frameMillis = getFloat(R.styleable.EcgScanningChart_frameMillis, frameMillis)
            threaded = getBoolean(R.styleable.EcgScanningChart_threaded, threaded)
            // The typed array must be recycled once read.
            recycle()
        }

        gridPaint.apply {
            color = gridColor
            strokeWidth = gridStrokeWidth
        }

        calibrationPaint.apply {
            color = calibrationColor
            strokeWidth = 2f
        }

        linePaint.apply {
            color = lineColor
            strokeWidth = 2f
        }

        pacingPaint.apply {
            color = alertColor
            strokeWidth = 2f
        }

        qrsPointPaint.apply {
            color = calibrationColor
            strokeWidth = 7f
            strokeCap = Paint.Cap.ROUND
        }

        eventCountdown = 0
    }

    @Synchronized
    override fun draw(canvas: Canvas)
    {
        // Layers are drawn in order, so the calibration mark ends up on top and the grid
        // underneath.
        super.draw(canvas)

        canvas.clipRect(bounds)

        // Major lines
        if (showGrid) {
            val lines = gridLines
            if (lines != null) {
                canvas.drawLines(lines, gridPaint)
            }
        }

        // Pacing lines
        if (buildPacingLines()) {
            val lines = pacingLines
            if (lines != null) {
                canvas.drawLines(lines, pacingPaint)
            }
        }

        drawSamples(canvas)

        if (buildQrsPoints()) {
            val points = qrsPoints
            if (points != null) {
                canvas.drawPoints(points, qrsPointPaint)
            }
        }

        // Calibration mark
        if (showCalibration) {
            val lines = calibrationLines
            if (lines != null) {
                canvas.drawLines(lines, calibrationPaint)
            }
        }
    }

    /*
     * Sample data
     */

    @Synchronized
    fun addEcgPack(pack: EcgPack) {
        // Only the first pack, or the first after head is null, sizes the buffer; later packs
        // reuse this head for x positions and sampleCount.
        if (head == null) {
            this.head = pack.head
            this.sampleCount = (gridWidth / head!!.channelTime * head!!.channelLength).toInt()
            this.samplesPerFrame = (sampleCount * frameMillis / gridWidth).roundToInt()
            this.samples = arrayOfNulls(sampleCount)
            this.writeIndex = 0
        }

        if (pack.event == EcgPack.EVENT_PAT) {
            // Counts samples, not packs. With channelTime 1000 and channelLength 250 this flags
            // the next 30 * 250 = 7500 samples.
            this.eventCountdown = 30000 / pack.head.channelTime * pack.head.channelLength
        }

        // QRS indices are relative to the first sample of this pack, so negative values reach back
        // into samples already received. The newest queued sample is -1, and the newest buffered
        // slot follows the whole queue.
        if(pack.qrs.isNotEmpty())
        {
            if(pending.isNotEmpty())
            {
                // Queued samples get offsets -pending.size to -1, oldest first.
                pending.toList().forEachIndexed { i, ecgSample->
                    if (pack.qrs.contains(i - pending.size))
                    {
                        ecgSample.qrs=true
                    }
                }
            }

            if (samples != null)
            {
                // Before the first wrap, slots after writeIndex are still null, so the scan stops
                // at the first one.
                for (j in 0 until sampleCount)
                {
                    if (samples!![j] == null)
                    {
                        break
                    }
                    else
                    {
                        // Slots below writeIndex are the current sweep. Example: writeIndex 5 and
                        // 3 queued give slot 4 offset -4 and slot 0 offset -8.
                        if (j < this.writeIndex)
                        {
                            if(pack.qrs.contains(j-pending.size-this.writeIndex))
                            {
                                samples!![j]?.qrs=true
                            }
                        }else{
                            // Slots at or after writeIndex hold the previous sweep, one
                            // sampleCount further back. With the same numbers and 750 slots, slot
                            // 749 gets -9, just behind slot 0.
                            if(pack.qrs.contains(j-pending.size-this.writeIndex-sampleCount))
                            {
                                samples!![j]?.qrs=true
                            }
                        }
                    }
                }
            }

        }


        // A backlog larger than a whole sweep is flushed here even when the worker thread is
        // running.
        if (!threaded || !running || pending.size > sampleCount)
            if (head != null && samples != null) {
                while (!pending.isEmpty()) {
                    val ecgSample = pending.poll() ?: break

                    // Turns the slot index into chart x. With channelTime 1000 and channelLength
                    // 250, slot 250 maps to 1000 and slot 749 to 2996.
                    ecgSample.x = this.writeIndex * 1f / head!!.channelLength * head!!.channelTime
                    samples!![this.writeIndex++] = ecgSample

                    if (this.writeIndex >= sampleCount) {
                        this.writeIndex = 0
                    }
                }
            }

        // Only the first channel is drawn; pacing flags are read with the same index i.
        val length = pack.ecgsList[0].size
        for (i in 0 until length)
        {
            val sample = EcgSample()
            // Dividing by adu turns raw values into the chart's y units.
            sample.y = pack.ecgsList[0][i]*1f / pack.head.adu //ECG不用scale处理
            if(pack.pacing.isNotEmpty()) sample.pacing = pack.pacing[i] //是否起搏

            if (this.eventCountdown > 0)
            {
                // Mark sample for event alert
                sample.event = true
                this.eventCountdown--
            }
            // Same pack-relative numbering as above, here for samples 0 to length-1 of this pack.
            if (pack.qrs.isNotEmpty()&&pack.qrs.contains(i))
            {
                sample.qrs=true
            }
            pending.offer(sample)
        }

        // Without a running worker, nothing else drains the queue, so the new samples go straight
        // into the buffer.
        if (!threaded || !running) {
            if (head != null && samples != null) {
                while (!pending.isEmpty()) {
                    val ecgSample = pending.poll() ?: break
                    ecgSample.x = this.writeIndex * 1f / head!!.channelLength * head!!.channelTime
                    samples!![this.writeIndex++] = ecgSample
                    if (this.writeIndex >= sampleCount) //循环叠加
                    {
                        this.writeIndex = 0
                    }
                }
            }
        }

        // invalidate is only allowed on the UI thread; other callers must use postInvalidate.
        if (Looper.myLooper() === Looper.getMainLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    /*
     * Chart layout
     */

    fun setBounds(xMin: Float, yMin: Float, xMax: Float, yMax: Float) {
        // Kotlin index assignment on RectF, i.e. set(left, top, right, bottom).
        bounds[xMin, yMin, xMax] = yMax
        // Grid and calibration pixel arrays depend on the view size, so they are rebuilt here.
        buildGrid()
        buildCalibration()
    }

    private fun buildGrid() {
        val grid = LinePath()

        // Vertical lines
        var x = 0f
        // A vertical line every 200 units, both ends included: 16 lines for a width of 3000.
        while (x <= gridWidth) {
            grid.addSegment(x, gridTop, x, gridBottom)
            x += 200f
        }

        // Horizontal lines
        var y = 0.5f
        // Horizontal lines every 0.5 above and including zero, down to gridBottom. Defaults 1.5
        // and -1.0 give 0.5, 1.0, 1.5, 0, -0.5 and -1.0.
        while (y <= gridTop) {
            grid.addSegment(0f, y, gridWidth, y)
            y += 0.5f
        }
        y = 0.0f
        while (y >= gridBottom) {
            grid.addSegment(0f, y, gridWidth, y)
            y -= 0.5f
        }

        gridLines = grid.toArray()
    }

    /**
     * Returns false when there is no buffer or no pacing sample, since toArray gives null for an
     * empty path.
     */
    private fun buildPacingLines(): Boolean {
        if (samples == null) return false
        pacingPath.clear()
        for (i in 0 until sampleCount) {
            val sample = samples!![i] ?: continue
            if (sample.pacing)
            {
                // A fixed tick from 0.25 to -0.25, independent of the sample's own y.
                pacingPath.addSegment(sample.x, 0.25f, sample.x, -0.25f)
            }
        }
        pacingLines = pacingPath.toArray()
        return pacingLines != null
    }

    private fun buildQrsPoints(): Boolean {
        if (samples == null) return false
        pointPath.clear()
        for (i in 0 until sampleCount) {
            val sample = samples!![i] ?: continue
            if (sample.qrs)
            {
                // Dots sit at fixed y 2.25, not at the sample's value.
                pointPath.addPoint(PointF(sample.x,2.25f))
            }
        }

        qrsPoints = pointPath.toArray()
        return qrsPoints != null
    }

    private fun buildCalibration() {
        // Step pulse from x 40 to 200 with height 1.0. The absolute scale keeps it pointing up
        // even when yScale is negative.
        calibrationLines = LinePath()
            .setScale(Math.abs(yScale))
            .lineTo(40f, 0f)
            .lineTo(80f, 0f)
            .lineTo(80f, 1.0f).lineTo(160f, 1.0f)
            .lineTo(160f, 0f).lineTo(200f, 0f)
            .toArray()
    }

    /**
     * head and sampleCount are kept, so the next samples refill a buffer of the same size from
     * slot 0.
     */
    @Synchronized
    fun resetChart() {
        pending.clear()
        samples = arrayOfNulls(sampleCount)
        writeIndex = 0
        invalidate()
    }

    /*
     * Scanning
     */
    private fun drawSamples(canvas: Canvas) {
        var i: Int
        var event = false // Current event

        // Current sweep: slots 0 to writeIndex-1, which need at least two points to form a
        // segment.
        if (writeIndex > 1) {
            if (samples != null) {
                // Current sweep on left side (newest samples)
                linePath.clear()

                var sample = samples!![0]
                if (sample != null) {
                    linePath.lineTo(sample.x, sample.y)
                    event = sample.event
                }
                linePaint.color = if (event) alertColor else lineColor

                i = 1
                while (i < writeIndex) {
                    sample = samples!![i]
                    if (sample != null) {
                        linePath.lineTo(sample.x, sample.y)       // Append to polyline
                        // The trace is cut into runs of equal event flag, each drawn in its own
                        // colour. The new run starts at the switching point, so the line stays
                        // joined.
                        if (event != sample.event) {
                            // Alert state has changed; draw it
                            val lines = linePath.toArray()
                            if (lines != null) {
                                canvas.drawLines(lines, linePaint)
                            }
                            linePath.clear()
                            linePath.lineTo(sample.x, sample.y)   // Start next polyline from same point
                            event = sample.event

                            linePaint.color = if (event) alertColor else lineColor
                        }
                    }

                    i++
                }

                val lines = linePath.toArray()
                if (lines != null) {
                    canvas.drawLines(lines, linePaint)
                }
            }
        }

        // Previous sweep: slots from writeIndex+25 to the end, leaving a 25-slot blank just ahead
        // of the newest sample. The test requires at least two slots there.
        if (writeIndex + 1 + 25 < sampleCount) {
            if (samples != null) {
                // Previous sweep on right side, after a gap of 25 samples
                linePath.clear()
                var sample = samples!![writeIndex + 25]
                if (sample != null) {
                    linePath.lineTo(sample.x, sample.y)
                    event = sample.event
                }

                linePaint.color = if (event) alertColor else lineColor

                i = writeIndex + 25 + 1
                while (i < sampleCount) {
                    sample = samples!![i]
                    // Null slots are skipped; before the first wrap the whole range is null and
                    // nothing is drawn.
                    if (sample != null) {
                        linePath.lineTo(sample.x, sample.y)       // Append to polyline
                        if (event != sample.event) {
                            // Alert state has changed; draw it
                            val lines = linePath.toArray()
                            if (lines != null) {
                                canvas.drawLines(lines, linePaint)
                            }
                            linePath.clear()
                            linePath.lineTo(sample.x, sample.y)   // Start next polyline from same point
                            event = sample.event
                            linePaint.color = if (event) alertColor else lineColor
                        }
                    }
                    i++
                }

                val lines = linePath.toArray()
                if (lines != null) {
                    canvas.drawLines(lines, linePaint)
                }
            }
        }
    }

    /*
     * Lifecycle
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        running = true
        // running is set first so a new loop does not exit at once. A thread still alive from an
        // earlier attach is reused.
        if (threaded && (thread == null || !thread!!.isAlive)) {
            thread = Thread(this)
            try {
                thread!!.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The worker loop ends after its current sleep, and addEcgPack starts copying samples
        // itself.
        running = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        viewWidth = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // Under AT_MOST the height is fixed at 128 px instead of the offered maximum.
        viewHeight = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) 128 else View.getDefaultSize(
            suggestedMinimumHeight, heightMeasureSpec
        )

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Replaces the size recorded by super.onMeasure.
        setMeasuredDimension(viewWidth, viewHeight)
        // Keeps clip, grid and calibration in step with each new size.
        setBounds(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
    }

    override fun run()
    {
        var frameTime: Long
        var delay: Float
        while (running)
        {
            frameTime = System.currentTimeMillis()  // Start frame timer
            if (!pending.isEmpty()) {
                if (head != null && samples != null) {
                    var i = 0
                    // Shares the view's lock with draw and addEcgPack, so a frame never sees
                    // writeIndex mid-update.
                    synchronized(this) {
                        while (i < samplesPerFrame && !pending.isEmpty()) {
                            val sample = pending.poll() ?: break
                            sample.x = writeIndex * 1f / head!!.channelLength * head!!.channelTime
                            samples!![writeIndex++] = sample
                            if (writeIndex >= sampleCount) {
                                writeIndex = 0
                            }
                            i++
                        }
                    }

                    if (Looper.myLooper() === Looper.getMainLooper()) {
                        invalidate()
                    } else {
                        postInvalidate()
                    }
                }
            }

            frameTime = System.currentTimeMillis() - frameTime  // End frame timer
            val currentHead = head
            if (currentHead != null) {
                // Nudges timing by 1 ms. With a backlog of at least one pack's worth, frames come
                // faster; otherwise they come slower. Example: 2 ms of work and frameMillis 40
                // sleep 37 ms with a backlog and 39 ms without one.
                frameTime += if (pending.size >= currentHead.channelLength) {
                    // Buffer is filling up
                    1
                } else {
                    // Buffer is draining
                    -1
                }
            }

            // Throttle frame rate
            delay = frameMillis - frameTime
            if (delay > 0) {
                try {
                    // Fractions of a millisecond are truncated.
                    Thread.sleep(delay.toLong())
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /*
     * Internal types
     */

    internal inner class PointPath {
        private var points = ArrayList<Float>()
        private var scale = 1f

        fun addCoords(x: Float, y: Float): PointPath {
            points.add(x)
            points.add(y)
            return this
        }

        fun addPoint(point: PointF): PointPath {
            return addCoords(point.x, point.y)
        }

        fun clear() {
            points.clear()
        }

        /**
         * Unlike LinePath, one point is enough; its scale is never changed from 1.
         */
        fun toArray(): FloatArray? {
            if (points.size > 0) {
                val coords = FloatArray(points.size)
                for (i in points.indices) {
                    coords[i] = points[i]
                }
                val m = Matrix()
                m.setScale(1f, scale)    // Scale
                m.mapPoints(coords)
                m.setTranslate(0f, -gridTop)  // Offset
                m.mapPoints(coords)
                m.setScale(viewWidth / gridWidth, viewHeight / (gridBottom - gridTop))   // Scale to view
                m.mapPoints(coords)
                return coords
            } else {
                return null
            }
        }
    }

    /**
     * Holds flat x,y pairs laid out for Canvas.drawLines, where each four floats form one segment.
     */
    internal inner class LinePath {
        private var points = ArrayList<Float>()
        private var scale = 1f

        fun lineTo(x: Float, y: Float): LinePath {
            // Once a segment exists, each new point first repeats the previous end point. Points
            // A, B, C become A-B and B-C, i.e. 8 floats.
            if (points.size > 3) {
                val lastX = points[points.size - 2]
                val lastY = points[points.size - 1]
                points.add(lastX)   // start next line from last point
                points.add(lastY)
            }
            points.add(x)
            points.add(y)
            return this
        }

        fun addSegment(x1: Float, y1: Float, x2: Float, y2: Float): LinePath {
            // Build segment
            points.add(x1) // 起点
            points.add(y1)
            points.add(x2) // 终点
            points.add(y2)
            return this
        }

        fun setScale(value: Float): LinePath {
            this.scale = value
            return this
        }

        fun clear() {
            points.clear()
        }

        // Convert point list to array
        fun toArray(): FloatArray? {
            // Needs a full segment, at least 4 floats, or returns null.
            if (points.size > 3) {
                val coords = FloatArray(points.size)
                for (i in points.indices) {
                    coords[i] = points[i]
                }
                // Scales y, shifts gridTop to zero, then scales to pixels. The negative y factor
                // flips the axis. Example: gridTop 1.5, gridBottom -1.0 and a 250 px height map y
                // 1.5 to 0, y 0 to 150 and y -1.0 to 250.
                val m = Matrix()
                m.setScale(1f, scale)    // Scale
                m.mapPoints(coords)
                m.setTranslate(0f, -gridTop)  // Offset
                m.mapPoints(coords)
                m.setScale(viewWidth / gridWidth, viewHeight / (gridBottom - gridTop))   // Scale to view
                m.mapPoints(coords)
                return coords
            } else {
                return null
            }
        }
    }

    /**
     * x stays 0 while the sample is queued; it is set when the sample is written into a buffer
     * slot.
     */
    internal inner class EcgSample {
        internal var x = 0f         // normal x/y coordinates;
        internal var y = 0f

        internal var pacing = false     // pacing mark
        internal var event = false      // event marker
        internal var qrs = false        // qrs marker
    }
}
