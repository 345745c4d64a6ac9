/*
 * Shows an add-friends screen. On creation it requests hot users and possibly-known friends from
 * the server and shows them in a grid and a list, and pull-to-refresh on the friends list runs a
 * paged keyword search. Every request sends the user id, token and login identifier from the
 * "lnUser" preferences, so those preferences must be loaded before any request starts. Each
 * response handler parses the "users" JSON array into entities, appends them to a list field that
 * the same adapter keeps receiving, and notifies that adapter. The page field drives paging: a
 * value of 1 clears the lists, and higher values append to them.
 */
package com.pririren.haimi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.adapter.HotUserAdapter;
import com.pririren.haimi.adapter.MayKnowFriendsAdapter;
import com.pririren.haimi.adapter.MyFriendsAdapter;
import com.pririren.haimi.entity.HotUserEntity;
import com.pririren.haimi.entity.MayKnowFriendsEntity;
import com.pririren.haimi.entity.MyFriendsEntity;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.view.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友
 */
public class AddFriendsActivity extends BaseActivity {

    private EditText keywordEdt;
    private HotUserAdapter hotUserAdapter;
    /**
     * Backs the hot-user grid; item clicks index into it, so it must stay the same list that is
     * handed to hotUserAdapter.
     */
    private List<HotUserEntity> userEntitiesList;
    private MayKnowFriendsAdapter mayKnowFriendsAdapter;
    private List<MayKnowFriendsEntity> mayKonwFriendsEntitiesLists;
    private MyFriendsAdapter myFriendsAdapter;
    /**
     * Accumulates friend search results across pages; it is cleared when page is 1 or when the
     * keyword is erased.
     */
    private List<MyFriendsEntity> myFriendsEntitiesList;
    private ListView mayKnowFriendsListView;
    private GridView hotuserGridView;
    private ListView myFriendsListView;
    /**
     * Shared client from ZApplication; all three requests go through it.
     */
    private AsyncHttpClient mClient = ZApplication.getHttpClient();
    private SharedPreferences sharedPreferences;
    private Button btnLeft;
    private Button btnRight;
    private TextView tvTitle;
    private LinearLayout myFriendsLayout;
    /**
     * One-based page number for the friend search. onLoadMore raises it and a failed request
     * lowers it again, and the hot-user and may-know loaders also clear their lists only while it
     * is 1.
     */
    private int page = 1;
    private PullToRefreshLayout pullToRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity with ExitApplication before the layout is built.
        ExitApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        findViews();
    }

    private void findViews() {
        // Read here, ahead of the load calls below, because every request reads userId, token and
        // identifier from these preferences; a missing key sends an empty value.
        sharedPreferences=getSharedPreferences("lnUser",MODE_PRIVATE);
        btnLeft = (Button) findViewById(R.id.btn_back);
        btnLeft.setText("添加好友");
        btnLeft.setVisibility(View.VISIBLE);
        btnRight = (Button) findViewById(R.id.btn_next);
        btnRight.setText("搜索");
        btnRight.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.INVISIBLE);
        myFriendsLayout = (LinearLayout) findViewById(R.id.layout_my_friends);
        keywordEdt = (EditText) findViewById(R.id.activity_add_friends_edt_keyword);
        mayKnowFriendsListView = (ListView) findViewById(R.id.listview_may_konw_friends);
        hotuserGridView = (GridView) findViewById(R.id.gridView_hot_user);
        myFriendsListView = (ListView) findViewById(R.id.my_friends_list);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.my_friends__refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh restarts at page 1 with a fresh list, so getMyFriends clears it and
                // re-attaches the adapter before requesting.
                page=1;
                myFriendsEntitiesList=new ArrayList<MyFriendsEntity>();
                getMyFriends();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Moves to the next page, whose results are appended to the existing list: 10
                // items on page 1 plus 10 on page 2 gives the adapter 20. A failed load lowers
                // page again.
                page++;
                getMyFriends();
            }
        });
        mayKonwFriendsEntitiesLists=new ArrayList<MayKnowFriendsEntity>();
        mayKnowFriendsAdapter=new MayKnowFriendsAdapter(this);
        userEntitiesList=new ArrayList<HotUserEntity>();
        hotUserAdapter=new HotUserAdapter(this);
        myFriendsAdapter=new MyFriendsAdapter(this);
        myFriendsEntitiesList=new ArrayList<MyFriendsEntity>();

        // The requests are asynchronous, so the adapters attached just below are in place before
        // any response arrives to fill them.
        loadHotUser();
        loadMayKonwFriends();

        mayKnowFriendsListView.setAdapter(mayKnowFriendsAdapter);
        hotuserGridView.setAdapter(hotUserAdapter);

        hotuserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //好友id
                HotUserEntity hotUserEntity = userEntitiesList.get(position);

                // Opens the user's detail screen with chat name, user id and addstate "1". The
                // clicked position lines up with userEntitiesList because getHotUser fills that
                // same list and hands it to hotUserAdapter.
                Intent intent=new Intent(getApplicationContext(), LnFriendDetialActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("username",hotUserEntity.getChatName());
                bundle.putString("friendId",hotUserEntity.getUserId());
                bundle.putString("addstate","1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        myFriendsListView.setAdapter(myFriendsAdapter);


        keywordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Erasing the keyword empties the search results and pushes the empty list to the
                // adapter; other edits change nothing until a search runs.
                if(s.length()==0){
                    myFriendsEntitiesList.clear();
                    myFriendsAdapter.setData(myFriendsEntitiesList);
                    myFriendsAdapter.notifyDataSetChanged();
                }

            }
        });
        setLinster();
    }



    //读取热门用户
    protected void loadHotUser() {
        // Clears the list and re-attaches the adapter only on the first page; when called from
        // findViews, page is still 1, so the grid starts empty.
        if(page==1){
            userEntitiesList.clear();
            hotuserGridView.setAdapter(hotUserAdapter);
        }
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferences.getString("userId",""));
        params.put("token", sharedPreferences.getString("token",""));
        params.put("user_login_identifier", sharedPreferences.getString("identifier",""));
        mClient.post("https://app.example/index.php?s=/User/user/get_hot_user", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.ToastShortMessage(getApplicationContext(),"网络连接异常!");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str= new String(responseBody);
                LLog.d("get_hot_user_datas",str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // optInt yields 0 when status is absent. A missing users field makes
                    // getHotUser's array parse throw, which leaves the list as it was.
                    int status = jsonObject.optInt("status");
                    String users =jsonObject.optString("users");
                    String msg=jsonObject.optString("msg");

                    // Only status 1 updates the grid; any other status leaves it unchanged without
                    // a message.
                    if(status==1){
                        hotUserAdapter.setData(getHotUser(users));
                        hotUserAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //读取可能认识的好友
    protected void loadMayKonwFriends() {
        // Applies the same first-page reset as loadHotUser, here for the possibly-known list.
        if(page==1){
            mayKonwFriendsEntitiesLists.clear();
            mayKnowFriendsListView.setAdapter(mayKnowFriendsAdapter);
        }
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferences.getString("userId",""));
        params.put("token", sharedPreferences.getString("token",""));
        params.put("user_login_identifier", sharedPreferences.getString("identifier",""));
        // Sent as GET, unlike the other two requests, carrying the same three credential
        // parameters.
        mClient.get("https://app.example/index.php?s=/User/user/get_maybe_friend", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.ToastShortMessage(getApplicationContext(),"网络连接异常!");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str= new String(responseBody);
                LLog.d("get_maybe_friend_datas",str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int status = jsonObject.optInt("status");
                    String msg=jsonObject.optString("msg");
                    String users =jsonObject.optString("users");
                    if(status==1){
                    mayKnowFriendsAdapter.setData(getMayKownFriends(users));
                    mayKnowFriendsAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The back button closes the screen; the search button either rejects a blank keyword or opens
     * SeachFriendsActivity.
     */
    private void setLinster() {
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the text is trimmed, a keyword of only spaces counts as empty: the toast
                // shows and the current results are cleared.
                if (TextUtils.isEmpty(keywordEdt.getText().toString().trim())) {
                    ToastUtils.ToastShortMessage(getApplicationContext(), "请输入搜索条件");
                    myFriendsEntitiesList.clear();
                    myFriendsAdapter.notifyDataSetChanged();
                } else {

                    Intent intent=new Intent(AddFriendsActivity.this,SeachFriendsActivity.class);
                    // Passes the untrimmed text under "key", whereas getMyFriends sends the
                    // trimmed keyword.
                    intent.putExtra("key",keywordEdt.getText().toString());
                    startActivity(intent);


                }

            }
        });
    }
    /**
     * Runs the paged keyword search; the getMyFriends(String) overload parses the response and
     * appends to myFriendsEntitiesList.
     */
    protected void getMyFriends() {
        if(page==1){
            myFriendsEntitiesList.clear();
            myFriendsListView.setAdapter(myFriendsAdapter);
        }
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferences.getString("userId",""));
        params.put("token", sharedPreferences.getString("token",""));
        params.put("user_login_identifier", sharedPreferences.getString("identifier",""));
        params.put("keyword",keywordEdt.getText().toString().trim());
        params.put("page",page);
        mClient.post("https://app.example/index.php?s=/User/user/post_friend_search", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.ToastShortMessage(getApplicationContext(),"网络连接异常!");
                // Undoes the increment from onLoadMore, so the next load asks for the same page
                // again; page never drops below 1.
                if(page>1){
                    page--;
                }
                // Both finish calls run, so whichever gesture started the request ends. 1 is
                // passed here and on a parse error, and 0 when the response parsed.
                pullToRefreshLayout.refreshFinish(1);
                pullToRefreshLayout.loadmoreFinish(1);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str= new String(responseBody);
                LLog.d("post_friend_search_datas",str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int status = jsonObject.optInt("status");
                    String msg=jsonObject.optString("msg");
                    String users =jsonObject.optString("users");
                    if(status==1){
                        myFriendsAdapter.setData(getMyFriends(users));
                        myFriendsAdapter.notifyDataSetChanged();

                    }
                    // Reached for any parsed status, so the refresh indicators stop even when
                    // status is not 1.
                    pullToRefreshLayout.refreshFinish(0);
                    pullToRefreshLayout.loadmoreFinish(0);
                    // Status 0 shows the server's msg text as a toast.
                    if(status==0){
                        ToastUtils.ToastShortMessage(getApplicationContext(),msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that cannot be parsed ends both gestures with the same code as a
                    // network failure.
                    pullToRefreshLayout.refreshFinish(1);
                    pullToRefreshLayout.loadmoreFinish(1);
                }
            }
        });
    }

    //解析热门用户
    private List<HotUserEntity> getHotUser(String result){
        // Appends to userEntitiesList instead of building a new list, and returns that field.
        // getString throws on a missing field, and the catch sits outside the loop, so entries
        // before the bad one are kept and the rest are skipped.
        try {
            //将字符串转化成JSONArray
            JSONArray jsonarray = new JSONArray(result);
            for(int i=0;i<jsonarray.length();i++){
                JSONObject object = jsonarray.getJSONObject(i);
                HotUserEntity hotUserEntity=new HotUserEntity();
                hotUserEntity.setName(object.getString("user_nick_name"));
                hotUserEntity.setUserId(object.getString("user_id"));
                hotUserEntity.setChatName(object.getString("user_emchat_name"));
                userEntitiesList.add(hotUserEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userEntitiesList;
    }
    //解析好友
    private List<MyFriendsEntity> getMyFriends(String result){
        // Uses the same append-and-return pattern on myFriendsEntitiesList, which is how later
        // pages add to earlier ones: page 1 with 10 users, then page 2 with 5, leaves 15 in the
        // list.
        try {
            //将字符串转化成JSONArray
            JSONArray jsonarray = new JSONArray(result);
            for(int i=0;i<jsonarray.length();i++){
                JSONObject object = jsonarray.getJSONObject(i);
                MyFriendsEntity myFriendsEntity=new MyFriendsEntity();
                myFriendsEntity.setUserId(object.getString("user_id"));
                myFriendsEntity.setUserAddress(object.getString("user_address"));
                myFriendsEntity.setUserLogo(object.getString("user_logo_thumb"));
                myFriendsEntity.setUserNickName(object.getString("user_nick_name"));
                myFriendsEntity.setUserPhone(object.getString("user_phone"));
                myFriendsEntity.setUserSignature(object.getString("user_signature"));
                myFriendsEntity.setUserEmchatName(object.getString("user_emchat_name"));
                myFriendsEntitiesList.add(myFriendsEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myFriendsEntitiesList;
    }
    //解析可能认识的好友
    private List<MayKnowFriendsEntity> getMayKownFriends(String result){
        // Fills mayKonwFriendsEntitiesLists the same way, stopping at the first object that lacks
        // one of the read fields.
        try {
            //将字符串转化成JSONArray
            JSONArray jsonarray = new JSONArray(result);
            for(int i=0;i<jsonarray.length();i++){
                JSONObject object = jsonarray.getJSONObject(i);
                MayKnowFriendsEntity myFriendsEntity=new MayKnowFriendsEntity();
                myFriendsEntity.setUserId(object.getString("user_id"));
                myFriendsEntity.setUserAddress(object.getString("user_address"));
                myFriendsEntity.setUserLogo(object.getString("user_logo_thumb"));
                myFriendsEntity.setUserNickName(object.getString("user_nick_name"));
                myFriendsEntity.setUserPhone(object.getString("user_phone"));
                myFriendsEntity.setUserSignature(object.getString("user_signature"));
                myFriendsEntity.setUserEmchatName(object.getString("user_emchat_name"));
                mayKonwFriendsEntitiesLists.add(myFriendsEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mayKonwFriendsEntitiesLists;
    }
}
