/*
 * Runs a countdown on a button: the button cannot be clicked and shows the seconds left on each
 * tick, then it can be clicked again with a resend label when time runs out. The timer begins only
 * after start() is called.
 */
package com.pririren.haimi.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.pririren.haimi.R;

/** 运用倒计时器开启发送验证码后重新发送界面应用
 * */
public class TimeCountUtil extends CountDownTimer {
	private Activity mActivity;
	private Button btn;
	
	public TimeCountUtil(Activity _mActivity,long millisInFuture, long countDownInterval,Button _btn) {
		super(millisInFuture, countDownInterval); //参数依次为总时长,和计时的时间间隔
		mActivity =_mActivity;
		this.btn =_btn;
	}

	@Override
	public void onFinish() {//计时完毕时触发
		btn.setText("重新获取验证码");
		btn.setClickable(true);
		
		btn.setBackgroundResource(R.drawable.code_button);
	}

	@Override
	public void onTick(long millisUntilFinished){//计时过程显示
		btn.setClickable(false);
		// Integer division drops the fraction, so 59400 ms shows "59秒后可重新发送".
		btn.setText(millisUntilFinished / 1000+"秒后可重新发送");
		btn.setBackgroundResource(R.drawable.bg_duck_back);
		Spannable span = new SpannableString(btn.getText().toString()); 
     // Colours the first two characters red: "59" for two digits, but "9秒" once one digit remains.
     span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
     btn.setText(span); 
	}
	
}
