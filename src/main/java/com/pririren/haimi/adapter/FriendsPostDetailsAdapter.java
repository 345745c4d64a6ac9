/*
 * Feeds a list of friend posts into a ListView, one row per PostModel, showing author, text or
 * video or an image grid, comments, likes and action buttons. Each click stores its row index (and
 * comment index) in mcurPosition and related fields, shows the progress HUD and sends a request
 * through HttpUtils with one of the handler fields. The handler dismisses the HUD, checks the JSON
 * status, edits the PostModel in datalist in place and calls notifyDataSetChanged so getView
 * redraws. Commenting runs in two steps: a comment click calls the delegate, and the text later
 * arrives through commentRelease.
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
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.model.CommentModel;
import com.pririren.haimi.model.LikeModel;
import com.pririren.haimi.model.PostModel;
import com.pririren.haimi.model.UserModel;
import com.pririren.haimi.ui.PictureViewActivity;
import com.pririren.haimi.utils.HttpUtils;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.video.CommonVideoView;
import com.pririren.haimi.video.PlayVideoActivity;
import com.pririren.haimi.video.util.StringUtils;
import com.pririren.haimi.view.CommentDialog;
import com.pririren.haimi.view.NotScrollGridView;
import com.pririren.haimi.view.NotScrollListview;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CommentDialog.CommentReleaseDelegate so that typed comment text reaches
 * commentRelease, which pairs it with the row and comment recorded by the last comment click.
 */
public class FriendsPostDetailsAdapter extends BaseAdapter  implements CommentDialog.CommentReleaseDelegate{
	/**
	 * A single progress HUD for every request: each click shows it, and each handler dismisses it
	 * first in both onSuccess and onFailure.
	 */
	private SVProgressHUD mSVProgressHUD;
	private Context mcontext;//上下文
	/**
	 * Held by reference, not copied, so the removals and additions the handlers make also change
	 * the caller's list.
	 */
	private List<PostModel> datalist;//帖子数据集
	/**
	 * Static, so every adapter instance shares it; getView reloads it on each bind before reading
	 * the stored "userId".
	 */
	private static SharedPreferences sharedPreferences;
	private Drawable mDrawable;
    /**
     * These three lists are overwritten by every getView call, so they hold the data of whichever
     * row was bound last, not of a given row.
     */
    List<LikeModel> likeList;
    List<String> imageList;
    List<CommentModel> commentList;
    /**
     * Image options for avatars and post images, built once in the constructor; head_portrait is
     * shown while loading, for an empty URI and on failure, and bitmaps are cached in memory and
     * on disc.
     */
    DisplayImageOptions options;

    //定义接口
    public interface FriendsPostDetailsAdapterDelegate {
		
		/**
		 * Receives the index of the item tapped in the cover dialog (0, 1 or 2), not a list
		 * position.
		 */
		public void changeCover(int position);//更换封面
		/**
		 * Called with the row position after mcurPosition and iscommitPost=true are set, so
		 * commentRelease can later find the post.
		 */
		public void commentPost(int position);//评论帖子
		/**
		 * Called with the row position and the tapped comment's index after both are stored and
		 * iscommitPost is set to false.
		 */
		public void commentComment(int position,int position_comment);//评论评论

	}
    /**
     * Stores the text passed to commentRelease so update_post can put it into the CommentModel it
     * builds once the server accepts the comment.
     */
    private String commentString="";
	  /**
	   * May stay null; every call through it is guarded, so clicks that need it then do nothing
	   * beyond recording their indices.
	   */
	  private FriendsPostDetailsAdapterDelegate  mDelegate;
	  /**
	   * Index into datalist of the post being acted on. The like and delete clicks set it just
	   * before their request, the comment clicks before the comment is sent, and the response
	   * handlers read it later. If the list changes while a request is in flight, the response is
	   * applied to whatever post then sits at this index. It is -1 until the first click.
	   */
	  private int mcurPosition=-1;//当前操作的帖子position
	  /**
	   * Index into the comment list of the post at mcurPosition; set by a comment-list item click
	   * and read by commentRelease and deleteComment_Handler.
	   */
	  private int mcurComentPosition =-1;//当前评论的position
	  private int mcurLikePosition=-1;
	  private CommentDialog dialog;
  /**
   * Chooses which user id commentRelease sends with a new comment: true sends the post author's
   * id, false the id of the author of the comment tapped last.
   */
  private boolean iscommitPost;//是否是评论帖子 true 评论帖子  false评论评论

  /**
   * Keeps the context, which the click handlers cast to Activity, so it must be an Activity.
   */
  public FriendsPostDetailsAdapter(Context context,List<PostModel> datalist) {
		mcontext = context;
		this.datalist = datalist;
		mSVProgressHUD = new SVProgressHUD(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_portrait) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.head_portrait)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.head_portrait)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //设置图片缩放方式
                .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
                .displayer(new RoundedBitmapDisplayer(20)) //是否设置为圆角，弧度为多少
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
	}


    /**
     * Stores the drawable and calls notifyDataSetChanged so every visible row is bound again.
     */
    public void setData(Drawable drawable) {
		this.mDrawable = drawable;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return datalist == null ? 0 : datalist.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null check and reads datalist directly.
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so ids shift when a post is removed from datalist.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Usual view-holder reuse: a row is inflated and its views looked up only once, then later
		// binds read the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_post_friends, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reloaded on each bind so the delete-button check below uses the current stored user id.
		sharedPreferences = mcontext.getSharedPreferences("lnUser", Context.MODE_PRIVATE);

		holder.rll_firstview.setVisibility(View.GONE);

		// The position is final because each click listener set below captures it and writes it
		// into mcurPosition when clicked.
		final PostModel postmodel = datalist.get(position);//帖子数据

        // The avatar is a full URL, as in the feed. getUser must not be null.
        ImageLoader.getInstance().displayImage(postmodel.getUser().getUserLogo(),holder.imageView1, options);
        holder.txt_nick_name.setText(postmodel.getUser().getUserNickName());

        // All three grid rows are hidden first; only the image branch shows them again, so a
        // reused row keeps no grid row from the post it showed before.
        holder.lnl_small_img_first.setVisibility(View.GONE);
        holder.lnl_small_img_second.setVisibility(View.GONE);
        holder.lnl_small_img_third.setVisibility(View.GONE);

        // A null or empty type does not match "0" or "2" and falls through to the image branch.
        if(!TextUtils.isEmpty(postmodel.getCommunity_type()) && postmodel.getCommunity_type().equals("0")){//0文本,1图片，2视频
            holder.lnl_bigImg.setVisibility(View.GONE);
            holder.lnl_small_img.setVisibility(View.GONE);
        }else if("2".equals(postmodel.getCommunity_type())){//内容是视频

            holder.lnl_bigImg.setVisibility(View.VISIBLE);
            holder.lnl_small_img.setVisibility(View.GONE);
            holder.big_imageView.setVisibility(View.VISIBLE);
            holder.play_imageView.setVisibility(View.VISIBLE);
            if(postmodel.getCommunity_video_url()!=null){
                // Builds the thumbnail URL by dropping the last three characters of the video URL
                // and appending "jpg", so "…/a.mp4" becomes "…/a.jpg"; a URL shorter than three
                // characters would make substring throw.
                String imgurl = postmodel.getCommunity_video_url().substring(0,postmodel.getCommunity_video_url().length()-3)+"jpg";
                ZApplication.setImage(imgurl,holder.big_imageView,false,null);
            }
            // Sets the post's stored video bitmap on the same view right after starting the URL
            // load above.
            holder.big_imageView.setImageBitmap(postmodel.getVideoImg());

            // Tapping the video area opens PlayVideoActivity with the video URL under the extra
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

        }else {//内容是图片
            holder.play_imageView.setVisibility(View.GONE);
            // Reset to null so that if getImages throws, the caught exception leaves null and the
            // else branch below hides both image areas.
            imageList = null;
            try {
                 imageList = postmodel.getImages();
            }catch (Exception e){

            }
            if(imageList !=null){
                // A single image goes into the large view and not the grid.
                if(imageList.size()==1){//只有一张图片--显示大图
                    holder.lnl_bigImg.setVisibility(View.VISIBLE);
                    holder.lnl_small_img.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(imageList.get(0), holder.big_imageView, options);
                    holder.lnl_bigImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mcontext, PictureViewActivity.class);
                            // Reads the images again from datalist at click time because the
                            // imageList field holds whichever row was bound last; the whole list
                            // is sent as a JSON array together with the index to open at.
                            intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                            intent.putExtra("mcurposition",0);
                            // Needs mcontext to be an Activity; any other context type makes this
                            // cast throw ClassCastException.
                            Activity myac =(Activity) mcontext;
                            myac.startActivity(intent);
                        }
                    });
                }else if (imageList.size()<1){//无图
                    holder.lnl_bigImg.setVisibility(View.GONE);
                    holder.lnl_small_img.setVisibility(View.GONE);
                }else {//显示小图
                    // Two or more images use the grid: three slots per row, first row always
                    // shown, second and third rows shown only once the loop reaches index 3 or 6.
                    holder.lnl_small_img_first.setVisibility(View.VISIBLE);
                    holder.lnl_bigImg.setVisibility(View.GONE);
                    holder.lnl_small_img.setVisibility(View.VISIBLE);
                    // Loop index i fills slot i+1. Slots past the last image are hidden, so a
                    // recycled row keeps no image or click of the post it showed before.
                    holder.small_imageView2.setVisibility(imageList.size()>1?View.VISIBLE:View.INVISIBLE);
                    holder.small_imageView3.setVisibility(imageList.size()>2?View.VISIBLE:View.INVISIBLE);
                    holder.small_imageView5.setVisibility(imageList.size()>4?View.VISIBLE:View.INVISIBLE);
                    holder.small_imageView6.setVisibility(imageList.size()>5?View.VISIBLE:View.INVISIBLE);
                    holder.small_imageView8.setVisibility(imageList.size()>7?View.VISIBLE:View.INVISIBLE);
                    holder.small_imageView9.setVisibility(imageList.size()>8?View.VISIBLE:View.INVISIBLE);
                    // Only indexes 0 to 8 have a branch, so images past the ninth are not shown.
                    // With 5 images, i=3 shows the second row, slots 4 and 5 are loaded, slot 6
                    // stays INVISIBLE because size>5 is false, and the third row stays GONE.
                    for(int i = 0;i<imageList.size();i++){
                        if(i==0){
                            ImageLoader.getInstance().displayImage(imageList.get(i),holder.small_imageView1,options);
                            holder.small_imageView1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    intent.putExtra("mcurposition",0);
                                    Activity myac =(Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });
                        }else if(i==1){
                            ImageLoader.getInstance().displayImage(imageList.get(i),holder.small_imageView2,options);
                            holder.small_imageView2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    intent.putExtra("mcurposition",1);
                                    Activity myac =(Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });
                        }else  if(i==2){
                            ImageLoader.getInstance().displayImage(imageList.get(i),holder.small_imageView3,options);
                            holder.small_imageView3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    intent.putExtra("mcurposition",2);
                                    Activity myac =(Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });
                        }  else if(i==3){
                            // Reaching index 3 means at least four images, so the second grid row
                            // is shown here.
                            holder.lnl_small_img_second.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(imageList.get(i),holder.small_imageView4,options);
                            holder.small_imageView4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    intent.putExtra("mcurposition",3);
                                    Activity myac =(Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });
                        } else if(i==4){
                            ImageLoader.getInstance().displayImage(imageList.get(i),holder.small_imageView5,options);
                            holder.small_imageView5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    intent.putExtra("mcurposition",4);
                                    Activity myac =(Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });
                        }  else   if(i==5){
                            ImageLoader.getInstance().displayImage(imageList.get(i),holder.small_imageView6,options);
                            holder.small_imageView6.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    intent.putExtra("mcurposition",5);
                                    Activity myac =(Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });
                        } else  if(i==6){
                            // Reaching index 6 means at least seven images, so the third grid row
                            // is shown here.
                            holder.lnl_small_img_third.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(imageList.get(i),holder.small_imageView7,options);
                            holder.small_imageView7.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    intent.putExtra("mcurposition",6);
                                    Activity myac =(Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });
                        }else  if(i==7){
                            ImageLoader.getInstance().displayImage(imageList.get(i),holder.small_imageView8,options);
                            holder.small_imageView8.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    intent.putExtra("mcurposition",7);
                                    Activity myac =(Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });
                        }else  if(i==8){
                            // Index 8 fills the ninth and last slot; later indexes match no branch
                            // and are skipped.
                            ImageLoader.getInstance().displayImage(imageList.get(i),holder.small_imageView9,options);
                            holder.small_imageView9.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(mcontext, PictureViewActivity.class);
                                    intent.putExtra("ImageUrl", JSON.toJSONString(datalist.get(position).getImages()));
                                    intent.putExtra("mcurposition",8);
                                    Activity myac =(Activity) mcontext;
                                    myac.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }else{
                holder.lnl_bigImg.setVisibility(View.GONE);
                holder.lnl_small_img.setVisibility(View.GONE);
            }
        }

			// Empty content or time shows as an empty string; a non-empty time is turned into
			// relative text by StringUtils.friendly_time.
			holder.txt_post_context.setText(TextUtils.isEmpty(postmodel.getCommunity_content())?"":postmodel.getCommunity_content());
			holder.tv_create_time.setText(TextUtils.isEmpty(postmodel.getCreate_time())?"":StringUtils.friendly_time(postmodel.getCreate_time()));
		// A missing "userId" gives the "" default; the delete button appears only when this id
		// equals the post's user_id.
		String localUserId = sharedPreferences.getString("userId", "");
		if (localUserId.equals(postmodel.getUser_id())) { //显示删除按钮
			holder.tv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.tv_delete.setVisibility(View.GONE);
		}


       //评论列表
       commentList = postmodel.getComment();
        // A new CommitAdapter is made on each bind, so the comment list always shows the post's
        // current comments, including any update_post added.
        CommitAdapter adapter = new CommitAdapter(mcontext, commentList);
        holder.lv_commit.setAdapter(adapter);
		// Records the row, the tapped comment and iscommitPost=false before calling the delegate,
		// because commentRelease reads these three fields when the text comes back.
		holder.lv_commit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position_item, long id) {
				mcurPosition=position;
				mcurComentPosition=position_item;
				iscommitPost=false;
				if(mDelegate!=null){
					mDelegate.commentComment(position, position_item);
				}
			}
		});

           //点赞列表
            likeList = postmodel.getLike();
         // Like the comment list, a fresh LikeAdapter is set on each bind so added or removed
         // likes appear after notifyDataSetChanged.
         holder.gv_likes.setAdapter(new LikeAdapter(mcontext, likeList));

         // getLike must not be null here; with no likes, the like icon and divider are hidden.
         if(likeList.size()<1){
             holder.like_img.setVisibility(View.GONE);
             holder. line_view.setVisibility(View.GONE);
         }else {
             holder.like_img.setVisibility(View.VISIBLE);
             holder.line_view.setVisibility(View.VISIBLE);
         }
         holder.txt_Likes.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
				 Log.i("Click","holder.txt_Likes");
                 //点赞
                 mcurPosition=position;
                 mSVProgressHUD.show();
                 // The same request toggles the like: communityLike_Handler reads the response
                 // "type" to decide whether to add or remove the local user's like.
                 HttpUtils.communityLike(mcontext,communityLike_Handler,postmodel.getCommunity_id());
             }
         });
			//点击评论
			holder.txt_commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Click","holder.txt_commit");
					mcurPosition=position;
					// Marks this as a comment on the post itself, so commentRelease will send the
					// post author's user_id.
					iscommitPost=true;
					if(mDelegate!=null){
						mDelegate.commentPost(position);
					}
				}
			});

		holder.imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("Click","holder.imageView2");
				// Three items, so position_dialog below is 0, 1 or 2, and the last item is passed
				// on to changeCover like the other two.
				final String[] stringItems = {"拍照", "相册选取","取消"};
				final NormalListDialog dialog = new NormalListDialog(mcontext, stringItems);
				dialog.title("更换封面")
						.titleTextSize_SP(18)
						.titleBgColor(Color.parseColor("#409ED7"))
						.itemPressColor(Color.parseColor("#85D3EF"))
						.itemTextColor(Color.parseColor("#303030"))
						.itemTextSize(14)
						.cornerRadius(5)
						.widthScale(0.8f);
				dialog.show();



				dialog.setOnOperItemClickL(new OnOperItemClickL() {
					@Override
					public void onOperItemClick(AdapterView<?> parent, View view, int position_dialog, long id) {

							// The dialog is closed before the delegate runs; without a delegate,
							// picking an item only closes the dialog.
							dialog.dismiss();
							if(mDelegate!=null){
								mDelegate.changeCover(position_dialog);
							}

					}
				});
			}
		});

			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Click","holder.tv_delete");


							// On success deletePost_Handler removes the post at this index from
							// datalist.
							mcurPosition=position;
							mSVProgressHUD.show();
							HttpUtils.communityPost_Delete(mcontext,deletePost_Handler,postmodel.getCommunity_id());



				}
			});
		return convertView;
	}

	/**
	 * Must be set before comment or cover clicks do more than record indices, since each delegate
	 * call is skipped while mDelegate is null.
	 */
	public void setFriendsPostDetailsAdapterDelegate(FriendsPostDetailsAdapterDelegate _delegate){
		mDelegate = _delegate;
	}


	/**
	 * 评论返回
	 * @param content
	 */
	@Override
	public void commentRelease(String content) {

		// Empty or null text only shows a toast; no request is sent and the stored positions stay
		// as they are.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.toastError(mcontext, "请输入评论内容!");
		} else {

			commentString=content;//保存评论的内容
            // Both branches send the same post id and text and differ only in the user id. Either
            // way mcurPosition must already hold a valid row (set by a comment click), or
            // datalist.get throws.
            if(iscommitPost){
                PostModel postmodel = datalist.get(mcurPosition);
                mSVProgressHUD.show();
                HttpUtils.post_update_Comment(mcontext, update_post, postmodel.getCommunity_id(),postmodel.getUser_id(), content);
            }else {
                PostModel postmodel = datalist.get(mcurPosition);
                mSVProgressHUD.show();
                // Needs mcurComentPosition to still index into this post's comment list, for
                // example 2 for the third comment shown.
                HttpUtils.post_update_Comment(mcontext, update_post, postmodel.getCommunity_id(),postmodel.getComment().get(mcurComentPosition).getUser_id(), content);
            }

		}

	}


	/**
	 * Holds the views of one inflated item_post_friends row so getView can reuse them without
	 * calling findViewById again.
	 */
	static class ViewHolder {
		RelativeLayout rll_firstview;
		TextView txt_post_context;
        CommonVideoView big_videoView;
        ImageView play_imageView;
		TextView tv_create_time;
		TextView tv_delete;
		private NotScrollGridView gv_likes;
		TextView textView1;

        TextView txt_nick_name;
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        RelativeLayout lnl_bigImg;
        ImageView big_imageView;
        LinearLayout lnl_small_img;
        LinearLayout lnl_small_img_first;
        LinearLayout lnl_small_img_second;
        LinearLayout lnl_small_img_third;
        ImageView small_imageView1;
        ImageView small_imageView2;
        ImageView small_imageView3;

        ImageView small_imageView4;
        ImageView small_imageView5;
        ImageView small_imageView6;
        ImageView small_imageView7;
        ImageView small_imageView8;
        ImageView small_imageView9;

        ImageView like_img;
        private View line_view;
        NotScrollListview lv_commit;
        TextView txt_Likes;
        TextView txt_commit;

		/**
		 * Each lookup is cast to the type the field declares, so the layout's ids must name views
		 * of those types or the cast throws.
		 */
		public ViewHolder(View view) {
			rll_firstview = (RelativeLayout) view.findViewById(R.id.rll_firstview);
            lnl_bigImg =(RelativeLayout)view.findViewById(R.id.lnl_bigImg);
            lnl_small_img =(LinearLayout) view.findViewById(R.id.lnl_small_img);
            lnl_small_img_first = (LinearLayout)view.findViewById(R.id.lnl_small_img_first);
            lnl_small_img_second = (LinearLayout)view.findViewById(R.id.lnl_small_img_second);
            lnl_small_img_third=(LinearLayout)view.findViewById(R.id.lnl_small_img_third);
			txt_post_context = (TextView) view.findViewById(R.id.txt_post_context);
            play_imageView = (ImageView) view.findViewById(R.id.play_imageView);
			tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_delete = (TextView) view
                    .findViewById(R.id.tv_delete);
            textView1 =(TextView) view.findViewById(R.id.textView1);
            txt_nick_name = (TextView)view.findViewById(R.id.txt_nick_name);
            big_imageView = (ImageView)view.findViewById(R.id.big_imageView);
            imageView2 =(ImageView)view.findViewById(R.id.imageView2);
            imageView3 = (ImageView)view.findViewById(R.id.imageView3);

            imageView1 = (ImageView)view.findViewById(R.id.imageView1);
            small_imageView1 = (ImageView)view.findViewById(R.id.small_imageView1);
            small_imageView2 = (ImageView)view.findViewById(R.id.small_imageView2);
            small_imageView3 = (ImageView)view.findViewById(R.id.small_imageView3);
            small_imageView4 = (ImageView)view.findViewById(R.id.small_imageView4);
            small_imageView5 = (ImageView)view.findViewById(R.id.small_imageView5);

            small_imageView6 = (ImageView)view.findViewById(R.id.small_imageView6);
            small_imageView7 = (ImageView)view.findViewById(R.id.small_imageView7);
            small_imageView8 = (ImageView)view.findViewById(R.id.small_imageView8);
            small_imageView9 = (ImageView)view.findViewById(R.id.small_imageView9);
            like_img =(ImageView)view.findViewById(R.id.like_img);
            gv_likes = (NotScrollGridView) view.findViewById(R.id.gv_likes);
            lv_commit = (NotScrollListview) view
                    .findViewById(R.id.lv_commit);
            txt_Likes = (TextView)view.findViewById(R.id.txt_Likes);
            txt_commit = (TextView)view.findViewById(R.id.txt_commit);
            line_view = view.findViewById(R.id.line_view);

		}
	}


	/** ********************************** 网络请求 *********************************** **/
	/**
	 * 评论帖子返回
	 */
	TextHttpResponseHandler update_post = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// Dismissed before parsing so the HUD closes even when the JSON cannot be read.
			mSVProgressHUD.dismiss();
			try {
				JSONObject josnObject = new JSONObject(responseString);
				String status = josnObject.getString("status");
				// Any status whose last character is "1" counts as success; other values skip the
				// local update but still show "msg".
				if (status.endsWith("1")) { //返回成功

					//拼接评论数据

					CommentModel comment = new CommentModel();

					// A missing "community_comment_id" key throws JSONException, which skips both
					// the local append and the msg toast below.
					String community_comment_id = josnObject.getString("community_comment_id");
                    // The new comment is stamped with the device's current time, for example
                    // "2024-05-01 14:03:09" in this pattern, not a time sent back by the server.
                    SimpleDateFormat     sDateFormat=   new     SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String  date=   sDateFormat.format(new java.util.Date());
                    comment.setCreate_time(date);
                    // The commenter is the locally stored user, so the new row shows the local
                    // user's nick name and 120x120 logo at once without reloading the post.
                    UserModel umodel = UserModel.getUserModelFormLocal(mcontext);
                    LnContactsEntity  contactsEntity = new LnContactsEntity();
                    contactsEntity.setUserId(umodel.getUser_id());
                    contactsEntity.setUserName(umodel.getUser_emchat_name());
                    contactsEntity.setUserNickName(umodel.getUser_nick_name());
                    contactsEntity.setUserLogo(umodel.getUser_logo_120_120());
                    comment.setUser(contactsEntity);
                    comment.setRow_number("1");
                    comment.setUser_id(umodel.getUser_id());
					comment.setComment_content(commentString);
					comment.setCommunity_comment_id(community_comment_id);

					//将评论添加到集合中
					PostModel postmodel = datalist.get(mcurPosition);

					postmodel.getComment().add(comment);

					// Redraws the rows; getView then builds a new CommitAdapter over the longer
					// comment list.
					notifyDataSetChanged();

					if(dialog!=null){
                        dialog.dismiss();
                    }
				}
				// Shown on success and on a failed status alike, as long as the response has a
				// "msg" key.
				ToastUtils.toastError(mcontext, josnObject.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            mSVProgressHUD.dismiss();
            // Shows the raw response body, which may be empty or null when the request never
            // reached the server.
            ToastUtils.ToastLongMessage(mcontext, responseString);
		}
	};


    /*
	 * 点赞
	 */
    TextHttpResponseHandler communityLike_Handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            mSVProgressHUD.dismiss();
            try {
                JSONObject josnObject = new JSONObject(responseString);
                String status = josnObject.getString("status");
                // "type" is read before the status check, so a response without it throws
                // JSONException and nothing is shown.
                String type = josnObject.getString("type");

                if (status.endsWith("1")) { //返回成功

                    // Any type other than "0" is taken as an unlike: entries whose user_id matches
                    // the local user's id are removed from the post's like list.
                    if(!type.equals("0")) {
                        //将点赞移除集合

                        PostModel postmodel =datalist.get(mcurPosition);
                        List<LikeModel> likemodel = postmodel.getLike();

                        for(int i=0;i<likemodel.size();i++){
                            LikeModel likeItem = likemodel.get(i);
                            if(likeItem.getUser_id().equals(UserModel.getUserModelFormLocal(mcontext).getUser_id())){
                                likemodel.remove(i);
                            }

                        }

                        notifyDataSetChanged();

                    }else {

                        //添加数据
                        LikeModel likeModel = new LikeModel();
                        SimpleDateFormat     sDateFormat=   new     SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String  date=   sDateFormat.format(new java.util.Date());
                        UserModel umodel = UserModel.getUserModelFormLocal(mcontext);
                        likeModel.setUser_id(umodel.getUser_id());
                        LnContactsEntity  contactsEntity = new LnContactsEntity();
                        contactsEntity.setUserId(umodel.getUser_id());
                        contactsEntity.setUserName(umodel.getUser_emchat_name());
                        contactsEntity.setUserNickName(umodel.getUser_nick_name());
                        contactsEntity.setUserLogo(umodel.getUser_logo_120_120());
                        likeModel.setUser(contactsEntity);
                        likeModel.setCreate_time(date);
                        //将点赞添加到集合中
                        PostModel postmodel = datalist.get(mcurPosition);

                        postmodel.getLike().add(likeModel);

                        notifyDataSetChanged();

                    }
                }
                ToastUtils.toastError(mcontext, josnObject.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            mSVProgressHUD.dismiss();
            ToastUtils.ToastLongMessage(mcontext, responseString);
        }
    };


/**删除帖子*/
	TextHttpResponseHandler  deletePost_Handler= new TextHttpResponseHandler (){
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            mSVProgressHUD.dismiss();
            try {
                JSONObject josnObject = new JSONObject(responseString);
                String status = josnObject.getString("status");

                if (status.endsWith("1")) { //返回成功

                   // Removes by index, so the posts after it move up one place and their row
                   // positions change with the redraw.
                   datalist.remove(mcurPosition);
                    notifyDataSetChanged();
                }
                ToastUtils.toastError(mcontext, josnObject.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            mSVProgressHUD.dismiss();
            ToastUtils.ToastLongMessage(mcontext, responseString);
        }
    };

	//删除评论
	TextHttpResponseHandler deleteComment_Handler = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			mSVProgressHUD.dismiss();
			try {
				JSONObject josnObject = new JSONObject(responseString);
				String status = josnObject.getString("status");

				if (status.endsWith("1")) { //返回成功
					// Removes the comment at mcurComentPosition from the post at mcurPosition, so
					// both must still point at the same comment when the response arrives.
					PostModel postmodel = datalist.get(mcurPosition);
					postmodel.getComment().remove(mcurComentPosition);


					notifyDataSetChanged();
				}
				ToastUtils.toastError(mcontext, josnObject.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			// Like the other handlers, it closes the HUD and shows the raw response text as a long
			// toast.
			mSVProgressHUD.dismiss();
			ToastUtils.ToastLongMessage(mcontext, responseString);
		}
	};


}
