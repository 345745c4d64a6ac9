/*
 * Screen for composing a text post with up to nine images and an optional location, then uploading
 * it. Images come from the system content picker and are resolved to file paths in mDataList,
 * which also drives the grid adapter. The location is handed back by the position screen through
 * shared preferences and read in onResume. publish sends the text, type, location, device string
 * and images in one request, with a progress HUD that uploadHandler dismisses on either outcome.
 * The back control and the back key both ask before discarding the draft.
 */
package com.pririren.haimi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.addpic.ImageItem;
import com.pririren.haimi.utils.HttpUtils;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.video.AddVideoActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发布文字/图片动态 (最多九张图片)
 */
public class AddPostActivity extends BaseActivity {

	/**
	 * Cap shared by onActivityResult and ImageAdapter. Below it the grid shows an extra add cell;
	 * at it the add cell disappears.
	 */
	private static final int MAX_IMAGES = 9;
	private final int REQUEST_IMAGE = 1001;//选图片的请求码
	/**
	 * Its result is not read in onActivityResult; the chosen place arrives through the
	 * "map_address" preference instead.
	 */
	private final int REQUEST_POSITION = 1002;//选取在哪里的请求码
	private TextView tv_post_content_tip;//文本框限制字数提示
	private Button btn_publish;//发布
	private Button btn_right_publish;//右上角发布
	private Button btn_video;//拍视频
	private EditText et_post_content;//文本框
	private LinearLayout lnl_back;//返回键
	private LinearLayout lnl_position;
	private TextView txt_position;//显示地理位置
	private GridView gv_post_images;//选中的图片
	private ImageAdapter imageAdapter;
	private SharedPreferences preferences;//位置
	private SVProgressHUD mSVProgressHUD;

	/**
	 * Order here is both the grid order and the upload order.
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>(); //要发送的图片

	/**
	 * Empty when no place is chosen; refreshed on every onResume.
	 */
	private String community_address = "";//地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_post);
		mSVProgressHUD = new SVProgressHUD(this);

		// 清掉上次选的位置, 选位置页面会写入新的 "map_address"
		preferences = getSharedPreferences("position", MODE_PRIVATE);
		// commit writes synchronously, so the onResume that follows onCreate reads the empty value
		// and shows the placeholder.
		preferences.edit().putString("map_address", "").commit();

		findViews();
		setLinster();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again after returning from the position screen, so a newly written address replaces
		// the placeholder without any result handling.
		String position = preferences.getString("map_address", "");
		if (TextUtils.isEmpty(position)) {
			txt_position.setText("显示地理位置");
			community_address = "";
		} else {
			txt_position.setText(position);
			community_address = position;
		}
	}

	private void findViews() {
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_right_publish = (Button) findViewById(R.id.btn_right_publish);
		btn_video = (Button) findViewById(R.id.btn_video);
		et_post_content = (EditText) findViewById(R.id.et_post_content);
		tv_post_content_tip = (TextView) findViewById(R.id.tv_post_content_tip);
		lnl_back = (LinearLayout) findViewById(R.id.lnl_back);
		lnl_position = (LinearLayout) findViewById(R.id.lnl_position);
		txt_position = (TextView) findViewById(R.id.txt_position);
		gv_post_images = (GridView) findViewById(R.id.gv_post_images);
		imageAdapter = new ImageAdapter();
		gv_post_images.setAdapter(imageAdapter);
		tv_post_content_tip.setText("不超过225字");
	}

	private void setLinster() {
		btn_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});

		btn_right_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});

		et_post_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts chars in the whole text against 225. Nothing caps the input here, so for
				// example 230 chars displays a remaining count of -5.
				int sur_count = 225 - s.toString().length();
				tv_post_content_tip.setText("剩余" + sur_count + "字");
			}
		});

		// 最后一格是添加图片
		gv_post_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add cell sits at index mDataList.size(). With nine images getCount is nine
				// and the highest index is 8, so this never matches.
				if (position == mDataList.size()) {
					// The picked image comes back to onActivityResult under REQUEST_IMAGE.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_IMAGE);
				}
			}
		});

		lnl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGiveUpDialog();
			}
		});

		lnl_position.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddPostActivity.this, SelectPositionActivity.class);
				startActivityForResult(intent, REQUEST_POSITION);
			}
		});

		btn_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddPostActivity.this, AddVideoActivity.class));
			}
		});
	}

	/** 有图片时类型 "1", 纯文字 "0" */
	private void publish() {
		String community_content = et_post_content.getText().toString();
		if (TextUtils.isEmpty(community_content)) {
			Toast.makeText(AddPostActivity.this, "写点什么吧...", Toast.LENGTH_SHORT).show();
			return;
		}
		// With one or more images the type is "1", otherwise "0". Text is required either way, so
		// an image-only post is refused above.
		String community_type = mDataList.size() > 0 ? "1" : "0";
		// Dismissed by uploadHandler on both success and failure.
		mSVProgressHUD.showWithStatus("发布中");
		// The device description is model and manufacturer joined with no separator.
		HttpUtils.uploadCommunity(AddPostActivity.this, uploadHandler, community_type, community_content,
				community_address, Build.MODEL + Build.MANUFACTURER, mDataList, "");
	}

	private void showGiveUpDialog() {
		final MaterialDialog dialog = new MaterialDialog(AddPostActivity.this);
		dialog.isTitleShow(false).content(
				"确定要放弃此次编辑?")
				.btnText("确定", "取消").show();

		// The left button is the confirm and closes the screen; the right one only closes the
		// dialog.
		dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
			@Override
			public void onBtnLeftClick() {
				AddPostActivity.this.finish();
				dialog.dismiss();
			}
		});

		dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
			@Override
			public void onBtnRightClick() {
				dialog.dismiss();
			}
		});
	}

	/** 返回键先询问 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so that leaving always goes through the confirm dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showGiveUpDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires an OK result carrying a URI; a cancelled picker is ignored.
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = getImagePath(data.getData());
			// Unresolvable URIs give an empty path and are dropped. The size check keeps the list
			// at nine images.
			if (!TextUtils.isEmpty(path) && mDataList.size() < MAX_IMAGES) {
				ImageItem item = new ImageItem();
				item.sourcePath = path;
				mDataList.add(item);
				// Refreshes the grid, which also moves or removes the add cell through getCount.
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	/** content:// 从媒体库查文件路径, file:// 直接取路径 */
	private String getImagePath(Uri uri) {
		// file URIs already carry the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Queries the MediaStore DATA column. path stays null when the cursor is null or has no
		// rows.
		Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** 发布动态的handler */
	TextHttpResponseHandler uploadHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Any network or HTTP error only hides the HUD and shows a toast, and the draft stays
			// for another try.
			mSVProgressHUD.dismiss();
			ToastUtils.ToastShortMessage(AddPostActivity.this, "发布失败");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			mSVProgressHUD.dismiss();
			try {
				JSONObject jsonobj = new JSONObject(responseString);
				// Status "1" means published: RESULT_OK tells the caller and the screen closes.
				// Any other status shows the server's msg and keeps the draft.
				if (jsonobj.getString("status").equals("1")) {
					ToastUtils.ToastShortMessage(AddPostActivity.this, "发布成功");
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.ToastShortMessage(AddPostActivity.this, jsonobj.getString("msg"));
				}
			} catch (Exception e) {
				// Unparseable JSON or a missing key is only logged. The HUD is already hidden, so
				// the user sees no message.
				e.printStackTrace();
			}
		}
	};

	/** 选中的图片, 不满九张时最后一格是添加 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for adding while under the cap: 3 images give 4 cells, and 9 images
			// give 9.
			return mDataList.size() < MAX_IMAGES ? mDataList.size() + 1 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no data item.
			return position < mDataList.size() ? mDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view on each call. The item layout's root must be an ImageView for
			// this cast.
			ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_add_post_image, parent, false);
			if (position < mDataList.size()) {
				// sourcePath is a plain filesystem path, so the file scheme is prefixed for the
				// image loader.
				ZApplication.setImage("file://" + mDataList.get(position).sourcePath, imageView, false, null);
			} else {
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(android.R.drawable.ic_input_add);
			}
			return imageView;
		}
	}
}
