/*
 * Sends the app's community and profile requests to the server through one shared asynchronous
 * HTTP client. Every method reads the stored login from the "lnUser" preferences into user_id,
 * token and user_login_identifier, adds the fields for its endpoint, and posts. The caller's
 * AsyncHttpResponseHandler receives the result later, so none of the methods return data. The
 * static sharedPreferences field is overwritten on each call and is read only within that same
 * call.
 */
package com.pririren.haimi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pririren.haimi.addpic.ImageItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/** 基础请求工具类
 * */
public class HttpUtils {
	/**服务器地址*/
	public static final String base_url = "http://192.168.1.252:8095/index.php?";
	public static final String base_imgurl ="http://203.0.113.10:8080/jiazailinyi/";
	/**
	 * One client serves every request, so the timeout set in the static block below applies to all
	 * of them.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static SharedPreferences sharedPreferences;

	static {
		// AsyncHttpClient takes milliseconds, so 30000 sets a 30-second limit.
		client.setTimeout(30000); // 设置链接超时
	}

	/**
	 * Exposes the same configured instance so other code can send requests with the same timeout.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}
	/**发布多动态*/
	public static void uploadCommunity(Context mcontext,
									   AsyncHttpResponseHandler res,
									   String community_type,String community_content,String community_address
			,String community_phone_type,List<ImageItem> mDataList,String community_video_url) {
		// Credentials are read again on every call, so a new login is used at once without any
		// reset step.
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("community_type",community_type);

		params.put("community_content", community_content);
		params.put("community_address",community_address);
		params.put("community_phone_type",community_phone_type);
		params.put("community_address",community_address);
		params.put("community_video_url",community_video_url);
		// A missing key falls back to an empty string, so the request is still sent, with empty
		// credentials.
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		try {
			// Parts are numbered by list position, so three images are sent as photo0, photo1 and
			// photo2. The context must be an Activity because it is cast for
			// ImageUtil.getSmallBitmap.
			for(int i=0;i<mDataList.size();i++) {
				params.put("photo" + i, ImageUtil.getSmallBitmap((Activity) mcontext, mDataList.get(i).sourcePath));
			}
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}
		// Returns at once. The outcome reaches res when the request completes.
		client.post("https://api.example/index.php?s=/Community/Community/post_update", params, res);

	}
	/**获取所有人的动态*/
	public static void get_community_list(Context mcontext, AsyncHttpResponseHandler res,String page) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		// The page number is passed as a string and sent unchanged.
		params.put("page",page);
		client.post("https://api.example/index.php?s=/Community/Community/get_community_list_1_1", params, res);

	}
	/**回复评论*/
	public static void post_update_Comment(Context mcontext, AsyncHttpResponseHandler res,String community_id,
										   String reply_user_id,String comment_content) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		// reply_user_id names the user being answered within the post given by community_id.
		params.put("community_id",community_id);
		params.put("reply_user_id",reply_user_id);
		params.put("comment_content",comment_content);
		client.post("https://api.example/index.php?s=/Community/CommunityComment/post_update", params, res);

	}
	/** 点赞/取消赞 */
	public static void communityLike(Context mcontext,AsyncHttpResponseHandler res,
									 String community_id) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		// Only the post id is sent; the endpoint is named for both liking and unliking.
		params.put("community_id",community_id);
		client.post("https://api.example/index.php?s=/Community/CommunityLike/post_update", params, res);

	}
	/**删除动态*/
	public static void communityPost_Delete(Context mcontext,AsyncHttpResponseHandler res,
									 String community_id) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("community_id",community_id);
		client.post("https://api.example/index.php?s=/Community/Community/post_delete", params, res);

	}
	/** 评论列表*/
	public static void get_community_comment_listByPage(Context mcontext,AsyncHttpResponseHandler res,
									   String community_id,String page) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("community_id",community_id);
		params.put("page",page);
		client.post("https://api.example/index.php?s=/Community/CommunityComment/get_community_comment_list", params, res);

	}
	/** 删除评论*/
	public static void post_delete(Context mcontext,AsyncHttpResponseHandler res,String community_comment_id) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("community_comment_id",community_comment_id);
		client.post("https://api.example/index.php?s=/Community/CommunityComment/post_delete", params, res);

	}
	/**修改个人页面信息*/
	public static void post_user_update(Context mcontext,AsyncHttpResponseHandler res,
										String logo,InputStream cover,String user_nick_name,String user_sex,
										String user_address,String user_signature,
										String user_longitude,String user_latitude,String user_password,
										String user_repassword) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		try {
			// logo is a local file path and is sent as a file part only when non-empty. cover is
			// sent as a stream only when it is non-null.
			if (!TextUtils.isEmpty(logo))
			{
				params.put("logo",new File(logo));
			}
			if (cover!=null) {
				params.put("cover",cover);
			}
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}
		// Each row pairs a form key with its value. Only rows with non-empty values are sent. For
		// example, if only user_nick_name is "Tom", the form carries just that field plus the
		// three credentials.
		String[][] fields = {{"user_nick_name", user_nick_name}, {"user_sex", user_sex}, {"user_address", user_address},
				{"user_signature", user_signature}, {"user_longitude", user_longitude}, {"user_latitude", user_latitude},
				{"user_password", user_password}, {"user_repassword", user_repassword}};
		for (String[] field : fields) {
			if (!TextUtils.isEmpty(field[1])) {
				params.put(field[0], field[1]);
			}
		}
		client.post("https://api.example/index.php?s=/user/user/post_user_update", params, res);

	}
	/**获取所有人的评论*/
	public static void get_AllPostComment(Context mcontext,AsyncHttpResponseHandler res,
										  String page, String type) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("page",page);
		// type is optional: null or empty leaves it out, and then the form has only the
		// credentials and page.
		if (!TextUtils.isEmpty(type)) {
			params.put("type",type);
		}
		// Uses the same endpoint as get_my_community_list. This call can add type, while that one
		// adds uid.
		client.post("https://api.example/index.php?s=/Community/Community/get_my_community_list_1_1", params, res);

	}
	/**获取所有人对我的评论*/
	public static void get_my_comment_list(Context mcontext,
											  AsyncHttpResponseHandler res,
											  String page) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("page",page);
		client.post("https://api.example/index.php?s=/Community/CommunityComment/get_my_comment_list", params, res);

	}
	/**查看个人动态*/
	public static void get_my_community_list(Context mcontext, AsyncHttpResponseHandler res,
										String page,String id) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("page",page);
		// uid selects whose posts are listed, apart from the signed-in user_id.
		params.put("uid",id);
		client.post("https://api.example/index.php?s=/Community/Community/get_my_community_list_1_1", params, res);

	}
	/**
	 * Lists by page with an optional type filter, which is added only when non-empty, the same as
	 * get_AllPostComment.
	 */
	public static void get_my_all_list(Context mcontext,
									   AsyncHttpResponseHandler res,
									   String page, String type) {
		sharedPreferences = mcontext.getSharedPreferences("lnUser",Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPreferences.getString("userId", ""));
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
		params.put("page",page);
		if (!TextUtils.isEmpty(type)) {
			params.put("type",type);
		}
		client.post("https://api.example/index.php?s=/Community/Community/get_my_all_list", params, res);

	}


}
