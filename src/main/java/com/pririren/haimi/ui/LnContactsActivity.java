/*
 * Lists the device's phone contacts, sorted by pinyin initial with a letter index, and marks which
 * of them are registered users. onCreate registers the activity with ExitApplication, then
 * initView wires the side bar and calls loadDate. loadDate reads the phone book through
 * GetContactsInfo, renders any cached server answer at once, and posts the contacts string to the
 * server to refresh it. Every answer, cached or fresh, goes through analysisJson, which rebuilds
 * phoneFriends from contactsList, merges server fields by phone number, assigns sort letters in
 * filledData and resets the adapter. contactsList must therefore be loaded before analysisJson
 * runs.
 */
package com.pririren.haimi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.adapter.LnContactsAdapter;
import com.pririren.haimi.utils.ACache;
import com.pririren.haimi.utils.CharacterParser;
import com.pririren.haimi.utils.GetContactsInfo;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.PinyinComparator;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.view.SideBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LnContactsActivity extends Activity {
	private ACache mCache;
	private LnContactsAdapter lnContactsAdapter;
	/**
	 * Rebuilt from scratch on every parse, so a second answer replaces the first rather than
	 * adding to it.
	 */
	private List<LnContactsEntity> phoneFriends = new ArrayList<LnContactsEntity>();
	/**
	 * Raw phone-book entries; the base list that every parse walks, whatever the server returns.
	 */
	private List<LnContactsEntity> contactsList;
	private ListView listView;
	private ImageView noData;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private ImageView imgBack;
	private SharedPreferences sharedPreferences;
	private String userId;
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private SideBar sideBar;
	private TextView dialog;
	private Button backBtn;
	protected FrameLayout contentContainer;
	/**
	 * Built by findPhoneString from contactsList and the user's own stored phone; sent as the
	 * contacts parameter.
	 */
	private String phoneString;
	private GetContactsInfo getContactsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with ExitApplication, which keeps a reference to it alongside the
		// other tracked activities.
		ExitApplication.getInstance().addActivity(this); // 加入到activity管理中
		setContentView(R.layout.ln_activity_contacts);
		sharedPreferences = getSharedPreferences("lnUser", Context.MODE_PRIVATE);
		getContactsInfo = new GetContactsInfo(this);
		mCache = ACache.get(this);
		initView();
	}

	private void initView() {
		imgBack = (ImageView) findViewById(R.id.back_btn);
		backBtn = (Button) findViewById(R.id.back_btn1);
		listView = (ListView) findViewById(R.id.ln_contacts_list);
		noData = (ImageView) findViewById(R.id.ln_contacts_no_data);
		contentContainer = (FrameLayout) findViewById(R.id.content_container);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		// The side bar shows the currently touched letter in this TextView.
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched label is looked up. A result of -1 means
				// no contact is in that section, so the list stays where it is.
				int position = lnContactsAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		// The adapter must exist before loadDate, because analysisJson calls setData on it
		// synchronously when a cached answer is present.
		lnContactsAdapter = new LnContactsAdapter(this);
		loadDate();
		initLinsten();
	}

	private void initLinsten() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	private void loadDate() {
		userId= sharedPreferences.getString("userId", "");
		// getContactsInfo is assigned in onCreate just before initView, so this branch is taken
		// there.
		if (getContactsInfo != null) {
			contactsList = getContactsInfo.getAllContactsEntitys();
			phoneString=getContactsInfo.findPhoneString(contactsList,sharedPreferences.getString("phone", ""));
			// The cache key includes the user id, so each account on the device reads only its own
			// stored answer.
			String result = mCache.getAsString("phoneFriends" + userId);
			// A missing cached value, or one of four characters or fewer, is skipped. Otherwise
			// the list renders from cache right away and is redrawn when the network answer
			// arrives.
			if(result!=null&&result.length()>4){
				analysisJson(result);
			}
			RequestParams params = new RequestParams();
			params.put("user_id", sharedPreferences.getString("userId", ""));
			params.put("token", sharedPreferences.getString("token", ""));
			params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
			params.put("contacts", phoneString);
			mClient.post( "https://api.example/index.php?s=/User/Friend/post_contacts", params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "网络链接异常!");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String result = new String(responseBody);
					LLog.d("返回数据", result);
					// The raw body is cached before it is parsed, so an answer with a non-1 status
					// is stored too. 2592000 seconds is 60 × 60 × 24 × 30, which is thirty days.
					mCache.put("phoneFriends"+userId, result,
							2592000); // 缓存时间30天
					analysisJson(result);
				}
			});
		}
	}

	private void analysisJson(String result) {
		LnContactsEntity lnContactsEntity;
		try {
			phoneFriends =new ArrayList<LnContactsEntity>() ;
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.optInt("status");
			String msg = jsonObject.optString("msg");
			// On status 1 every phone contact is kept, and server data for a contact with a
			// matching number overwrites its defaults.
			if (status == 1) {
				JSONArray contactsArrary = jsonObject.optJSONArray("contacts");
				for (int j =0; j <contactsList.size(); j++ ) {
					lnContactsEntity = new LnContactsEntity();
					lnContactsEntity.setName(contactsList.get(j).getName());
					lnContactsEntity.setPhone(contactsList.get(j).getPhone());
					// Spaces are stripped before comparing with the stored phone, so the user's
					// own number is left out of the list.
					if(contactsList.get(j).getPhone().replace(" ", "").equals(sharedPreferences.getString("phone", ""))){
						continue;
					}
					// Defaults for a contact with no server match: the "nopic.jpg" logo and the
					// add state "haha".
					lnContactsEntity.setUserLogo("nopic.jpg");
					lnContactsEntity.setUserAddState("haha");
					if(contactsArrary!=null){
						// The inner loop does not break, so when several server entries carry the
						// same phone, the last one's fields remain. The server phone is trimmed
						// and the local phone has its spaces removed before comparing.
						for (int i = 0; i < contactsArrary.length(); i++) {
							JSONObject lnJson = contactsArrary.getJSONObject(i);
							if(lnJson.optString("user_phone").trim().equals(contactsList.get(j).getPhone().replace(" ", ""))){
								lnContactsEntity.setUserId(lnJson.optString("user_id"));
								lnContactsEntity.setUserName(lnJson.optString("user_emchat_name"));
								lnContactsEntity.setPhone(lnJson.optString("user_phone"));
								lnContactsEntity.setUserNickName(lnJson.optString("user_nick_name"));
								lnContactsEntity.setUserLogo(lnJson.optString("user_logo"));
								// A logo value shorter than two characters is treated as absent
								// and reset to the default.
								if(lnJson.optString("user_logo").length()<2){
									lnContactsEntity.setUserLogo("nopic.jpg");
								}
								lnContactsEntity.setUserAddress(lnJson.optString("user_address"));
								lnContactsEntity.setUserSignature(lnJson.optString("user_signature"));
								lnContactsEntity.setUserAddState(lnJson.optString("friend_state"));
							}
						}
					}
					phoneFriends.add(lnContactsEntity);
				}
				// Sort letters are assigned first; the list is then ordered by pinyinComparator
				// and handed to the adapter.
				phoneFriends = filledData(phoneFriends);
				LLog.d("ss","刷新了"+phoneFriends.size());
				Collections.sort(phoneFriends, pinyinComparator);
				lnContactsAdapter.setData(phoneFriends);
				listView.setAdapter(lnContactsAdapter);
			} else {
				// Any other status still lists every phone contact with defaults, then shows the
				// server's msg text.
				for (int j =0; j <contactsList.size(); j++ ) {
					lnContactsEntity = new LnContactsEntity();
					lnContactsEntity.setName(contactsList.get(j).getName());
					lnContactsEntity.setPhone(contactsList.get(j).getPhone());
					if(contactsList.get(j).getPhone().replace(" ", "").equals(sharedPreferences.getString("phone", ""))){
						continue;
					}
					lnContactsEntity.setUserLogo("nopic.jpg");
					lnContactsEntity.setUserAddState("haha");
					phoneFriends.add(lnContactsEntity);
				}
				phoneFriends = filledData(phoneFriends);
				LLog.d("ss","刷新了"+phoneFriends.size());
				Collections.sort(phoneFriends, pinyinComparator);
				lnContactsAdapter.setData(phoneFriends);
				listView.setAdapter(lnContactsAdapter);
				ToastUtils.ToastShortMessage(this, msg);
			}

		} catch (JSONException e) {
			// On malformed JSON the adapter is not touched, so the list keeps whatever it last
			// showed.
			e.printStackTrace();
		}
	}

	// 为ListView填充数据
	private List<LnContactsEntity> filledData(List<LnContactsEntity> friendsList) {
		// Returns a new list that holds the same entity objects, each given a one-character
		// section.
		List<LnContactsEntity> mSortList = new ArrayList<LnContactsEntity>();
		for (int i = 0; i < friendsList.size(); i++) {
			LnContactsEntity lnContactsEntity = friendsList.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(friendsList.get(i).getName().trim());
			if (pinyin == null || pinyin.length() < 1) {
				// When the name yields no pinyin, the phone number supplies the first character
				// instead.
				pinyin = friendsList.get(i).getPhone();
			}
			// Example: pinyin "zhangsan" gives "Z". A phone starting with "1" gives "1", which
			// fails the [A-Z] test and becomes "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				lnContactsEntity.setSortLetters(sortString.toUpperCase());
			} else {
				lnContactsEntity.setSortLetters("#");
			}
			mSortList.add(lnContactsEntity);
		}
		return mSortList;
	}
}
