/*
 * Shows another user's profile, chosen by the chat name passed in the launching Intent, and offers
 * add, accept, chat, rename and browse actions that depend on the relationship. onCreate reads the
 * extras and builds the views. initView then picks the action button from addstate, and loadDate
 * shows any cached profile before requesting a fresh one. detail parses that JSON into
 * lnContactsEntity, the widgets and the local contact store, and may change the action buttons
 * again from the stored add state. The popup, rename, post and accept actions later read the
 * entity that detail filled.
 */
package com.pririren.haimi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.hyphenate.exceptions.HyphenateException;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.popwindow.FriendDetailPopWindow;
import com.pririren.haimi.utils.ACache;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.view.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LnFriendDetialActivity extends Activity{

	private ImageView imgBack,imgMore,friendsImgOne,friendsImgTwo,friendsImgThree;
	private Button  backBtn;
	private CircleImageView imgLogo;
	private ImageView imgTop;
	private TextView txtNickName,txtSex,txtAge,txtAddress,txtName,txtSignature;
	private ACache mCache;
	private ImageView imgSubmit;
	private  ImageView imgChangeName;
	/**
	 * addstate comes from the extras and defaults to "1": "2" shows an accept button, "1" an add
	 * button, "0" a button that reveals chat, and any other value hides the button. username is
	 * the chat account name, and it keys the cache, the profile request and the local contact
	 * lookup.
	 */
	private String addstate,username;
	private ImageView imgSendMessahe;
	private  LinearLayout friendsLin;
	// 声明 AsyncHttpClient 对象
	private AsyncHttpClient mClient=ZApplication.getHttpClient();
	private SharedPreferences sharedPreferences;
	/**
	 * Filled from the "friendId" extra but only written to the log here; the friend id used for
	 * requests comes from lnContactsEntity.
	 */
	private String userId="";
    
    /**
     * Shared between detail, which fills it, and the click handlers, which read it, so actions
     * taken before the first detail call see an unfilled entity.
     */
    private LnContactsEntity lnContactsEntity=new LnContactsEntity();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.ln_activity_friend_detial);
		sharedPreferences = this.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
		     //获取bundle
        Bundle bundle = getIntent().getExtras();
        // Without extras, initView never runs, so no listeners are set and no data loads; addstate
        // and username stay null.
        if (bundle != null ) {  //判断从不同页面传过来的数据
        	try {
        		username=bundle.getString("username", "");
        		userId = bundle.getString("friendId","");
				addstate=bundle.getString("addstate", "1");
        		
			} catch (Exception e) {
			}
        	
        	mCache=ACache.get(this);
        	initView();
        }
    
      
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// LnFriendRemarksActivity sets "Refresh" to "yes" after it saves an alias, so returning
		// here reloads and shows the new alias. onResume also runs right after onCreate.
		if(sharedPreferences.getString("Refresh", "").equals("yes")){
			loadDate();
		}
		
	}

	private void initView() {
		imgBack=(ImageView) findViewById(R.id.img_back);
		backBtn=(Button) findViewById(R.id.img_back1);
		imgMore=(ImageView) findViewById(R.id.btn_next);
		imgLogo=(CircleImageView) findViewById(R.id.ln_activity_friend_detial_logo);
		imgTop=(ImageView) findViewById(R.id.ln_activity_friend_detial_topimg);
		imgChangeName=(ImageView) findViewById(R.id.ln_activity_friend_detial_change_name);
		txtNickName=(TextView) findViewById(R.id.ln_activity_friend_detial_nickname);
		txtSex=(TextView) findViewById(R.id.ln_activity_friend_detial_sex);
		txtAge=(TextView) findViewById(R.id.ln_activity_friend_detial_age);
		txtAddress=(TextView) findViewById(R.id.ln_activity_friend_detial_address);
		txtName=(TextView) findViewById(R.id.ln_activity_friend_detial_name);
		txtSignature=(TextView) findViewById(R.id.ln_activity_friend_detial_signature);
		imgSubmit=(ImageView) findViewById(R.id.ln_activity_friend_detial_submit);
		friendsImgOne=(ImageView) findViewById(R.id.ln_activity_friends_img_one);
		friendsImgTwo=(ImageView) findViewById(R.id.ln_activity_friends_img_two);
		friendsImgThree=(ImageView) findViewById(R.id.ln_activity_friends_img_three);
		friendsLin=(LinearLayout) findViewById(R.id.ln_activity_friends_lin);
		imgSendMessahe=(ImageView)findViewById(R.id.ln_activity_friend_detial_sendMessage);
		imgSendMessahe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		// "2" wires the button to agreeFriend with "0", the only value that agreeFriend acts on
		// locally.
		if(addstate.equals("2")){
			imgSubmit.setVisibility(View.VISIBLE);
			imgSubmit.setImageResource(R.drawable.add_friends_ok);
			imgSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					agreeFriend("0");		//通过申请
				}
			});
		}
		else if(addstate.equals("1")){
			imgSubmit.setVisibility(View.VISIBLE);
			imgMore.setVisibility(View.GONE);
			imgSubmit.setImageResource(R.drawable.add_friends);
			imgSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addFriend();
				}
			});
		}
		else if(addstate.equals("0")){
			// For "0" the tap only swaps the two buttons locally and sends no request.
			imgSubmit.setImageResource(R.drawable.add_friends);
			imgSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imgSendMessahe.setVisibility(View.VISIBLE);
					imgSubmit.setVisibility(View.GONE);
				}
			});
		}
		else{
			imgSubmit.setVisibility(View.GONE);
		}

		LLog.d("name",sharedPreferences.getString("user_emchat_name", "").equals(username)+"||"+username+"||"+sharedPreferences.getString("user_emchat_name", ""));
		// Runs after the addstate branches and overrides them: the user's own profile, or an empty
		// or missing username, hides every action button.
		if(sharedPreferences.getString("user_emchat_name", "").equals(username)||(username == null || username.length() < 1)){
			imgSubmit.setVisibility(View.GONE);
			imgSendMessahe.setVisibility(View.GONE);
			imgMore.setVisibility(View.GONE);
			imgChangeName.setVisibility(View.GONE);
		}
		
		initLinsten();
		loadDate();
	}

	private void initLinsten() {
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup gets the shared entity, so it shows whatever the last detail call
				// stored.
				FriendDetailPopWindow f=new FriendDetailPopWindow(LnFriendDetialActivity.this, lnContactsEntity);
				f.showPopupWindow(imgMore);
			}
		});
		
		
		imgLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the bitmap that the avatar currently shows, which may be the default logo
				// if loading failed, to BigHeadActivity as an extra.
				Bitmap bm=((BitmapDrawable)imgLogo.getDrawable()).getBitmap();
				Intent i=new Intent(LnFriendDetialActivity.this,BigHeadActivity.class);
				 i.putExtra("bitmap", bm);
				 startActivity(i);
			}
		});
		
		imgChangeName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The id and alias come from the loaded entity, so they are empty if detail has
				// not succeeded yet.
				Intent i=new Intent(LnFriendDetialActivity.this, LnFriendRemarksActivity.class);
				i.putExtra("friendId", lnContactsEntity.getUserId());
				i.putExtra("friendAlias",lnContactsEntity.getFriendAlias());
				i.putExtra("username", username);
				startActivity(i);
				
			}
		});
		
		
		friendsLin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i=new Intent(LnFriendDetialActivity.this, Post_MyNewPost.class);
				i.putExtra("id", lnContactsEntity.getUserId());
				startActivity(i);
				
			}
		});
		
		
	}

	
	/**
	 * First shows the cached profile, if there is one, then always fetches a fresh copy, so detail
	 * can run twice per load: once from cache and once from the network.
	 */
	private void loadDate() {
		String result=mCache.getAsString("user"+username);
		// A cached string must be longer than 4 characters to be used; shorter or missing entries
		// are skipped and the screen waits for the network.
		if (result!=null&&result.length()>4) {
			detail(result);
		}
		RequestParams params=new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId",""));
		params.put("token",sharedPreferences.getString("token",""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier",""));
		params.put("uid", "");
		params.put("user_emchat_name", username);
		mClient.get("https://app.example/index.php?s=/User/User/get_user_info", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String str=new String(arg2);
				LLog.d("返回数据", str+"|||"+userId+username);

				try {
					// Only responses with status 1 are cached. detail is still called for other
					// statuses so that it can toast the server's msg.
					if (new JSONObject(str).optInt("status") == 1) {
						mCache.put("user"+username, str, 2592000);
					}
					detail(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtils.ToastShortMessage(LnFriendDetialActivity.this, "网络链接异常!");
			}
		});
	
	}


	private void detail(String str) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			
			// A status other than 1 leaves every widget and the entity as they were after the
			// previous call.
			if (jsonObject.optInt("status") != 1) {
				ToastUtils.ToastShortMessage(this, jsonObject.optString("msg"));
				return;
			}

			lnContactsEntity.setUserId(jsonObject.optString("user_id", ""));
			lnContactsEntity.setName(jsonObject.optString("user_name", ""));
			// 用户电话
			lnContactsEntity.setPhone(jsonObject.optString("user_phone", ""));

			// 用户昵称
			lnContactsEntity.setUserNickName(jsonObject.optString("user_nick_name", ""));

			// 用户头像缩略图
			lnContactsEntity.setUserLogo(jsonObject.optString("user_logo_thumb", ""));

			// 用户大头像
			lnContactsEntity.setUserBigLogo(jsonObject.optString("user_logo", ""));

			// 用户性别
			lnContactsEntity.setUserSex(jsonObject.optString("user_sex", "1"));
			// 用户地址
			lnContactsEntity.setUserAddress(jsonObject.optString("user_address", ""));

			// 用户个人签名
			lnContactsEntity.setUserSignature(jsonObject.optString("user_signature", ""));
			lnContactsEntity.setUserName(jsonObject.optString("user_emchat_name", ""));

			// The avatar needs a URL of at least 6 characters, and otherwise falls back to the
			// default logo. The cover needs more than 6 and otherwise keeps its current image.
			if(jsonObject.optString("user_logo_thumb", "") != null && jsonObject.optString("user_logo_thumb", "").length() >= 6){
				ZApplication.setImage(jsonObject.optString("user_logo_thumb", ""), imgLogo,true,null);
			}else{
				imgLogo.setImageResource(R.drawable.logo);
			}
			if(jsonObject.optString("user_cover", "") != null 
					&& jsonObject.optString("user_cover", "").length() > 6){
				lnContactsEntity.setCover(jsonObject.optString("user_cover", ""));
				ZApplication.setImage(jsonObject.optString("user_cover", ""), imgTop,true,null);
			}
			// With an alias, the name shows as alias(nickname), for example "Tom" and "Tommy" give
			// "Tom(Tommy)".
			if(jsonObject.optString("friend_alias", "").length() > 0){
					lnContactsEntity.setFriendAlias(jsonObject.optString("friend_alias", ""));
					txtNickName.setText(jsonObject.optString("friend_alias", "")+"("+jsonObject.optString("user_nick_name", "")+")");
			}else{
				txtNickName.setText(jsonObject.optString("user_nick_name", ""));
			}

			// A missing user_sex defaults to "1" and shows 男. Values other than "1" and "2" hide
			// the field.
			if(jsonObject.optString("user_sex", "1").equals("1")){
				txtSex.setText("男");
			}else if(jsonObject.optString("user_sex", "1").equals("2")){
				txtSex.setText("女");
			}else{
				txtSex.setText("");
				txtSex.setVisibility(View.GONE);
			}
			
			// optString with a default never returns null here, so the field is hidden only when
			// the value is the literal text "null". An empty birthday is shown as empty text.
			if(jsonObject.optString("user_birthday", "") != null 
					 && !jsonObject.optString("user_birthday", "").equals("null")){
				txtAge.setText(jsonObject.optString("user_birthday", ""));
				 
			}else{
				txtAge.setText("");
				txtAge.setVisibility(View.GONE);
			}
			txtAddress.setText(jsonObject.optString("user_address", ""));
			String name=jsonObject.optString("user_phone", "");
			// Only 11-character phone values are masked: substring(3) has length 8, so the prefix
			// is the first 3 characters. "12345678901" becomes "123****8901".
			if (name.length()==11) {
				String	hidtelephone = name.substring(0, name.length() - name.substring(3).length()) + "****" + name.substring(7);
				txtName.setText(hidtelephone); 
			}else {
				txtName.setText(jsonObject.optString("user_phone", ""));
			}
			txtSignature.setText(jsonObject.optString("user_signature", ""));

			// Merges the profile into the local contact found by username, or adds a new contact
			// when none exists.
			UserDao ud=new UserDao();
			LnContactsEntity lnEntity=ud.findContact(username);
			if(lnEntity != null){
				if(jsonObject.optString("friend_alias", "").length() > 0){ 
					lnEntity.setFriendAlias(jsonObject.optString("friend_alias", ""));
				}
				lnEntity.setUserId(jsonObject.optString("user_id", ""));
				// The add state is changed only for someone else's profile, which keeps the
				// self-view rule from initView.
				if(!sharedPreferences.getString("user_emchat_name", "").equals(username) && username != null &&  username.length() > 0){
					// A stored add state of "1" means not yet a friend, so the add button is
					// shown. With addstate "2" the accept listener from initView is kept instead
					// of being replaced.
					if(lnEntity.getUserAddState().equals("1")){
						lnContactsEntity.setUserAddState("1");
						imgSubmit.setVisibility(View.VISIBLE);
						if(!addstate.equals("2")){
							imgSubmit.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									addFriend();
								}
							});
						}
					}else{
						// Any other stored state is treated as a friend: adding is hidden and chat
						// is shown.
						lnContactsEntity.setUserAddState("0");
						imgSubmit.setVisibility(View.GONE);			//隐藏添加好友按钮
						imgSendMessahe.setVisibility(View.VISIBLE);
					}
					
				}
				LLog.d("修改本地数据库", lnEntity.getUserId()+"||"+lnEntity.getUserNickName()+"||"+lnEntity.getUserName());
				lnEntity.setUserLogo(jsonObject.optString("user_logo_thumb", ""));
				// Saves the stored contact with the refreshed user id, thumbnail and, when
				// present, alias. The other fields keep their stored values.
				ud.saveContact(lnEntity);
			}else{
				// An unknown contact is stored as state "1", not a friend, using the entity just
				// filled from the response.
				lnContactsEntity.setUserLogo(jsonObject.optString("user_logo_thumb", ""));
				lnContactsEntity.setUserAddState("1");
				if(!sharedPreferences.getString("user_emchat_name", "").equals(username) && username != null &&  username.length() > 0){
					imgSubmit.setVisibility(View.VISIBLE);
					if(!addstate.equals("2")){
					imgSubmit.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							addFriend();
						}
					});
					}
				}
				LLog.d("新增数据库", lnContactsEntity.getUserNickName()+"||"+lnContactsEntity.getUserName());
				ud.saveContact(lnContactsEntity);
			}
			//获取好友分享的圈子图片信息
			JSONArray jsonArray = jsonObject.optJSONArray("commnuityImg");
			// The first image goes to friendsImgOne and the second to friendsImgTwo. Every later
			// index goes to friendsImgThree, so with four images the fourth replaces the third.
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					if (i == 0) {
						ZApplication.setImage(jo.optString("community_image_thumb_url"), friendsImgOne, true, null);
					} else if (i == 1) {
						ZApplication.setImage(jo.optString("community_image_thumb_url"), friendsImgTwo, true, null);
					} else {
						ZApplication.setImage(jo.optString("community_image_thumb_url"), friendsImgThree, true, null);
					}
				}
			}
		}catch(Exception e){
			// Any exception ends the update partway, and it is only logged, so widgets set before
			// the failure keep their new values.
			LLog.d("错误", e.toString());
		}
	}
	
	/**
	 * Opens the add-friend message screen with the loaded user id and the chat name.
	 */
	private void addFriend(){
		Intent intent = new Intent(this, LnAddFriendMesActivity.class);
		intent.putExtra("friendId",lnContactsEntity.getUserId());
		intent.putExtra("username", username);
		startActivity(intent);
	}

	/**
	 * Sends the response to a friend request for lnContactsEntity's user id. It relies on detail
	 * having filled that id, and it sends the entity's name as the alias.
	 */
	private void agreeFriend(final String state){
		// 同意申请请求
		RequestParams paramsthree=new RequestParams();
		paramsthree.put("user_id", sharedPreferences.getString("userId", ""));
		paramsthree.put("token", sharedPreferences.getString("token", ""));
		paramsthree.put("user_login_identifier",sharedPreferences.getString("identifier", ""));

		paramsthree.put("apply_user_id", lnContactsEntity.getUserId());
		// friend_state is always sent as 0. The state argument only decides whether the local
		// steps below run.
		paramsthree.put("friend_state", 0);
		paramsthree.put("friend_answer_msg", "");
		paramsthree.put("friend_alias", lnContactsEntity.getName());

		mClient.post("https://app.example/index.php?s=/User/Friend/post_apply_state", paramsthree, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, org.apache.http.Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.ToastShortMessage(LnFriendDetialActivity.this,"网络链接异常!");
			}

			@Override
			public void onSuccess(int arg0, org.apache.http.Header[] arg1, byte[] rev) {
				String str = new String(rev);
				LLog.d("返回数据", str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					int status = jsonObject.optInt("status");
					String msg = jsonObject.optString("msg");
					// 解析数据
					if (status == 1) {
						if(state.equals("0")){
							UserDao ud=new UserDao();
							// The contact is saved as a friend ("0") before acceptInvitation runs,
							// so it stays saved even if that call throws. In that case the screen
							// shows the error and stays open.
							lnContactsEntity.setUserAddState("0");
							ud.saveContact(lnContactsEntity);
							try {
								EMClient.getInstance().contactManager().acceptInvitation(username);
								ToastUtils.ToastShortMessage(getApplicationContext(), "审批成功");
								finish();
							} catch (HyphenateException e) {
								e.printStackTrace();
								ToastUtils.ToastShortMessage(getApplicationContext(), e.getMessage());
							}
						}
					} else {
						ToastUtils.ToastShortMessage(LnFriendDetialActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * ChatActivity's "userId" extra receives the chat name, not the numeric user id.
	 */
	private void sendMessage() {
		startActivity(new Intent(this, ChatActivity.class).putExtra("userId",username));
		}
}
