/*
 * Shows a paged feed of community posts in a pull-to-refresh list and lets the user comment on
 * posts, reply to or delete comments, open a post, add a post and change a cover image. Pages are
 * requested through HttpUtils.get_community_list and arrive in handler res, which clears the list
 * and caches the raw JSON on page 1 and then hands it to analysis. analysis turns the JSON into
 * PostModel objects and attaches user contacts from the local account or UserDao. For commenters
 * or likers it cannot resolve, it fetches them in one batch through loadDate(json, ids) and parses
 * the same JSON again before any post is added. The adapter calls back through
 * FriendsAdapterDelegate, and the indices it passes are kept in fields that the send button and
 * the async handlers read later.
 */
package com.pririren.haimi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.adapter.FriendsAdapter;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.model.CommentModel;
import com.pririren.haimi.model.LikeModel;
import com.pririren.haimi.model.PostModel;
import com.pririren.haimi.model.UserModel;
import com.pririren.haimi.ui.AddPostActivity;
import com.pririren.haimi.ui.FirendsPostDetailsActivity;
import com.pririren.haimi.ui.PickPhotoActivity;
import com.pririren.haimi.ui.Post_MyAcitvity;
import com.pririren.haimi.ui.Post_MyCommitActivity;
import com.pririren.haimi.ui.Post_MyNewPost;
import com.pririren.haimi.utils.ACache;
import com.pririren.haimi.utils.HttpUtils;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.view.Post_PopWindows;
import com.pririren.haimi.view.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends Fragment implements FriendsAdapter.FriendsAdapterDelegate {
    /**
     * Request codes that let onActivityResult tell its branches apart: gallery pick, camera shot,
     * photo picker result and return from adding a post.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESIZE_REQUEST_CODE = 2;
    private static final int ADDPOST_REQUEST_CODE = 3;


    /**
     * File name under the external storage root that the camera writes to; getImageUri and the
     * camera branch of onActivityResult must build the same path for the shot to be found.
     */
    private static final String IMAGE_FILE_NAME = "cover.jpg";
    private ListView lv_posts;
    private FriendsAdapter madapter;
    /**
     * The adapter holds this same list instance, so every add, clear or remove here must be
     * followed by madapter.notifyDataSetChanged for the list view to match.
     */
    private List<PostModel> dataList;
    /**
     * Page numbers start at 1; onLoadMore increments before requesting and a failed request steps
     * it back, so a retried load-more asks for the same page again.
     */
    private int page = 1;
    private PullToRefreshLayout pullToRefreshLayout;
    private SVProgressHUD mSVProgressHUD;
    private LinearLayout ll_comment;
    private EditText dt_comment;
    private Button btn_comment;
    /**
     * Holds the text captured when send was pressed, because update_post builds the local comment
     * after the input box has already been cleared.
     */
    private String commentString = "";
    private Post_PopWindows dialog;//弹出层
    private Bitmap bitmapHead = null;
    private ImageView right_left_image;
    private ImageView right_image;
    private ACache mCache;
    private AsyncHttpClient mClient = ZApplication.getHttpClient();//获取网络连接的客户端实例
    private String result;
    /**
     * Index into dataList of the post being commented on, set by commentPost or commentComment;
     * the send button, update_post and deleteComment_Handler all read it, so it stays -1 until the
     * adapter has called back.
     */
    private int mcurPosition = -1;
    /**
     * Index of the tapped comment within that post's comment list, read by the reply branch of the
     * send button and by deleteComment_Handler.
     */
    private int mcurComentPosition = -1;
    private int mcurLikePosition = -1;
    /**
     * True when the comment goes to the post itself, false for a reply to a comment; it decides
     * which user id the send button passes to the server.
     */
    private boolean iscommitPost;//是否是对于这个帖子评论
    private String userId;
    /**
     * Contacts built from the latest batch user reply, saved to UserDao in one call.
     */
    private List<LnContactsEntity> lnContactsEntities;
    /**
     * Counts batch user-fetch rounds; it is only ever incremented here, so the limit of three in
     * analysis applies over the fragment's whole life, not per response.
     */
    private int isfrist = 0;
    /**
     * Comma-joined ids of commenters and likers that UserDao did not know, collected during
     * analysis and reset to an empty string after each batch reply or failure.
     */
    private String nofriendids = "";
    private List<CommentModel> commentList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fri_fragment_friend, container, false);
        return v;
    }

    /**
     * Preferences file that supplies userId, token and identifier for the cache key, the
     * self-checks in analysis and the auth parameters of the user requests.
     */
    private SharedPreferences sharedPreferences;

    /**
     * The order matters: initData shows the HUD, reads sharedPreferences, reads mCache and uses
     * the views, so all of these are set up before it runs.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("lnUser", Context.MODE_PRIVATE);
        initView(view);
        mSVProgressHUD = new SVProgressHUD(getActivity());
        initEvent();
        mCache = ACache.get(getActivity());
        initData();
    }

    /**
     * Looks up the list, the two header icons, the pull-to-refresh container and the comment bar
     * with its input and send button.
     */
    private void initView(View v) {
        lv_posts = (ListView) v.findViewById(R.id.lv_posts);
        right_left_image = (ImageView) v.findViewById(R.id.right_left_image);
        right_image = (ImageView) v.findViewById(R.id.right_image);
        pullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.lv_posts_view);
        ll_comment = (LinearLayout) v.findViewById(R.id.ll_comment);
        dt_comment = (EditText) v.findViewById(R.id.dt_comment);
        btn_comment = (Button) v.findViewById(R.id.btn_comment);
        dt_comment.setFocusable(true);
        dt_comment.setFocusableInTouchMode(true);
    }

    /**
     * Wires the header icons, the comment send button and the list's item-click and touch
     * listeners.
     */
    private void initEvent() {
        right_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets three click handlers; each starts one of Post_MyAcitvity,
                // Post_MyNewPost or Post_MyCommitActivity and then dismisses the popup.
                dialog = new Post_PopWindows(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), Post_MyAcitvity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), Post_MyNewPost.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), Post_MyCommitActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddPostActivity.class);
                // Started for a result so that onActivityResult reloads page 1 on return; that
                // branch does not look at the result code, so it reloads even when adding was
                // cancelled.
                startActivityForResult(intent, ADDPOST_REQUEST_CODE);
            }
        });

        btn_comment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty input only shows an error toast; nothing is sent and the comment bar stays
                // open.
                if (TextUtils.isEmpty(dt_comment.getEditableText().toString())) {
                    ToastUtils.toastError(getActivity(), "请输入评论内容!");
                } else {
                    commentString = dt_comment.getEditableText().toString();
                    if (iscommitPost) {
                        // Comment on a post: the post author's user id is sent along with the
                        // community id, which requires commentPost to have set mcurPosition.
                        PostModel postmodel = dataList.get(mcurPosition);
                        String id = postmodel.getUser_id();
                        HttpUtils.post_update_Comment(getActivity(), update_post, postmodel.getCommunity_id(), id, dt_comment.getEditableText().toString());
                    } else {
                        PostModel postmodel = dataList.get(mcurPosition);
                        // Reply to a comment: the id sent is that of the comment's writer, found
                        // through mcurComentPosition as set by commentComment; update_post handles
                        // the reply in both cases.
                        commentList = postmodel.getComment();
                        String id = commentList.get(mcurComentPosition).getUser_id();
                        HttpUtils.post_update_Comment(getActivity(), update_post, postmodel.getCommunity_id(), id, dt_comment.getEditableText().toString());
                    }
                }
            }
        });

        lv_posts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 carries the header inside it; with no posts it is the only row
                if (position < dataList.size()) {
                    // The post is serialized with fastjson and passed as the "PostModel" string
                    // extra for the details screen to read.
                    startActivity(new Intent(getActivity(), FirendsPostDetailsActivity.class).putExtra("PostModel", JSON.toJSONString(dataList.get(position))));
                }
            }
        });

        // Any touch on the list closes an open comment bar and throws away its text; returning
        // false leaves scrolling and item clicks working.
        lv_posts.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ll_comment.getVisibility() == View.VISIBLE) {
                    ll_comment.setVisibility(View.GONE);
                    dt_comment.clearFocus();
                    dt_comment.setText("");
                }
                return false;
            }
        });

    }

    /**
     * Builds the empty list and adapter, shows the loading HUD, wires pull-to-refresh, shows this
     * user's cached first page if there is one and then always asks the server for page 1.
     */
    private void initData() {
        dataList = new ArrayList<PostModel>();
        madapter = new FriendsAdapter(getActivity(), dataList);
        madapter.setFriendsAdapterDelegate(this);
        lv_posts.setAdapter(madapter);
        mSVProgressHUD.showWithStatus("加载中");
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down resets to page 1, so res will clear the list before adding the fresh
                // posts.
                page = 1;
                HttpUtils.get_community_list(getActivity(), res, String.valueOf(page));
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Next page; if it fails, res steps page back down so the same page is asked for
                // again.
                page++;
                HttpUtils.get_community_list(getActivity(), res, String.valueOf(page));
            }
        });
        userId = sharedPreferences.getString("userId", "");
        // The cache key includes the user id, so each account on the device keeps its own copy of
        // page 1.
        String result = mCache.getAsString("friendsfragment" + userId);
        // Strings of four characters or fewer are not parsed. Cached posts are only shown until
        // the server's page-1 reply clears dataList.
        if (result != null && result.length() > 4) {
            analysis(result);
        }

        HttpUtils.get_community_list(getActivity(), res, String.valueOf(page));
        ll_comment.setVisibility(View.GONE);
        dt_comment.clearFocus();
        dt_comment.setText("");
    }

    /**
     * Shared by every feed request: initial load, pull-down, load-more and the reload after adding
     * a post.
     */
    TextHttpResponseHandler res = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            // Both finish calls run on success and on failure because either gesture may be in
            // progress; 0 is passed here and 1 in onFailure.
            pullToRefreshLayout.refreshFinish(0);
            pullToRefreshLayout.loadmoreFinish(0);
            try {
                // Only page 1 replaces the list and the cache; later pages are appended by
                // analysis to what is already shown.
                if (page == 1) {
                    dataList.clear();
                    madapter.notifyDataSetChanged();
                    // The raw JSON of page 1 is stored in ACache with a lifetime argument of
                    // 2592000, overwriting the previous copy for this user.
                    mCache.put("friendsfragment" + userId, response, 2592000);
                }
                result = response;
                // analysis may return early to fetch unknown users, in which case the posts from
                // this response appear only after that fetch completes.
                analysis(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mSVProgressHUD.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failed load-more gives back its page number; page 1 is never stepped below 1.
            if (page > 1) {
                page--;
            }
            pullToRefreshLayout.refreshFinish(1);
            pullToRefreshLayout.loadmoreFinish(1);
            mSVProgressHUD.dismiss();
        }

    };


    /**
     * Handles the reply to a new comment or reply: the bar is closed either way, and on success
     * the comment is added locally instead of reloading the feed.
     */
    TextHttpResponseHandler update_post = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            mSVProgressHUD.dismiss();
            ll_comment.setVisibility(View.GONE);
            dt_comment.clearFocus();
            dt_comment.setText("");
            JSONObject josnObject;
            try {
                josnObject = new JSONObject(responseString);
                // Success means the status string's last character is "1"; a missing "status" key
                // throws and is only logged.
                if (josnObject.getString("status").endsWith("1")) {
                    CommentModel comment = new CommentModel();
                    String community_comment_id = josnObject.getString("community_comment_id");
                    // The creation time is the device's current local time, not a time from the
                    // server.
                    SimpleDateFormat   sDateFormat   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String   date   =   sDateFormat.format(new Date());
                    comment.setCreate_time(date);
                    // The commenter contact is built from the locally stored account and uses the
                    // 120x120 logo, while analysis uses getUser_logo for the same user.
                    UserModel umodel = UserModel.getUserModelFormLocal(getActivity());
                    LnContactsEntity contactsEntity = new LnContactsEntity();
                    contactsEntity.setUserId(umodel.getUser_id());
                    contactsEntity.setUserName(umodel.getUser_emchat_name());
                    contactsEntity.setUserNickName(umodel.getUser_nick_name());
                    contactsEntity.setUserLogo(umodel.getUser_logo_120_120());
                    comment.setUser(contactsEntity);
                    comment.setRow_number("1");
                    comment.setUser_id(umodel.getUser_id());
                    comment.setComment_content(commentString);
                    comment.setCommunity_comment_id(community_comment_id);
                    // Both post comments and replies are appended to the post at mcurPosition, so
                    // that index must still point at the same post when the reply arrives.
                    PostModel postmodel = dataList.get(mcurPosition);
                    postmodel.getComment().add(comment);
                    madapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            mSVProgressHUD.dismiss();
            ll_comment.setVisibility(View.GONE);
            dt_comment.clearFocus();
            dt_comment.setText("");
            // The raw response body is shown as the error toast text.
            ToastUtils.ToastLongMessage(getActivity(), responseString);
        }
    };


    /**
     * Parses one feed page into PostModels and appends them to dataList. Any missing required key
     * on any post throws JSONException, which is only logged, so nothing from that response is
     * added. Authors resolve to the local account, a UserDao contact or an entity filled in later
     * by loadDate(id). Commenters and likers resolve to the local account or UserDao, and
     * unresolved ids are collected so that one batch fetch can run before the page is shown. It
     * appends and never clears; page 1 clearing is done by res.
     */
    @SuppressLint("NewApi")
    private void analysis(String response) {
        try {
            LLog.d("云联社", response);
            JSONArray jsonArray = new JSONArray(response);
            List<PostModel> data = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                PostModel postmodel = new PostModel();
                postmodel.setCommunity_id(jsonObj.getString("community_id"));
                postmodel.setUser_id(jsonObj.getString("user_id"));
                postmodel.setCreate_time(jsonObj.getString("create_time"));
                postmodel.setCommunity_type(jsonObj.getString("community_type"));
                postmodel.setCommunity_video_url(jsonObj.getString("community_video_url"));
                postmodel.setCommunity_look_state(jsonObj.getString("community_look_state"));
                postmodel.setCommunity_content(jsonObj.getString("community_content"));
                postmodel.setCommunity_address(jsonObj.getString("community_address"));
                postmodel.setCommunity_phone_type(jsonObj.getString("community_phone_type"));
                postmodel.setCommunity_lastread_time(jsonObj.getString("community_lastread_time"));
                List<String> datalist = new ArrayList<String>();
                // optJSONArray gives null when "images" is missing or not an array, so such posts
                // get an empty list rather than null.
                JSONArray imagarray = jsonObj.optJSONArray("images");
                if (imagarray != null) {
                    for (int z = 0; z < imagarray.length(); z++) {
                        datalist.add(String.valueOf(imagarray.get(z)));
                    }
                }
                postmodel.setImages(datalist);

                List<String> datalist_120 = new ArrayList<String>();
                JSONArray imagarray120 = jsonObj.optJSONArray("images_120_120");
                if (imagarray120 != null) {
                    for (int z = 0; z < imagarray120.length(); z++) {
                        datalist_120.add(String.valueOf(imagarray120.get(z)));
                    }
                }
                postmodel.setImages_120_120(datalist_120);
                // A new UserDao is created for each post and is used for the author, comment and
                // like lookups of that post.
                UserDao userDao = new UserDao();
                LnContactsEntity lnContactsEntity;
                // The signed-in user's own posts use the locally stored account instead of a
                // UserDao lookup.
                if (sharedPreferences.getString("userId", "").equals(postmodel.getUser_id())) {
                    UserModel umodel = UserModel.getUserModelFormLocal(getActivity());
                    lnContactsEntity = new LnContactsEntity();
                    lnContactsEntity.setUserId(umodel.getUser_id());
                    lnContactsEntity.setUserName(umodel.getUser_emchat_name());
                    lnContactsEntity.setUserNickName(umodel.getUser_nick_name());
                    lnContactsEntity.setUserLogo(umodel.getUser_logo());
                } else {
                    lnContactsEntity = userDao.findContactById(postmodel.getUser_id());
                }

                if (lnContactsEntity == null) {
                    // loadDate(id) returns an empty contact at once and fills that same instance
                    // when its reply arrives, so the post's author updates in place and the
                    // adapter is then notified.
                    postmodel.setUser(loadDate(postmodel.getUser_id()));
                } else {
                    postmodel.setUser(lnContactsEntity);
                }

                // Comments are parsed from the "comment" value's string form with fastjson; if
                // that gives null, the post's comment list is left unset.
                List<CommentModel> commonModel = JSON.parseArray(jsonObj.getString("comment"), CommentModel.class);
                if (commonModel != null) {
                    for (int z = 0; z < commonModel.size(); z++) {
                        // The user's own comments get a contact built from the local account and
                        // skip the UserDao lookup.
                        if (sharedPreferences.getString("userId", "").equals(commonModel.get(z).getUser_id())) {
                            UserModel umodel = UserModel.getUserModelFormLocal(getActivity());
                            LnContactsEntity contactsEntity = new LnContactsEntity();
                            contactsEntity.setUserId(umodel.getUser_id());
                            contactsEntity.setUserName(umodel.getUser_emchat_name());
                            contactsEntity.setUserNickName(umodel.getUser_nick_name());
                            contactsEntity.setUserLogo(umodel.getUser_logo());
                            commonModel.get(z).setUser(contactsEntity);
                            continue;
                        }
                        LnContactsEntity lnEntity = userDao.findContactById(commonModel.get(z).getUser_id());
                        if (lnEntity == null) {
                            // Ids are appended with a trailing comma and are not de-duplicated;
                            // for example, unknown writers 7 and 9 give "7,9,".
                            nofriendids += commonModel.get(z).getUser_id() + ",";
                        } else {
                            commonModel.get(z).setUser(lnEntity);
                        }
                    }
                    postmodel.setComment(commonModel);
                }
                // Like parsing has its own try, so a bad or missing "like" value gives that post
                // an empty like list instead of dropping the whole page.
                try {
                    List<LikeModel> likeModel = JSON.parseArray(jsonObj.getString("like"), LikeModel.class);
                    if (likeModel != null) {
                        for (int z = 0; z < likeModel.size(); z++) {
                            if (sharedPreferences.getString("userId", "").equals(likeModel.get(z).getUser_id())) {
                                UserModel umodel = UserModel.getUserModelFormLocal(getActivity());
                                LnContactsEntity contactsEntity = new LnContactsEntity();
                                contactsEntity.setUserId(umodel.getUser_id());
                                contactsEntity.setUserName(umodel.getUser_emchat_name());
                                contactsEntity.setUserNickName(umodel.getUser_nick_name());
                                contactsEntity.setUserLogo(umodel.getUser_logo());
                                // Marks the like as the signed-in user's own, using 1, before
                                // attaching the local contact.
                                likeModel.get(z).setIslick(1);
                                likeModel.get(z).setUser(contactsEntity);
                                continue;
                            }
                            LnContactsEntity lnEntity = userDao.findContactById(likeModel.get(z).getUser_id());

                            if (lnEntity == null) {
                                nofriendids += likeModel.get(z).getUser_id() + ",";
                            } else {
                                likeModel.get(z).setUser(lnEntity);
                            }
                        }
                        postmodel.setLike(likeModel);
                    }
                } catch (Exception e) {
                    postmodel.setLike(new ArrayList<LikeModel>());
                }

                data.add(postmodel);
            }
            // Unknown users are fetched first (at most 3 attempts), then the response is parsed again
            if (nofriendids.length() > 1 && isfrist < 3) {
                // Drops the trailing comma, so "7,9," becomes "7,9" before it is sent as uids.
                nofriendids = nofriendids.substring(0, nofriendids.length() - 1);
                // Returning here adds nothing from this pass; the batch reply handlers call
                // analysis again on the same JSON, and a later pass adds the posts.
                loadDate(response, nofriendids);
                return;
            }
            for (PostModel m : data) {
                if (m != null) {
                    dataList.add(m);
                }
            }
            madapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter callback for the cover: position 0 takes a photo to the fixed file on external
     * storage, 1 opens a picker for any image, and any other value does nothing.
     */
    @Override
    public void changeCover(int position) {
        if (position == 0) {
            // The camera needs mounted external storage because its output goes to a file there;
            // without it only a toast is shown.
            if (isSdcardExisting()) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri()); // 指定图片输出地址
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);

            } else {
                Toast.makeText(getActivity(), "请插入sd卡", Toast.LENGTH_LONG).show();
            }
        } else if (1 == position) {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("image/*");

            startActivityForResult(galleryIntent, IMAGE_REQUEST_CODE);
        }

    }

    /**
     * Compresses the whole bitmap to JPEG at quality 100 in memory and wraps those bytes in a
     * stream for the upload.
     */
    private InputStream Bitmap2IS(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
        return sbs;
    }


    /**
     * Gallery and camera results both go to PickPhotoActivity through startPhotoZoom; its result
     * then returns here under RESIZE_REQUEST_CODE with a file path to show and upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                if (data != null) {
                    startPhotoZoom(data.getData());
                    break;
                }
                // A gallery result with no data returns before super.onActivityResult is called;
                // every other path reaches it.
                return;
            case CAMERA_REQUEST_CODE:
                // Only a confirmed camera shot continues, and it is read back from the fixed file
                // rather than from the intent.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (isSdcardExisting()) {
                    startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));

                } else {
                    Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
                break;
            case RESIZE_REQUEST_CODE:
                if (data != null) {
                    // The picked photo comes back as a file path in the "filepath" extra, and
                    // nothing is done unless that file exists.
                    String filepath = data.getStringExtra("filepath");
                    if (new File(filepath).exists()) {
                        bitmapHead = BitmapFactory.decodeFile(filepath);
                        Drawable drawable = new BitmapDrawable(bitmapHead);
                        // The decoded image is handed to the adapter to display before the upload
                        // finishes.
                        madapter.setData(drawable);
                        mSVProgressHUD.show();
                        InputStream photo = null;
                        // If decoding fails, photo stays null and the update request is still
                        // sent; only the photo argument carries data, all other fields are empty
                        // strings.
                        if (bitmapHead != null) {
                            photo = Bitmap2IS(bitmapHead);// Bitmap转化为流的实例
                            LLog.d("photo", photo.toString());
                        }
                        HttpUtils.post_user_update(getActivity(), changeCoverHandler, "", photo, "", "", "", "", "", "", "", "");
                    }
                }
                break;
            case ADDPOST_REQUEST_CODE:
                // Return from adding a post always reloads the first page, which also replaces the
                // page-1 cache.
                page = 1;
                HttpUtils.get_community_list(getActivity(), res, String.valueOf(page));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the server's "msg" text on any parsed reply, whatever its status; a reply that is not
     * JSON only dismisses the HUD.
     */
    TextHttpResponseHandler changeCoverHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            mSVProgressHUD.dismiss();
            JSONObject josnObject;
            try {
                josnObject = new JSONObject(responseString);
                String msg = josnObject.optString("msg");
                ToastUtils.ToastShortMessage(getActivity(), msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            mSVProgressHUD.dismiss();
            ToastUtils.ToastShortMessage(getActivity(), "网络连接异常!");
        }
    };

    /**
     * Builds a system crop intent with a 1:1 frame, 640x640 output and the image returned in the
     * result; a null uri does nothing.
     */
    public void resizeImage(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 640); // 输出图片大小
            intent.putExtra("outputY", 640);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, RESIZE_REQUEST_CODE);
        }
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only or missing storage is treated as absent.
     */
    private boolean isSdcardExisting() {
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private void showResizeImage(Intent data) {
        data.getExtras();
    }

    /**
     * Same path that the camera branch of onActivityResult reads back.
     */
    private Uri getImageUri() {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
    }

    /**
     * Adapter callback for commenting on a post: it records the post, marks a post-level comment,
     * opens the bar and toggles the soft keyboard.
     */
    @Override
    public void commentPost(int position) {
        mcurPosition = position;
        iscommitPost = true;
        ll_comment.setVisibility(View.VISIBLE);
        dt_comment.requestFocus();
        ((InputMethodManager) dt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Adapter callback for tapping a comment: both positions are recorded first because the delete
     * handler and the send button read them later.
     */
    @Override
    public void commentComment(int position, int position_item) {
        iscommitPost = false;
        mcurPosition = position;
        CommentModel model = dataList.get(position).getComment().get(position_item);
        UserModel.getUserModelFormLocal(getActivity());
        mcurComentPosition = position_item;
        LLog.d(sharedPreferences.getString("userId", ""), model.getUser_id());
        // Tapping one's own comment deletes it, otherwise it opens the reply box
        if (model.getUser_id().equals(sharedPreferences.getString("userId", ""))) {
            // The delete request carries the comment's id; deleteComment_Handler then removes that
            // comment locally using the stored indices.
            HttpUtils.post_delete(getActivity(), deleteComment_Handler, dataList.get(position).getComment().get(mcurComentPosition).getCommunity_comment_id());
        } else {
            mcurPosition = position;
            ll_comment.setVisibility(View.VISIBLE);
            dt_comment.requestFocus();
            ((InputMethodManager) dt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * On a status ending in "1" it removes the comment at mcurPosition and mcurComentPosition, so
     * those indices must still refer to the same comment when the reply arrives.
     */
    TextHttpResponseHandler deleteComment_Handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            JSONObject josnObject;
            try {
                josnObject = new JSONObject(responseString);
                if (josnObject.getString("status").endsWith("1")) {
                    dataList.get(mcurPosition).getComment().remove(mcurComentPosition);
                    madapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            mSVProgressHUD.dismiss();
        }
    };

    /**
     * Opens PickPhotoActivity with the image uri in the "photoUrl" extra; a null uri does nothing,
     * and an exception when starting it is swallowed.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri != null) {
            try {
                Intent intent = new Intent(getActivity(), PickPhotoActivity.class);
                intent.putExtra("photoUrl", uri);
                startActivityForResult(intent, RESIZE_REQUEST_CODE);
            } catch (Exception e) {
                return;
            }
        }

    }

    /**
     * Asks the server for several users at once, with the auth values from preferences and the
     * comma-joined ids as uids. On a status of 1, each returned user becomes a contact saved to
     * UserDao, so the next analysis pass finds them. Success and failure both count a round, clear
     * nofriendids and parse the held page JSON again. That parse will show the page once isfrist
     * reaches 3, even if some users are still unknown.
     */
    private void loadDate(final String json, String ids) {
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferences.getString("userId", ""));
        params.put("token", sharedPreferences.getString("token", ""));
        params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
        params.put("uids", ids);
        mClient.post("https://haimi.example/index.php?s=/User/User/post_multi_user_info", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the page is still parsed again, so the posts appear without the
                // missing users once the round limit is reached.
                isfrist++;
                nofriendids = "";
                analysis(json);
                String result = responseBody == null ? "" : new String(responseBody);
                try {
                    // The body's bytes are re-read as gb2312 text only for the log line.
                    result = new String(result.getBytes(), "gb2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LLog.d("返回错误数据", result);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String result = new String(responseBody);
                LLog.d("返回数据", result);
                try {
                    JSONObject respo = new JSONObject(result);
                    int status = respo.optInt("status", 0);
                    if (status == 1) {
                        JSONArray jsonArray = respo.optJSONArray("user");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            lnContactsEntities = new ArrayList<>();
                            UserDao userDao = new UserDao();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject response = jsonArray.getJSONObject(i);
                                    LnContactsEntity lnContactsEntity = new LnContactsEntity();
                                    lnContactsEntity.setUserId(response.optString("user_id", ""));
                                    lnContactsEntity.setUserNickName(response.optString("user_nick_name", ""));
                                    lnContactsEntity.setUserLogo(response.optString("user_logo_thumb", ""));
                                    lnContactsEntity.setUserName(response.optString("user_emchat_name", ""));
                                    lnContactsEntity.setCover(response.optString("user_cover", ""));
                                    // Every contact from the batch is saved with add state "1".
                                    lnContactsEntity.setUserAddState("1");
                                    LLog.d("用户信息", lnContactsEntity.getUserId() + "||" + lnContactsEntity.getUserName() + "||" + lnContactsEntity.getUserNickName());
                                    lnContactsEntities.add(lnContactsEntity);
                                } catch (Exception e) {
                                    LLog.d("错误", e.toString());
                                }
                            }
                            userDao.saveuserContactList(lnContactsEntities);
                        } else {
                            madapter.notifyDataSetChanged();
                        }
                    } else {
                        // A status other than 1 shows the server's "msg" and saves nothing, but
                        // the page is still parsed again below.
                        ToastUtils.ToastShortMessage(getActivity(), respo.optString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    madapter.notifyDataSetChanged();
                }
                // With or without the users, the page is parsed again and shown (isfrist caps the rounds)
                isfrist++;
                nofriendids = "";
                analysis(json);
            }
        });
    }

    /**
     * Fetches one user's details and returns the contact object at once, before the reply arrives;
     * callers must keep that instance, because detail fills it in place. Each call sends a new
     * request, even for an id that was asked for already. On failure only a toast appears and the
     * contact stays empty.
     */
    private LnContactsEntity loadDate(String id) {
        final LnContactsEntity lnContactsEntity = new LnContactsEntity(); // one per author, filled when the reply comes
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferences.getString("userId", ""));
        params.put("token", sharedPreferences.getString("token", ""));
        params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
        params.put("uid", id);
        params.put("user_emchat_name", "");
        mClient.get("https://haimi.example/index.php?s=/User/User/get_user_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                ToastUtils.ToastShortMessage(getActivity(), "网络链接异常!");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    detail(result, lnContactsEntity);
                    madapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        return lnContactsEntity;


    }

    /**
     * Copies the user fields from the reply into the given contact, with empty strings for missing
     * keys and "1" for a missing sex, then saves it with UserDao so later lookups find it. A parse
     * failure is logged and the contact is returned unchanged; the same instance is always
     * returned.
     */
    private LnContactsEntity detail(String result, LnContactsEntity lnContactsEntity) {
        try {
            JSONObject response = new JSONObject(result);
            lnContactsEntity.setUserId(response.optString("user_id", ""));
            lnContactsEntity.setName(response.optString("user_name", ""));
            lnContactsEntity.setPhone(response.optString("user_phone", ""));
            lnContactsEntity.setUserNickName(response.optString("user_nick_name", ""));
            lnContactsEntity.setUserLogo(response.optString("user_logo_thumb", ""));
            lnContactsEntity.setUserBigLogo(response.optString("user_logo", ""));
            lnContactsEntity.setUserSex(response.optString("user_sex", "1"));
            lnContactsEntity.setUserAddress(response.optString("user_address", ""));
            lnContactsEntity.setUserSignature(response.optString("user_signature", ""));
            lnContactsEntity.setUserName(response.optString("user_emchat_name", ""));
            UserDao userDao = new UserDao();
            LLog.d("新增数据库", lnContactsEntity.getUserNickName() + "||" + lnContactsEntity.getUserName());
            userDao.saveContact(lnContactsEntity);
        } catch (Exception e) {
            LLog.d("错误", e.toString());
        }
        return lnContactsEntity;
    }

}
