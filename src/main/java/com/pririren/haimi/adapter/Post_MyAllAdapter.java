/*
 * Renders the user's own activity feed: posts they wrote, posts they commented on, and posts they
 * liked. Each row has one thumbnail and the post text, and the last two kinds also get a line
 * describing the user's action. The constructor keeps the caller's list and builds one set of
 * image-loading options shared by every row. getView picks a layout branch from the model's type
 * and passes the first 120×120 image to the global ImageLoader.
 */
package com.pririren.haimi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririren.haimi.R;
import com.pririren.haimi.model.Post_MyAllModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class Post_MyAllAdapter extends BaseAdapter {
    private List<Post_MyAllModel> dataList;
    private Context mcontext;
    DisplayImageOptions options;

    /**
     * The list is stored by reference, not copied, so a caller that changes it must notify the
     * adapter itself.
     */
    public Post_MyAllAdapter(Context mcontext, List<Post_MyAllModel> dataList) {
        this.dataList = dataList;
        this.mcontext = mcontext;

        // Built once and reused for all rows: the head_portrait drawable stands in while loading,
        // for an empty address and on failure, and results are cached both in memory and on disc.
        options = new DisplayImageOptions.Builder()
                // 加载下载中的图片
                .showImageOnLoading(R.drawable.head_portrait)
                //加载图片的url为空时显示的图片
                .showImageForEmptyUri(R.drawable.head_portrait)
                //加载失败时显示的图片
                .showImageOnFail(R.drawable.head_portrait)
                // 是否缓存 cache on memory
                .cacheInMemory(true)
                //是否缓存cache on disc
                .cacheOnDisc(true)
                //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .considerExifParams(true)
                //都会重新定义大小，保持纵横比
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)

                .resetViewBeforeLoading(true)
                // 让图片显示为圆角
                .displayer(new RoundedBitmapDisplayer(20))
                //imageview自己渐进式显示 默认
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

    }

    @Override
    public int getCount() {
        // A null list is reported as empty instead of failing.
        return (null == dataList) ? 0 : dataList.size();
    }


    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        if (null == convertView) {
            // Inflating with a null parent means the inflater does not apply the root layout
            // parameters from the row's XML.
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_post_myall_adapter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Post_MyAllModel post_mymodel = dataList.get(position);

        int type = post_mymodel.getType();
        Log.i("params", String.valueOf(type));
        // Type 0 uses fields on the model itself; every other type reads the post from
        // getCommunity(), which must then be non-null. For example, type 2 falls to the final
        // branch and shows the like icon.
        if (0 == type) {
            //动态
            //----------图片---------------//
            if (null != post_mymodel.getImages_120_120() && post_mymodel.getImages_120_120().size() > 0) {
                // Only the first thumbnail in the list is shown; a null or empty list hides the
                // image view so that a recycled row does not keep its previous picture.
                holder.post_img.setVisibility(View.VISIBLE); // 设置显示
                String ImageUrl = post_mymodel.getImages_120_120().get(0);
                ImageLoader.getInstance().displayImage(ImageUrl, holder.post_img, options);
            } else {
                holder.post_img.setVisibility(View.GONE); // 设置不显示
            }
            //----------内容---------------//
            holder.txt_post_context.setText(post_mymodel.getCommunity_content());
            //----------评价---------------//
            holder.lnl_comment.setVisibility(View.GONE);

        } else if (1 == type) {
        	Drawable nav_up;
            //评论过得 正文在下面
            //----------图片---------------//
            holder.lnl_comment.setVisibility(View.VISIBLE);
            // Visibility of the comment row is set in every branch because a recycled row may
            // arrive with it either hidden or shown.
            if (null != post_mymodel.getCommunity().getImages_120_120() && post_mymodel.getCommunity().getImages_120_120().size() > 0) {
                holder.post_img.setVisibility(View.VISIBLE); // 设置显示
                String ImageUrl = post_mymodel.getCommunity().getImages_120_120().get(0);
                ImageLoader.getInstance().displayImage(ImageUrl, holder.post_img, options);
            } else {
                holder.post_img.setVisibility(View.GONE); // 设置不显示
            }
            //----------内容---------------//
        	 nav_up=mcontext.getResources().getDrawable(R.drawable.icon_nocolor);
        	 //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        	 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        	 // The icon goes on the right side of the comment text; the other branch uses a
        	 // different drawable, so each bind sets it again.
        	 holder.txt_comment.setCompoundDrawables(null, null, nav_up, null);
           
            holder.txt_post_context.setText(post_mymodel.getCommunity().getCommunity_content());
            //----------评价---------------//
            holder.lnl_comment.setVisibility(View.VISIBLE);
            // The line reads "我:" followed by the user's comment text.
            holder.txt_comment.setText("我:" + post_mymodel.getComment_content());

        } else {

        	Drawable nav_up;
            //喜欢的

            //----------图片---------------//
            holder.lnl_comment.setVisibility(View.VISIBLE);
            // Same thumbnail rule as the commented branch, taken from the nested post.
            if (null != post_mymodel.getCommunity().getImages_120_120() && post_mymodel.getCommunity().getImages_120_120().size() > 0) {
                holder.post_img.setVisibility(View.VISIBLE); // 设置显示
                String ImageUrl = post_mymodel.getCommunity().getImages_120_120().get(0);
                ImageLoader.getInstance().displayImage(ImageUrl, holder.post_img, options);
            } else {
                holder.post_img.setVisibility(View.GONE); // 设置不显示
            }
            //----------内容---------------//
            holder.txt_post_context.setText(post_mymodel.getCommunity().getCommunity_content());
            //----------点赞---------------//
            holder.lnl_comment.setVisibility(View.VISIBLE);
            //将drawable赋给一个Drawable 对象
       	 nav_up=mcontext.getResources().getDrawable(R.drawable.zambia);
       	 //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
       	 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
       	 holder.txt_comment.setCompoundDrawables(null, null, nav_up, null);
            // Liked posts show only "我" next to the like icon, with no comment text.
            holder.txt_comment.setText("我");


        }
        return convertView;
    }


    /**
     * Looks up the four child views once in the constructor; each instance lives in its row's tag.
     */
    static class ViewHolder {
        private ImageView post_img;
        private TextView txt_post_context;
        private TextView txt_comment;
        private LinearLayout lnl_comment;

        public ViewHolder(View view) {
            this.post_img = (ImageView) view.findViewById(R.id.post_img);
            this.txt_post_context = (TextView) view.findViewById(R.id.txt_post_context);
            this.txt_comment = (TextView) view.findViewById(R.id.txt_comment);
            this.lnl_comment = (LinearLayout) view.findViewById(R.id.lnl_comment);

        }

    }


}
