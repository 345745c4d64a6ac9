/*
 * Shows one user's posts as a pull-to-refresh list and lets the viewer comment on a post, reply to
 * or delete a comment, and replace the cover image through the camera or gallery. Pages come from
 * get_my_community_list into the res handler, which hands the JSON to analysis. analysis attaches
 * a contact to each post, comment and like author. When some authors are unknown, loadDate asks
 * the server for them, saves them and parses the same JSON again. The comment box, the send button
 * and the delete call share mcurPosition, mcurComentPosition and iscommitPost, which the adapter
 * callbacks commentPost and commentComment set before the send button or a handler reads them.
 */
package com.pririren.haimi.ui;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.adapter.Post_NewPostAdapter;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.model.CommentModel;
import com.pririren.haimi.model.LikeModel;
import com.pririren.haimi.model.PostModel;
import com.pririren.haimi.model.UserModel;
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

//这个是个人的动态我的动态
public class Post_MyNewPost extends BaseActivity implements Post_NewPostAdapter.Post_NewPostAdapterDelegate {
    private PullToRefreshLayout pullToRefreshLayout;
    private ImageView imageView1;
    private TextView left_tv;
    private ImageView right_left_image;
    private ImageView right_image; //发帖
    private ListView lv_posts;
    private Post_NewPostAdapter madapter;
    private List<PostModel> dataList;
    /**
     * One-based page number sent with each list request. Refresh resets it to 1, load more raises
     * it before the request, and a failed later page lowers it back.
     */
    private int page = 1;
    private SVProgressHUD mSVProgressHUD; //加载框
    private Post_PopWindows dialog;
    private LinearLayout ll_comment;
    private EditText dt_comment;
    private Button btn_comment; //评论按钮
    /**
     * Client shared through the application and used only by loadDate; the other requests go
     * through HttpUtils.
     */
    private AsyncHttpClient mClient = ZApplication.getHttpClient();
    private SharedPreferences sharedPreferences; //本地保存
    private List<CommentModel> commentList; //评论列表
    /**
     * Copy of the sent text, kept because update_post builds the local comment after the edit box
     * has already been cleared.
     */
    private String commentString = ""; //评论内容
    /**
     * Request codes that onActivityResult routes on; the cropping screen always answers under
     * RESIZE_REQUEST_CODE.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESIZE_REQUEST_CODE = 2;
    private static final int ADDPOST_REQUEST_CODE = 3;
    /**
     * Camera output file in external storage; getImageUri and the camera branch of
     * onActivityResult build this same path and must stay in step.
     */
    private static final String IMAGE_FILE_NAME = "cover.jpg";
    private Bitmap bitmapHead = null;
    /**
     * Index in dataList of the post being commented on. The send button and update_post read it,
     * so it must be set before the comment box is shown.
     */
    private int mcurPosition = -1; //点的位置
    /**
     * Index of the tapped comment inside that post's comment list, used as the reply target and by
     * deleteComment_Handler to remove the comment.
     */
    private int mcurComentPosition = -1; //点的位置
    private int mcurLikePosition = -1;
    private boolean iscommitPost;// true  点击评论按钮评论帖子 点击回复按钮评论别人
    private List<LnContactsEntity> lnContactsEntities;
    private String id = ""; //用户id
    /**
     * Number of contact lookup rounds done so far. analysis stops calling loadDate once it reaches
     * 3, and only initView sets it back to 0, so the limit covers every page this activity loads.
     */
    private int isfrist = 0;
    /**
     * Comma-terminated ids of comment and like authors not found locally, such as "12,34,".
     * analysis fills it and both loadDate callbacks empty it.
     */
    private String nofriendids = "";

    @Override
    @SuppressLint("NewApi")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fri_fragment_friend);
        // The same preferences supply the logged-in user's id, token and login identifier to
        // analysis and loadDate.
        sharedPreferences = getSharedPreferences("lnUser", MODE_PRIVATE);
        Bundle bundle = getIntent().getExtras();
        id = sharedPreferences.getString("userId", "");
        if (bundle != null) {
            try {
                // The "id" extra chooses whose posts are listed and falls back to the logged-in
                // user.
                id = bundle.getString("id", sharedPreferences.getString("userId", ""));
                LLog.d("zzz", id);
            } catch (Exception e) {

            }
        }
        // Views must be bound before initEvent sets listeners and initData starts the first
        // request. The progress box is created before initData because initData shows it at once.
        initView();
        mSVProgressHUD = new SVProgressHUD(getContext());
        initEvent();
        initData();
    }

    private Context getContext() {
        return this;
    }

    private void initView() {
        left_tv = (TextView) findViewById(R.id.left_tv);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        lv_posts = (ListView) findViewById(R.id.lv_posts);
        right_left_image = (ImageView) findViewById(R.id.right_left_image);
        right_image = (ImageView) findViewById(R.id.right_image);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.lv_posts_view);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        dt_comment = (EditText) findViewById(R.id.dt_comment);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        // Focusable in touch mode so that requestFocus in commentPost and commentComment can move
        // focus into the box while the keyboard opens.
        dt_comment.setFocusable(true);
        dt_comment.setFocusableInTouchMode(true);
        isfrist = 0;
    }

    private void initEvent() {
        //弹出窗口
        right_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three popup choices starts its screen and dismisses the popup. The
                // middle one opens another instance of this activity with no id extra, so that
                // instance lists the logged-in user's posts.
                dialog = new Post_PopWindows(getContext(), new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), Post_MyAcitvity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), Post_MyNewPost.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), Post_MyCommitActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        //发帖 点击事件
        right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddPostActivity.class);
                // Started for a result so that onActivityResult can reload the list after a post
                // is added.
                startActivityForResult(intent, ADDPOST_REQUEST_CODE);
            }
        });
        //评论
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty box is rejected; text made only of spaces is still sent.
                if (TextUtils.isEmpty(dt_comment.getEditableText().toString())) {
                    ToastUtils.toastError(getContext(), "请输入评论内容!");
                } else {
                    // The text is stored for update_post. On a post, the second id sent is the
                    // post's author. On a reply, it is the author of the comment at
                    // mcurComentPosition, so a tap on comment 2 of post 0 sends the user id of
                    // dataList[0].comment[2].
                    commentString = dt_comment.getEditableText().toString();
                    if (iscommitPost) { //评论的动态
                        PostModel postmodel = dataList.get(mcurPosition); //获取当前位置
                        HttpUtils.post_update_Comment(getContext(), update_post, postmodel.getCommunity_id(), postmodel.getUser_id(), dt_comment.getEditableText().toString());
                    } else { //评论某人
                        PostModel postmodel = dataList.get(mcurPosition); //获取当前位置
                        commentList = postmodel.getComment();
                        HttpUtils.post_update_Comment(getContext(), update_post, postmodel.getCommunity_id(), commentList.get(mcurComentPosition).getUser_id(), dt_comment.getEditableText().toString());
                    }

                }
            }
        });

        //listview 触摸事件
        lv_posts.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes an open comment box and discards its text.
                if (ll_comment.getVisibility() == View.VISIBLE) {
                    ll_comment.setVisibility(View.GONE);
                    dt_comment.clearFocus();
                    dt_comment.setText("");
                }
                // Returning false passes the touch on to the ListView, so scrolling and item
                // clicks still work.
                return false;
            }
        });
        left_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void initData() {
        // The empty view is shown in place of the list until rows arrive.
        setEmptyView();
        // Both header actions are hidden here, so their listeners from initEvent cannot be reached
        // on this screen.
        right_left_image.setVisibility(View.INVISIBLE);
        right_image.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.VISIBLE);
        left_tv.setText("嗨广场");
        dataList = new ArrayList<>();
        // The adapter holds this same dataList object, so rows must be changed in place and the
        // list never replaced.
        madapter = new Post_NewPostAdapter(getContext(), dataList);
        madapter.setPost_NewPostAdapterDelegate(this);
        lv_posts.setAdapter(madapter);
        mSVProgressHUD.showWithStatus("加载中");
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts from page 1; res clears the list when page is 1 before new rows
                // are added.
                page = 1;
                HttpUtils.get_my_community_list(getContext(), res, String.valueOf(page), id);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // page is raised before the request. If the request fails, res lowers it again, so
                // a failed page 3 leaves page at 2 and the next load more asks for page 3 again.
                page++;
                HttpUtils.get_my_community_list(getContext(), res, String.valueOf(page), id);
            }
        });
        // First load uses page 1 and the id chosen in onCreate. res dismisses the progress box
        // shown above on either outcome.
        HttpUtils.get_my_community_list(getContext(), res, String.valueOf(page), id);
        // The comment box starts hidden and empty.
        ll_comment.setVisibility(View.GONE);
        dt_comment.clearFocus();
        dt_comment.setText("");
    }

    /**
     * Handles the first load, refresh, load more and the reload after a new post. It cannot tell
     * which one started the request, so it ends both the refresh state and the load-more state.
     */
    TextHttpResponseHandler res = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            // 0: 成功
            pullToRefreshLayout.refreshFinish(0);
            pullToRefreshLayout.loadmoreFinish(0);
            mSVProgressHUD.dismiss();
            try {
                // Only the first page replaces the list; analysis appends later pages after the
                // existing rows.
                if (page == 1) {
                    dataList.clear();
                    madapter.notifyDataSetChanged();
                }
                analysis(response);
            } catch (Exception e) {
                // Exceptions that analysis does not catch itself, such as a failed fastjson parse
                // of a comment array, end here and add the empty view.
                setEmptyView();
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Undoes the raise made in onLoadMore; page 1 is left as it is.
            if (page > 1) {
                page--;
            }
            // 1: 失败
            pullToRefreshLayout.refreshFinish(1);
            pullToRefreshLayout.loadmoreFinish(1);
            mSVProgressHUD.dismiss();
        }
    };

    /**
     * Turns one page of JSON into PostModel rows and appends them to dataList only when no unknown
     * authors remain or the lookup limit is reached. Otherwise it leaves dataList untouched and
     * lets loadDate call it again with the same text.
     */
    private void analysis(String response) {
        try {
            LLog.d("我的帖子", response);
            // The response must be a JSON array of posts. Any other shape throws a JSONException
            // that is caught at the end, and the page is then dropped without an adapter refresh.
            JSONArray jsonArray = new JSONArray(response);
            List<PostModel> data = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                PostModel postmodel = new PostModel();
                // getString throws when a key is missing, so a post that lacks any of these fields
                // drops the whole page.
                postmodel.setCommunity_id(jsonObj.getString("community_id"));
                postmodel.setUser_id(jsonObj.getString("user_id"));
                postmodel.setCreate_time(jsonObj.getString("create_time"));
                postmodel.setCommunity_type(jsonObj.getString("community_type"));
                postmodel.setCommunity_look_state(jsonObj.getString("community_look_state"));
                postmodel.setCommunity_content(jsonObj.getString("community_content"));
                postmodel.setCommunity_address(jsonObj.getString("community_address"));
                postmodel.setCommunity_phone_type(jsonObj.getString("community_phone_type"));
                postmodel.setCommunity_lastread_time(jsonObj.getString("community_lastread_time"));
                postmodel.setCommunity_video_url(jsonObj.getString("community_video_url"));
                List<String> datalist = new ArrayList<>();
                // Images are optional. A missing array gives an empty list, and each item is
                // stored in its string form.
                JSONArray imagarray = jsonObj.optJSONArray("images");
                if (imagarray != null) {
                    for (int z = 0; z < imagarray.length(); z++) {
                        datalist.add(String.valueOf(imagarray.get(z)));
                    }
                }
                postmodel.setImages(datalist);

                List<String> datalist_120 = new ArrayList<>();
                JSONArray imagarray120 = jsonObj.optJSONArray("images_120_120");
                if (imagarray120 != null) {
                    for (int z = 0; z < imagarray120.length(); z++) {
                        datalist_120.add(String.valueOf(imagarray120.get(z)));
                    }
                }
                postmodel.setImages_120_120(datalist_120);

                //获取用户
                UserDao userDao = new UserDao();
                LnContactsEntity lnContactsEntity;
                // The logged-in user's own profile comes from local storage instead of the
                // contacts table.
                if (sharedPreferences.getString("userId", "").equals(postmodel.getUser_id())) {
                    UserModel umodel = UserModel.getUserModelFormLocal(this);
                    lnContactsEntity = new LnContactsEntity();
                    lnContactsEntity.setUserId(umodel.getUser_id());
                    lnContactsEntity.setUserName(umodel.getUser_emchat_name());
                    lnContactsEntity.setUserNickName(umodel.getUser_nick_name());
                    lnContactsEntity.setUserLogo(umodel.getUser_logo());
                } else {
                    lnContactsEntity = userDao.findContactById(postmodel.getUser_id());
                }
                // An unknown post author gets an empty entity, so the adapter always has a user
                // object for every post.
                if (lnContactsEntity == null) {
                    lnContactsEntity = new LnContactsEntity();
                }
                postmodel.setUser(lnContactsEntity);

                //获取comment
                List<CommentModel> commonModel = JSON.parseArray(jsonObj.getString("comment"), CommentModel.class);
                if (commonModel != null) {
                    for (int j = 0; j < commonModel.size(); j++) {
                        if (sharedPreferences.getString("userId", "").equals(commonModel.get(j).getUser_id())) {
                            UserModel umodel = UserModel.getUserModelFormLocal(this);
                            LnContactsEntity contactsEntity = new LnContactsEntity();
                            contactsEntity.setUserId(umodel.getUser_id());
                            contactsEntity.setUserName(umodel.getUser_emchat_name());
                            contactsEntity.setUserNickName(umodel.getUser_nick_name());
                            contactsEntity.setUserLogo(umodel.getUser_logo());
                            commonModel.get(j).setUser(contactsEntity);
                        } else {
                            // Comment and like authors missing from the local contacts are queued
                            // in nofriendids for a server lookup. A missing post author gets an
                            // empty entity instead and is never queued.
                            LnContactsEntity lnEntity = userDao.findContactById(commonModel.get(j).getUser_id());
                            if (lnEntity == null) {
                                nofriendids += commonModel.get(j).getUser_id() + ",";
                            } else {
                                commonModel.get(j).setUser(lnEntity);
                            }
                        }
                    }
                    postmodel.setComment(commonModel);
                }
                //获取like
                try {
                    // Any failure while reading likes, including a missing "like" key, gives the
                    // post an empty like list instead of dropping it.
                    List<LikeModel> likeModel = JSON.parseArray(jsonObj.getString("like"), LikeModel.class);
                    if (likeModel != null) {
                        for (int j = 0; j < likeModel.size(); j++) {
                            if (sharedPreferences.getString("userId", "").equals(likeModel.get(j).getUser_id())) {
                                UserModel umodel = UserModel.getUserModelFormLocal(this);
                                LnContactsEntity contactsEntity = new LnContactsEntity();
                                contactsEntity.setUserId(umodel.getUser_id());
                                contactsEntity.setUserName(umodel.getUser_emchat_name());
                                contactsEntity.setUserNickName(umodel.getUser_nick_name());
                                contactsEntity.setUserLogo(umodel.getUser_logo());
                                // Marks the logged-in user's own like so the adapter can show the
                                // post as liked.
                                likeModel.get(j).setIslick(1);
                                likeModel.get(j).setUser(contactsEntity);
                            } else {
                                LnContactsEntity lnEntity = userDao.findContactById(likeModel.get(j).getUser_id());
                                if (lnEntity == null) {
                                    nofriendids += likeModel.get(j).getUser_id() + ",";
                                } else {
                                    likeModel.get(j).setUser(lnEntity);
                                }
                            }
                        }
                        postmodel.setLike(likeModel);
                    }
                } catch (Exception e) {
                    postmodel.setLike(new ArrayList<LikeModel>());
                }
                data.add(postmodel);
            }
            // A length above 1 means at least one id and its comma. For example, "12,34," is
            // trimmed to "12,34" and sent. The rows built in this pass are discarded, because the
            // next pass rebuilds them from the same response.
            if (nofriendids.length() > 1 && isfrist < 3) {
                nofriendids = nofriendids.substring(0, nofriendids.length() - 1);
                loadDate(response, nofriendids);
            } else {
                // Rows reach the adapter only on this branch.
                for (PostModel postModel : data) {
                    if (postModel != null) {
                        dataList.add(postModel);
                    }
                }
                madapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setEmptyView() {
        // A new empty view is inflated and added beside the list in the list's parent on each
        // call. The ListView shows it whenever the adapter has no rows.
        View emptyView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.empty_view, null);
        ((ViewGroup) lv_posts.getParent()).addView(emptyView);
        lv_posts.setEmptyView(emptyView);
    }


    /**
     * Adapter callback for the cover picker: 0 opens the camera, 1 the gallery, and any other
     * value does nothing. Both results return to onActivityResult and go on to the cropping
     * screen.
     */
    @Override
    public void changeCover(int position) {
        if (position == 0) {
            if (isSdcardExisting()) {
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to cover.jpg in external storage, which is why storage must be
                // mounted first.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
                intentFromCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
            } else {
                Toast.makeText(getContext(), "请插入sd卡", Toast.LENGTH_LONG).show();
            }
        } else if (1 == position) {
            Intent intentFromGallery = new Intent();
            intentFromGallery.setType("image/*");
            intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
            intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into memory and wraps the encoded bytes in a
     * stream for the upload.
     */
    private InputStream Bitmap2IS(Bitmap bm) {
        InputStream sbs;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        sbs = new ByteArrayInputStream(baos.toByteArray());
        return sbs;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // A cancelled gallery pick returns null data, and nothing happens.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case CAMERA_REQUEST_CODE:
                // Nothing to crop when the camera was cancelled.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Storage is checked again because the photo is read back from the same path the
                // camera wrote to.
                if (isSdcardExisting()) {
                    File tempFile = new File(
                            Environment.getExternalStorageDirectory(),
                            IMAGE_FILE_NAME);
                    startPhotoZoom(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(getContext(), "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case RESIZE_REQUEST_CODE:
                // The cropping screen returns the cropped file's path under "filepath". The
                // adapter shows the new cover at once, before the upload finishes.
                if (data != null) {
                    String filepath = data.getStringExtra("filepath");
                    if (new File(filepath).exists()) {
                        bitmapHead = BitmapFactory.decodeFile(filepath);
                        Drawable drawable = new BitmapDrawable(bitmapHead);
                        madapter.setData(drawable);
                        mSVProgressHUD.show();
                        InputStream photo = null;
                        // If the file cannot be decoded, photo stays null and the update is still
                        // sent, without an image.
                        if (bitmapHead != null) {
                            photo = Bitmap2IS(bitmapHead);
                            LLog.d("photo", photo.toString());
                        }
                        // Only the photo argument is filled; every other field of the user update
                        // is sent empty.
                        HttpUtils.post_user_update(getContext(), changeCoverHandler, "", photo, "", "", "", "", "", "", "", "");
                    }
                }
                break;
            case ADDPOST_REQUEST_CODE:
                // Page 1 makes res clear the list and load it again from the start, so the new
                // post shows up.
                page = 1;
                HttpUtils.get_community_list(getContext(), res, String.valueOf(page));
                break;
            default:
                break;
        }
        // super runs last, after this activity has handled its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the system crop screen for a square 640 by 640 crop of the image, answered under
     * RESIZE_REQUEST_CODE. A null uri does nothing.
     */
    public void resizeImage(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, RESIZE_REQUEST_CODE);
        }
    }

    /**
     * Storage counts as present only in the mounted state; a read-only mount counts as absent.
     */
    private boolean isSdcardExisting() {
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private void showResizeImage(Intent data) {
        Bundle extras = data.getExtras();


    }

    /**
     * This is the same file the camera branch of onActivityResult reads back after capture.
     */
    private Uri getImageUri() {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                IMAGE_FILE_NAME));
    }

    /**
     * Result of the cover upload. It only dismisses the progress box and shows a message; the
     * cover already set on the adapter stays as it is either way.
     */
    TextHttpResponseHandler changeCoverHandler = new TextHttpResponseHandler() {
        public void onSuccess(int statusCode, Header[] headers, String response) {
            mSVProgressHUD.dismiss();
            try {
                JSONObject responseObject = new JSONObject(response);
                // The server's msg is shown whatever the status is.
                String msg = responseObject.optString("msg");
                ToastUtils.ToastShortMessage(getContext(), msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A network failure shows a fixed message, and the new cover stays on the adapter.
            mSVProgressHUD.dismiss();
            ToastUtils.ToastShortMessage(getContext(), "网络连接异常!");
        }
    };

    //评论帖子
    @Override
    public void commentPost(int position) {
        // Adapter callback for commenting on the post at position. It records the post, sets
        // iscommitPost so that the send button comments on the post itself, and shows the box with
        // the keyboard.
        mcurPosition = position;
        iscommitPost = true;
        ll_comment.setVisibility(View.VISIBLE);
        dt_comment.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) dt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput opens the keyboard when it is hidden, and it closes it when it is
        // already showing.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Result of sending a comment or a reply. Both outcomes close and clear the comment box.
     */
    TextHttpResponseHandler update_post = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            mSVProgressHUD.dismiss();
            ll_comment.setVisibility(View.GONE);
            dt_comment.clearFocus();
            dt_comment.setText("");
            try {
                JSONObject josnObject = new JSONObject(response);
                // A status ending in "1", such as "1", counts as success. The new comment is built
                // locally from the returned id, the current time, the logged-in user and
                // commentString, then appended to the post at mcurPosition without reloading the
                // page.
                if (josnObject.getString("status").endsWith("1")) {
                    CommentModel comment = new CommentModel();
                    String community_comment_id = josnObject.getString("community_comment_id");
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sDateFormat.format(new Date());
                    comment.setCreate_time(date);
                    UserModel umodel = UserModel.getUserModelFormLocal(getContext());
                    LnContactsEntity contactsEntity = new LnContactsEntity();
                    contactsEntity.setUserId(umodel.getUser_id());
                    contactsEntity.setUserName(umodel.getUser_emchat_name());
                    contactsEntity.setUserNickName(umodel.getUser_nick_name());
                    // The avatar here is the 120 by 120 logo, while comments parsed in analysis
                    // carry the logged-in user's regular logo.
                    contactsEntity.setUserLogo(umodel.getUser_logo_120_120());
                    comment.setUser(contactsEntity);
                    comment.setRow_number("1");
                    comment.setUser_id(umodel.getUser_id());
                    comment.setComment_content(commentString);
                    comment.setCommunity_comment_id(community_comment_id);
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
            // The server's response text is shown as the error message.
            ToastUtils.ToastLongMessage(getContext(), responseString);
        }

    };


    /**
     * Result of deleting the comment at mcurComentPosition in the post at mcurPosition. On success
     * that comment is removed locally by index, so both indexes must still point at it when the
     * answer arrives.
     */
    TextHttpResponseHandler deleteComment_Handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            try {
                JSONObject responseobj = new JSONObject(response);
                if (responseobj.getString("status").endsWith("1")) {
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
     * Adapter callback for a tap on comment position_item of post position. It sets iscommitPost
     * to false and records both indexes before it decides what to do.
     */
    @Override
    public void commentComment(int position, int position_item) {
        iscommitPost = false; //点击回复 人
        mcurPosition = position;
        CommentModel model = dataList.get(position).getComment().get(position_item);
        UserModel umodel = UserModel.getUserModelFormLocal(getContext());
        mcurComentPosition = position_item;
        // Tapping one of your own comments deletes it. Tapping someone else's opens the comment
        // box with iscommitPost still false, so the text is sent as a reply to that comment's author.
        if (model.getUser_id().equals(umodel.getUser_id())) {
            // Deletion starts at once, with no confirmation and no progress box.
            HttpUtils.post_delete(getContext(), deleteComment_Handler, dataList.get(position).getComment().get(mcurComentPosition).getCommunity_comment_id());
        } else {
            mcurPosition = position;
            ll_comment.setVisibility(View.VISIBLE);
            dt_comment.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) dt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    /**
     * Sends the picked image uri to PickPhotoActivity for cropping, which answers under
     * RESIZE_REQUEST_CODE with a "filepath" extra. A null uri does nothing, and a failure to start
     * the screen is ignored.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri != null) {
            try {
                Intent intent = new Intent(getContext(), PickPhotoActivity.class);
                intent.putExtra("photoUrl", uri);
                startActivityForResult(intent, RESIZE_REQUEST_CODE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Asks the server for the profiles of ids, a comma-separated list such as "12,34", sent with
     * the stored user id, token and login identifier. json is the page response that is parsed
     * again once the answer arrives.
     */
    private void loadDate(final String json, String ids) {
        LLog.d("用户IDS", nofriendids);
        LLog.d("user_id", sharedPreferences.getString("userId", ""));
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferences.getString("userId", ""));
        params.put("token", sharedPreferences.getString("token", ""));
        params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
        params.put("uids", ids);
        mClient.post("https://api.example/index.php?s=/User/User/post_multi_user_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The round counts even on failure, so the limit of three still ends the retries.
                // The page is then parsed again and shown with whatever authors are already known.
                isfrist++;
                nofriendids = "";
                analysis(json);
                String result = responseBody == null ? "" : new String(responseBody);
                try {
                    // The error body's bytes are read again as gb2312 before logging.
                    result = new String(result.getBytes(), "gb2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LLog.d("返回错误数据", result);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LLog.d("返回数据", result);
                try {
                    JSONObject respo = new JSONObject(result);
                    // Only status 1 is used; any other status shows the server's msg.
                    if (respo.optInt("status", 0) == 1) {
                        JSONArray jsonArray = respo.optJSONArray("user");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            lnContactsEntities = new ArrayList<LnContactsEntity>();
                            UserDao userDao = new UserDao();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject response = jsonArray.getJSONObject(i);
                                    LnContactsEntity lnContactsEntity = new LnContactsEntity();
                                    // Missing fields become empty strings, and each user gets add
                                    // state "1". They are saved together, so findContactById finds
                                    // them in the next pass of analysis.
                                    lnContactsEntity.setUserId(response.optString("user_id", ""));
                                    lnContactsEntity.setUserNickName(response.optString("user_nick_name", ""));
                                    lnContactsEntity.setUserLogo(response.optString("user_logo_thumb", ""));
                                    lnContactsEntity.setUserName(response.optString("user_emchat_name", ""));
                                    lnContactsEntity.setCover(response.optString("user_cover", ""));
                                    lnContactsEntity.setUserAddState("1");
                                    LLog.d("用户信息", lnContactsEntity.getUserId() + "||" + lnContactsEntity.getUserName() + "||" + lnContactsEntity.getUserNickName());
                                    lnContactsEntities.add(lnContactsEntity);
                                } catch (Exception e) {
                                    // A malformed entry is logged and skipped; the remaining users
                                    // are still saved.
                                    LLog.d("错误", e.toString());
                                }
                            }
                            userDao.saveuserContactList(lnContactsEntities);
                        } else {
                            // With status 1 but no users returned, nothing is saved.
                            madapter.notifyDataSetChanged();
                        }
                    } else {
                        // With a status other than 1 nothing is saved, and the page is still
                        // parsed again below.
                        ToastUtils.ToastShortMessage(getApplicationContext(), respo.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    madapter.notifyDataSetChanged();
                }
                // With or without the users, the page is parsed again and shown. nofriendids is
                // cleared first, so the next pass collects only ids that are still unknown.
                isfrist++;
                nofriendids = "";
                analysis(json);
            }
        });

    }

}
