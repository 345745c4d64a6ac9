/*
 * Lets the user write a caption for a video post, pick a location and publish it. onCreate clears
 * the temporary image list and any stored map location. It names the video after the current time,
 * saves a 200x200 frame of the video passed in the intent as the cover, and starts playing the
 * video. Either publish button needs non-empty text: it puts the video and cover into object
 * storage under that name and sends the post fields to the server, and uploadHandler reads the
 * JSON reply. The location area opens SelectPositionActivity, and onResume reads the address back
 * from the "position" preferences. Leaving by the back key or the back area asks for confirmation
 * first.
 */
package com.pririren.haimi.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.addpic.ImageItem;
import com.pririren.haimi.utils.HttpUtils;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.OSSOperUtils;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.video.CommonVideoView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddPostVideoActivity extends BaseActivity {



	private static final int TAKE_PICTURE = 0;//图片操作
	/**
	 * Passed to setResult when publishing succeeds, so the calling screen receives result code 3.
	 */
	private static final int ADDPOST_REQUEST_CODE = 3;//发布成功的返回码
	private final int REQUEST_IMAGE = 1001;
	/**
	 * The chosen location is not read from a returned intent: onResume reads it from preferences
	 * instead.
	 */
	private final int REQUEST_POSITION = 1002;//选取在哪里的请求码
	private TextView tv_post_content_tip;//文本框限制字数提示
	private Button btn_publish;//发布
	private Button btn_right_publish;//右上角发布
	private EditText et_post_content;//文本框
	private LinearLayout lnl_back;//返回键
	private LinearLayout lnl_moreimg;
	private LinearLayout lnl_position;
	private SharedPreferences sp;//说说中的小图
	private SharedPreferences preferences;//位置
	private TextView txt_position;//显示地理位置
	private String videoUrl;//接收上个页面传过来的视频地址
	private String videoname;//自定义视频名称
	private CommonVideoView common_videoView;//显示视频
	private String imgUrl;//视频封面

	private SVProgressHUD mSVProgressHUD;

	/**
	 * Created empty in onCreate and passed unchanged to each uploadCommunity call.
	 */
	private List<ImageItem> mDataList ; //存储要发送的图片,视频的image

	private ArrayList<String> defaultDataArray = new ArrayList<String>();

	/**
	 * Sent as the post type with every upload from this screen.
	 */
	private String community_type="2";//圈子类型
	private String community_content="" ;//说说内容
	private String community_address="";//地址
	private String community_phone_type = "";//发布说说的手机型号
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpost_video);
		mSVProgressHUD = new SVProgressHUD(this);

		sp = getSharedPreferences("myApp", MODE_PRIVATE);
		// Removes any pref_temp_images entry stored under myApp before this screen is used.
		sp.edit().remove("pref_temp_images").commit();

		preferences = getSharedPreferences("position", MODE_PRIVATE);
		mDataList = new ArrayList<ImageItem>();

		// Blanks the address and coordinates so that onResume shows the placeholder until a new
		// address is stored; commit writes them before onResume reads them.
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("map_address","");
		edt.putString("map_longitude","");
		edt.putString("map_latitude", "");
		edt.commit();


		common_videoView = (CommonVideoView) findViewById(R.id.common_videoView);
		// The pattern pads seconds to three digits, so 5 seconds gives "005" at the end of the
		// name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmsss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		videoname = formatter.format(curDate);

		// Order matters: initView reads views from the layout set above, and initEvent attaches
		// listeners to the buttons that initView looked up.
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on return from the location screen, so a newly stored
		// address shows up here.
		String position = preferences.getString("map_address","");
		if (TextUtils.isEmpty(position)) {
			txt_position.setText("显示地理位置");
			community_address = "";
		}
		else{
			txt_position.setText(position);
			community_address = position;
		}

	}

	private void initView() {
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_right_publish = (Button) findViewById(R.id.btn_right_publish);
		et_post_content = (EditText) findViewById(R.id.et_post_content);
		tv_post_content_tip = (TextView) findViewById(R.id.tv_post_content_tip);
		lnl_back = (LinearLayout) findViewById(R.id.lnl_back);
		lnl_position = (LinearLayout)findViewById(R.id.lnl_position);
		txt_position = (TextView)findViewById(R.id.txt_position);
		// The intent must carry extras, or getExtras() returns null and this call throws; a
		// missing key gives "".
		videoUrl = getIntent().getExtras().getString("videoUrl","");
		// The frame is scaled to 200 by 200 pixels.
		Bitmap bitmap = ZApplication.getVideoThumbnail(videoUrl,200,200);
		// No frame can be taken from an unreadable video: then there is no cover to save.
		if (bitmap != null) {
			saveBitmap(bitmap);
		}

		common_videoView.start(videoUrl);
	}

	/**
	 * Writes the cover to one fixed file, overwriting the previous one, and makes its folder when
	 * missing. imgUrl is set only when the write finishes; otherwise it keeps its earlier value.
	 */
	public void saveBitmap(Bitmap bm) {
		LLog.e("", "保存图片");
		// The path is fixed, so each call replaces the cover written by the last one.
		File f = new File(Environment.getExternalStorageDirectory() + "/download_test/", "God.jpg");
		f.getParentFile().mkdirs();

		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.flush();
			out.close();
			LLog.i("", "已经保存");
			// Reached only after the stream closes without error; otherwise imgUrl stays null and
			// that value is what the cover upload receives.
			imgUrl = 	Environment.getExternalStorageDirectory() + "/download_test/"+"God.jpg";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private void initEvent() {
		btn_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				community_content = et_post_content.getText().toString();
				if (TextUtils.isEmpty(community_content)) {
					Toast.makeText(AddPostVideoActivity.this, "写点什么吧...", Toast.LENGTH_SHORT).show();
				}else{

					// Model and manufacturer are joined with no separator: model "M1" and maker
					// "Vendor" give "M1Vendor".
					community_phone_type =  android.os.Build.MODEL + android.os.Build.MANUFACTURER;
					//upload to OSS
					if (videoUrl!=null) {
						// Both objects use the timestamp name, so the video and its cover share
						// one key stem under video/.
						OSSOperUtils.newInstance(AddPostVideoActivity.this).putObjectMethod("video/"+videoname+".mp4", videoUrl);
						OSSOperUtils.newInstance(AddPostVideoActivity.this).putObjectMethod("video/"+videoname+".jpg", imgUrl);
					}



					// Sends type, text, address, phone type, the image list and the stored video
					// address; the reply goes to uploadHandler.
					HttpUtils.uploadCommunity(AddPostVideoActivity.this, uploadHandler, community_type, community_content, community_address, community_phone_type,mDataList,"http://media-store.example/video/"+videoname+".mp4");

					//视频封面与视频同目录,文件名为videoname.jpg
				}
			}
		});

		// Repeats the bottom button's publishing steps, so any change to publishing has to be made
		// in both handlers.
		btn_right_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				community_content = et_post_content.getText().toString();
				if (TextUtils.isEmpty(community_content)) {
					Toast.makeText(AddPostVideoActivity.this, "写点什么吧...", Toast.LENGTH_SHORT).show();
				}else{

					community_phone_type =  android.os.Build.MODEL + android.os.Build.MANUFACTURER;

					if (videoUrl!=null) {
						OSSOperUtils.newInstance(AddPostVideoActivity.this).putObjectMethod("video/"+videoname+".mp4", videoUrl);
						OSSOperUtils.newInstance(AddPostVideoActivity.this).putObjectMethod("video/"+videoname+".jpg", imgUrl);
					}

					HttpUtils.uploadCommunity(AddPostVideoActivity.this, uploadHandler, community_type, community_content, community_address, community_phone_type,mDataList,"http://media-store.example/video/"+videoname+".mp4");
				}

			}
		});


		et_post_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String content = arg0.toString();
				// The count is in UTF-16 chars and can go below zero: 230 chars shows "剩余-5字", and
				// input is not blocked here.
				int sur_count = 225 - content.length();
				tv_post_content_tip.setText("剩余" + sur_count + "字");
			}
		});



		lnl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MaterialDialog dialog = new MaterialDialog(AddPostVideoActivity.this);
				dialog.isTitleShow(false).content(
						"确定要放弃此次编辑?")
						.btnText("确定", "取消").show();

				// The left button, "确定", confirms: it finishes the screen and then closes the
				// dialog.
				dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
					@Override
					public void onBtnLeftClick() {
						AddPostVideoActivity.this.finish();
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
		});



		lnl_position.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddPostVideoActivity.this, SelectPositionActivity.class);
				startActivityForResult(intent, REQUEST_POSITION);
			}
		});


	}

	private void initData() {
		// This hint is replaced by the remaining count on the first text change.
		tv_post_content_tip.setText("不超过225字");
	}


	/**用来回调返回键*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Shows the same confirmation as the back area. The method returns false for every key,
		// the back key included.
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			final MaterialDialog dialog = new MaterialDialog(AddPostVideoActivity.this);
			dialog.isTitleShow(false).content(
					"确定要放弃此次编辑?")
					.btnText("确定", "取消").show();

			dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
				@Override
				public void onBtnLeftClick() {
					AddPostVideoActivity.this.finish();
					dialog.dismiss();
				}
			});

			dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
				@Override
				public void onBtnRightClick() {
					dialog.dismiss();
				}
			});
			return false;
		} 
		return false; 
	}





	/**发布视频动态的handler*/
	TextHttpResponseHandler uploadHandler = new TextHttpResponseHandler(){

		@Override
		public void onFailure(int arg0, Header[] arg1, String arg2,
				Throwable arg3) {
			mSVProgressHUD.dismiss();
			ToastUtils.ToastShortMessage(AddPostVideoActivity.this, "发布失败");
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2) {
			mSVProgressHUD.dismiss();
			try {
				JSONObject jsonobj = new JSONObject(arg2);
				if (jsonobj.getString("status").equals("1")) {
					ToastUtils.ToastShortMessage(AddPostVideoActivity.this, "发布成功");
					AddPostVideoActivity.this.setResult(ADDPOST_REQUEST_CODE);
					AddPostVideoActivity.this.finish();
				} else {
					String msg = jsonobj.getString("msg");
					ToastUtils.ToastShortMessage(AddPostVideoActivity.this, msg);
				}
			} catch (Exception e) {
			}

		}

	};


	/**
	 * Decodes the file at the given path and returns null if the file is missing or cannot be
	 * decoded.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		FileInputStream fis;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片  
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	@SuppressLint("NewApi")
	public int getBitmapSize(Bitmap bitmap){
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){  
			return bitmap.getAllocationByteCount();  
		}  
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {  
			return bitmap.getByteCount();  
		}  
		return bitmap.getRowBytes() * bitmap.getHeight();  
	}


}
