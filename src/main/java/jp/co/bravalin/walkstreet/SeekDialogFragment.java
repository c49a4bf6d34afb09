/*
 * Lets the user pick a reference tilt from five radio buttons (0, 30, 45, 60, 90) and stores it in
 * default shared preferences. newInstance puts the request code and sensor flag in the arguments;
 * onCreateDialog reads them and builds a full-width untitled dialog, and setUpWidget checks the
 * button for the saved tilt. Save writes the chosen tilt and reports BUTTON_POSITIVE to the host
 * activity, while cancel reports RESULT_CANCELED, and both dismiss. The host must implement
 * OnDialogResultListener, which onAttach enforces.
 */
package jp.co.bravalin.walkstreet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * シークバーダイアログ。俯角を変更するためにある。
 *
 */
public class SeekDialogFragment extends ButtonDialogFragment {

	private static final String PREFS_KEY_DEFAULT_TILT = "default_tilt";

	private RadioGroup mRadioGroup;

	/**
	 * 俯角のデフォルト値
	 */
	public static final int DEFAULT_TILT = 45;
	/**
	 * Keys are tilt degrees and values are radio button ids; the map is read both ways, degree to
	 * button when opening and button to degree on save.
	 */
	private static final HashMap<Integer, Integer> RADIOBUTTON_IDS = new HashMap<Integer, Integer>() {
		{
			put(   0, R.id.radiobutton_0 );
			put(  30, R.id.radiobutton_30);
			put(  45, R.id.radiobutton_45);
			put(  60, R.id.radiobutton_60);
			put(  90, R.id.radiobutton_90);
		}
	};

	//コール元のリスナーとリクエストコード
	private OnDialogResultListener mOnDialogResultListener = null;
	private int mRequestCode = 0;

	//センサーが有効かどうか
	private boolean mEnableSensor = false;

	public SeekDialogFragment() {
		//do nothing
	}

	public static SeekDialogFragment newInstance(int requestCode, boolean isEnableSensor) {

		SeekDialogFragment f = new SeekDialogFragment();
		// Arguments survive fragment re-creation, unlike fields set by a constructor, so the
		// values go in a Bundle.
		f.setCancelable(true);
		Bundle args = new Bundle();
		args.putInt("requestcode", requestCode);
		args.putBoolean("enablesensor", isEnableSensor);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		// Without arguments no dialog is built and null is returned.
		if (null == bundle) {
			return null;
		}

		mRequestCode = bundle.getInt("requestcode");
		mEnableSensor = bundle.getBoolean("enablesensor");

		mDialog = new Dialog(getActivity());
		// requestFeature must come before setContentView, since Android rejects window features
		// once content has been added.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(R.layout.dialog_position);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		setUpWidget(mDialog);
		return mDialog;
	}

	// セットアップ
	private void setUpWidget(Dialog d) {

		//センサーが有効の時だけ。値の更新を行う。
		int tilt = 0;
		// With the sensor off, tilt stays 0, so button 0 is checked whatever was saved.
		if (mEnableSensor) {
			tilt = restoreDefaultTilt(getActivity().getApplicationContext());
		}

		//ラジオグループ作成
		boolean isCheck = false;
		mRadioGroup = (RadioGroup)d.findViewById(R.id.radiogroup_tilt);
		mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

		// Keys are unique, so at most one button is checked.
		for (Map.Entry<Integer, Integer> entry : RADIOBUTTON_IDS.entrySet()) {
			if (tilt == entry.getKey()) {
				mRadioGroup.check(entry.getValue());
				isCheck = true;
			}
		}
		// A saved value that is not a key, for example 20, is replaced by 0 both in preferences
		// and on screen.
		if (!isCheck) {
			saveDefaultTilt(getActivity().getApplicationContext(), 0);
			mRadioGroup.check(RADIOBUTTON_IDS.get(0));
		}

		//ボタンセットアップ
		Button button;

		button = (Button) d.findViewById(R.id.button_save);
		button.setOnClickListener(mOnClickListener);

		button = (Button) d.findViewById(R.id.button_cancel);
		button.setOnClickListener(mOnClickListener);
	}

	//ラジオグループ用のリスナー
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			//do nothing
		}
	};

	//ボタン用リスナー
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			int id = view.getId();

			switch (id) {
				case R.id.button_save:
					int tilt = 0;
					// With the sensor off, Save stores 0 regardless of the checked button.
					if(mEnableSensor) {
						int checkedId = mRadioGroup.getCheckedRadioButtonId();
						for (Map.Entry<Integer, Integer> entry : RADIOBUTTON_IDS.entrySet()) {
							// If no button matches, for example when getCheckedRadioButtonId
							// returns -1 because nothing is checked, tilt stays 0.
							if (checkedId == entry.getValue()) {
								tilt = entry.getKey();
							}
						}
					}
					// commit writes synchronously, so the host's restoreDefaultTilt in
					// onDialogResult sees the new value.
					saveDefaultTilt(getActivity().getApplicationContext(), tilt);
					//リスナーのコールバックを呼び出す。
					mOnDialogResultListener.onDialogResult(mRequestCode, DialogInterface.BUTTON_POSITIVE);
					break;
				case R.id.button_cancel:
					// Cancel saves nothing; the host only re-reads the preference on
					// BUTTON_POSITIVE.
					mOnDialogResultListener.onDialogResult(mRequestCode, Activity.RESULT_CANCELED);
					break;
				default:
					//do nothing
			}
			// Runs for both buttons, after the callback.
			dismiss();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// リスナーが実装されているか
		try {
			// Fails early with a readable message if the host activity lacks the callback that
			// onClick invokes.
			mOnDialogResultListener = (OnDialogResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDialogResultListener");
		}
	}


	/**
	 * 設定の初期値を保存する
	 *
	 * @param context コンテキスト
	 */
	public static void saveDefaultTilt(Context context, int tilt) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt(PREFS_KEY_DEFAULT_TILT, tilt);
		editor.commit();
	}

	/**
	 * 設定の初期値を取得する
	 *
	 * @param context コンテキスト
	 * @return 初期値
	 */
	public static int restoreDefaultTilt(Context context) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns DEFAULT_TILT (45) until a value has been saved.
		return sp.getInt(PREFS_KEY_DEFAULT_TILT, DEFAULT_TILT);
	}
}
