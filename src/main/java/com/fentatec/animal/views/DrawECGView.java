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
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class DrawECGView extends SurfaceView implements SurfaceHolder.Callback {
	private String[] leadLabels = {"LEAD:I",	"LEAD:II",	"LEAD:III",	"LEAD:aVR",	"LEAD:aVL", "LEAD:aVF"};
	private SurfaceHolder holder;
	/**
	 * Set once in surfaceCreated to viewHeight/190, so the view is 190 small squares tall; it
	 * stays 0 until then.
	 */
	private float unitWidth = 0;//小格子的大小，像素单位为：px
	/**
	 * Pixels advanced per sample, unitWidth*ecgSpeed/samplingRate; e.g. unitWidth 5 px, 50 and 125
	 * Hz give 2 px.
	 */
	private float xDistance = 0;//曲线两点的横向距离
    // Display width and height.确定ECG横向波形起始位置的覆盖区域
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float ecgSpeed = 50; //初始化ECG纸速  50mm/s
    private float gain = 2; //初始增益
    private Context context;
    private Paint wavePaint, gridPaint, textPaint;
    private Path wavePath1 = null, wavePath2 = null, wavePath3 = null, wavePath4=null, wavePath5=null, wavePath6=null;//ecg track line
	/**
	 * True until the first surfaceCreated, so the geometry is computed only once even if the
	 * surface is recreated.
	 */
	private boolean needsInit = false;
	/**
	 * unitWidth/20, so a sample value of 200 deflects 10 small squares at gain 1 and 20 at the
	 * default gain 2.
	 */
	private float ampScale;//调整幅度显示位置
	/**
	 * Shared drawing cursor for all six paths; it starts and wraps to the 10-square left margin.
	 */
	private float currentX ;// 当前的X坐标
	int regX;
	/**
	 * Static, so all instances share it, and changing it does not touch xDistance until
	 * setEcgSpeed or the first surfaceCreated runs.
	 */
	private static int samplingRate = 125;//采样率设置为125Hz
	
	private Path calibrationPath;  //ECG增益标尺
    
	protected DrawECGView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@SuppressLint("WrongConstant")
	private void init() {
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		
		wavePath1 = new Path(); //ecg track line
		wavePath2 = new Path(); //ecg track line
		wavePath3 = new Path(); //ecg track line
		wavePath4 = new Path(); //ecg track line
		wavePath5 = new Path(); //ecg track line
		wavePath6 = new Path(); //ecg track line
		calibrationPath = new Path();  //ECG增益标尺
		needsInit = true;
		
        /*ECG grid line*/
		gridPaint = new Paint();
		gridPaint.setColor(Color.parseColor("#ffffff"));
		gridPaint.setAntiAlias(true);
		gridPaint.setStrokeWidth(1f);
		
		//ECG wave line paint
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
		
		
	}
	
	/**
	 * Draw電極導聯波形
	 * 
	 * @param needInit
	 */
	public final synchronized void drawEcgFrame(boolean needInit, int ecg1[],
			int ecg2[], boolean[] pacing, boolean leadOff){
		// The left 10 squares hold the labels and calibration pulses, so traces start there.
		float initEcgX = unitWidth * 10;
		List<PointF> pacingPonits = new ArrayList<PointF>();
		// Baselines of the six leads, 30 squares apart starting at square 20, in leadLabels order.
		float[] yP = {unitWidth*20, unitWidth*50, unitWidth*80, unitWidth*110, unitWidth*140, unitWidth*170};
		// ecg1, ecg2 and pacing must have equal lengths here; with needInit true they are never
		// read and may be null.
		if (!needInit)
		{
			for (int i = 0; i < ecg1.length; i++) {
				// Wrapping sets currentX to exactly initEcgX, so the equality test below detects
				// the restart and clears the old trace.
				if(currentX >= viewWidth )//当前画线x轴超过屏幕宽度时，恢复初始坐标画线
				{
					currentX = initEcgX;
				}
				// Limb-lead relations with integer division; e.g. I=100 and II=300 give III=200,
				// aVR=-200, aVL=-50, aVF=250.
				int lIII = (ecg2[i] - ecg1[i]); //III
				int lAVR = (ecg2[i] + ecg1[i])/-2; //aVR
				int lAVL = (ecg1[i] - lIII)/2; //aVL
				int lAVF = (ecg2[i] + lIII)/2; //AvF
				
				if (leadOff)//當導聯脫離準備中，不畫點
				{
					lIII = lAVR = lAVL = lAVF = 0;
				}
				
				// Screen y grows downward, so positive values are subtracted from the baseline to
				// plot upward; lead-off plots every lead on its baseline.
				float leadI_y = yP[0] - (leadOff ? 0 : ecg1[i])* ampScale * gain;
				float leadII_y = yP[1] - (leadOff ? 0 : ecg2[i])* ampScale * gain;
				float leadIII_y = yP[2] - lIII * ampScale * gain;
				float leadAVR_y = yP[3] - lAVR * ampScale * gain;
				float leadAVL_y = yP[4] - lAVL * ampScale * gain;
				float leadAVF_y = yP[5] - lAVF * ampScale * gain;
				
				//如果是起搏事件，记下事件的坐标
				if(pacing[i])
					pacingPonits.add(new PointF(currentX+xDistance, leadII_y));
				
				if (currentX == initEcgX) {
					wavePath1.reset();
					wavePath1.moveTo(currentX, leadI_y);
					wavePath2.reset();
					wavePath2.moveTo(currentX, leadII_y);
					wavePath3.reset();
					wavePath3.moveTo(currentX, leadIII_y);
					wavePath4.reset();
					wavePath4.moveTo(currentX, leadAVR_y);
					wavePath5.reset();
					wavePath5.moveTo(currentX, leadAVL_y);
					wavePath6.reset();
					wavePath6.moveTo(currentX, leadAVF_y);
				} else{						
					wavePath1.lineTo(currentX, leadI_y);
					wavePath2.lineTo(currentX, leadII_y);
					wavePath3.lineTo(currentX, leadIII_y);
					wavePath4.lineTo(currentX, leadAVR_y);
					wavePath5.lineTo(currentX, leadAVL_y);
					wavePath6.lineTo(currentX, leadAVF_y);
				}
				currentX += xDistance;
			}
		}
		
		Canvas canvas;
		// A full-surface lock draws only the static parts and existing paths; otherwise only the
		// strip from just before the new samples to 2 squares ahead is locked, cleared and
		// redrawn.
		if (needInit)
		{
			canvas = holder.lockCanvas(null);
		}
		else
		{
			//重新获取锁定画布的可编辑部分的宽度和高度
			canvas = holder.lockCanvas(new Rect(
					(int) (currentX - (ecg1.length + 2) * xDistance), 0,
					(int) (currentX + 2 * unitWidth), viewHeight));
		}
		if (null == canvas)
		{
			Log.e("DrawECGView", "null == canvas!! ");
			return;
		}
		// 清除上次绘图
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		int xline = 0;
		// Both grid loops need unitWidth above 0 to advance, so they rely on surfaceCreated having
		// run; a major line is drawn every 5 squares.
		for(float i = 0; i < (viewWidth); i+=unitWidth, xline++) {
			//x从左到右，每5格画一条网格线
			if(xline %5 == 0 && xline >0){
				canvas.drawLine(i, 0, i, viewHeight, gridPaint);				
			}
		}
		
		int yLine = 0;
		for(float i = 0; i<=viewHeight; i+=unitWidth, yLine++) {
			//y从上到下，每5格画一条网格线
			if(yLine %5 ==0 ){
				canvas.drawLine(0, i, viewWidth, i, gridPaint);				
			}
		}
		
		for(int i = 0; i<6; i++)
		{
			//Draw Lead Label (Lead I, Lead II....)
			textPaint.setStrokeWidth(1);
			textPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(leadLabels[i], unitWidth*7, yP[i] - unitWidth*11, textPaint);
			textPaint.setStrokeWidth(3);
			textPaint.setStyle(Paint.Style.STROKE);
			//Draw Calibration label
			calibrationPath.reset();
			calibrationPath.moveTo( unitWidth*2, yP[i]);
			calibrationPath.lineTo( unitWidth*4, yP[i]);
			// Pulse height 10*gain squares matches the deflection of a sample value of 200, the
			// ampScale reference.
			calibrationPath.lineTo( unitWidth*4, yP[i] - 10*gain*unitWidth);
			calibrationPath.lineTo( unitWidth*6, yP[i] - 10*gain*unitWidth);
			calibrationPath.lineTo( unitWidth*6, yP[i]);
			calibrationPath.lineTo( unitWidth*8, yP[i]);
			canvas.drawPath(calibrationPath, textPaint);
		}
		
        //ecg绘图 
		wavePaint.setColor(Color.parseColor("#6DD400"));
		canvas.drawPath(wavePath1, wavePaint);//LEAD I
		canvas.drawPath(wavePath2, wavePaint);//LEAD II
		canvas.drawPath(wavePath3, wavePaint);//LEAD III
		canvas.drawPath(wavePath4, wavePaint);//LEAD AVR
		canvas.drawPath(wavePath5, wavePaint);//LEAD AVL
		canvas.drawPath(wavePath6, wavePaint);//LEAD AVF
		
		//起搏点绘图 
		wavePaint.setColor(Color.RED);
		// Each marker was recorded at one step past its sample, so shifting left by two steps
		// lands one step before it; it spans ±5 dp around lead II.
		for(int i=0; i<pacingPonits.size(); i++)
			canvas.drawLine(pacingPonits.get(i).x-xDistance*2, pacingPonits.get(i).y - dpToPx(context,5), pacingPonits.get(i).x-xDistance*2, pacingPonits.get(i).y + dpToPx(context, 5), wavePaint);
		
		holder.unlockCanvasAndPost(canvas);
	}
	
	
	public void setGain(float g) {
		gain = g;
	}
	public void setEcgSpeed(float speed)
	{
	     ecgSpeed = speed;
	     // Uses the current unitWidth, so a call before surfaceCreated yields 0, but
	     // surfaceCreated recomputes it from the stored speed.
	     xDistance = unitWidth/((float)samplingRate/ecgSpeed);//計算每個小格子間距的小點數量
	}
	
	public void setSamplingRate(int SamplintRate)
	{
		samplingRate = SamplintRate;
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,  int height) {
		Log.w("DrawECGView", "surfaceChanged");
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.w("DrawECGView", "surfaceCreated");
		// Width and height are read from the view, so layout must have given it its size before
		// the surface exists.
		if (needsInit)
		{
			viewWidth = getWidth();
			viewHeight = getHeight();
			unitWidth = viewHeight/190f; //每个小格子的像素单位
			xDistance = unitWidth/((float)samplingRate/ecgSpeed);//計算每個小格子間距的小點數量
			ampScale = 10 * unitWidth  / 200;//eg.背板通道取10格
			currentX = unitWidth*10;
			regX = -(int) (unitWidth);
			needsInit = false;
			Log.w("DrawECGView", "---------unitWidth="+unitWidth+",xDistance="+xDistance+",regX="+regX);
		}
		// Draws grid, labels and any existing paths across the whole surface; the null arrays are
		// never touched because needInit is true.
		drawEcgFrame(true, null, null, null, true);//重繪
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("DrawECGView", "surfaceDestroyed" );
	}
	
    /**
     * {dp} - 需要转换的值
     * @param cxt - 上下文（即Activity）
     * @return 像素的值
     * */
    public final float dpToPx(Context cxt,float dp) {
        float density = cxt.getResources().getDisplayMetrics().density;
        // Scales by screen density plus 0.5; e.g. 5 dp at density 2 returns 10.5 px.
        return dp * density +0.5f;
    }
}
