package cn.lorvaria.survivalwartwobox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.R;

/**
 * 带弹出效果的提示对话框
 */
public class NiftyDialogBuilder extends Dialog {
	private static NiftyDialogBuilder instance;
	private static Context tmpContext;

	private View mDialogView;
	private TextView mTitle;
	private TextView mMessage;
	private Button mButton1;
	private Button mButton2;
	private Effectstype type;

	private NiftyDialogBuilder(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_nifty);
		mDialogView = findViewById(R.id.nifty_main);
		mTitle = (TextView) findViewById(R.id.nifty_title);
		mMessage = (TextView) findViewById(R.id.nifty_message);
		mButton1 = (Button) findViewById(R.id.nifty_button1);
		mButton2 = (Button) findViewById(R.id.nifty_button2);
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// 未指定效果时从顶部滑入
				mDialogView.startAnimation((type == null ? Effectstype.Slidetop : type).getAnimation());
			}
		});
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		if (instance == null || tmpContext != context) {
			instance = new NiftyDialogBuilder(context);
			tmpContext = context;
		}
		return instance;
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mMessage.setText(msg);
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(text);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.type = type;
		return this;
	}
}
