/*
 * Lets the user type a location and saves it when the confirm button is pressed. The right-hand
 * button writes the trimmed text into the private "position" preferences under a fixed key,
 * commits, and returns RESULT_OK. The back button finishes without saving, so RESULT_OK always
 * means a value was just stored.
 */
package com.pririren.haimi.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.haimi.R;

/**
 * 功能: 填写所在位置, 保存到 "position" 的 map_address
 */
public class SelectPositionActivity extends BaseActivity {
	private Button btnLeft, btnRight;
	private TextView tvTitle;
	private EditText edtPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_position);
		findViews();
	}

	private void findViews() {
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("所在位置");
		btnLeft.setVisibility(View.VISIBLE);

		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("确定");
		btnRight.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.INVISIBLE);

		edtPosition = (EditText) findViewById(R.id.activity_select_position_edt);

		setLinster();
	}

	private void setLinster() {
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes synchronously before setResult and finish, so the value is already
				// stored when the caller handles the result. An empty field stores an empty
				// string; it does not remove the key.
				SharedPreferences.Editor editor = getSharedPreferences("position", MODE_PRIVATE).edit();
				editor.putString("map_address", edtPosition.getText().toString().trim());
				editor.commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

}
