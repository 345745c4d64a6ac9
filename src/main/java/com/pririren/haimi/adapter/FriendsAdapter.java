/*
 * Feeds a list view with a timeline of posts from datalist. Each row comes from one layout that
 * also holds a header block (cover, the local user's avatar and nickname), shown on row 0 or when
 * there are no posts. Rows show the author, text, location, a video thumbnail or one to nine
 * pictures, the like names and a nested comment list. Cover changes and comment input go out
 * through FriendsAdapterDelegate, while liking, deleting a post and sending a comment call
 * HttpUtils with handlers that edit datalist and redraw. Tap handlers set mcurPosition,
 * mcurComentPosition and iscommitPost, which commentRelease and the handlers read later, so an
 * action must start from a row tap.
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
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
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

/**
 * Implements CommentDialog.CommentReleaseDelegate so that typed comment text arrives in
 * commentRelease; which post and which user it answers are not passed in but come from fields set
 * by the last row tap.
 */
public class FriendsAdapter extends BaseAdapter
        implements CommentDialog.CommentReleaseDelegate {

    /**
     * Used to inflate rows, read preferences, load resources and start activities; the picture
     * taps cast it to Activity, so it must be an Activity for those taps to work.
     */
    private Context mcontext;

    /**
     * Held by reference and changed in place: the delete handler removes entries and the comment
     * and like code appends to the lists of its posts, so the caller's list changes with it.
     */
    private List<PostModel> datalist;

    /**
     * Static and reassigned from the "lnUser" preferences on every getView call; the comment
     * handler reads "userId" from it, so at least one row must have been bound before a comment
     * reply arrives.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * These three lists are overwritten while each row is bound, so they only ever hold the lists
     * of the row bound most recently.
     */
    List<LikeModel> likeList;
    List<String> imageList;
    List<CommentModel> commentList;

    private UserDao userDao;

    private CommentDialog dialog;

    /**
     * Text of the comment last sent; update_post copies it into the locally built comment, because
     * the server reply only carries the new comment id.
     */
    private String commentString = "";

    /**
     * The response handlers dismiss this progress indicator when a reply arrives.
     */
    private SVProgressHUD mSVProgressHUD;

    /**
     * When set, this drawable is shown as the cover instead of the cover URL stored for the local
     * user.
     */
    private Drawable mDrawable;

    /**
     * Image options with the head portrait as the failure image; options_cover below differs only
     * in using the base map as its failure image.
     */
    private DisplayImageOptions options;

    private DisplayImageOptions options_cover;

    /**
     * Optional receiver for cover and comment requests; every call to it checks for null first, so
     * without it those taps do nothing.
     */
    private FriendsAdapterDelegate mDelegate;

    /**
     * Index into datalist of the post targeted by the latest delete or comment action. The
     * response handlers read it when the reply arrives, so it must not change between sending a
     * request and handling its response.
     */
    private int mcurPosition = -1;

    /**
     * Index within the post's comment list of the comment last tapped; commentRelease uses it to
     * pick the user being answered and deleteComment_Handler uses it to remove that comment.
     */
    private int mcurComentPosition = -1;

    /**
     * True after the post's comment button was tapped and false after a comment row was tapped;
     * commentRelease uses it to choose whether the post author or the comment author is the reply
     * target.
     */
    private boolean iscommitPost;

    private int mcurLikePosition = -1;

    /**
     * Stores a new cover drawable and asks the list to redraw, so the header picks it up on its
     * next bind instead of loading the cover URL; it also creates the UserDao.
     */
    public void setData(Drawable drawable) {
        mDrawable = drawable;
        notifyDataSetChanged();
        userDao = new UserDao();
    }

    /**
     * Builds two image option sets that differ only in their failure image, and a progress
     * indicator bound to the given context.
     */
    public FriendsAdapter(Context context, List<PostModel> _datalist) {
        mcontext = context;

        this.datalist = _datalist;
        mSVProgressHUD = new SVProgressHUD(context);
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.head_portrait).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(20)).displayer(new FadeInBitmapDisplayer(100)).build();
        options_cover = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.base_map).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(20)).displayer(new FadeInBitmapDisplayer(100)).build();
    }

    @Override
    public int getCount() {
        // Reports one row even when there are no posts, so the header block can still be drawn;
        // for example 0 or a null list gives 1 row (header only), and 3 posts give 3 rows with the
        // header inside row 0.
        return datalist != null && datalist.size() != 0 ? datalist.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the post itself; with an empty list the single header row has no post behind it.
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift whenever a post is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: a layout is inflated once and its ViewHolder kept in the tag, so
        // every visibility set below must be set again on each bind or a reused row shows the
        // previous post's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_post_friends, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reloaded on each bind so the static field and the later "userId" reads follow the stored
        // login.
        sharedPreferences = mcontext.getSharedPreferences("lnUser", Context.MODE_PRIVATE);

        // The cover URL is the fixed host prefix joined with the stored cover path, e.g. a stored
        // path "c/1.jpg" becomes the host plus "c/1.jpg".
        String user_cover = "http://app.example/" + UserModel.getUserModelFormLocal(mcontext).getUser_cover();
        String user_logo_120_120 = UserModel.getUserModelFormLocal(mcontext).getUser_logo();
        String user_nick_name = UserModel.getUserModelFormLocal(mcontext).getUser_nick_name();

        // Own-avatar border and transparent background are applied on every bind since recycled
        // views may come from any row.
        holder.imageView3.setBorderWidth(3);
        holder.imageView3.setBackgroundColor(Color.TRANSPARENT);
        // Cover choice: the drawable set through setData wins, then the stored cover URL if its
        // path is non-empty; otherwise the view keeps whatever it already showed.
        if (mDrawable != null) {
            holder.imageView2.setImageDrawable(mDrawable);
        } else {
            if (!TextUtils.isEmpty(UserModel.getUserModelFormLocal(mcontext).getUser_cover())) {
                ZApplication.setImage(user_cover, holder.imageView2, true, null);
            }
        }
        // Tapping the cover opens a three-item list dialog and hands the tapped item's index to
        // changeCover; this includes the third item, so the delegate receives 0, 1 or 2 and must
        // handle each.
        holder.imageView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Click", "holder.imageView2");

                //点击事件代码
                String[] stringItems = {"拍照", "相册选取", "取消"};
                final NormalListDialog dialog = new NormalListDialog(mcontext, stringItems);
                dialog.title("更换封面")
                        .titleTextSize_SP(18)
                        .titleBgColor(Color.parseColor("#409ED7"))
                        .itemPressColor(Color.parseColor("#85D3EF"))
                        .itemTextColor(Color.parseColor("#303030"))
                        .itemTextSize(14)
                        .cornerRadius(5)
                        .widthScale(0.8f)
                ;

                dialog.show();
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                        dialog.dismiss();
                        if (mDelegate != null) {
                            mDelegate.changeCover(position);
                        }
                    }
                });
            }
        });

        // Tapping the local user's avatar in the header opens Post_MyNewPost.
        holder.imageView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, Post_MyNewPost.class);
                mcontext.startActivity(intent);
            }
        });

        holder.imageView1.setBorderWidth(3);
        holder.imageView1.setBackgroundColor(Color.TRANSPARENT);
        // With posts present, rows show post content; the else branch near the end draws the
        // header-only row used when the list is null or empty.
        if (datalist != null && datalist.size() >= 1) {
            holder.ll_all_lineary_content.setVisibility(View.VISIBLE);
            // Only row 0 carries the header; other rows hide it, which must happen on every bind
            // because row 0's view may be recycled lower down.
            if (position == 0) {
                holder.rll_firstview.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(user_logo_120_120)) {
                    ZApplication.setImage(user_logo_120_120, holder.imageView3, true, null);
                }

                if (mDrawable != null) {
                    holder.imageView2.setImageDrawable(mDrawable);
                } else {
                    if (!TextUtils.isEmpty(UserModel.getUserModelFormLocal(mcontext).getUser_cover())) {
                        ZApplication.setImage(user_cover, holder.imageView2, true, null);
                    }
                }

                if (!TextUtils.isEmpty(user_nick_name)) {
                    holder.textView1.setText(user_nick_name);
                } else {
                    holder.textView1.setText("求昵称");
                }

            } else {
                holder.rll_firstview.setVisibility(View.GONE);
            }
            // Final so the listeners below capture this row's post; the picture taps instead look
            // up datalist.get(position) when tapped.
            final PostModel postmodel = datalist.get(position);
            // Tapping the author's avatar opens the friend detail screen with the author's user
            // name, the post's user id and an "addstate" of "0".
            holder.imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("username", postmodel.getUser().getUserName());
                    intent.putExtra("friendId", postmodel.getUser_id());
                    intent.putExtra("addstate", "0");
                    intent.setClass(mcontext, LnFriendDetialActivity.class);
                    mcontext.startActivity(intent);
                }
            });
            ZApplication.setImage(postmodel.getUser().getUserLogo(), holder.imageView1, true, null);
            // Alias wins over the nickname; if reading the author fails with any exception the
            // name is left empty rather than showing the recycled row's name.
            try {
                LnContactsEntity lncontacEntyty = postmodel.getUser();
                if (TextUtils.isEmpty(lncontacEntyty.getFriendAlias())) {
                    holder.txt_nick_name.setText(postmodel.getUser().getUserNickName());
                } else {
                    holder.txt_nick_name.setText(lncontacEntyty.getFriendAlias());
                }
            } catch (Exception e) {
                holder.txt_nick_name.setText("");
            }
            // All three picture-grid rows start hidden; the grid branch below turns rows back on
            // only as far as the image count reaches.
            holder.lnl_small_img_first.setVisibility(View.GONE);
            holder.lnl_small_img_second.setVisibility(View.GONE);
            holder.lnl_small_img_third.setVisibility(View.GONE);
            // The location line is shown only when the post has an address, e.g. an empty address
            // hides it.
            if (TextUtils.isEmpty(postmodel.getCommunity_address())) {
                holder.tv_postion.setVisibility(View.GONE);
            } else {
                holder.tv_postion.setVisibility(View.VISIBLE);
                holder.tv_postion.setText(postmodel.getCommunity_address());
            }

            // Type "0" is a text-only post with no media area, "2" is a video post, and any other
            // value is treated as a picture post.
            if (postmodel.getCommunity_type().equals("0")) {
                holder.lnl_bigImg.setVisibility(View.GONE);
                holder.lnl_small_img.setVisibility(View.GONE);
                holder.play_imageView.setVisibility(View.GONE);
            } else {
                if (postmodel.getCommunity_type().equals("2")) {
                    holder.lnl_bigImg.setVisibility(View.VISIBLE);
                    holder.lnl_small_img.setVisibility(View.GONE);
                    holder.big_imageView.setVisibility(View.VISIBLE);
                    holder.play_imageView.setVisibility(View.VISIBLE);
                    // The thumbnail URL is the video URL with its last three characters replaced
                    // by "jpg", e.g. ".../clip.mp4" becomes ".../clip.jpg"; a null URL leaves the
                    // image as it was.
                    if (postmodel.getCommunity_video_url() !=null) {
                        String imgurl = postmodel.getCommunity_video_url().
                                substring(0, postmodel.getCommunity_video_url().length() - 3) + "jpg";
                        ZApplication.setImage(imgurl, holder.big_imageView, false, null);
                    }

                    // Tapping the video area opens PlayVideoActivity with the video URL under
                    // "url".
                    holder.lnl_bigImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mcontext,
                                    PlayVideoActivity.class);
                            intent.putExtra("url", postmodel.getCommunity_video_url());
                            mcontext.startActivity(intent);
                        }
                    });

                } else {
                    holder.play_imageView.setVisibility(View.GONE);

                    // Reset before reading so a failed read leaves it null, which falls through to
                    // hiding both the big image and the grid.
                    imageList = null;
                    //设置图片
                    try {
                        imageList = postmodel.getImages_120_120();
                    } catch (Exception e) {
                    }
                    if (imageList != null) {
                        // One picture uses the big image view, an empty list hides the media area,
                        // and two or more use the 3x3 grid.
                        if (imageList.size() == 1) {
                            holder.lnl_bigImg.setVisibility(View.VISIBLE);
                            holder.lnl_small_img.setVisibility(View.GONE);
                            ZApplication.setImage(imageList.get(0), holder.big_imageView, true, null);

                            holder.lnl_bigImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    // The viewer gets the full-size image list as JSON, while the
                                    // row itself shows the 120x120 list.
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    // The single image is picture 0; the grid cells pass their
                                    // cell index 0–8.
                                    intent.putExtra("mcurposition", 0);
                                    Activity myac = (Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });

                        } else if (imageList.size() < 1) {
                            holder.lnl_bigImg.setVisibility(View.GONE);
                            holder.lnl_small_img.setVisibility(View.GONE);
                        } else {

                            // Grid layout: cells are first made invisible, keeping grid spacing,
                            // and each image then shows its own cell; row one is always shown, row
                            // two appears at index 3 and row three at index 6. With 5 images,
                            // cells 1–5 show, cell 6 stays invisible and row three stays hidden;
                            // images past the ninth get no cell.
                            holder.lnl_small_img_first.setVisibility(View.VISIBLE);
                            holder.lnl_bigImg.setVisibility(View.GONE);
                            holder.lnl_small_img.setVisibility(View.VISIBLE);

                            holder.small_imageView1.setVisibility(View.INVISIBLE);
                            holder.small_imageView2.setVisibility(View.INVISIBLE);
                            holder.small_imageView3.setVisibility(View.INVISIBLE);
                            holder.small_imageView4.setVisibility(View.INVISIBLE);
                            holder.small_imageView5.setVisibility(View.INVISIBLE);
                            holder.small_imageView6.setVisibility(View.INVISIBLE);
                            holder.small_imageView7.setVisibility(View.INVISIBLE);
                            holder.small_imageView8.setVisibility(View.INVISIBLE);
                            holder.small_imageView9.setVisibility(View.INVISIBLE);
                            // Each branch loads the thumbnail for cell i and opens the picture
                            // viewer at index i, so the viewer opens on the tapped picture.
                            for (int i = 0; i < imageList.size(); i++) {

                                if (i == 0) {
                                    ZApplication.setImage(imageList.get(i), holder.small_imageView1, true, null);
                                    holder.small_imageView1.setVisibility(View.VISIBLE);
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
                                    holder.small_imageView2.setVisibility(View.VISIBLE);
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
                                    holder.small_imageView3.setVisibility(View.VISIBLE);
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
                                    // Reaching the fourth image is what makes the second grid row
                                    // visible.
                                    holder.lnl_small_img_second.setVisibility(View.VISIBLE);
                                    ZApplication.setImage(imageList.get(i), holder.small_imageView4, true, null);
                                    holder.small_imageView4.setVisibility(View.VISIBLE);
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
                                    holder.small_imageView5.setVisibility(View.VISIBLE);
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
                                    holder.small_imageView6.setVisibility(View.VISIBLE);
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
                                    // Reaching the seventh image is what makes the third grid row
                                    // visible.
                                    holder.lnl_small_img_third.setVisibility(View.VISIBLE);
                                    ZApplication.setImage(imageList.get(i), holder.small_imageView7, true, null);
                                    holder.small_imageView7.setVisibility(View.VISIBLE);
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
                                    holder.small_imageView8.setVisibility(View.VISIBLE);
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
                                    holder.small_imageView9.setVisibility(View.VISIBLE);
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
            }

            //文章内容
            holder.txt_post_context.setText(TextUtils.isEmpty(postmodel.getCommunity_content()) ? "" : postmodel.getCommunity_content());
            // Creation time is turned into a relative label by StringUtils.friendly_time; an empty
            // time gives an empty label.
            holder.tv_create_time.setText(TextUtils.isEmpty(postmodel.getCreate_time()) ? "" : StringUtils.friendly_time(postmodel.getCreate_time()));


            // The delete link is shown only when the stored "userId" equals the post's user id,
            // i.e. on the local user's own posts.
            String localUserId = sharedPreferences.getString("userId", "");
            if (localUserId.equals(postmodel.getUser_id())) {
                holder.tv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.tv_delete.setVisibility(View.GONE);
            }

            //文章评论列表
            commentList = postmodel.getComment();
            // A new CommitAdapter is made on each bind, so the nested list always shows the post's
            // current comment list after any change and redraw.
            CommitAdapter adapter = new CommitAdapter(mcontext, commentList);
            holder.lv_commit.setAdapter(adapter);
            // 评论
            holder.lv_commit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position_item, long id) {

                    // position is the outer post row and position_item the tapped comment inside
                    // it.
                    CommentModel model = datalist.get(position).getComment().get(position_item);
                    // The tapped comment is the one a reply through commentRelease answers.
                    mcurPosition = position;
                    mcurComentPosition = position_item;
                    iscommitPost = false;
                    UserModel.getUserModelFormLocal(mcontext);
                    LLog.d(model.getUser_id(), sharedPreferences.getString("userId", ""));
                    // For the local user's own comment a confirmation dialog comes first and its
                    // left button forwards the tap; comments by others go straight to
                    // commentComment without a dialog.
                    if (model.getUser_id().equals(sharedPreferences.getString("userId", ""))) {
                        final MaterialDialog dialog = new MaterialDialog(mcontext);
                        dialog
                                .isTitleShow(false)
                                .content("确定要删除此贴吗?")
                                .btnText("确定", "取消")
                                .show();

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
                    } else {
                        if (mDelegate != null) {
                            mDelegate.commentComment(position, position_item);
                        }
                    }
                }
            });

            // 点赞列表
            likeList = postmodel.getLike();
            // Builds a comma-joined list of the names of users who liked the post.
            String userLike = "";

            // The like button is reset to the unliked text and icon first, and switched to the
            // liked ones if any entry has islick equal to 1.
            holder.txt_Likes.setText("赞");
            Drawable def = mcontext.getResources().getDrawable(R.drawable.zambia);
            // Bounds must be set because setCompoundDrawables draws with the drawable's existing
            // bounds; without them the icon has zero size.
            def.setBounds(0,0,def.getMinimumWidth(),def.getMinimumHeight());
            holder.txt_Likes.setCompoundDrawables(def,null,null,null);

            for (LikeModel likemodel : likeList) {
                LnContactsEntity lncontac = likemodel.getUser();
                if (likemodel.getIslick() == 1) {
                    holder.txt_Likes.setText("已赞");
                    Drawable drawable_n = mcontext.getResources().getDrawable(R.drawable.zambia0);
                    drawable_n.setBounds(0,0,drawable_n.getMinimumWidth(),drawable_n.getMinimumHeight());
                    holder.txt_Likes.setCompoundDrawables(drawable_n,null,null,null);
                }
                // Alias wins over the nickname; an entry whose user cannot be read adds an empty
                // name.
                String like_name = "";
                try {
                    like_name = TextUtils.isEmpty(lncontac.getFriendAlias()) ? likemodel.getUser()
                            .getUserNickName() : lncontac.getFriendAlias();
                } catch (Exception e) {
                }

                // Names are joined with commas, e.g. "A", "B", "C" gives "A,B,C"; while the
                // running text is empty no comma is added, so a leading empty name gives "B" for
                // "", "B".
                if (TextUtils.isEmpty(userLike)) {
                    userLike = like_name;
                } else {
                    userLike = userLike + "," + like_name;
                }
            }
            holder.tv_likes.setText(userLike);
            // The like icon, separator and like area are hidden when the post has no likes.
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
                    // The local like list is changed and redrawn before the request is sent. The
                    // server reply is only logged, and a failure only shows a toast, so the local
                    // change stays either way. mcurPosition is left to the delete and comment
                    // replies that read it.
                    UserModel umodel = UserModel.getUserModelFormLocal(mcontext);
                    PostModel postmodel = datalist.get(position);
                    List<LikeModel> likemodel = postmodel.getLike();
                    // "1" means the local user id is already in the like list, so this tap removes
                    // the like; "0" means it adds one.
                    String type = islikeed(likemodel) ? "1" : "0";

                    if (!type.equals("0")) {
                        //取消点赞
                        ((TextView) v).setText("赞");
                        // Removes the local user's entries by comparing user ids, then redraws so
                        // the label and icon reset.
                        for (int j = 0; j < likemodel.size(); j++) {
                            LikeModel likeItem = likemodel.get(j);
                            if (likeItem.getUser_id().equals(UserModel.getUserModelFormLocal(mcontext).getUser_id())) {
                                likemodel.remove(j);
                                likeItem.setIslick(0);
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        //点赞
                        LikeModel likeModel = new LikeModel();
                        // The new like is filled from the local user's stored profile and the
                        // current time, then appended to the post's list and redrawn.
                        likeModel.setIslick(1);
                        java.text.SimpleDateFormat sDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        String date = sDateFormat.format(new java.util.Date());
                        likeModel.setUser_id(umodel.getUser_id());
                        LnContactsEntity contactsEntity = new LnContactsEntity();
                        contactsEntity.setUserId(umodel.getUser_id());
                        contactsEntity.setUserName(umodel.getUser_emchat_name());
                        contactsEntity.setUserNickName(umodel.getUser_nick_name());
                        contactsEntity.setUserLogo(umodel.getUser_logo_120_120());
                        likeModel.setUser(contactsEntity);
                        likeModel.setCreate_time(date);
                        postmodel.getLike().add(likeModel);
                        notifyDataSetChanged();
                    }

                    // The same request is sent for like and unlike, carrying only the post id.
                    HttpUtils.communityLike(mcontext, communityLike_Handler, postmodel.getCommunity_id());

                }
            });

            holder.txt_commit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("Click", "holder.txt_commit");
                    // Records the post and marks this as a comment on the post itself, so
                    // commentRelease answers the post author.
                    mcurPosition = position;
                    iscommitPost = true;
                    if (mDelegate != null) {
                        mDelegate.commentPost(position);
                    }
                }
            });

            // Deleting asks for confirmation; only the left button sends the request.
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final MaterialDialog dialog = new MaterialDialog(mcontext);
                    dialog
                            .isTitleShow(false)
                            .content("确定要删除此贴吗?")
                            .btnText("确定", "取消")
                            .show();

                    dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
                        @Override
                        public void onBtnLeftClick() {
                            // mcurPosition is set just before the request so that
                            // deletePost_Handler removes this row.
                            mcurPosition = position;
                            HttpUtils.communityPost_Delete(mcontext, deletePost_Handler,
                                    postmodel.getCommunity_id());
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

        } else {
            holder.rll_firstview.setVisibility(View.VISIBLE);
            holder.ll_all_lineary_content.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(user_logo_120_120)) {
                ZApplication.setImage(user_logo_120_120, holder.imageView3, true, null);
            }

            holder.imageView2.setImageResource(R.drawable.base_map);

            if (!TextUtils.isEmpty(user_nick_name)) {
                holder.textView1.setText(user_nick_name);
            } else {
                holder.textView1.setText("求昵称");
            }
        }

        return convertView;
    }

    @Override
    public void commentRelease(String content) {
        // 判断输入框是否为空
        if (TextUtils.isEmpty(content)) {
            // Empty text only shows an error toast and nothing is sent.
            ToastUtils.toastError(mcontext, "请输入评论内容!");
        } else {
            commentString = content;
            // Both cases comment on the post at mcurPosition; the reply target is the post author
            // when iscommitPost is true and otherwise the author of the comment at
            // mcurComentPosition.
            if (iscommitPost) {
                final PostModel postmodel = datalist.get(mcurPosition);
                HttpUtils.post_update_Comment(mcontext, update_post,
                        postmodel.getCommunity_id(), postmodel.getUser_id(), content);
            } else {
                final PostModel postmodel = datalist.get(mcurPosition);
                HttpUtils.post_update_Comment(mcontext, update_post,
                        postmodel.getCommunity_id(), postmodel.getComment().get(mcurComentPosition).getUser_id(), content);
            }
        }
    }

    // 监听点赞或者取消
    TextHttpResponseHandler communityLike_Handler = new TextHttpResponseHandler() {

        // The like reply is only logged; the local like list was already changed when the button
        // was tapped.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            mSVProgressHUD.dismiss();
            LLog.d("点赞", responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            ToastUtils.ToastLongMessage(mcontext, responseString);
        }
    };

    // 监听评论完成
    TextHttpResponseHandler update_post = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            mSVProgressHUD.dismiss();
            try {
                JSONObject josnObject = new JSONObject(responseString);
                // A status ending in "1" counts as success, e.g. "1" passes and "0" does not; any
                // other status leaves the comment list unchanged.
                if (josnObject.getString("status").endsWith("1")) {
                    CommentModel comment = new CommentModel();
                    String community_comment_id = josnObject.getString("community_comment_id");
                    java.text.SimpleDateFormat sDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String date = sDateFormat.format(new java.util.Date());
                    comment.setCreate_time(date);
                    UserModel umodel = UserModel.getUserModelFormLocal(mcontext);
                    LnContactsEntity contactsEntity = new LnContactsEntity();
                    contactsEntity.setUserId(sharedPreferences.getString("userId", ""));
                    contactsEntity.setUserName(umodel.getUser_emchat_name());
                    contactsEntity.setUserNickName(umodel.getUser_nick_name());
                    contactsEntity.setUserLogo(umodel.getUser_logo_120_120());
                    comment.setUser(contactsEntity);
                    // Row number is set to "1" for the locally added comment.
                    comment.setRow_number("1");
                    comment.setUser_id(sharedPreferences.getString("userId", ""));
                    comment.setComment_content(commentString);
                    comment.setCommunity_comment_id(community_comment_id);
                    // The comment is appended to the post at mcurPosition, so that index must
                    // still point at the same post when the reply arrives.
                    PostModel postmodel = datalist.get(mcurPosition);
                    postmodel.getComment().add(comment);
                    notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            mSVProgressHUD.dismiss();
            ToastUtils.ToastLongMessage(mcontext, responseString);

        }
    };

    /**
     * Handles the delete-post reply by removing the row at mcurPosition.
     */
    TextHttpResponseHandler deletePost_Handler = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                JSONObject josnObject = new JSONObject(responseString);
                // The post is removed only for a status ending in "1"; the server's "msg" is shown
                // as a toast in every parsed case, success or not.
                if (josnObject.getString("status").endsWith("1")) {
                    datalist.remove(mcurPosition);
                    notifyDataSetChanged();
                }

                ToastUtils.toastError(mcontext, josnObject.getString("msg"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            mSVProgressHUD.dismiss();
            ToastUtils.ToastLongMessage(mcontext, responseString);
        }
    };

    // 删除评论
    TextHttpResponseHandler deleteComment_Handler = new TextHttpResponseHandler() {

        // Removes the comment at mcurComentPosition from the post at mcurPosition when the status
        // ends in "1", then redraws.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            mSVProgressHUD.dismiss();
            try {
                JSONObject josnObject = new JSONObject(responseString);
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
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            mSVProgressHUD.dismiss();
            ToastUtils.ToastLongMessage(mcontext, responseString);
        }
    };

    /**
     * Linear scan that returns true on the first like whose user id equals the local user's id; an
     * empty list gives false.
     */
    private boolean islikeed(List<LikeModel> likemodel) {
        for (int l = 0; l < likemodel.size(); l++) {
            LikeModel likeItem = likemodel.get(l);
            if (likeItem.getUser_id().equals(UserModel.getUserModelFormLocal(mcontext).getUser_id())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sets or replaces the receiver for cover and comment requests; passing null turns those taps
     * into no-ops.
     */
    public void setFriendsAdapterDelegate(FriendsAdapterDelegate _delegate) {
        mDelegate = _delegate;
    }

    /**
     * Callbacks for actions this adapter does not carry out itself: commentPost gets the post row,
     * changeCover the tapped dialog item index, and commentComment the post row and comment index.
     */
    public interface FriendsAdapterDelegate {
        void commentPost(int position);

        void changeCover(int position);

        void commentComment(int position, int commentPosition);
    }

    /**
     * Caches every view lookup for a row so recycled rows skip findViewById on each bind.
     */
    static class ViewHolder {
        CircleImageView imageView1, imageView3;
        ImageView small_imageView1, small_imageView2, small_imageView3, small_imageView4,
                small_imageView5, small_imageView6, small_imageView7, small_imageView8,
                small_imageView9, play_imageView, imageView2, big_imageView, like_img;
        TextView txt_Likes, txt_commit, textView1, txt_post_context, txt_nick_name, tv_create_time;
        private TextView tv_delete;
        RelativeLayout lnl_bigImg, rll_firstview;
        LinearLayout lnl_small_img, lnl_small_img_first, lnl_small_img_second, lnl_small_img_third,
                ll_all_lineary_content, like_ll;
        NotScrollListview lv_commit;
        private TextView tv_likes;
        private View line_view;
        private TextView tv_postion;

        /**
         * Looks up all views once; the ids must exist in the item_post_friends layout, since any
         * missing view makes the later calls on it fail.
         */
        public ViewHolder(View view) {
            rll_firstview = (RelativeLayout) view.findViewById(R.id.rll_firstview);
            lnl_bigImg = (RelativeLayout) view.findViewById(R.id.lnl_bigImg);
            lnl_small_img = (LinearLayout) view.findViewById(R.id.lnl_small_img);
            like_ll = (LinearLayout) view.findViewById(R.id.like_ll);
            lnl_small_img_first = (LinearLayout) view.findViewById(R.id.lnl_small_img_first);
            lnl_small_img_second = (LinearLayout) view.findViewById(R.id.lnl_small_img_second);
            lnl_small_img_third = (LinearLayout) view.findViewById(R.id.lnl_small_img_third);
            ll_all_lineary_content = (LinearLayout) view.findViewById(R.id.ll_all_lineary_content);
            txt_post_context = (TextView) view.findViewById(R.id.txt_post_context);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            textView1 = (TextView) view.findViewById(R.id.textView1);
            txt_nick_name = (TextView) view.findViewById(R.id.txt_nick_name);
            big_imageView = (ImageView) view.findViewById(R.id.big_imageView);
            play_imageView = (ImageView) view.findViewById(R.id.play_imageView);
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


}
