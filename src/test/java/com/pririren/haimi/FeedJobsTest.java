package com.pririren.haimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.flyco.dialog.widget.MaterialDialog;
import com.flyco.dialog.widget.NormalListDialog;
import com.pririren.haimi.model.PostModel;
import com.pririren.haimi.model.Post_MyAllModel;
import com.pririren.haimi.model.UserModel;
import com.pririren.haimi.ui.FirendsPostDetailsActivity;
import com.pririren.haimi.ui.LnFriendDetialActivity;
import com.pririren.haimi.ui.MainActivity;
import com.pririren.haimi.ui.PickPhotoActivity;
import com.pririren.haimi.ui.PictureViewActivity;
import com.pririren.haimi.ui.Post_MyAcitvity;
import com.pririren.haimi.ui.Post_MyCommitActivity;
import com.pririren.haimi.ui.Post_MyNewPost;
import com.pririren.haimi.video.PlayVideoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The community feed jobs (FriendsFragment and the screens it opens), each from login and the 动态 tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

	/** Seed users 1 (小海) and 2 (小米, 小海's friend 米米): id and token, for test data put straight on the stand-in. */
	private static final String[] ME = { "1", "tk1a7f3c9e21" }, MI = { "2", "tk2b8e4d0f32" };

	@Test
	public void readFeedPagesAndLooksUpUnknownUsers() throws Exception {
		String[] a = register(), b = register();
		List<String[]> posts = new ArrayList<String[]>();
		String tag = "page" + System.nanoTime() + " ";
		try {
			MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
			for (int i = 0; i < 10; i++) {
				String[] who = i % 2 == 0 ? a : b;
				posts.add(new String[] { newPost(who, tag + i), who[0], who[1] });
			}
			pull(main, true); // the ten new posts by two users unknown here fill page 1
			Jobs.waitFor(() -> Jobs.texts(list(main)).containsAll(java.util.Arrays.asList(tag + 9, b[2], tag + 8, a[2])));
			assertEquals(0, index(main, tag + 9));
			for (int i = 0; i < 10; i++) { // each author's lookup answers on its own
				String post = tag + i, name = i % 2 == 0 ? a[2] : b[2];
				Jobs.waitFor(() -> texts(row(main, post)).contains(name));
			}
			assertTrue(find(main, "午饭") >= 10); // page 2 on: the seed posts
			assertTrue(texts(row(main, "午饭")).contains("晴天"));
			assertEquals(View.VISIBLE, row(main, "午饭").findViewById(R.id.lnl_bigImg).getVisibility());
			assertTrue(image(row(main, "午饭"), R.id.imageView1).startsWith("http://app.example/files/logo4.png_"));
			find(main, "今天的晚霞真好看");
			View photos = row(main, "今天的晚霞真好看");
			List<String> shown = texts(photos);
			assertTrue(shown.contains("阿杰: 在哪里拍的？"));
			assertEquals("赞 米米,阿杰", likes(photos));
			assertEquals(View.VISIBLE, photos.findViewById(R.id.lnl_small_img).getVisibility());
			assertEquals(View.VISIBLE, photos.findViewById(R.id.small_imageView2).getVisibility());
			assertEquals(View.INVISIBLE, photos.findViewById(R.id.small_imageView3).getVisibility());
			find(main, "晨跑打卡");
			View video = row(main, "晨跑打卡");
			assertEquals(View.VISIBLE, video.findViewById(R.id.play_imageView).getVisibility());
			assertTrue(image(video, R.id.big_imageView).startsWith("http://media-store.example/video/seed1.jpg_"));
			assertEquals("已赞 小海", likes(video));
			// a new commenter's lookup is refused (the session ended after page 1 was asked for): the page still shows
			String[] c = register();
			api("Community/CommunityComment/post_update", c[0], c[1], "community_id", posts.get(9)[0], "comment_content", "路过");
			pull(main, true);
			String kept = token(main, "ended");
			Jobs.waitFor(() -> index(main, tag + 9) >= 0 && texts(row(main, tag + 9)).contains("路过"));
			token(main, kept);
		} finally {
			for (String[] p : posts) {
				api("Community/Community/post_delete", p[1], p[2], "community_id", p[0]);
			}
		}
	}

	@Test
	public void likeAndUnlikeAreKeptByTheServer() throws Exception {
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		String text = "like" + System.nanoTime(), id = newPost(ME, text);
		try {
			pull(main, true);
			Jobs.waitFor(() -> index(main, text) >= 0);
			assertEquals("赞 ", likes(row(main, text)));
			row(main, text).findViewById(R.id.txt_Likes).performClick();
			assertEquals("已赞 小海", likes(row(main, text)));
			reload(main, text);
			assertEquals("已赞 小海", likes(row(main, text)));
			row(main, text).findViewById(R.id.txt_Likes).performClick();
			reload(main, text);
			assertEquals("赞 ", likes(row(main, text)));
		} finally {
			api("Community/Community/post_delete", ME[0], ME[1], "community_id", id);
		}
	}

	@Test
	public void commentThenDeleteOwnComment() throws Exception {
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		String text = "cmt" + System.nanoTime(), id = newPost(ME, text), words = "说" + System.nanoTime();
		String top = newPost(ME, "top" + System.nanoTime()); // the post is the second row
		api("Community/CommunityComment/post_update", MI[0], MI[1], "community_id", id, "comment_content", "米的话");
		try {
			pull(main, true);
			Jobs.waitFor(() -> index(main, text) >= 0);
			row(main, text).findViewById(R.id.txt_commit).performClick();
			assertEquals(View.VISIBLE, main.findViewById(R.id.ll_comment).getVisibility());
			main.findViewById(R.id.btn_comment).performClick(); // empty
			assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
			Jobs.type(main, R.id.dt_comment, words);
			main.findViewById(R.id.btn_comment).performClick();
			Jobs.waitFor(() -> texts(row(main, text)).contains("小海: " + words));
			reload(main, text);
			assertTrue(texts(row(main, text)).contains("小海: " + words));
			// someone else's comment: no delete, the reply box opens
			tapComment(main, text, 0);
			assertTrue(dialog(MaterialDialog.class) == null);
			assertEquals(View.VISIBLE, main.findViewById(R.id.ll_comment).getVisibility());
			Jobs.type(main, R.id.dt_comment, "回" + words);
			main.findViewById(R.id.btn_comment).performClick();
			Jobs.waitFor(() -> texts(row(main, text)).contains("小海: 回" + words));
			assertEquals(MI[0], replyTo(id, "回" + words)); // the reply answers that comment's author
			tapComment(main, text, 1); // own comment, after the confirm dialog
			click(dialog(MaterialDialog.class), "确定");
			Jobs.waitFor(() -> !texts(row(main, text)).contains("小海: " + words));
			reload(main, text);
			assertFalse(texts(row(main, text)).contains("小海: " + words));
			assertTrue(texts(row(main, text)).contains("米米: 米的话"));
		} finally {
			api("Community/Community/post_delete", ME[0], ME[1], "community_id", id);
			api("Community/Community/post_delete", ME[0], ME[1], "community_id", top);
		}
	}

	@Test
	public void deleteOwnPost() throws Exception {
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		String text = "del" + System.nanoTime();
		newPost(ME, text);
		pull(main, true);
		Jobs.waitFor(() -> index(main, text) >= 0);
		find(main, "午饭");
		assertFalse(texts(row(main, "午饭")).contains("删除")); // only your own posts show 删除
		View own = row(main, text);
		assertTrue(texts(own).contains("删除"));
		own.findViewById(R.id.tv_delete).performClick();
		click(dialog(MaterialDialog.class), "确定");
		Jobs.waitFor(() -> index(main, text) < 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		refresh(main);
		assertTrue(index(main, text) < 0);
	}

	@Test
	public void changeCoverFromGallery() throws Exception {
		String[] user = register();
		MainActivity main = Jobs.login(user[3], "123456");
		Jobs.waitFor(() -> list(main).getChildCount() > 0);
		row(main, 0).findViewById(R.id.imageView2).performClick();
		NormalListDialog choose = dialog(NormalListDialog.class);
		ListView items = (ListView) find(choose.getWindow().getDecorView(), ListView.class);
		items.performItemClick(null, 1, 1); // 相册选取
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(main).getNextStartedActivity();
		PickPhotoActivity pick = org.robolectric.Robolectric.buildActivity(PickPhotoActivity.class, crop).setup().get();
		pick.findViewById(R.id.tv_sure).performClick();
		assertTrue(pick.isFinishing());
		shadowOf(main).receiveResult(crop, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Jobs.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((ImageView) row(main, 0).findViewById(R.id.imageView2)).getDrawable() instanceof BitmapDrawable);
		MainActivity again = Jobs.login(user[3], "123456"); // the server now holds the cover
		assertTrue(UserModel.getUserModelFormLocal(again).getUser_cover().startsWith("files/"));
	}

	@Test
	public void openPicturesAndPlayVideo() throws Exception {
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		find(main, "今天的晚霞真好看");
		row(main, "今天的晚霞真好看").findViewById(R.id.small_imageView2).performClick();
		PictureViewActivity grid = Jobs.next(main);
		assertEquals("2/2", ((TextView) grid.findViewById(R.id.tv_picture_index)).getText().toString());
		find(main, "午饭");
		row(main, "午饭").findViewById(R.id.lnl_bigImg).performClick();
		PictureViewActivity single = Jobs.next(main);
		assertEquals("1/1", ((TextView) single.findViewById(R.id.tv_picture_index)).getText().toString());
		find(main, "晨跑打卡");
		row(main, "晨跑打卡").findViewById(R.id.lnl_bigImg).performClick();
		PlayVideoActivity play = Jobs.next(main);
		VideoView video = (VideoView) find(play.findViewById(R.id.play_video), VideoView.class);
		assertEquals("http://media-store.example/video/seed1.mp4", shadowOf(video).getVideoURIString());
	}

	@Test
	public void postDetailsCommentDeleteAndLike() throws Exception {
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		String text = "det" + System.nanoTime(), id = newPost(ME, text), words = "详" + System.nanoTime();
		api("Community/CommunityComment/post_update", MI[0], MI[1], "community_id", id, "comment_content", "米的话");
		api("Community/CommunityLike/post_update", MI[0], MI[1], "community_id", id);
		try {
			pull(main, true);
			Jobs.waitFor(() -> index(main, text) >= 0);
			tap(list(main), index(main, text), R.id.txt_post_context);
			FirendsPostDetailsActivity details = Jobs.next(main);
			ListView lv = (ListView) details.findViewById(R.id.lv_posts);
			assertTrue(texts(lv.getAdapter().getView(0, null, lv)).containsAll(java.util.Arrays.asList("小海", text)));
			assertTrue(image(lv.getAdapter().getView(0, null, lv), R.id.imageView1).startsWith("http://app.example/files/logo1.png_"));
			lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_commit).performClick();
			Jobs.type(details, R.id.dt_comment, words);
			details.findViewById(R.id.btn_comment).performClick();
			Jobs.waitFor(() -> texts(lv.getAdapter().getView(0, null, lv)).contains("小海: " + words));
			ListView comments = (ListView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.lv_commit);
			comments.performItemClick(null, 1, 1);
			click(dialog(MaterialDialog.class), "确定");
			Jobs.waitFor(() -> !texts(lv.getAdapter().getView(0, null, lv)).contains("小海: " + words));
			comments.performItemClick(null, 0, 0); // 米米's comment: the reply answers her
			Jobs.type(details, R.id.dt_comment, "回" + words);
			details.findViewById(R.id.btn_comment).performClick();
			Jobs.waitFor(() -> texts(lv.getAdapter().getView(0, null, lv)).contains("小海: 回" + words));
			assertEquals(MI[0], replyTo(id, "回" + words));
			lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_Likes).performClick();
			Jobs.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(java.util.Arrays.asList("米米", "小海"), texts(lv.getAdapter().getView(0, null, lv).findViewById(R.id.gv_likes)));
			lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_Likes).performClick(); // 已赞: unlike
			Jobs.waitFor(() -> texts(lv.getAdapter().getView(0, null, lv).findViewById(R.id.gv_likes)).equals(java.util.Arrays.asList("米米")));
			lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_Likes).performClick();
			Jobs.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
			reload(main, text); // what the server now holds
			assertEquals("已赞 米米,小海", likes(row(main, text)));
			assertFalse(texts(row(main, text)).contains("小海: " + words));
		} finally {
			api("Community/Community/post_delete", ME[0], ME[1], "community_id", id);
		}
	}

	@Test
	public void userPostsFromOwnAvatarAndFriendProfile() throws Exception {
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		String text = "mine" + System.nanoTime(), id = newPost(ME, text), three = "three" + System.nanoTime();
		String photos = new JSONObject(call("Community/Community/post_update", ME[0], ME[1], 3, "community_type", "1", "community_content", three))
				.getString("community_id");
		try {
			Jobs.waitFor(() -> list(main).getChildCount() > 0 && !posts(main).isEmpty());
			row(main, 0).findViewById(R.id.imageView3).performClick(); // your own avatar
			Post_MyNewPost mine = Jobs.next(main);
			Jobs.waitFor(() -> index(mine, text) >= 0);
			for (PostModel p : posts(mine)) {
				assertEquals("1", p.getUser_id());
			}
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			mine.onActivityResult(1, Activity.RESULT_CANCELED, null); // the camera for a new cover, cancelled
			assertTrue(shadowOf(mine).getNextStartedActivity() == null); // nothing to crop
			ListView lv = list(mine); // a row that showed three photos, reused for a post with two
			View reused = lv.getAdapter().getView(index(mine, "今天的晚霞真好看"), lv.getAdapter().getView(index(mine, three), null, lv), lv);
			assertEquals(View.VISIBLE, reused.findViewById(R.id.small_imageView2).getVisibility());
			assertEquals(View.INVISIBLE, reused.findViewById(R.id.small_imageView3).getVisibility());
			// a new commenter's lookup is refused (the session ended after page 1 was asked for): the page still shows
			String[] c = register();
			api("Community/CommunityComment/post_update", c[0], c[1], "community_id", id, "comment_content", "路过");
			pull(mine, true);
			String kept = token(mine, "ended");
			Jobs.waitFor(() -> index(mine, text) >= 0 && texts(row(mine, text)).contains("路过"));
			token(mine, kept);
			tapComment(mine, text, 0); // the reply answers the commenter
			Jobs.type(mine, R.id.dt_comment, "回" + text);
			mine.findViewById(R.id.btn_comment).performClick();
			Jobs.waitFor(() -> texts(row(mine, text)).contains("小海: 回" + text));
			assertEquals(c[0], replyTo(id, "回" + text));
			find(main, "周末有人一起去爬山吗？");
			row(main, "周末有人一起去爬山吗？").findViewById(R.id.imageView1).performClick();
			LnFriendDetialActivity friend = Jobs.next(main);
			Jobs.waitFor(() -> Jobs.texts(friend.getWindow().getDecorView()).contains("米米(小米)"));
			friend.findViewById(R.id.ln_activity_friends_lin).performClick();
			Post_MyNewPost theirs = Jobs.next(friend);
			Jobs.waitFor(() -> index(theirs, "周末有人一起去爬山吗？") >= 0);
			for (PostModel p : posts(theirs)) {
				assertEquals("2", p.getUser_id());
			}
		} finally {
			api("Community/Community/post_delete", ME[0], ME[1], "community_id", id);
			api("Community/Community/post_delete", ME[0], ME[1], "community_id", photos);
		}
	}

	@Test
	public void myPopupOpensAboutMeMyPostsAndMyComments() throws Exception {
		String text = "my" + System.nanoTime(), id = newPost(ME, text), words = "评" + System.nanoTime();
		String cid = api("Community/CommunityComment/post_update", ME[0], ME[1], "community_id", "1", "comment_content", words)
				.getString("community_comment_id");
		String shot = "pic" + System.nanoTime(), pic = new JSONObject(call("Community/Community/post_update", ME[0], ME[1], 1,
				"community_type", "1", "community_content", shot)).getString("community_id");
		try {
			MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
			Class<?>[] opens = { Post_MyAcitvity.class, Post_MyNewPost.class, Post_MyCommitActivity.class };
			String[] names = { "与我相关", "我的动态", "我的评论" }, shows = { "我:" + words, text, "我:" + words };
			for (int i = 0; i < 3; i++) {
				main.findViewById(R.id.right_left_image).performClick();
				Dialog pop = ShadowDialog.getLatestDialog();
				click(pop, names[i]);
				assertFalse(pop.isShowing());
				Activity screen = Jobs.next(main);
				assertEquals(opens[i], screen.getClass());
				String expect = shows[i];
				Jobs.waitFor(() -> Jobs.texts(screen.getWindow().getDecorView()).contains(expect));
				if (i == 0) { // my text post's row, reused from my photo post's, shows no photo
					ListView lv = (ListView) screen.findViewById(R.id.lv_post_my);
					int photo = -1, plain = -1;
					for (int k = 0; k < lv.getAdapter().getCount(); k++) {
						String c = ((Post_MyAllModel) lv.getAdapter().getItem(k)).getCommunity_content();
						photo = shot.equals(c) ? k : photo;
						plain = text.equals(c) ? k : plain;
					}
					View reused = lv.getAdapter().getView(photo, null, lv);
					assertEquals(View.VISIBLE, reused.findViewById(R.id.post_img).getVisibility());
					assertEquals(View.GONE, lv.getAdapter().getView(plain, reused, lv).findViewById(R.id.post_img).getVisibility());
				}
			}
		} finally {
			api("Community/Community/post_delete", ME[0], ME[1], "community_id", pic);
			api("Community/CommunityComment/post_delete", ME[0], ME[1], "community_comment_id", cid);
			api("Community/Community/post_delete", ME[0], ME[1], "community_id", id);
		}
	}

	// ---- helpers ----

	/** A request straight to the stand-in as user {id, token}: test data, not a user's job. */
	private static JSONObject api(String route, String id, String token, String... kv) throws Exception {
		return new JSONObject(call(route, id, token, 0, kv));
	}

	/** The stand-in's answer as text; with photos > 0 a multipart form that carries that many PNG photos. */
	private static String call(String route, String id, String token, int photos, String... kv) throws Exception {
		String[] all = new String[kv.length + 4];
		System.arraycopy(new String[] { "user_id", id, "token", token }, 0, all, 0, 4);
		System.arraycopy(kv, 0, all, 4, kv.length);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		String cut = "cut" + System.nanoTime();
		for (int i = 0; i < all.length; i += 2) {
			b.write((photos > 0 ? "--" + cut + "\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"\r\n\r\n" + all[i + 1] + "\r\n"
					: (i > 0 ? "&" : "") + all[i] + "=" + URLEncoder.encode(all[i + 1], "UTF-8")).getBytes("UTF-8"));
		}
		for (int i = 0; i < photos; i++) {
			Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			b.write(("--" + cut + "\r\nContent-Disposition: form-data; name=\"photo" + i + "\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			photo.compress(Bitmap.CompressFormat.PNG, 100, b);
			b.write(("\r\n" + (i == photos - 1 ? "--" + cut + "--\r\n" : "")).getBytes("UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/index.php?s=" + route).openConnection();
		c.setDoOutput(true);
		if (photos > 0) {
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + cut);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toByteArray());
		}
		try (InputStream in = c.getInputStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Whom the comment with this text on the post answers, as the server keeps it (its reply_user_id). */
	private static String replyTo(String post, String content) throws Exception {
		JSONArray l = new JSONArray(call("Community/CommunityComment/get_community_comment_list", ME[0], ME[1], 0, "community_id", post));
		for (int i = 0; i < l.length(); i++) {
			if (content.equals(l.getJSONObject(i).getString("comment_content"))) {
				return l.getJSONObject(i).getString("reply_user_id");
			}
		}
		return null;
	}

	/** Sets the session token the app sends from now on (a request already sent keeps the old one). */
	private static String token(Activity a, String token) {
		SharedPreferences prefs = a.getSharedPreferences("lnUser", Activity.MODE_PRIVATE);
		String old = prefs.getString("token", "");
		prefs.edit().putString("token", token).commit();
		return old;
	}

	/** A new user (password 123456): {user id, token, nickname, phone}. */
	private static String[] register() throws Exception {
		String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		api("User/Public/post_register", "", "", "user_phone", phone, "user_password", "123456", "user_repassword", "123456");
		JSONObject me = api("User/Public/post_login", "", "", "user_phone", phone, "user_password", "123456");
		return new String[] { me.getString("user_id"), me.getString("token"), me.getString("user_nick_name"), phone };
	}

	/** A text post by {id, token}; its community_id. */
	private static String newPost(String[] who, String text) throws Exception {
		return api("Community/Community/post_update", who[0], who[1], "community_type", "0", "community_content", text)
				.getString("community_id");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_posts);
	}

	private static List<PostModel> posts(Activity a) {
		List<PostModel> l = new ArrayList<PostModel>();
		Adapter ad = list(a) == null ? null : list(a).getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			try {
				l.add((PostModel) ad.getItem(i));
			} catch (IndexOutOfBoundsException e) {
				// the empty list's header row
			}
		}
		return l;
	}

	private static int index(Activity a, String text) {
		List<PostModel> l = posts(a);
		for (int i = 0; i < l.size(); i++) {
			if (text.equals(l.get(i).getCommunity_content())) {
				return i;
			}
		}
		return -1;
	}

	/** The row of the post with this text, built as the list builds it. */
	private static View row(Activity a, String text) {
		return row(a, index(a, text));
	}

	private static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** The post's index, pulling up for further pages until it shows. */
	private static int find(Activity a, String text) throws Exception {
		for (int n = 0; n < 6 && index(a, text) < 0; n++) {
			int before = posts(a).size();
			pull(a, false);
			Jobs.waitFor(() -> index(a, text) >= 0 || posts(a).size() > before);
		}
		return index(a, text);
	}

	/** Pull down (refresh) or, at the list's end, pull up (next page) on the PullToRefreshLayout. */
	private static void pull(Activity a, boolean down) throws Exception {
		ListView lv = list(a);
		Jobs.waitFor(() -> { // scrolled to the top or the end first, as far as the list has come yet
			if (down ? lv.getFirstVisiblePosition() == 0 : lv.getLastVisiblePosition() == lv.getCount() - 1) {
				return true;
			}
			lv.setSelection(down ? 0 : lv.getCount() - 1);
			return false;
		});
		View layout = a.findViewById(R.id.lv_posts_view);
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f, y = down ? 20 : layout.getHeight() - 20, step = down ? 40 : -40;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int s = 1; s <= 10; s++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, x, y + s * step, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
	}

	/** Pull down and wait until page 1 comes back from the server (anything sent before has been handled). */
	private static void refresh(Activity a) throws Exception {
		long settle = System.currentTimeMillis() + 300;
		Jobs.waitFor(() -> System.currentTimeMillis() > settle);
		List<PostModel> old = posts(a);
		pull(a, true);
		Jobs.waitFor(() -> !posts(a).isEmpty() && (old.isEmpty() || posts(a).get(0) != old.get(0)));
	}

	private static void reload(Activity a, String text) throws Exception {
		refresh(a);
		Jobs.waitFor(() -> index(a, text) >= 0);
	}

	/** The address (with the size) of the image that ImageLoader is showing in the view. */
	private static String image(View row, int id) {
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(id));
	}

	/** A finger's tap on the list, on the given view of one of its shown rows. */
	private static void tap(ListView lv, int position, int id) {
		View target = lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(id);
		int[] l = new int[2], t = new int[2];
		lv.getLocationInWindow(l);
		target.getLocationInWindow(t);
		float x = t[0] - l[0] + target.getWidth() / 2f, y = t[1] - l[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The like button and the likers a row shows: "已赞 A,B", or "赞 " with no likes. */
	private static String likes(View row) {
		View likers = row.findViewById(R.id.like_ll);
		return ((TextView) row.findViewById(R.id.txt_Likes)).getText() + " "
				+ (likers.getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.tv_likes)).getText() : "");
	}

	private static void tapComment(Activity a, String text, int i) {
		ListView comments = (ListView) row(a, text).findViewById(R.id.lv_commit);
		comments.performItemClick(comments.getAdapter().getView(i, null, comments), i, i);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T dialog(Class<T> type) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
				return (T) shown.get(i);
			}
		}
		return null;
	}

	private static void click(Dialog d, String button) {
		for (View v : all(d.getWindow().getDecorView())) {
			if (v instanceof Button && button.equals(((Button) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + button);
	}

	private static View find(View root, Class<?> type) {
		for (View v : all(root)) {
			if (type.isInstance(v)) {
				return v;
			}
		}
		return null;
	}

	private static List<View> all(View v) {
		List<View> l = new ArrayList<View>();
		l.add(v);
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}

	/** The texts a row shows (built off screen, so by visibility rather than isShown), lists included. */
	private static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return l;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			l.add(((TextView) v).getText().toString());
		}
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			for (int i = 0; av.getAdapter() != null && i < av.getAdapter().getCount(); i++) {
				l.addAll(texts(av.getAdapter().getView(i, null, av)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}
}
