/*
 * Keeps one process-wide compass that turns accelerometer and magnetometer readings into a heading
 * and a tilt, corrected for how the screen is rotated. init() must run first to obtain the
 * SensorManager; without it start() returns false. start() stores the Activity and listener, then
 * registers one shared SensorEventListener for both sensors. Each sensor event recomputes the
 * rotation matrix, remaps it for the display rotation, normalises both angles into 0 to 360
 * degrees, stores them and notifies the listener. stop() unregisters the listener, and the getters
 * return the last stored values.
 */
package jp.co.bravalin.walkstreet.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

import java.util.List;

public class DirectionManager {
	
	//----------------------------------------------------------------//
	// インタフェース
	//----------------------------------------------------------------//
	/** 方位が変化した時のリスナー.
	 */
	public interface OnDirectionChangeListener
	{
		/**
		 * 方位が変化する度に呼ばれる.
		 * @param	degree	方位。符号は時計回り（北は0度）
		 * @param	tilt	携帯端末の傾き。負の値は360度を加えた0度〜360度の範囲で渡される
		 */
	    abstract public void onDirectionChange(float degree, float tilt);
	}
	
	//----------------------------------------------------------------//
	// private 変数
	//----------------------------------------------------------------//
	/** インスタンス */
	private static DirectionManager mInstance = new DirectionManager();
	
	/** 角度のレンジ. */
	private static double[] orientation_range = { 45.0, 135.0, 225.0, 315.0 };
	
	/** 方位文字列. */
	private static String[] orientation_string = { "north", "east", "south", "west", "north" };
	
	
	/** センサマネージャ. */
	private SensorManager mSensorManager = null;
	
	/** 方向が変わった時にこのリスナーを使う. */
	private OnDirectionChangeListener mOnDirectionChangeListener = null;
	
	/** The mActivity. */
	private Activity mActivity = null;
	
	/** 地磁気センサの値. */
	private float[] mGeomagneticValues = new float[3];
	
	/** 加速度センサの値. */
	private float[] mAccelerometerValues = new float[3];
	
	/** 加速度センサの値を取得できた時にtrue. */
	private boolean mSensorReady = false;
		
	/** 方向を示す角度. */
	private float mDirectionDegree = 0.0f;
	
	/** 携帯端末の傾き. */
	private float mDirectionTilt = 0.0f;
	
	/** センサーが有効な場合にtrue. */
	private boolean mEnableSensor = false;
		
	/** センサーリスナー. */
	private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
		public void onSensorChanged(SensorEvent event) {
        	
            switch(event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    mAccelerometerValues = event.values.clone();
                    // Only an accelerometer reading sets this flag, so no heading is computed
                    // until at least one accelerometer event has arrived.
                    mSensorReady = true;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    mGeomagneticValues = event.values.clone();
                    break;
                default:
                    break;
            }
        	
            if (mGeomagneticValues != null && mAccelerometerValues != null && mSensorReady) {

                // 4x4 matrices are used; getRotationMatrix, remapCoordinateSystem and
                // getOrientation accept this size, and the remapped output must match it.
                float[] R = new float[16];
                float[] I = new float[16];
                // Fails, leaving R all zeros, until both sensors have given a reading.
                boolean ret = SensorManager.getRotationMatrix(R, I, mAccelerometerValues, mGeomagneticValues);
                float[] actual_orientation = new float[3];
                // The && skips the remap whenever getRotationMatrix failed, so a bad matrix never
                // reaches getOrientation.
                ret = ret && calcActualOrientation(mActivity, R, actual_orientation);
                if (ret) {
                    // Azimuth arrives in radians from -π to π; a negative result is shifted up,
                    // e.g. -30 degrees becomes 330, so the heading lies in 0 to 360.
                    float degree = (float)Math.toDegrees(actual_orientation[0]);
                    if (degree < 0.0f)
                    {
                        mDirectionDegree = 360.0f + degree;
                    }
                    else
                    {
                        mDirectionDegree = degree;
                    }

                    // Pitch gets the same shift, e.g. -10 degrees is stored as 350, which is why
                    // callers see tilt only as a non-negative angle.
                    float tilt = (float)Math.toDegrees(actual_orientation[1]);
                    if (tilt < 0.0f)
                    {
                        mDirectionTilt = 360.0f + tilt;
                    }
                    else
                    {
                        mDirectionTilt = tilt;
                    }

                    if (mOnDirectionChangeListener != null)
                    {
                        mOnDirectionChangeListener.onDirectionChange(mDirectionDegree, mDirectionTilt);
                    }
                }
            }
        }
    };
    
	
	//----------------------------------------------------------------//
	// コンストラクタ
	//----------------------------------------------------------------//
	/** コンストラクタ */
	private DirectionManager() {
	}
	
	
	/**
	 * インスタンス取得.
	 *
	 * @return	インスタンス
	 */
	public static DirectionManager getInstance()
	{
		// The instance is created eagerly by the static field, so every caller shares the same
		// sensor state and listener.
		return mInstance;
	}
	
	/**
	 * 初期化.
	 *
	 * @param context Context
	 */
	public void init(Context context)
	{
	    // Must run before start(); until it does, mSensorManager is null and start() returns false
	    // without registering anything.
	    mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}

	
    /** 方位取得を開始する.
     * @param activity	このメソッドを呼び出したActivity。
     * 					方位センサの補正を行うのにActivityインスタンスが必要。
     * @param listener	方位が変化した時に通知されるリスナー
     * @return 方位のセンサーが有効な場合にtrueを返す
     * */
    public boolean start(Activity activity, OnDirectionChangeListener listener) {

        if (mSensorManager == null)
        {
            return false;
        }
        
        mActivity = activity;
        mOnDirectionChangeListener = listener;
        
        try {
            // 地磁気センサーを使う
            List<Sensor> sensors_magnetic = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            // get(0) throws IndexOutOfBoundsException on a device without this sensor; the catch
            // below turns that into a false result.
            mSensorManager.registerListener(mSensorEventListener, sensors_magnetic.get(0), SensorManager.SENSOR_DELAY_NORMAL);
            // 加速度センサを使う
            List<Sensor> sensors_accel = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(mSensorEventListener, sensors_accel.get(0), SensorManager.SENSOR_DELAY_NORMAL);
            mEnableSensor = true;
        }
        catch (Exception e)
        {
            mEnableSensor = false;
        }
        
        return mEnableSensor;
    }
    
    /**
    * 方位取得を終了する。
    */
    public void stop() {
    	
        if (mSensorManager != null)
        {
            // Called without a sensor, this removes the shared listener from both sensors at once.
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        // Not kept past stop(), so a destroyed Activity is not held; start() sets them again.
        mActivity = null;
        mOnDirectionChangeListener = null;
    }
    
    /** 方位を取得する.
     * センサーが有効でない場合は意味のない数値が返される
     * {@link #isEnableSensor()}
     * @return	方位。単位はdegree。北が0度で時計回りが正の数値
     * */
    public float getDirectionDegree() {
        // Holds the last heading computed by the sensor callback; it stays 0 until a first
        // successful reading.
        return mDirectionDegree;
    }
    
    /**
     * 現在の携帯の傾きを取得する。
     * 負の傾きは360度を加えた値で表す。
     *
     * @return 携帯の傾き(0度以上360度未満)
     */
    public float getDirectionTilt() {
        return mDirectionTilt;
    }
    
    /**
     * センサーが有効な場合にtrueを返す
     *
     * @return	true：センサー有効
     */
    public boolean isEnableSensor() {
        return mEnableSensor;
    }
    
    /**
     * 方位文字列を取得する.
     *
     * @param dir 方位の角度
     * @return 方位文字列
     */
    public String getDirectionString(float dir) {
        int i;
        String str_orientation = "north";
        // Returns the first range whose bound exceeds dir. For example, 200 fails 45 and 135 and
        // passes 225, giving "south". A value of 315 or more matches no bound and keeps the
        // default "north", as does any negative value, which passes the first bound.
        for (i = 0; i < orientation_range.length; i++) {
            if (dir < orientation_range[i]) {
                str_orientation = orientation_string[i];
                break;
            }
        }
        
        return str_orientation;
    }
    
	
    /**
     * 方位角度を算出する.
     *
     * @param activity	ユーザーが構えている端末の姿勢を判定するためActivityが必要
     * @param R			回転行列
     * @param out		方位角 [0]方位 [1]傾き [2]回転 単位ラジアン
     * @return			算出に成功した場合、true
     */
    private boolean calcActualOrientation(Activity activity, float[] R, float[] out) {
        // The rotation matrix is remapped so that azimuth and pitch follow the screen's current
        // orientation rather than the device's fixed axes.
        int displayRotation = getDispRotation(activity);
        float[] outR = new float[16];
        if (displayRotation == Surface.ROTATION_0) {/* まっすぐ持っている状態(0度) */
			// With the screen unrotated, the pair X and Z maps the device's Z axis onto the world
			// Y axis, the mapping used when the device is held upright facing the user.
			SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X,
					SensorManager.AXIS_Z, outR);
        } else if (displayRotation == Surface.ROTATION_90) {/* 右に90度倒した状態 */
            SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
        } else if (displayRotation == Surface.ROTATION_180) {/* 逆さまに持っている状態(180度) */
			/* 2回(AXIS_Y, AXIS_MINUS_X)リマップすれば180度方向を戻すことができる */
			float[] outR_tmp = new float[16];
			SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y,
					SensorManager.AXIS_MINUS_X, outR_tmp);
			// Applying the 90-degree remap twice gives the 180-degree turn.
			SensorManager.remapCoordinateSystem(outR_tmp, SensorManager.AXIS_Y,
					SensorManager.AXIS_MINUS_X, outR);
        } else if (displayRotation == Surface.ROTATION_270) {/* 左に90度倒した状態 */
            SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_MINUS_X, outR);
        } else {
            // An unrecognised rotation value yields false, so the caller skips this event and
            // keeps the previous heading and tilt.
            return false;
        }
        // out receives azimuth, pitch and roll, in that order, in radians.
        SensorManager.getOrientation(outR, out);
        return true;
    }
    
    /**
     * ActvityからDisplayの取得をする
     *
     * @param activity	ActivityからDisplay情報を取得する
     * @return	画面の回転(Surface.ROTATION_0〜Surface.ROTATION_270)
     */
    private static int getDispRotation(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        // Returns one of the Surface.ROTATION_* constants for the Activity's display.
        return d.getRotation();
    }
    
}
