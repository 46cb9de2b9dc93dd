/*
 * Plots six ECG leads on a transparent SurfaceView, fed asynchronously. addData queues packets. A
 * background feed thread, started at the first surfaceCreated, polls them, reshapes the lead II
 * copy around pacing flags, and copies samples in small chunks into ring buffers sized to the
 * screen width. After each chunk it asks a single-thread executor to redraw the whole surface. The
 * ring buffers are touched only under this object's lock, which drawEcg, clearBuffers and
 * setEcgSpeed also hold. Buffer index maps directly to x position, so a gap just ahead of
 * writeIndex shows where new data is being written.
 */
package com.fentatec.animal.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fentatec.animal.models.EcgViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.stream.Collectors;

public class DrawECGView2 extends SurfaceView implements SurfaceHolder.Callback {
	private String[] leadLabels = { "LEAD:I", "LEAD:II", "LEAD:III", "LEAD:aVR", "LEAD:aVL", "LEAD:aVF" };
	private SurfaceHolder holder;
	private float unitWidth = 0;// 小格子的大小，像素单位为：px
	private float xDistance = 0;// 曲线两点的横向距离
	// Display width and height.确定ECG横向波形起始位置的覆盖区域
	private int viewWidth = 0;
	private int viewHeight = 0;
	private float ecgSpeed = 50; // 初始化ECG纸速 50mm/s
	private float gain = 2; // 初始增益
	private Paint wavePaint, gridPaint, textPaint;
	private Path wavePath1 = null, wavePath2 = null, wavePath3 = null, wavePath4 = null, wavePath5 = null,
			wavePath6 = null;// ecg track line
	private boolean needsInit = false;
	private float ampScale;// 调整幅度显示位置
	private float startX;// ecg波形開始繪製的X坐標
	int regX;
	private static int samplingRate = 125;// 采样率设置为125Hz
	/**
	 * Ring-buffer capacity: samples that fit between the left margin and the right edge, rounded
	 * down to a multiple of 10.
	 */
	private int maxSamples;
	/**
	 * Samples copied per redraw, (int)(samplingRate/ecgSpeed); 125 Hz at 50 gives 2.
	 */
	private int chunkSize;
	private Path calibrationPath; // ECG增益标尺
	private ConcurrentLinkedQueue<EcgViewData> dataQueue;
	private List<Integer> ecgChannel0;
	private List<Integer> ecgChannel1;
	/**
	 * Channel 1 with pacing spikes shaped in; drawn as lead II, while derived leads use the
	 * unshaped ecgChannel1.
	 */
	private List<Integer> ecgChannel1Paced;
	private List<Boolean> pacingFlags;
	private List<Boolean> qrsFlags;
	private boolean running;
	/**
	 * Next ring slot to write; it wraps to 0 at maxSamples, and drawEcg leaves a gap just after
	 * it.
	 */
	private int writeIndex;
	private ExecutorService executor;
	private boolean showQrsPoints = false;
	private boolean leadOff = false;
	/**
	 * While true the feed loop skips polling so buffers can be cleared.
	 */
	private boolean resetting = false;

	protected DrawECGView2(Context context) {
		super(context);
		init();
	}

	@SuppressLint("WrongConstant")
	private void init() {
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);


		wavePath1 = new Path(); // ecg track line
		wavePath2 = new Path(); // ecg track line
		wavePath3 = new Path(); // ecg track line
		wavePath4 = new Path(); // ecg track line
		wavePath5 = new Path(); // ecg track line
		wavePath6 = new Path(); // ecg track line
		calibrationPath = new Path(); // ECG增益标尺
		needsInit = true;

		/* ECG grid line */
		gridPaint = new Paint();
		gridPaint.setColor(Color.parseColor("#ffffff"));
		gridPaint.setAntiAlias(true);
		gridPaint.setStrokeWidth(1f);

		// ECG wave line paint
		wavePaint = new Paint();
		wavePaint.setColor(Color.parseColor("#6DD400"));
		wavePaint.setAntiAlias(true);
		wavePaint.setStrokeWidth(2f);
		wavePaint.setStyle(Paint.Style.STROKE);
		wavePaint.setStrokeCap(Paint.Cap.ROUND);

		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setStrokeWidth(1);
		textPaint.setColor(Color.parseColor("#00ffff"));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(20);

		dataQueue = new ConcurrentLinkedQueue<>();
		ecgChannel0 = new ArrayList<>();
		ecgChannel1 = new ArrayList<>();
		ecgChannel1Paced = new ArrayList<>();
		pacingFlags = new ArrayList<>();
		qrsFlags = new ArrayList<>();
		running = true;
		writeIndex = 0;

		 // A single thread runs redraw tasks one at a time, in submission order.
		 executor = Executors.newSingleThreadExecutor();

	}

	@Override
	public void onDetachedFromWindow() {
		// Stops the feed loop after its current iteration; redraws submitted after shutdown are
		// rejected, and the loop catches that exception.
		running = false;
		executor.shutdown();
		super.onDetachedFromWindow();
		System.out.println("------------------------------->DrawECGView2 -> onDetachedFromWindow");
	}

	/**
	 * Buffers are cleared under this object's lock, which the feed thread also takes before
	 * writing samples, so a clear never lands inside a chunk copy.
	 */
	public synchronized void clearBuffers() {

		resetting = true;
		try {
			Thread.sleep(20);
		} catch (Exception e) {
			e.printStackTrace();
		}

			dataQueue.clear();
			ecgChannel0.clear();
			ecgChannel1Paced.clear();
			ecgChannel1.clear();
			pacingFlags.clear();
			qrsFlags.clear();

			writeIndex = 0;

			// Geometry derived from unitWidth is restored so the next sample starts at the left
			// margin.
			startX = unitWidth * 10;
			regX = -(int) (unitWidth);

			if (null != wavePath1) {
				wavePath1.reset();
				wavePath2.reset();
				wavePath3.reset();
				wavePath4.reset();
				wavePath5.reset();
				wavePath6.reset();
			}

		resetting = false;

	}

	
	/**
	 * Rebuilds all six paths from the ring buffers on every call instead of appending, then
	 * repaints the whole surface; blankLine plots each lead flat on its baseline.
	 */
	public synchronized void drawEcg(boolean blankLine) {
		int DRAW_THRESHOLD = 10;
		wavePath1.reset();// ecg track line
		wavePath2.reset();// ecg track line
		wavePath3.reset();// ecg track line
		wavePath4.reset();// ecg track line
		wavePath5.reset();// ecg track line
		wavePath6.reset();// ecg track line

		float initEcgX = unitWidth * 10;
		List<PointF> pacingPonits = new ArrayList<>();
		List<PointF> rPoints = new ArrayList<>();
		float[] yP = { unitWidth * 20, unitWidth * 50, unitWidth * 80, unitWidth * 110, unitWidth * 140, unitWidth * 170 };

		int DRAW_ZERO = 0;

		// Construct draw data sets
		for (int i = 0; i < ecgChannel0.size() - 1; i++) {

			int lIII = (ecgChannel1.get(i) - ecgChannel0.get(i)); // III
			int lAVR = (ecgChannel1.get(i) + ecgChannel0.get(i)) / -2; // aVR
			int lAVL = (ecgChannel0.get(i) - lIII) / 2; // aVL
			int lAVF = (ecgChannel1.get(i) + lIII) / 2; // AvF

			// 當導聯脫離準備中，不畫點
			if (blankLine) {
				lIII = lAVR = lAVL = lAVF = DRAW_ZERO;
			}

			float leadI_y = yP[0] - (blankLine ? DRAW_ZERO : ecgChannel0.get(i)) * ampScale * gain;
			float leadII_y = yP[1] - (blankLine ? DRAW_ZERO : ecgChannel1Paced.get(i)) * ampScale * gain;
			float leadIII_y = yP[2] - lIII * ampScale * gain;
			float leadAVR_y = yP[3] - lAVR * ampScale * gain;
			float leadAVL_y = yP[4] - lAVL * ampScale * gain;
			float leadAVF_y = yP[5] - lAVF * ampScale * gain;

			// x depends only on the buffer index, so slot 0 is always at the margin and
			// overwritten slots redraw in place; e.g. index 100 with 2 px steps and a 50 px margin
			// lands at 250 px.
			float xCoordinate = (i * xDistance) + initEcgX;
			// 在写入位置之后留出空隙，不连线
			if (i == 0 || i > writeIndex && i < writeIndex + DRAW_THRESHOLD && i <= maxSamples) {
				wavePath1.moveTo(xCoordinate, leadI_y);
				wavePath2.moveTo(xCoordinate, leadII_y);
				wavePath3.moveTo(xCoordinate, leadIII_y);
				wavePath4.moveTo(xCoordinate, leadAVR_y);
				wavePath5.moveTo(xCoordinate, leadAVL_y);
				wavePath6.moveTo(xCoordinate, leadAVF_y);
			} else {
				wavePath1.lineTo(xCoordinate, leadI_y);
				wavePath2.lineTo(xCoordinate, leadII_y);
				wavePath3.lineTo(xCoordinate, leadIII_y);
				wavePath4.lineTo(xCoordinate, leadAVR_y);
				wavePath5.lineTo(xCoordinate, leadAVL_y);
				wavePath6.lineTo(xCoordinate, leadAVF_y);
			}


			// 如果是起搏事件，记下事件的坐标
			if (pacingFlags.get(i)) {
				// Pacing markers sit on the lead II baseline, not on the sample value.
				pacingPonits.add(new PointF(initEcgX + (i * xDistance), yP[1]));
			}


			if (showQrsPoints) {
				if (qrsFlags.get(i)) {
					// QRS markers are drawn near the top edge, 5 squares down.
					rPoints.add(new PointF(initEcgX + (i * xDistance), unitWidth * 5));
				}
			}
		}

		Canvas canvas;

		// The whole surface is locked because every trace was rebuilt; a null canvas, e.g. while
		// the surface is destroyed, skips this frame.
		canvas = holder.lockCanvas(null);

		if (null == canvas) {
			Log.e("DrawECGView", "null == canvas!! ");
			return;
		}

		// Clear previous drawn
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		int xline = 0;
		for (float i = 0; i < (viewWidth); i += unitWidth, xline++) {
			// x从左到右，每5格画一条网格线
			if (xline % 5 == 0 && xline > 0) {
				canvas.drawLine(i, 0, i, viewHeight, gridPaint);
			}
		}

		int yLine = 0;
		for (float i = 0; i <= viewHeight; i += unitWidth, yLine++) {
			// y從上到下，每5格畫一條網格線
			if (yLine % 5 == 0) {
				canvas.drawLine(0, i, viewWidth, i, gridPaint);
			}
		}

		for (int i = 0; i < 6; i++) {
			// Draw Lead Label (Lead I, Lead II....)
			textPaint.setStrokeWidth(1);
			textPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(leadLabels[i], unitWidth * 7, yP[i] - unitWidth * 11, textPaint);
			textPaint.setStrokeWidth(3);
			textPaint.setStyle(Paint.Style.STROKE);
			// Draw Calibration label
			calibrationPath.reset();
			calibrationPath.moveTo(unitWidth * 2, yP[i]);
			calibrationPath.lineTo(unitWidth * 4, yP[i]);
			calibrationPath.lineTo(unitWidth * 4, yP[i] - 10 * gain * unitWidth);
			calibrationPath.lineTo(unitWidth * 6, yP[i] - 10 * gain * unitWidth);
			calibrationPath.lineTo(unitWidth * 6, yP[i]);
			calibrationPath.lineTo(unitWidth * 8, yP[i]);
			canvas.drawPath(calibrationPath, textPaint);
		}

		wavePaint.setStrokeWidth(2.5f);
		wavePaint.setColor(Color.parseColor("#6DD400"));
		canvas.drawPath(wavePath1, wavePaint);// LEAD I
		canvas.drawPath(wavePath2, wavePaint);// LEAD II
		canvas.drawPath(wavePath3, wavePaint);// LEAD III
		canvas.drawPath(wavePath4, wavePaint);// LEAD AVR
		canvas.drawPath(wavePath5, wavePaint);// LEAD AVL
		canvas.drawPath(wavePath6, wavePaint);// LEAD AVF

		// 起搏点绘图
		wavePaint.setColor(Color.RED);
		// Each red marker spans ±5 squares and is drawn two steps left of its sample.
		for (int i = 0; i < pacingPonits.size(); i++)
			canvas.drawLine(pacingPonits.get(i).x - xDistance * 2, pacingPonits.get(i).y - 5 * unitWidth,
					pacingPonits.get(i).x - xDistance * 2, pacingPonits.get(i).y + 5 * unitWidth, wavePaint);

		if (showQrsPoints) {
			wavePaint.setColor(Color.BLACK);
			wavePaint.setStrokeWidth(5);
			for (PointF p : rPoints) {
				canvas.drawPoint(p.x, p.y, wavePaint);
			}
		}

		holder.unlockCanvasAndPost(canvas);

	}

	public void setGain(float g) {
		gain = g;
	}

	/**
	 * Spacing, chunk size and capacity all depend on the speed, and stored indices map to x at the
	 * old spacing, so the buffers are cleared and refilled.
	 */
	public synchronized void setEcgSpeed(float speed) {
		ecgSpeed = speed;
		xDistance = unitWidth / ((float) samplingRate / ecgSpeed);// 計算每個小格子間距的小點數量
		chunkSize = (int) (samplingRate / ecgSpeed);

		// E.g. width 1900, unitWidth 5, xDistance 2: (1900-50)/2 = 925, rounded down to 920.
		maxSamples = 10 * ((int) (((viewWidth - unitWidth * 10) / xDistance)) / 10);
		clearBuffers();
	}

	public void setSamplingRate(int SamplintRate) {
		// Static and not applied to xDistance, chunkSize or maxSamples until setEcgSpeed or the
		// first surfaceCreated.
		samplingRate = SamplintRate;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.w("DrawECGView", "----------------> surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.w("DrawECGView", "surfaceCreated");
		// Runs only on the first surface creation, so geometry and the feed thread are set up
		// once; later recreations reuse both.
		if (needsInit) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			unitWidth = viewHeight / 190f; // 每个小格子的像素单位
			xDistance = unitWidth / ((float) samplingRate / ecgSpeed);// 計算每個小格子間距的小點數量
			ampScale = 10 * unitWidth / 200;// eg.背板通道取10格
			startX = unitWidth * 10;
			regX = -(int) (unitWidth);
			needsInit = false;
			Log.w("DrawECGView", "---------unitWidth=" + unitWidth + ",xDistance=" + xDistance + ",regX=" + regX);
			maxSamples = 10 * ((int) (((viewWidth - startX) / xDistance)) / 10);
			running = true;
			chunkSize = (int) (samplingRate / ecgSpeed);

			// The feed thread keeps looping until onDetachedFromWindow clears running, across any
			// surface recreation.
			Thread dataFeedTask = new Thread(new DataFeedTask());
			dataFeedTask.start();

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("DrawECGView", "----------------> surfaceDestroyed");
	}

	public class DataFeedTask implements Runnable {

		@Override
		public void run() {
				// Fewer queued packets mean a longer pause per chunk; e.g. 3 or more queued
				// packets give 20 ms per chunk, so a backlog drains faster.
				while (running) {
					try {
						if (resetting) {
							continue;
						}
						int dataQueueSize = dataQueue.size();
						long outerThreadSleepTime;
						if (dataQueueSize > 2) {
							outerThreadSleepTime = 20;
						} else if (dataQueueSize > 1) {
							outerThreadSleepTime = 30;
						} else {
							outerThreadSleepTime = 40;
						}

						if (dataQueueSize > 0) {

							EcgViewData dp = dataQueue.poll();

							// 數據不一定能100%餵進來，當出現null時，不會執行以下步驟
							if (dp != null) {

								leadOff = dp.getLeadOff();

								// Index 0 holds channel 0 (lead I) and index 1 channel 1 (lead
								// II); paced starts as a second, separate copy of channel 1 so it
								// can be edited alone.
								List<Integer> channel0 = Arrays.stream(dp.getEcgPack().getEcgsList()[0]).boxed()
										.collect(Collectors.toList());

								List<Integer> channel1 = Arrays.stream(dp.getEcgPack().getEcgsList()[1]).boxed()
										.collect(Collectors.toList());
								List<Integer> paced = Arrays.stream(dp.getEcgPack().getEcgsList()[1]).boxed()
										.collect(Collectors.toList());

								List<Boolean> pacing = new ArrayList<>();

								// 處理起搏的繪圖
								for (int i = 0; i < dp.getEcgPack().getPacing().length; i++) {
									boolean currentPacing = dp.getEcgPack().getPacing()[i];
									int DRAW_PACING_MARGIN = 3;
									// Only flags with at least 3 samples before and 2 after are
									// shaped, so every index used below stays within the packet.
									if (currentPacing && i > DRAW_PACING_MARGIN - 1
											&& i + DRAW_PACING_MARGIN - 1 < dp.getEcgPack().getPacing().length) {
										// Samples i-2..i+2 become a flat run at the value 3
										// samples back with a +100 spike at i; e.g. a value of 10
										// gives 10,10,110,10,10.
										paced.set(i - 1, paced.get(i - DRAW_PACING_MARGIN));
										paced.set(i - 2, paced.get(i - DRAW_PACING_MARGIN));

										paced.set(i, paced.get(i - DRAW_PACING_MARGIN) + 100);

										paced.set(i + 1, paced.get(i - DRAW_PACING_MARGIN));
										paced.set(i + 2, paced.get(i - DRAW_PACING_MARGIN));
									}
									pacing.add(currentPacing);
								}

								if (!channel0.isEmpty()) {

									// Only whole chunks are copied; e.g. 25 samples with chunkSize
									// 2 make 12 chunks, and the 25th sample is not stored.
									for (int chunkIndex = 0; chunkIndex < channel0.size()
											/ chunkSize; chunkIndex++) {

										List<Integer> buffer0 = channel0.subList(chunkIndex * chunkSize,
												(chunkIndex + 1) * chunkSize);

										List<Integer> buffer1 = paced.subList(chunkIndex * chunkSize,
												(chunkIndex + 1) * chunkSize);

										List<Integer> buffer2 = channel1.subList(chunkIndex * chunkSize,
												(chunkIndex + 1) * chunkSize);

										List<Boolean> buffer3 = pacing.subList(chunkIndex * chunkSize,
												(chunkIndex + 1) * chunkSize);

										// Fills the lists until they reach maxSamples, then
										// overwrites in place at writeIndex; the QRS flag of every
										// written slot is cleared so stale markers vanish.
										synchronized (DrawECGView2.this) {
											for (int i = 0; i < buffer0.size(); i++) {
												if (ecgChannel0.size() < maxSamples) {
													ecgChannel0.add(buffer0.get(i));
													ecgChannel1Paced.add(buffer1.get(i));
													ecgChannel1.add(buffer2.get(i));
													pacingFlags.add(buffer3.get(i));
													qrsFlags.add(false);
												} else {
													ecgChannel0.set(writeIndex, buffer0.get(i));
													ecgChannel1Paced.set(writeIndex, buffer1.get(i));
													ecgChannel1.set(writeIndex, buffer2.get(i));
													pacingFlags.set(writeIndex, buffer3.get(i));
													qrsFlags.set(writeIndex, false);
												}

												writeIndex++;
												if (writeIndex == maxSamples) {
													writeIndex = 0;
												}

											}
										}

										// One redraw per chunk, followed by the pause chosen for
										// the queue depth, paces the scroll.
										if(running) {
											executor.submit(new Runnable() {
												@Override
												public void run() {
													drawEcg(leadOff);
												}
											});
											Thread.sleep(outerThreadSleepTime);
										}


									}

									if (showQrsPoints) {
										synchronized (DrawECGView2.this) {
											// writeIndex now points past the whole packet; each
											// QRS value becomes an index counted back from it,
											// offset by 5; e.g. writeIndex 40 and value 12 give
											// 33.
											int drawWriteIndex = writeIndex;
											for (int i : dp.getEcgPack().getQrs()) {
												int markerIndex = drawWriteIndex - (i - 5);
												if (markerIndex >= 0) {
													if (markerIndex < ecgChannel0.size()) {
														qrsFlags.set(markerIndex, true);
													}
												} else {
													// Negative indices wrap to the end of the ring; e.g.
													// -4 with capacity 920 marks slot 916, only if the
													// list is already that long.
													if (ecgChannel0
															.size() > maxSamples - Math.abs(markerIndex)) {
														qrsFlags.set(maxSamples - Math.abs(markerIndex),
																true);
													}
												}
											}
										}
									}

								}

							}
						} else {
							// With nothing queued the loop pauses 20 ms before checking again.
							Thread.sleep(20);
						}
					} catch (InterruptedException | RejectedExecutionException e) {
						e.printStackTrace();
					}

				}

			}
	}

	public void addData(EcgViewData data) {
		// The queue is concurrent, so callers on any thread may add packets while the feed thread
		// polls.
		dataQueue.add(data);
	}

	public void setShowQRSPoint(boolean show) {
		showQrsPoints = show;
	}

}
