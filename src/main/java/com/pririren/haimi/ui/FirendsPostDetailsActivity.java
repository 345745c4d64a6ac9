/*
 * Shows one post, passed in as JSON through the "PostModel" extra, in a list whose adapter calls
 * back here when the user taps to comment on the post or on one of its comments. Those callbacks
 * record the target in mcurPosition, mcurComentPosition and iscommitPost, then open the comment
 * bar. The send button later reads that state to choose whose user id the new comment is addressed
 * to. update_post appends a locally built comment to the post on success. deleteComment_Handler
 * removes the comment at the saved index. Tapping one's own comment offers deletion.
 */
package com.pririren.haimi.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.adapter.FriendsPostDetailsAdapter;
import com.pririren.haimi.model.CommentModel;
import com.pririren.haimi.model.PostModel;
import com.pririren.haimi.model.UserModel;
import com.pririren.haimi.utils.HttpUtils;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.view.Post_PopWindows;
import com.pririren.haimi.view.PullToRefreshLayout;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情
 */
public class FirendsPostDetailsActivity extends BaseActivity implements
		FriendsPostDetailsAdapter.FriendsPostDetailsAdapterDelegate {
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final String IMAGE_FILE_NAME = "cover.jpg";
	private Post_PopWindows dialog;

	private ListView lv_posts;
	/**
	 * initData adds exactly one post, so this list has a single element that the adapter positions
	 * index.
	 */
	private List<PostModel> dataList;
	private List<CommentModel> commentList;
	private FriendsPostDetailsAdapter madapter;
	private Context mcontent;
	private int page = 1;
	private LinearLayout lnl_back, ll_comment;
	private EditText dt_comment;
	private Button btn_comment;
	private boolean iscommitPost;// 是否是发给发帖人的评论 true：是 false ：不是(是给评论人评论)
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESIZE_REQUEST_CODE = 2;
	private Bitmap bitmap = null;
	private SVProgressHUD mSVProgressHUD;

	private PullToRefreshLayout pullToRefreshLayout;

	/**
	 * Captured when send is tapped and used by update_post.onSuccess as the new comment's text,
	 * because the edit box has already been cleared by then.
	 */
	private String commentString = "";
	private int pageNum = 1;
	private ImageView right_left_image, right_image;
	private int mcurPosition = -1;// 当前操作的帖子在ListView中的位置
	private int mcurComentPosition = -1;// 评论的索引位置
	private int mcurLikePosition = -1;// 点赞时帖子在ListView中的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_details);
		mSVProgressHUD = new SVProgressHUD(this);
		mcontent = this;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		lnl_back = (LinearLayout) findViewById(R.id.lnl_back);
		lv_posts = (ListView) findViewById(R.id.lv_posts);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.lv_posts_view);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		dt_comment = (EditText) findViewById(R.id.dt_comment);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		/** 使EditText可以获得焦点 */
		dt_comment.setFocusable(true);
		dt_comment.setFocusableInTouchMode(true);

	}

	private void initEvent() {
		lnl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		btn_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw text is checked without trimming, so only a completely empty box is
				// rejected.
				if (TextUtils.isEmpty(dt_comment.getEditableText().toString())) {
					ToastUtils.toastError(mcontent, "请输入评论内容!");
				} else {
					commentString = dt_comment.getEditableText().toString();
					PostModel postmodel = null;
					// 评论发帖人的
					if (iscommitPost) {
						// Replying to the post: the comment is addressed to the post's author.
						postmodel = dataList.get(mcurPosition);
						mSVProgressHUD.show();
						HttpUtils.post_update_Comment(mcontent, update_post,
								postmodel.getCommunity_id(),
								postmodel.getUser_id(), dt_comment
										.getEditableText().toString());
					}
					// 评论评论者的
					else {
						// Replying to a comment: the comment is addressed to the author of the
						// comment at mcurComentPosition, which commentComment set.
						postmodel = dataList.get(mcurPosition);
						commentList = postmodel.getComment();
						mSVProgressHUD.show();
						HttpUtils.post_update_Comment(mcontent, update_post,
								postmodel.getCommunity_id(), commentList.get(
										mcurComentPosition).getUser_id(), dt_comment
										.getEditableText().toString());
					}
				}
			}

		});

		// Any touch on the list hides an open comment bar and discards its draft. Returning false
		// lets the list still scroll and handle taps.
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

	private void initData() {
		dataList = new ArrayList<PostModel>();
		madapter = new FriendsPostDetailsAdapter(this, dataList);
		madapter.setFriendsPostDetailsAdapterDelegate(this);
		lv_posts.setAdapter(madapter);
		// The intent must carry the post as JSON under "PostModel"; the parsed post becomes
		// element 0 of dataList.
		PostModel model = JSON.parseObject(getIntent().getStringExtra(
				"PostModel"), PostModel.class);
		dataList.add(model);
		madapter.notifyDataSetChanged();
		// The comment bar starts hidden until commentPost or commentComment opens it.
		ll_comment.setVisibility(View.GONE);
		dt_comment.clearFocus();
		dt_comment.setText("");
	}

	TextHttpResponseHandler update_post = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// The HUD, bar and draft are cleared before parsing, so this happens whether or not
			// the server reports success.
			mSVProgressHUD.dismiss();
			ll_comment.setVisibility(View.GONE);
			dt_comment.clearFocus();
			dt_comment.setText("");
			try {
				JSONObject josnObject = new JSONObject(responseString);
				// 成功
				if (josnObject.getString("status").endsWith("1")) {
					// endsWith("1") treats any status string ending in 1, e.g. "1" or "11", as
					// success. getString throws JSONException when status, community_comment_id or
					// msg is absent, which also skips the toast.
					CommentModel comment = new CommentModel();
					String community_comment_id = josnObject
							.getString("community_comment_id");
					// The new comment is stamped with the device's current time in this format;
					// the response supplies only its id.
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					comment.setCreate_time(date);

					// Author details come from the locally stored user, so the comment can be
					// shown without reloading the post.
					UserModel umodel = UserModel
							.getUserModelFormLocal(mcontent);
					LnContactsEntity contactsEntity = new LnContactsEntity();
					contactsEntity.setUserId(umodel.getUser_id());
					contactsEntity.setUserName(umodel.getUser_emchat_name());
					contactsEntity.setUserNickName(umodel.getUser_nick_name());
					contactsEntity.setUserLogo(umodel.getUser_logo_120_120());

					comment.setUser(contactsEntity);
					comment.setRow_number("1");
					comment.setUser_id(umodel.getUser_id());//userid
					comment.setComment_content(commentString);
					comment.setCommunity_comment_id(community_comment_id);
					// Appended to the post chosen by the latest commentPost or commentComment
					// call, through mcurPosition.
					PostModel postmodel = dataList.get(mcurPosition);
					List<CommentModel> comments = postmodel.getComment();
					comments.add(comment);
					madapter.notifyDataSetChanged();
				}
				ToastUtils.toastError(mcontent, josnObject.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			mSVProgressHUD.dismiss();
			ll_comment.setVisibility(View.GONE);
			dt_comment.clearFocus();
			dt_comment.setText("");
			// The raw response body is shown here, not a fixed message.
			ToastUtils.ToastLongMessage(mcontent, responseString);
		}

	};
	TextHttpResponseHandler deleteComment_Handler = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			mSVProgressHUD.dismiss();
			try {
				JSONObject josnObject = new JSONObject(responseString);
				if (josnObject.getString("status").endsWith("1")) {
					// Removes the comment at the index saved when it was tapped, the same index
					// whose id post_delete sent.
					dataList.get(mcurPosition).getComment()
							.remove(mcurComentPosition);
					madapter.notifyDataSetChanged();
				}
				ToastUtils.toastError(mcontent, josnObject.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// On failure the list is left unchanged and only the HUD is dismissed.
			mSVProgressHUD.dismiss();
			ToastUtils.ToastLongMessage(mcontent, responseString);
		}

	};

	@Override
	public void commentPost(int position) {
		// Records the post as the target and flags a reply to its author; the send button relies
		// on these two fields.
		mcurPosition = position;
		iscommitPost = true;
		ll_comment.setVisibility(View.VISIBLE);
		dt_comment.requestFocus();
		InputMethodManager imm = (InputMethodManager) dt_comment.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard between shown and hidden, so it opens the keyboard
		// when it was hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
	public void commentComment(final int position, int position_item) {
		// Both indices are stored because the send button and the delete handler each look the
		// comment up again from them.
		iscommitPost = false;
		mcurPosition = position;
		CommentModel model = dataList.get(position).getComment()
				.get(position_item);
		// The locally stored user is compared with the comment's author to decide between deleting
		// and replying.
		UserModel umodel = UserModel.getUserModelFormLocal(mcontent);
		mcurComentPosition = position_item;
		ll_comment.setVisibility(View.VISIBLE);
		dt_comment.requestFocus();
		InputMethodManager imm = (InputMethodManager) dt_comment.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// 如果是本人
		if (model.getUser_id().equals(umodel.getUser_id())) {
			// Own comment: a confirm dialog offers deletion, while the comment bar opened above
			// stays visible.
			final MaterialDialog dialog = new MaterialDialog(mcontent);
			dialog.isTitleShow(false).content("确定要删除评论?").btnText("确定", "取消")
					.show();
			dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {

				@Override
				public void onBtnLeftClick() {
					dialog.dismiss();
					mSVProgressHUD.show();
					// Sends the id of the comment at mcurComentPosition; on success
					// deleteComment_Handler removes that same index.
					HttpUtils.post_delete(
							mcontent,
							deleteComment_Handler,
							dataList.get(position).getComment()
									.get(mcurComentPosition)
									.getCommunity_comment_id());
				}
			});
			dialog.setOnBtnRightClickL(new OnBtnRightClickL() {

				@Override
				public void onBtnRightClick() {
					// Cancelling only closes the dialog; the bar stays open, so a reply to one's
					// own comment can still be sent.
					dialog.dismiss();
				}
			});

		} else {
			// 如果是评论帖子中 他人评论
			mcurPosition = position;
			// Someone else's comment: the reply target set above stays, and send addresses the
			// reply to that comment's author.
			ll_comment.setVisibility(View.VISIBLE);
			dt_comment.requestFocus();
			InputMethodManager imm1 = (InputMethodManager) dt_comment
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	public void changeCover(int position) {
	}

}
