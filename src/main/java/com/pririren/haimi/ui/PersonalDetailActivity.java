/*
 * Shows and edits the signed-in user's profile, read from the "lnUser" preferences and refreshed
 * from the server. On create, the views are bound and listeners attached before the avatar is
 * fetched and the fields are filled, since both steps read the preferences object. Each row opens
 * its own edit screen. The birthday row uses a date picker that posts the new date at once. A new
 * avatar comes from the camera or gallery, goes through PickPhotoActivity for cropping, and
 * returns as a file path. It is then decoded, shown and uploaded as JPEG. The static flag
 * Constant.FLASH_FLAG2 decides whether onResume reloads the data.
 */
package com.pririren.haimi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pririren.haimi.Constant;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.time.TimePickerView;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonalDetailActivity extends BaseActivity {

	// 相机请求结果
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Request code for the crop step. onActivityResult expects a "filepath" extra with it, which
	 * is the extra PickPhotoActivity returns.
	 */
	private static final int RESIZE_REQUEST_CODE = 2;

	private SharedPreferences sharedPreferences;
	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	private LinearLayout changePwdLayout;
	private LinearLayout birthdayLayout;
	private LinearLayout changeHeadLayout;

	/**
	 * The camera writes to this file in the external storage root (see getImageUri), and
	 * onActivityResult reads the same file back. Both paths must stay identical.
	 */
	private static final String IMAGE_FILE_NAME = "header.jpg";
	private TextView tvBirthDay;
	private ImageView headPhoteImg;
	private String nickName;
	/**
	 * Raw sex code from preferences ("0", "1" or "2"), passed unchanged to the sex edit screen
	 * rather than the displayed label.
	 */
	private String sexFlag;
	private LinearLayout nickNameLayout;
	private LinearLayout nameLayout;
	private LinearLayout sexLayout;
	private LinearLayout addressLayout;
	private LinearLayout signLayout;
	private TextView tvNickName;
	private TextView tvName;
	private TextView tvSex;
	private TextView tvAddreess;
	private TextView tvSign;
	private TextView tvPhone;
	private TextView tvCode;

	/**
	 * Shared HTTP client from the application object, used for all three posts below.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	@SuppressWarnings("unused")
	private String logo = null;
	/**
	 * Holds the cropped avatar between decoding in onActivityResult and encoding in changeHead.
	 */
	private Bitmap bitmapHead = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_detail);

		// findViews must run first because it opens sharedPreferences, which getUserDatas and
		// getDatas both read.
		findViews();
		getUserDatas();
		getDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when some screen has set the flag to "1", for example changeHead after a
		// successful upload. Otherwise resuming keeps the fields as they are.
		if (Constant.FLASH_FLAG2 == "1" || Constant.FLASH_FLAG2.equals("1")) {
			getUserDatas();
			getDatas();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag on stop means a later resume reloads only if something sets it to "1"
		// again meanwhile.
		Constant.FLASH_FLAG2 = "0";
	}

	/**
	 * Fills every text field from preferences alone, with no network call. Missing keys show as
	 * empty text.
	 */
	private void getDatas() {
		String phone = sharedPreferences.getString("user_phone", "");

		// Masks the middle four digits of an 11-character phone: 8 characters follow index 3, so
		// 11 - 8 = 3 and "12345678901" becomes "123" + "****" + "8901". Other lengths are shown
		// unmasked.
		if (phone.length() == 11) {
			phone = phone.substring(0, phone.length()
					- phone.substring(3).length())
					+ "****" + phone.substring(7);
		}
		tvPhone.setText(phone);
		tvNickName.setText(sharedPreferences.getString("user_nick_name", ""));
		tvName.setText(sharedPreferences.getString("user_name", ""));
		tvAddreess.setText(sharedPreferences.getString("user_address", ""));
		tvBirthDay.setText(sharedPreferences.getString("user_birthday", ""));
		tvSign.setText(sharedPreferences.getString("user_signature", ""));
		tvCode.setText(sharedPreferences.getString("user_self_recommend_code", ""));

		String sex = sharedPreferences.getString("user_sex", "");
		sexFlag = sharedPreferences.getString("user_sex", "");
		// Maps the code to a label: "0" is private, "1" male, "2" female. Any other value leaves
		// tvSex with its previous text.
		if (sex.equals("0") || sex == "0") {
			tvSex.setText("保密");
		} else if (sex.equals("1") || sex == "1") {
			tvSex.setText("男");
		} else if (sex.equals("2") || sex == "2") {
			tvSex.setText("女");
		}

	}

	/**
	 * Posts the stored user id, token and login identifier to the user-info endpoint. From the
	 * reply only the avatar is used. The other fields come from preferences in getDatas.
	 */
	private void getUserDatas() {

		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier",
				sharedPreferences.getString("identifier", ""));

		mClient.post("https://api.example/index.php?s=/user/user/get_user_info", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(
								getApplicationContext(), "网络连接异常!");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						LLog.d("get_user_info_datas", result);
						try {
							JSONObject response = new JSONObject(result);
							// The avatar is updated only when "user_logo" is not "0" and a
							// thumbnail URL is present. Otherwise the current image and stored
							// values stay, and a JSON parse error is only logged.
							if (!response.optString("user_logo").equals("0")
									&& !TextUtils.isEmpty(response
											.optString("user_logo_thumb"))) {
								logo = response.optString("user_logo_thumb");
								nickName = response.optString("user_nick_name");
								sharedPreferences.edit()
										.putString("user_logo_thumb", response.optString("user_logo_thumb"))
										.commit();
								sharedPreferences.edit().putString("user_logo", response.optString("user_logo"))
										.commit();
								// Loads the thumbnail URL into the header image. The thumbnail and
								// full logo values are stored first, and changeHead later sends
								// "user_logo" back.
								ZApplication.setImage(response.optString("user_logo_thumb"), headPhoteImg, true, null);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void findViews() {
		// Private preferences file holding the session (userId, token, identifier) and the cached
		// profile fields.
		sharedPreferences = getSharedPreferences("lnUser", Context.MODE_PRIVATE);
		btnLeft = (Button) findViewById(R.id.btn_back);
		btnLeft.setText("个人信息");
		btnLeft.setVisibility(View.VISIBLE);

		btnRight = (Button) findViewById(R.id.btn_next);
		btnRight.setText("个人信息");
		btnRight.setVisibility(View.INVISIBLE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("个人资料");
		tvTitle.setVisibility(View.GONE);

		tvBirthDay = (TextView) findViewById(R.id.activity_personal_detail_tv_day);

		changePwdLayout = (LinearLayout) findViewById(R.id.change_pwd_layout);
		nickNameLayout = (LinearLayout) findViewById(R.id.personal_nickname_layout);
		birthdayLayout = (LinearLayout) findViewById(R.id.personal_birthday_layout);
		nameLayout = (LinearLayout) findViewById(R.id.personal_name_layout);
		sexLayout = (LinearLayout) findViewById(R.id.personal_sex_layout);
		addressLayout = (LinearLayout) findViewById(R.id.personal_address_layout);
		signLayout = (LinearLayout) findViewById(R.id.personal_sign_layout);

		changeHeadLayout = (LinearLayout) findViewById(R.id.activity_personal_detail_ll_change_head);
		headPhoteImg = (ImageView) findViewById(R.id.activity_personal_detail_img_head);
		tvNickName = (TextView) findViewById(R.id.activity_personal_detail_tv_nickname);
		tvName = (TextView) findViewById(R.id.activity_personal_detail_tv_name);
		tvSex = (TextView) findViewById(R.id.activity_personal_detail_tv_sex);
		tvAddreess = (TextView) findViewById(R.id.activity_personal_detail_tv_address);
		tvSign = (TextView) findViewById(R.id.activity_personal_detail_tv_sign);
		tvPhone = (TextView) findViewById(R.id.activity_personal_detail_tv_phone);
		tvCode = (TextView) findViewById(R.id.activity_personal_detail_tv_code);

		// The date picker lives in a static field on Constant, so each creation of this screen
		// replaces it. It starts at today's date, does not wrap, and can be dismissed.
		Constant.pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		Constant.pvTime.setTime(new Date());
		Constant.pvTime.setCyclic(false);
		Constant.pvTime.setCancelable(true);
		// 时间选择后回调
		Constant.pvTime
				.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						// The text must be set before editInformation, because the request reads
						// the birthday back from tvBirthDay.
						tvBirthDay.setText(ZApplication.getTime(date));
						editInformation();
					}
				});

		setLinster();
	}

	private void setLinster() {
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		changePwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						ChangePwdActivity.class);
				startActivity(intent);
			}
		});
		nickNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EidtInfomationActivity.class);
				intent.putExtra("user_nick_name", tvNickName.getText()
						.toString().trim());
				startActivity(intent);
			}
		});
		birthdayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.pvTime.show();
			}
		});
		nameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EidtNameActivity.class);
				intent.putExtra("user_name", tvName.getText().toString().trim());
				startActivity(intent);
			}
		});

		// Offers camera, gallery or cancel. The third item matches no switch case, so choosing it
		// just closes the dialog.
		changeHeadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PersonalDetailActivity.this);
				final String[] items = { "拍照", "相册选取", "取消" };

				builder.setItems(items,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									// 打开相机拍照，保存为本地图片
									if (isSdcardExisting()) {
										Intent cameraIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// 指定图片路径和文件名
										cameraIntent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												getImageUri());
										// 质量低
										cameraIntent
												.putExtra(
														MediaStore.EXTRA_VIDEO_QUALITY,
														0);
										startActivityForResult(cameraIntent,
												CAMERA_REQUEST_CODE);
									} else {
										Toast.makeText(
												getApplicationContext(),
												"请插入sd卡", Toast.LENGTH_LONG).show();
									}
									break;
								case 1:
									// 打开相册选取图片
									Intent galleryIntent = new Intent(
											Intent.ACTION_GET_CONTENT);
									galleryIntent
											.addCategory(Intent.CATEGORY_OPENABLE);
									galleryIntent.setType("image/*");
									startActivityForResult(galleryIntent,
											IMAGE_REQUEST_CODE);
									break;
								}
							}
						});
				builder.setCancelable(true);
				builder.show();
			}
		});
		sexLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EidtSexActivity.class);
				intent.putExtra("user_sex", sexFlag);
				startActivity(intent);
			}
		});
		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EidtAddressActivity.class);
				intent.putExtra("user_address", tvAddreess.getText().toString()
						.trim());
				startActivity(intent);
			}
		});
		signLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EidtSignActivity.class);
				intent.putExtra("user_sign", tvSign.getText().toString().trim());
				startActivity(intent);
			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every branch, including the call to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns a content URI, which is handed straight to the cropper.
				this.startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (isSdcardExisting()) {
					// Reads back the file the camera was told to write via getImageUri.
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;
			// Reloads the avatar from the server when a result with request code 1000 carries
			// data.
			case 1000:
				if (data != null) {
					this.getUserDatas();
				}
				break;
			case RESIZE_REQUEST_CODE:
				// Path of the cropped JPEG written by PickPhotoActivity. Nothing is shown or
				// uploaded if that file is absent.
				String filepath = data.getStringExtra("filepath");
				File file = new File(filepath);
				if (file.exists()) {
					bitmapHead = BitmapFactory.decodeFile(filepath);
					headPhoteImg.setImageBitmap(bitmapHead);
					// Runs after bitmapHead is set, because changeHead encodes that field.
					changeHead();
				}
				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Posts only the birthday field, taken from tvBirthDay, with the session credentials to the
	 * update endpoint.
	 */
	protected void editInformation() {
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier",
				sharedPreferences.getString("identifier", ""));
		params.put("user_birthday", tvBirthDay.getText().toString().trim());

		mClient.post("https://api.example/index.php?s=/user/user/post_user_update", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(
								getApplicationContext(), "网络连接异常!");
						// Clears both refresh flags so no screen reloads after a failed request.
						Constant.FLASH_FLAG = "0";
						Constant.FLASH_FLAG2 = "0";
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						LLog.d("post_user_update_datas", result);
						try {
							JSONObject response = new JSONObject(result);
							int status = response.optInt("status");
							// The new birthday is cached in preferences only when the server
							// answers status 1. With any other status the stored value stays,
							// though tvBirthDay already shows the picked date.
							if (status == 1) {
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								editor.putString(
										"user_birthday",
										tvBirthDay.getText().toString().trim())
										.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Constant.FLASH_FLAG = "0";
							Constant.FLASH_FLAG2 = "0";
						}
					}
				});
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Sends the image URI to PickPhotoActivity under "photoUrl". A null URI does nothing, and
		// any exception while launching is caught and ignored.
		if (uri != null) {
			try {
				Intent intent = new Intent(getApplicationContext(),
						PickPhotoActivity.class);
				intent.putExtra("photoUrl", uri);
				startActivityForResult(intent, RESIZE_REQUEST_CODE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 调整图片大小
	 */
	public void resizeImage(Uri uri) {
		if (uri == null) {
			return;
		}
		// Starts an external crop activity for a square 1:1 crop of 120 by 120 pixels that returns
		// the bitmap in the result. It uses RESIZE_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	/**
	 * 检查是否存在SDCard
	 */
	private boolean isSdcardExisting() {
		// Returns true only for MEDIA_MOUNTED. Read-only, removed or unmounted states all count as
		// absent.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Output target for the camera intent, the same file read back in onActivityResult.
	 */
	private Uri getImageUri() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				IMAGE_FILE_NAME));
	}

	private InputStream Bitmap2IS(Bitmap bm) {
		// 将Bitmap转换成InputStream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes the bitmap as JPEG at full quality into memory and wraps the bytes in a stream
		// for the multipart upload.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
		return sbs;
	}

	protected void changeHead() {
		InputStream photo = null;
		// If no bitmap has been decoded, photo stays null and the request is still sent with a
		// null "logo" part.
		if (bitmapHead != null) {
			photo = Bitmap2IS(bitmapHead);
			LLog.d("photo", photo.toString());
		}

		RequestParams params = new RequestParams();

		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier",
				sharedPreferences.getString("identifier", ""));
		params.put("logo", photo);
		// Sends the previously stored logo value along with the new image, read from what
		// getUserDatas cached.
		params.put("user_logo", sharedPreferences.getString("user_logo", ""));

		mClient.post("https://api.example/index.php?s=/user/user/post_user_update", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(
								getApplicationContext(), "网络连接异常!");
						Constant.FLASH_FLAG = "0";
						Constant.FLASH_FLAG2 = "0";
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						LLog.d("post_user_update_datas", result);
						try {
							JSONObject response = new JSONObject(result);
							int status = response.optInt("status");
							if (status == 1) {
								// On success both flags are set to "1" so the next onResume here,
								// and in any screen that checks FLASH_FLAG, reloads. The avatar is
								// also reloaded right away.
								Constant.FLASH_FLAG = "1";
								Constant.FLASH_FLAG2 = "1";
								getUserDatas();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Constant.FLASH_FLAG = "0";
							Constant.FLASH_FLAG2 = "0";
						}
					}
				});

	}
}
