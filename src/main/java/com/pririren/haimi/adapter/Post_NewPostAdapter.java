/*
 * Binds a list of posts to list rows, one post per row, each showing the post's text, location, a
 * video thumbnail or an image grid, a likes line and a nested comment list, next to header views
 * filled from the locally stored user. Clicks record the row index in mcurPosition (and, for
 * comments, the comment index in mcurComentPosition and the iscommitPost flag) before they call
 * the delegate or send an HTTP request. The response handlers and commentRelease read those fields
 * later to find the post or comment to edit in datalist, then call notifyDataSetChanged so the
 * rows rebind. A null or empty list still gives one row, which shows only the header views.
 */
package com.pririren.haimi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.MaterialDialog;
import com.flyco.dialog.widget.NormalListDialog;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.model.CommentModel;
import com.pririren.haimi.model.LikeModel;
import com.pririren.haimi.model.PostModel;
import com.pririren.haimi.model.UserModel;
import com.pririren.haimi.ui.LnFriendDetialActivity;
import com.pririren.haimi.ui.PictureViewActivity;
import com.pririren.haimi.ui.Post_MyNewPost;
import com.pririren.haimi.utils.HttpUtils;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.video.CommonVideoView;
import com.pririren.haimi.video.PlayVideoActivity;
import com.pririren.haimi.video.util.StringUtils;
import com.pririren.haimi.view.CircleImageView;
import com.pririren.haimi.view.CommentDialog;
import com.pririren.haimi.view.NotScrollListview;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 好觅 最新一个Adapter
public class Post_NewPostAdapter extends BaseAdapter implements CommentDialog.CommentReleaseDelegate {

	/**
	 * Used to inflate rows, start activities and read preferences; the image clicks cast it to
	 * Activity, so it must be one for those clicks to work.
	 */
	private Context mcontext;
	/**
	 * Held by reference, not copied: posts, comments and likes are added and removed in this list
	 * directly, so the caller's list changes with it.
	 */
	private List<PostModel> datalist;
	private SVProgressHUD mSVProgressHUD;
	private DisplayImageOptions options, options_cover;
	/**
	 * Cover set through setData; when not null it is shown in place of the cover URL built from
	 * the stored user.
	 */
	private Drawable mDrawable;
	/**
	 * commentList, likeList and imageList are overwritten each time getView binds a row, so they
	 * only hold the values of the last row bound.
	 */
	List<CommentModel> commentList;
	List<LikeModel> likeList;
	List<String> imageList;
	/**
	 * Reassigned from the "lnUser" preferences on each getView and read for the "userId" that
	 * decides whether the delete button shows.
	 */
	private static SharedPreferences sharedPreferences;
	private UserDao userDao;
	private CommentDialog dialog;
	/**
	 * Holds the text of the last released comment so update_post can put it into the local comment
	 * it builds when the server accepts it.
	 */
	private String commentString = "";
	private Post_NewPostAdapterDelegate mDelegate;
	/**
	 * Set to -1 until a click stores a row index in mcurPosition or a comment index in
	 * mcurComentPosition; the later async handlers and commentRelease index datalist with them.
	 */
	private int mcurPosition = -1, mcurComentPosition = -1, mcurLikePosition = -1;
	/**
	 * Chooses, in commentRelease, whether the comment goes to the poster or to the author of the
	 * tapped comment.
	 */
	private boolean iscommitPost; // true,评论post false,评论comment;

	// 添加评论的handler
	TextHttpResponseHandler update_post = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2) {
			mSVProgressHUD.dismiss();
			try {
				JSONObject josnObject = new JSONObject(arg2);
				if (josnObject.getString("status").endsWith("1")) {
					CommentModel comment = new CommentModel();
					String community_comment_id = josnObject.getString("community_comment_id");
					// Uses the device clock and time zone with the same pattern as the likes
					// created in the like click.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					comment.setCreate_time(date);
					UserModel umodel = UserModel.getUserModelFormLocal(mcontext);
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
					// mcurPosition was set by the comment button or the comment tap that led to
					// this request.
					PostModel postmodel = datalist.get(mcurPosition);
					postmodel.getComment().add(comment);
					notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			mSVProgressHUD.dismiss();
			ToastUtils.ToastLongMessage(mcontext, arg2);
		}
	};

	// 修改朋友圈点赞
	TextHttpResponseHandler communityLike_Handler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2) {

		}

		@Override
		public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			ToastUtils.ToastLongMessage(mcontext, arg2);
		}
	};

	// 删除帖子
	TextHttpResponseHandler deletePost_Handler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2) {
			try {
				JSONObject josnObject = new JSONObject(arg2);
				if (josnObject.getString("status").endsWith("1")) {
					// Removes the row whose position the delete click stored in mcurPosition. The list
					// shrinks by one, so every later row's position shifts down by one.
					datalist.remove(mcurPosition);
					notifyDataSetChanged();
				}
				ToastUtils.toastError(mcontext, josnObject.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			mSVProgressHUD.dismiss();
			ToastUtils.ToastLongMessage(mcontext, arg2);
		}
	};

	// 删除评论
	TextHttpResponseHandler deleteComment_Handler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2) {
			mSVProgressHUD.dismiss();
			try {
				JSONObject josnObject = new JSONObject(arg2);
				if (josnObject.getString("status").endsWith("1")) {
					PostModel postmodel = datalist.get(mcurPosition);
					postmodel.getComment().remove(mcurComentPosition);
					notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			mSVProgressHUD.dismiss();
			ToastUtils.ToastLongMessage(mcontext, arg2);
		}
	};

	/**
	 * Stores the context and the caller's list and builds two image option sets, one falling back
	 * to head_portrait and one to base_map when loading fails.
	 */
	public Post_NewPostAdapter(Context mcontext, List<PostModel> datalist) {
		super();
		this.mcontext = mcontext;
		this.datalist = datalist;
		mSVProgressHUD = new SVProgressHUD(mcontext);
		this.options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.head_portrait) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20)).displayer(new FadeInBitmapDisplayer(100)).build();
		this.options_cover = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.base_map) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20)).displayer(new FadeInBitmapDisplayer(100)).build();
	}

	/** 设置代理 */
	public void setPost_NewPostAdapterDelegate(Post_NewPostAdapterDelegate _delegate) {
		// May stay null; each call site checks for null, so the cover, comment and reply clicks
		// then only close their dialogs or do nothing.
		this.mDelegate = _delegate;
	}

	/************************************************************
	 * 描述:设置图片<br>
	 * @param drawable<br>
	 *            封面图片
	 ************************************************************/
	public void setData(Drawable drawable) {
		// Shows the new cover on every row by rebinding; userDao is created here and not elsewhere
		// in this class.
		this.mDrawable = drawable;
		notifyDataSetChanged();
		userDao = new UserDao();
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row so the header is drawn; 0 posts give 1 row
		// and 3 posts give 3 rows, with no extra header row.
		return datalist == null || datalist.size() == 0 ? 1 : datalist.size();
	}

	@Override
	public Object getItem(int position) {

		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position, so after a post is removed every later post gets the next lower
		// id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_mynewpost_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reread on each bind; the userId read from it later decides whether the delete button
		// shows.
		sharedPreferences = mcontext.getSharedPreferences("lnUser", Context.MODE_PRIVATE);

		String backGround = "";
		String tphoto = "";
		String txtName = "求昵称";

		// Because of the fixed prefix this string is never empty, so whenever mDrawable is null
		// the cover is loaded from this URL.
		backGround = "http://haimi.example/" + UserModel.getUserModelFormLocal(mcontext).getUser_cover();
		tphoto = UserModel.getUserModelFormLocal(mcontext).getUser_logo();
		String user_nick_name = UserModel.getUserModelFormLocal(mcontext).getUser_nick_name();

		// imageView3 is the header avatar; its border and background are reset on each bind since
		// the view may be recycled.
		holder.imageView3.setBorderWidth(3);
		holder.imageView3.setBackgroundColor(Color.TRANSPARENT);

		if (mDrawable != null) {
			holder.imageView2.setImageDrawable(mDrawable);
		} else if (!TextUtils.isEmpty(backGround)) {
			ZApplication.setImage(backGround, holder.imageView2, true, null);
		}
		// Shows a list of three items; the tapped index (0 for "拍照", 1 for "相册选取", 2 for "取消")
		// goes unchanged to changeCover, so the delegate also gets 2 for the cancel item.
		holder.imageView2.setOnClickListener(new View.OnClickListener() {// 替换封面

					@Override
					public void onClick(View v) {
						Log.i("Click", "holder.imageView2");
						final String[] stringItems = { "拍照", "相册选取", "取消" };
						final NormalListDialog dialog = new NormalListDialog(mcontext, stringItems);
						dialog.title("更换封面").titleTextSize_SP(18).titleBgColor(Color.parseColor("#409ED7")).itemPressColor(
								Color.parseColor("#85D3EF")).itemTextColor(
								Color.parseColor("#303030")).itemTextSize(14).cornerRadius(5).widthScale(0.8f);
						dialog.show();

						dialog.setOnOperItemClickL(new OnOperItemClickL() {
							@Override
							public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
								dialog.dismiss();
								if (mDelegate != null) {
									mDelegate.changeCover(position);
								}
							}
						});
					}
				});

		// A tap on the header avatar opens Post_MyNewPost with no extras.
		holder.imageView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext, Post_MyNewPost.class);
				mcontext.startActivity(intent);
			}
		});

		holder.imageView1.setBorderWidth(3);
		holder.imageView1.setBackgroundColor(Color.TRANSPARENT);

		// With at least one post every row binds its own post; otherwise the else branch below
		// draws the single placeholder row.
		if (datalist != null && datalist.size() >= 1) {
			/******************** 展示内容 ***********************/
			holder.ll_all_lineary_content.setVisibility(View.VISIBLE);
			if (position == 0) {
				// rll_firstview is set to GONE for row 0, for the other rows and in the empty
				// branch alike.
				holder.rll_firstview.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(tphoto)) {
					ZApplication.setImage(tphoto, holder.imageView3, true, null);
				}
				if (mDrawable != null) {
					holder.imageView2.setImageDrawable(mDrawable);
				} else if (!TextUtils.isEmpty(backGround)) {
					ZApplication.setImage(backGround, holder.imageView2, true, null);
				}

				if (!TextUtils.isEmpty(user_nick_name)) {
					holder.textView1.setText(user_nick_name);
				} else {
					holder.textView1.setText(txtName);
				}

			} else {
				holder.rll_firstview.setVisibility(View.GONE);
			}
			// Final so the click listeners below can capture the post bound to this row.
			final PostModel postmodel = datalist.get(position);
			holder.imageView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the poster's detail screen with the poster's user name, the post's
					// user id and "addstate" set to "0".
					Intent intent = new Intent();
					intent.putExtra("username", postmodel.getUser().getUserName());
					intent.putExtra("friendId", postmodel.getUser_id());
					intent.putExtra("addstate", "0");
					intent.setClass(mcontext, LnFriendDetialActivity.class);
					mcontext.startActivity(intent);
				}
			});

			ZApplication.setImage(postmodel.getUser().getUserLogo(), holder.imageView1, true, null);

			LnContactsEntity lncontacEntyty = postmodel.getUser();
			// The friend alias wins over the nickname; any exception, such as a null user, falls
			// back to the nickname.
			try {
				if (TextUtils.isEmpty(lncontacEntyty.getFriendAlias())) {
					holder.txt_nick_name.setText(postmodel.getUser().getUserNickName());
				} else {
					holder.txt_nick_name.setText(lncontacEntyty.getFriendAlias());
				}
			} catch (Exception e) {
				holder.txt_nick_name.setText(postmodel.getUser().getUserNickName());
			}
			// All three small-image rows are hidden first so a recycled row does not keep the grid
			// of the post it showed before; the image branch shows again the rows it needs.
			holder.lnl_small_img_first.setVisibility(View.GONE);
			holder.lnl_small_img_second.setVisibility(View.GONE);
			holder.lnl_small_img_third.setVisibility(View.GONE);
			if (TextUtils.isEmpty(postmodel.getCommunity_address())) {
				holder.tv_postion.setVisibility(View.GONE);
			} else {
				holder.tv_postion.setVisibility(View.VISIBLE);
				holder.tv_postion.setText(postmodel.getCommunity_address());
			}

			// A type of "0" is text only and "2" is a video; any other value, including an unknown
			// one, is treated as an image post.
			if (postmodel.getCommunity_type().equals("0")) {// 发表文字
				holder.lnl_bigImg.setVisibility(View.GONE);
				holder.lnl_small_img.setVisibility(View.GONE);
			} else if (postmodel.getCommunity_type().equals("2")) {// 视频

				holder.lnl_bigImg.setVisibility(View.VISIBLE);
				holder.lnl_small_img.setVisibility(View.GONE);

				holder.big_imageView.setVisibility(View.VISIBLE);

				holder.play_imageView.setVisibility(View.VISIBLE);

				if (postmodel.getCommunity_video_url() != null) {
					// The thumbnail URL is the video URL with its last three characters replaced
					// by "jpg", so ".../clip.mp4" becomes ".../clip.jpg".
					String imgurl = postmodel.getCommunity_video_url().substring(0, postmodel.getCommunity_video_url().length() - 3) + "jpg";
					ZApplication.setImage("" + imgurl, holder.big_imageView, false, null);
				}

				holder.big_imageView.setImageBitmap(postmodel.getVideoImg());

				// A tap on the big image area starts PlayVideoActivity with the video URL under
				// "url".
				holder.lnl_bigImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mcontext, PlayVideoActivity.class);
						intent.putExtra("url", postmodel.getCommunity_video_url());
						mcontext.startActivity(intent);
					}
				});

			} else {
				holder.play_imageView.setVisibility(View.GONE);
				// Reset to null and any exception from getImages is dropped, so a post whose
				// images can't be read shows no image area.
				imageList = null;
				try {
					imageList = postmodel.getImages();
				} catch (Exception e) {
				}
				if (imageList != null) {
					// One image uses the big image view, none hides both image areas, and two or
					// more use the three-by-three grid.
					if (imageList.size() == 1) {
						holder.lnl_bigImg.setVisibility(View.VISIBLE);
						holder.lnl_small_img.setVisibility(View.GONE);
						ZApplication.setImage(imageList.get(0), holder.big_imageView, true, null);
						holder.lnl_bigImg.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mcontext, PictureViewActivity.class);
								// The image list is read from datalist when tapped, by this row's
								// position, and sent as a JSON string with the tapped index under
								// "mcurposition".
								intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
								intent.putExtra("mcurposition", 0);
								Activity myac = (Activity) mcontext;
								myac.startActivity(intent);
							}
						});
					} else if (imageList.size() < 1) {
						holder.lnl_bigImg.setVisibility(View.GONE);
						holder.lnl_small_img.setVisibility(View.GONE);
					} else {
						/******************* 图片部分 ************************/
						holder.lnl_small_img_first.setVisibility(View.VISIBLE);
						holder.lnl_bigImg.setVisibility(View.GONE);
						holder.lnl_small_img.setVisibility(View.VISIBLE);
						// Only indexes 0 to 8 have a view, so images after the ninth are not
						// shown. Row 1 holds indexes 0 to 2 and is always shown. Row 2 is shown
						// when index 3 exists and row 3 when index 6 exists, so 5 images show rows
						// 1 and 2. Cells past the last image are hidden, so a recycled row keeps no
						// image or click of the post it showed before.
						holder.small_imageView2.setVisibility(imageList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
						holder.small_imageView3.setVisibility(imageList.size() > 2 ? View.VISIBLE : View.INVISIBLE);
						holder.small_imageView5.setVisibility(imageList.size() > 4 ? View.VISIBLE : View.INVISIBLE);
						holder.small_imageView6.setVisibility(imageList.size() > 5 ? View.VISIBLE : View.INVISIBLE);
						holder.small_imageView8.setVisibility(imageList.size() > 7 ? View.VISIBLE : View.INVISIBLE);
						holder.small_imageView9.setVisibility(imageList.size() > 8 ? View.VISIBLE : View.INVISIBLE);
						// Index i is drawn into small_imageView(i+1), and its click opens the
						// viewer at index i; indexes above 8 match no branch and are skipped.
						for (int i = 0; i < imageList.size(); i++) {
							if (i == 0) {
								ZApplication.setImage(imageList.get(i), holder.small_imageView1, true, null);
								holder.small_imageView1.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mcontext, PictureViewActivity.class);
										intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
										intent.putExtra("mcurposition", 0);
										Activity myac = (Activity) mcontext;
										myac.startActivity(intent);
									}
								});
							} else if (i == 1) {
								ZApplication.setImage(imageList.get(i), holder.small_imageView2, true, null);
								holder.small_imageView2.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mcontext, PictureViewActivity.class);
										intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
										intent.putExtra("mcurposition", 1);
										Activity myac = (Activity) mcontext;
										myac.startActivity(intent);
									}
								});
							} else if (i == 2) {
								ZApplication.setImage(imageList.get(i), holder.small_imageView3, true, null);
								holder.small_imageView3.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mcontext, PictureViewActivity.class);
										intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
										intent.putExtra("mcurposition", 2);
										Activity myac = (Activity) mcontext;
										myac.startActivity(intent);
									}
								});
							} else if (i == 3) {
								// The second grid row is shown only once a fourth image exists.
								holder.lnl_small_img_second.setVisibility(View.VISIBLE);
								ZApplication.setImage(imageList.get(i), holder.small_imageView4, true, null);
								holder.small_imageView4.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mcontext, PictureViewActivity.class);
										intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
										intent.putExtra("mcurposition", 3);
										Activity myac = (Activity) mcontext;
										myac.startActivity(intent);
									}
								});
							} else if (i == 4) {
								ZApplication.setImage(imageList.get(i), holder.small_imageView5, true, null);
								holder.small_imageView5.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mcontext, PictureViewActivity.class);
										intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
										intent.putExtra("mcurposition", 4);
										Activity myac = (Activity) mcontext;
										myac.startActivity(intent);
									}
								});
							} else if (i == 5) {
								ZApplication.setImage(imageList.get(i), holder.small_imageView6, true, null);
								holder.small_imageView6.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mcontext, PictureViewActivity.class);
										intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
										intent.putExtra("mcurposition", 5);
										Activity myac = (Activity) mcontext;
										myac.startActivity(intent);
									}
								});
							} else if (i == 6) {
								// The third grid row is shown only once a seventh image exists.
								holder.lnl_small_img_third.setVisibility(View.VISIBLE);
								ZApplication.setImage(imageList.get(i), holder.small_imageView7, true, null);
								holder.small_imageView7.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mcontext, PictureViewActivity.class);
										intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
										intent.putExtra("mcurposition", 6);
										Activity myac = (Activity) mcontext;
										myac.startActivity(intent);
									}
								});
							} else if (i == 7) {
								ZApplication.setImage(imageList.get(i), holder.small_imageView8, true, null);
								holder.small_imageView8.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mcontext, PictureViewActivity.class);
										intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
										intent.putExtra("mcurposition", 7);
										Activity myac = (Activity) mcontext;
										myac.startActivity(intent);
									}
								});
							} else if (i == 8) {
								ZApplication.setImage(imageList.get(i), holder.small_imageView9, true, null);
								holder.small_imageView9.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(mcontext, PictureViewActivity.class);
										intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
										intent.putExtra("mcurposition", 8);
										Activity myac = (Activity) mcontext;
										myac.startActivity(intent);
									}
								});
							}
						}
					}
				} else {
					holder.lnl_bigImg.setVisibility(View.GONE);
					holder.lnl_small_img.setVisibility(View.GONE);
				}
			}

			// A null or empty content gives an empty text view, so a recycled row shows no text
			// from the previous post.
			holder.txt_post_context.setText(TextUtils.isEmpty(postmodel.getCommunity_content()) ? "" : postmodel.getCommunity_content());

			// The creation time is passed through StringUtils.friendly_time; an empty value shows
			// nothing.
			holder.tv_create_time.setText(TextUtils.isEmpty(postmodel.getCreate_time()) ? "" : StringUtils.friendly_time(postmodel.getCreate_time()));

			// Defaults to an empty string when no userId is stored, and then no post counts as the
			// user's own.
			String localUserId = sharedPreferences.getString("userId", "");

			// The delete button shows only on posts whose user id equals the stored userId.
			if (localUserId.equals(postmodel.getUser_id())) {//判断是否为自己的帖子
				holder.tv_delete.setVisibility(View.VISIBLE);
			} else
				holder.tv_delete.setVisibility(View.GONE);

			// 评论列表
			commentList = postmodel.getComment();
			// A new comment adapter is made on every bind, wrapping the post's own comment list,
			// so comment changes show after notifyDataSetChanged.
			CommitAdapter adapter = new CommitAdapter(mcontext, commentList);
			holder.lv_commit.setAdapter(adapter);
			holder.lv_commit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position_item, long id) {
					// position is this row's post and position_item the tapped comment; both are
					// stored so commentRelease and deleteComment_Handler can find the comment
					// later.
					final CommentModel model = datalist.get(position).getComment().get(position_item);
					// The tapped comment is the one a reply through commentRelease answers.
					mcurPosition = position;
					mcurComentPosition = position_item;
					iscommitPost = false;
					final UserModel umodel = UserModel.getUserModelFormLocal(mcontext);
					// For the user's own comment a confirm dialog comes first and only its "确定"
					// button goes on to commentComment; for anyone else's comment the delegate is
					// called at once.
					if (model.getUser_id().equals((umodel.getUser_id()))) {// 删除本人的评论
						final MaterialDialog dialog = new MaterialDialog(mcontext);
						dialog.isTitleShow(false).content("确定要删除此贴吗?")//
								.btnText("确定", "取消").show();
						dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
							@Override
							public void onBtnLeftClick() {
								dialog.dismiss();
								if (mDelegate != null) {
									mDelegate.commentComment(position, position_item);
								}
							}
						});
						dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
							@Override
							public void onBtnRightClick() {
								dialog.dismiss();
							}
						});
					} else {// 评论别人
						if (mDelegate != null) {
							mDelegate.commentComment(position, position_item);
						}
					}
				}
			});

			// 赞列表
			likeList = postmodel.getLike();
			// Collects the likers' names joined by commas; likers shown as A, B and C give
			// "A,B,C".
			String userLike = "";// 点过赞的用户
			// The button is reset to "赞" with the zambia icon before the scan, so a recycled row
			// does not keep the liked state of another post.
			holder.txt_Likes.setText("赞");
			Drawable def = mcontext.getResources().getDrawable(R.drawable.zambia);
			def.setBounds(0, 0, def.getMinimumWidth(), def.getMinimumHeight());
			holder.txt_Likes.setCompoundDrawables(def, null, null, null);

			for (LikeModel likemodel : likeList) {
				LnContactsEntity lncontac = likemodel.getUser();
				// Any entry with getIslick equal to 1, either from the server or added by the like
				// click, switches the button to "已赞" with the zambia0 icon.
				if (likemodel.getIslick() == 1) {// 点过赞
					holder.txt_Likes.setText("已赞");
					Drawable drawable_n = mcontext.getResources().getDrawable(R.drawable.zambia0);
					drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
					holder.txt_Likes.setCompoundDrawables(drawable_n, null, null, null);
				}
				//获取备注名，如果没有取昵称
				String like_name = "";
				try {
					// The alias wins over the nickname; if either lookup throws, the name stays
					// empty but is still joined into the list.
					if (TextUtils.isEmpty(lncontac.getFriendAlias())) {
						like_name = likemodel.getUser().getUserNickName();
					} else {
						like_name = lncontac.getFriendAlias();
					}
				} catch (Exception e) {

				}
				if (TextUtils.isEmpty(userLike)) {
					userLike = like_name;
				} else {
					userLike += "," + like_name;
				}
			}
			holder.tv_likes.setText(userLike);
			// The like icon, divider and names line are hidden when no one has liked the post, and
			// shown otherwise.
			if (likeList.size() < 1) {
				holder.like_img.setVisibility(View.GONE);
				holder.line_view.setVisibility(View.GONE);
				holder.like_ll.setVisibility(View.GONE);
			} else {
				holder.like_img.setVisibility(View.VISIBLE);
				holder.line_view.setVisibility(View.VISIBLE);
				holder.like_ll.setVisibility(View.VISIBLE);
			}

			holder.txt_Likes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("Click", "holder.txt_Likes");
					UserModel umodel = UserModel.getUserModelFormLocal(mcontext);
					PostModel postmodel = datalist.get(position);
					String type;
					List<LikeModel> likemodel = postmodel.getLike();
					// islikeed looks for the current user's id among the likes; "1" means the user
					// had liked the post, so this click removes the like.
					if (islikeed(likemodel)) {
						type = "1";
					} else {
						type = "0";
					}
					if (!type.equals("0")) {//取消赞
						((TextView) v).setText("赞");
						// 界面删除item,并刷新
						for (int i = 0; i < likemodel.size(); i++) {
							LikeModel likeItem = likemodel.get(i);
							if (likeItem.getUser_id().equals(//从自己加到朋友圈的列表里剔除自己
									UserModel.getUserModelFormLocal(mcontext).getUser_id())) {
								likemodel.remove(i);
							}
						}
						notifyDataSetChanged();
					} else {// 点赞
						((TextView) v).setText("已赞");
						// 界面增加item,并刷新
						LikeModel likeModel = new LikeModel();
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String date = sDateFormat.format(new Date());
						likeModel.setUser_id(umodel.getUser_id());
						LnContactsEntity contactsEntity = new LnContactsEntity();
						contactsEntity.setUserId(umodel.getUser_id());
						contactsEntity.setUserName(umodel.getUser_emchat_name());
						contactsEntity.setUserNickName(umodel.getUser_nick_name());
						contactsEntity.setUserLogo(umodel.getUser_logo_120_120());
						likeModel.setUser(contactsEntity);
						likeModel.setCreate_time(date);
						likeModel.setIslick(1);
						postmodel.getLike().add(likeModel);
						notifyDataSetChanged();
					}
					HttpUtils.communityLike(mcontext, communityLike_Handler, postmodel.getCommunity_id());
				}
			});

			//评论
			holder.txt_commit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("Click", "holder.txt_commit");
					// The row and the post flag are stored before the delegate runs so that
					// commentRelease later comments on this post.
					mcurPosition = position;
					iscommitPost = true;
					if (mDelegate != null) {
						mDelegate.commentPost(position);
					}
				}
			});

			holder.tv_delete.setOnClickListener(new View.OnClickListener() {//删除贴

				@Override
				public void onClick(View v) {

					final MaterialDialog dialog = new MaterialDialog(mcontext);
					dialog.isTitleShow(false).content("确定要删除此贴吗?")//
							.btnText("确定", "取消").show();
					dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
						@Override
						public void onBtnLeftClick() {
							// Stored just before the request so deletePost_Handler removes this
							// row's post when the server reports success.
							mcurPosition = position;
							HttpUtils.communityPost_Delete(mcontext, deletePost_Handler, postmodel.getCommunity_id());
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

			return convertView;
		} else {//直接return第一个View
			// Placeholder row for an empty list: the post content is hidden and only the header
			// avatar, the base_map cover and the nickname (or "求昵称") are set.
			holder.rll_firstview.setVisibility(View.GONE);
			holder.ll_all_lineary_content.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(tphoto)) {
				ZApplication.setImage(tphoto, holder.imageView3, true, null);
			}
			holder.imageView2.setImageResource(R.drawable.base_map);

			if (!TextUtils.isEmpty(user_nick_name)) {
				holder.textView1.setText(user_nick_name);
			} else {
				holder.textView1.setText(txtName);
			}
		}
		return convertView;

	}

	@Override
	public void commentRelease(String content) {
		if (TextUtils.isEmpty(content)) {
			ToastUtils.toastError(mcontext, "请输入评论内容!");
		} else {
			commentString = content;
			if (iscommitPost) {
				PostModel postmodel = datalist.get(mcurPosition);
				HttpUtils.post_update_Comment(mcontext, update_post, postmodel.getCommunity_id(), postmodel.getUser_id(), content);
			} else {
				PostModel postmodel = datalist.get(mcurPosition);
				HttpUtils.post_update_Comment(mcontext, update_post, postmodel.getCommunity_id(), postmodel.getComment().get(mcurComentPosition).getUser_id(), content);
			}
		}
	}

	/********************************************************************************************
	 ** 描述: 判断当前用户是否点赞<br>
	 * @param likemodel<br>
	 *            帖子的点赞列表
	 ********************************************************************************************
	 **/
	private boolean islikeed(List<LikeModel> likemodel) {
		// Scans the list in order and returns true on the first entry whose user id matches the
		// local user; an empty list returns false.
		boolean data = false;
		for (int i = 0; i < likemodel.size(); i++) {
			LikeModel likeItem = likemodel.get(i);
			if (likeItem.getUser_id().equals(
					UserModel.getUserModelFormLocal(mcontext).getUser_id())) {
				return true;
			}
		}
		return data;
	}

	/**
	 * Caches the row's child views, looked up once when a row is inflated and kept as the row's
	 * tag so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		RelativeLayout rll_firstview;
		RelativeLayout lnl_bigImg;//大图模块
		LinearLayout lnl_small_img, like_ll, lnl_small_img_first, lnl_small_img_second, lnl_small_img_third;
		LinearLayout ll_all_lineary_content;
		TextView txt_post_context, txt_nick_name, textView1, txt_Likes, txt_commit;
		private TextView tv_likes, tv_delete, tv_postion, tv_create_time;
		private View line_view;
		CircleImageView imageView1, imageView3;
		ImageView imageView2, like_img, //
				small_imageView1, small_imageView2, small_imageView3, //
				small_imageView4, small_imageView5, small_imageView6, //
				small_imageView7, small_imageView8, small_imageView9;
		ImageView big_imageView, play_imageView;
		CommonVideoView big_videoView;
		NotScrollListview lv_commit;

		public ViewHolder(View view) {
			super();
			rll_firstview = (RelativeLayout) view.findViewById(R.id.rll_firstview);
			lnl_bigImg = (RelativeLayout) view.findViewById(R.id.lnl_bigImg);
			lnl_small_img = (LinearLayout) view.findViewById(R.id.lnl_small_img);
			like_ll = (LinearLayout) view.findViewById(R.id.like_ll);
			lnl_small_img_first = (LinearLayout) view.findViewById(R.id.lnl_small_img_first);
			lnl_small_img_second = (LinearLayout) view.findViewById(R.id.lnl_small_img_second);
			lnl_small_img_third = (LinearLayout) view.findViewById(R.id.lnl_small_img_third);
			ll_all_lineary_content = (LinearLayout) view.findViewById(R.id.ll_all_lineary_content);
			txt_post_context = (TextView) view.findViewById(R.id.txt_post_context);
			play_imageView = (ImageView) view.findViewById(R.id.play_imageView);
			tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
			tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			textView1 = (TextView) view.findViewById(R.id.textView1);

			txt_nick_name = (TextView) view.findViewById(R.id.txt_nick_name);

			big_imageView = (ImageView) view.findViewById(R.id.big_imageView);
			imageView2 = (ImageView) view.findViewById(R.id.imageView2);
			imageView3 = (CircleImageView) view.findViewById(R.id.imageView3);
			imageView1 = (CircleImageView) view.findViewById(R.id.imageView1);
			small_imageView1 = (ImageView) view.findViewById(R.id.small_imageView1);
			small_imageView2 = (ImageView) view.findViewById(R.id.small_imageView2);
			small_imageView3 = (ImageView) view.findViewById(R.id.small_imageView3);
			small_imageView4 = (ImageView) view.findViewById(R.id.small_imageView4);
			small_imageView5 = (ImageView) view.findViewById(R.id.small_imageView5);
			small_imageView6 = (ImageView) view.findViewById(R.id.small_imageView6);
			small_imageView7 = (ImageView) view.findViewById(R.id.small_imageView7);
			small_imageView8 = (ImageView) view.findViewById(R.id.small_imageView8);
			small_imageView9 = (ImageView) view.findViewById(R.id.small_imageView9);
			like_img = (ImageView) view.findViewById(R.id.like_img);
			lv_commit = (NotScrollListview) view.findViewById(R.id.lv_commit);

			txt_Likes = (TextView) view.findViewById(R.id.txt_Likes);

			txt_commit = (TextView) view.findViewById(R.id.txt_commit);

			tv_postion = (TextView) view.findViewById(R.id.tv_postion);

			tv_likes = (TextView) view.findViewById(R.id.tv_likes);

			line_view = view.findViewById(R.id.line_view);

		}
	}

	/** 接口 */
	public interface Post_NewPostAdapterDelegate {
		/**
		 * Gets the tapped index of the cover dialog: 0 for "拍照", 1 for "相册选取" and 2 for "取消".
		 */
		void changeCover(int _position);

		/**
		 * Gets the row index, which is also stored in mcurPosition, of the post to comment on.
		 */
		void commentPost(int position);

		/**
		 * Gets the row index and the index of the tapped comment within that post's comment list.
		 */
		void commentComment(int _position, int _itemposition);

	}
}
