/*
 * End-to-end Robolectric tests of the personal tab's screens. Each test logs in through the real
 * LoginActivity, or first registers a fresh user, and then talks to the backend over HTTP. The
 * helpers at the end chain activities by hand: me logs in and switches to the tab, open and screen
 * tap a view and build the started activity while pausing and stopping the one behind it, close
 * reverses that, and edit runs one detail editor through save and back. State is shared through
 * the "lnUser" preferences that log-in fills, and through Robolectric's static records of the
 * latest toast, dialog and popup, so every check reads them right after its own action.
 */
package com.pririren.haimi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;

import com.pririren.haimi.ui.*;
import com.pririren.haimi.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.*;
import java.util.*;

/** The jobs of the personal tab (我), each run from log-in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

	/**
	 * Password for every user that register() creates, used again to log them back in.
	 */
	private static final String PWD = "123456";

	/** Avatar, nick, signature, score; share with the server's text; daily sign-in once a day (a new user). */
	@Test
	public void tabShowsProfileSharesAndSignsInOnce() throws Exception {
		// The seed user has a fixed profile on the server, so its nick, signature and avatar can
		// be checked by value.
		MainActivity seed = me(Jobs.PHONE, Jobs.PASSWORD).get();
		assertTrue(shows(seed, "小海", "今天也要开心", "签到"));
		assertEquals(prefs().getString("user_score", "-"), text(seed, R.id.tv_score)); // as log-in got it
		ImageView avatar = seed.findViewById(R.id.big_head_img);
		Jobs.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64); // logo1.png, not the 48 px placeholder

		// The fragment is found by its tag, and its title and content fields are read by
		// reflection because they fill in asynchronously after the tab opens.
		Object tab = seed.getSupportFragmentManager().findFragmentByTag("personal");
		Jobs.waitFor(() -> "一起来聊天".equals(ReflectionHelpers.getField(tab, "title"))); // the stand-in's share_title
		assertEquals("免费注册，和好友聊天、分享生活、发布动态。", ReflectionHelpers.getField(tab, "content"));
		seed.findViewById(R.id.share_layout).performClick();
		// The share sheet is a PopupWindow, outside the activity's view tree, so it is found
		// through the application's record of the latest popup.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(window.getContentView(), "微信");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// A newly registered user starts at score 0 and has not signed in today, so the +5 and the
		// refusal of a second sign-in are predictable.
		ActivityController<MainActivity> tabs = me(register(), PWD);
		MainActivity main = tabs.get();
		TextView score = main.findViewById(R.id.tv_score);
		assertEquals("0", score.getText().toString());
		main.findViewById(R.id.daily_sign_layout).performClick();
		// Sign-in completes asynchronously, so the test waits on the score view instead of reading
		// it right after the click.
		Jobs.waitFor(() -> "5".equals(score.getText().toString()));
		assertEquals("已签到", text(main, R.id.daily_sign));
		assertEquals("签到成功，积分+5", ShadowToast.getTextOfLatestToast());
		// A second tap on the same day must be refused with a toast and leave the score at 5.
		main.findViewById(R.id.daily_sign_layout).performClick();
		Jobs.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5", score.getText().toString());
		// The screen is opened through the tabs controller, so MainActivity is paused and stopped
		// behind it as on a device.
		MyPointsActivity points = screen(tabs, R.id.my_points_layout); // the total as the tab shows it
		Jobs.waitFor(() -> Jobs.texts(points.findViewById(R.id.activity_my_points_listview)).contains("+5"));
		assertEquals("5", text(points, R.id.activity_my_points));
	}

	/** Avatar, birthday and every editor stored by the server, shown on return, nick and signature on the tab. */
	@Test
	public void personalDetailsEditedAndStored() throws Exception {
		// tag gives this run values that differ from anything stored by earlier runs, so the
		// checks cannot pass on old data.
		String phone = register(), tag = String.valueOf(System.nanoTime() % 100000);
		ActivityController<MainActivity> main = me(phone, PWD);
		ActivityController<PersonalDetailActivity> ctl = open(main, R.id.img_personal_detail);
		PersonalDetailActivity detail = ctl.get();
		// The phone is shown masked as its first 3 and last 4 digits, e.g. 13912345678 gives
		// 139****5678, and the default nick is 用户5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(detail, R.id.activity_personal_detail_tv_phone));
		assertEquals("用户" + phone.substring(7), text(detail, R.id.activity_personal_detail_tv_nickname));

		detail.findViewById(R.id.activity_personal_detail_ll_change_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册选取
		// The gallery request is not answered here; cropAndUpload gives it a result holding the
		// file Uri of a generated PNG, as a gallery app would.
		Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// false makes cropAndUpload confirm the crop with the button; the returned logo URL is
		// compared with the stored one at the end.
		String logo = cropAndUpload(detail, gallery, new Intent().setData(Uri.fromFile(picture(new File(detail.getCacheDir(), "picture.png")))), false);

		detail.findViewById(R.id.personal_birthday_layout).performClick();
		// The month wheel takes the calendar number, so 3 comes back as "03" in the shown date.
		pickDate(detail, 1995, 3, 7);
		assertEquals("1995-03-07", text(detail, R.id.activity_personal_detail_tv_day));
		// The date is shown at once but reaches the preferences later, so the test waits for it
		// there.
		Jobs.waitFor(() -> "1995-03-07".equals(prefs().getString("user_birthday", "")));

		// Each edit opens its editor from the detail screen and returns before the next one
		// starts, so the detail screen is resumed between edits.
		edit(ctl, R.id.personal_nickname_layout, R.id.activity_edit_nickname_edt, "昵称" + tag);
		edit(ctl, R.id.personal_name_layout, R.id.activity_edit_name_edt, "姓名" + tag);
		edit(ctl, R.id.personal_address_layout, R.id.activity_edit_address_edt, "地址" + tag);
		// Sex is set by tapping the 女 option rather than typing, hence the null value.
		edit(ctl, R.id.personal_sex_layout, R.id.woman, null);
		// The password changes here, so the later log-in at the end must use 654321.
		edit(ctl, R.id.change_pwd_layout, R.id.activity_change_pwd_edt_newpwd, "654321");
		assertTrue(shows(detail, "昵称" + tag, "姓名" + tag, "地址" + tag, "女"));
		// Closing brings MainActivity back through restart and resume, which is when the tab must
		// show the new nick.
		close(ctl, main);
		assertEquals("昵称" + tag, text(main.get(), R.id.per_fragment_pwesional_tv_nickname));
		// the signature alone, which reaches the tab too
		ctl = open(main, R.id.img_personal_detail);
		edit(ctl, R.id.personal_sign_layout, R.id.activity_edit_sign_edt, "签名" + tag);
		assertEquals("签名" + tag, text(ctl.get(), R.id.activity_personal_detail_tv_sign));
		close(ctl, main);
		assertEquals("签名" + tag, text(main.get(), R.id.per_fragment_pwesional_tv_address));

		// the server holds it all: a new log-in (which stores its reply) with the new password shows it
		PersonalDetailActivity again = screen(me(phone, "654321"), R.id.img_personal_detail);
		assertTrue(shows(again, "昵称" + tag, "姓名" + tag, "女", "1995-03-07", "地址" + tag, "签名" + tag));
		// The stored logo must equal the URL the upload produced, so the upload reached the server
		// and not only this device.
		assertEquals(logo, prefs().getString("user_logo", ""));
	}

	/** The avatar from the camera: refused without storage; with it, the photo taken is cropped and uploaded. */
	@Test
	public void avatarFromCamera() throws Exception {
		PersonalDetailActivity detail = screen(me(register(), PWD), R.id.img_personal_detail);
		// Empties the queue of activities started for result, so the null check after the refused
		// click below sees only what that click started.
		while (shadowOf(detail).getNextStartedActivityForResult() != null) {
			// what was started before
		}
		// With storage removed, choosing the camera must stop at a toast and start nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		detail.findViewById(R.id.activity_personal_detail_ll_change_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		assertEquals("请插入sd卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Media under the MediaStore authority, so whatever the app passes to the media
		// store's call is kept in Media.scanned.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		detail.findViewById(R.id.activity_personal_detail_ll_change_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// picture writes a real PNG at that path before the camera result arrives, so an image is
		// there when the app reads it.
		picture(new File(Media.scanned)); // the photo taken, where the intent asked
		// A null result intent is what a camera returns after writing to the requested output;
		// this time the crop is confirmed through the menu.
		cropAndUpload(detail, camera, null, true);
	}

	/** Each editor refuses an empty field, the password editor also two different ones, sending nothing. */
	@Test
	public void editorsRefuseEmptyFields() throws Exception {
		int pwd = R.id.activity_change_pwd_edt_newpwd, pwd2 = R.id.activity_change_pwd_edt_newpwd2;
		// Each row is the editor class, the expected toast, then pairs of field id and text; a
		// single space must be refused just like an empty field.
		Object[][] editors = {{EidtInfomationActivity.class, "用户昵称修改不能为空!", R.id.activity_edit_nickname_edt, " "},
				{EidtNameActivity.class, "用户名修改不能为空!", R.id.activity_edit_name_edt, " "},
				{EidtSignActivity.class, "个性签名修改不能为空!", R.id.activity_edit_sign_edt, " "},
				{EidtAddressActivity.class, "地址修改不能为空!", R.id.activity_edit_address_edt, " "},
				{EidtBirthDayActivity.class, "用户生日修改不能为空!", R.id.activity_edit_birthday_edt, " "},
				{ChangePwdActivity.class, "密码不能为空!", pwd, " ", pwd2, " "},
				{ChangePwdActivity.class, "两次输入的密码不一致!", pwd, "111111", pwd2, "222222"}};
		for (Object[] e : editors) { // not logged in: had it sent anything, the server's 请先登录 would be the toast
			@SuppressWarnings("unchecked")
			Activity editor = Robolectric.buildActivity((Class<Activity>) e[0]).setup().get();
			// From index 2 on, the row holds id and text pairs, so i steps by 2, and the password
			// rows fill both fields.
			for (int i = 2; i < e.length; i += 2) {
				Jobs.type(editor, (Integer) e[i], (String) e[i + 1]);
			}
			// The toast record is reset so a toast left by the previous editor cannot satisfy the
			// check.
			ShadowToast.reset();
			editor.findViewById(R.id.btn_next).performClick();
			assertEquals(e[1], ShadowToast.getTextOfLatestToast());
			// A refused save must leave the editor open.
			assertFalse(editor.isFinishing());
		}
	}

	/** The birthday editor, started (nothing in the app starts it), picks a date and stores it. */
	@Test
	public void birthdayEditorStoresPickedDate() throws Exception {
		String phone = register();
		me(phone, PWD);
		// The editor is built by hand with the stored birthday as its user_birthday extra.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EidtBirthDayActivity.class)
				.putExtra("user_birthday", prefs().getString("user_birthday", ""));
		EidtBirthDayActivity editor = Robolectric.buildActivity(EidtBirthDayActivity.class, start).setup().get();
		editor.findViewById(R.id.activity_edit_birthday_edt).performClick();
		pickDate(editor, 2001, 12, 31);
		assertEquals("2001-12-31", text(editor, R.id.activity_edit_birthday_edt));
		editor.findViewById(R.id.btn_next).performClick();
		// Finishing marks a successful save; the toast is checked only after that.
		Jobs.waitFor(editor::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// A new log-in reloads the profile, so the detail screen shows the date the server now
		// holds.
		PersonalDetailActivity detail = screen(me(phone, PWD), R.id.img_personal_detail);
		assertEquals("2001-12-31", text(detail, R.id.activity_personal_detail_tv_day));
	}

	/** Empty content refused without sending; sent content answered by the server. */
	@Test
	public void feedbackSentAndEmptyRefused() throws Exception {
		FeedBackActivity feedback = screen(me(Jobs.PHONE, Jobs.PASSWORD), R.id.feed_back_layout);
		Jobs.type(feedback, R.id.activity_feed_back_edt_title, "标题");
		// The count taken before the click shows that the refused attempt opened no dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		feedback.findViewById(R.id.activity_feed_back_btn_commit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		Jobs.type(feedback, R.id.activity_feed_back_edt_content, "反馈" + System.nanoTime());
		String token = prefs().getString("token", ""); // refused while the token is stale, the progress closes
		prefs().edit().putString("token", "stale").commit();
		feedback.findViewById(R.id.activity_feed_back_btn_commit).performClick();
		// Read right after the click, this is the progress dialog the send opened, which must
		// close again once the refusal arrives.
		Dialog refused = ShadowDialog.getLatestDialog();
		Jobs.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isShowing());
		assertFalse(feedback.isFinishing());
		// The real token is put back so the next send succeeds.
		prefs().edit().putString("token", token).commit();
		feedback.findViewById(R.id.activity_feed_back_btn_commit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Jobs.waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
	}

	/** The newer version downloads with progress, fails the signature check, is deleted, the user is told. */
	@Test
	public void updateDownloadedThenRefusedBySignature() throws Exception {
		UpgradeActivity up = screen(me(Jobs.PHONE, Jobs.PASSWORD), R.id.update_layout);
		// Both the button and serverAPKPath depend on the version check's reply, so both are
		// awaited before tapping.
		Jobs.waitFor(() -> up.findViewById(R.id.btn_update).isShown() && ReflectionHelpers.getField(up, "serverAPKPath") != null);
		assertEquals("发现最新版本V2.0,您已经落后喽!", text(up, R.id.tv_version));
		up.findViewById(R.id.btn_update).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Jobs.waitFor(() -> "下载失败，安装包无效!".equals(ShadowToast.getTextOfLatestToast()));
		List<ProgressBar> bar = new ArrayList<>();
		// The progress bar is searched in the dialog's own window, since the dialog is not part of
		// the activity's views.
		collect(dialog.getWindow().getDecorView(), ProgressBar.class, bar);
		// A progress of 100 shows the download completed, so the refusal came from the signature
		// check and not from a broken transfer.
		assertEquals(100, bar.get(0).getProgress());
		assertFalse(dialog.isShowing());
		// The downloaded file must be deleted after the refusal.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "LN_haimi.apk").exists());
		assertNull(shadowOf(up).getNextStartedActivity()); // no installer
	}

	/** The total the tab shows, the records newest first, the next page (empty) adding nothing. */
	@Test
	public void myPointsShowTotalAndRecords() throws Exception {
		ActivityController<MainActivity> main = me(Jobs.PHONE, Jobs.PASSWORD);
		String total = text(main.get(), R.id.tv_score);
		MyPointsActivity points = screen(main, R.id.my_points_layout);
		ListView list = points.findViewById(R.id.activity_my_points_listview);
		// At least three rows means the first page has loaded.
		Jobs.waitFor(() -> list.getAdapter().getCount() >= 3);
		assertEquals(total, text(points, R.id.activity_my_points));
		int count = list.getAdapter().getCount();
		List<String> rows = Jobs.texts(list);
		// The message lists the rows when the check fails.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("+100", "2026-12-01 09:00:00", "发布动态")));
		// The registration reward's label is the third text from the end, which puts it in the
		// last row, as the oldest record.
		assertEquals("注册奖励", rows.get(rows.size() - 3));
		View refresh = points.findViewById(R.id.my_points_refresh_view);
		// A 300 px upward drag from the middle pulls up the footer that loads the next page.
		pull(refresh, -300);
		// 正在加载 is shown while the page loads, and its disappearance ends the wait below.
		assertTrue(Jobs.texts(refresh).contains("正在加载"));
		Jobs.waitFor(() -> !Jobs.texts(refresh).contains("正在加载"));
		// The next page is empty, so the row count stays the same.
		assertEquals(count, list.getAdapter().getCount());
	}

	/** News opens a message's page; a push registration id goes with log-in; an opened notification opens its page. */
	@Test
	public void newsAndPush() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String id = JPushInterface.getRegistrationID(app);
		// The broadcast hands the app the registration id, which the log-in below sends along.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra("cn.jpush.android.REGISTRATION_ID", id));
		// The receiver runs during this idle, before the log-in starts.
		idle();
		NewsActivity news = screen(me(Jobs.PHONE, Jobs.PASSWORD), R.id.news_layout);
		assertEquals(id, prefs().getString("user_push_channel_id", "")); // sent by log-in, answered back
		ListView list = news.findViewById(R.id.news_listview);
		Jobs.waitFor(() -> list.getAdapter().getCount() >= 3);
		// The first text of the list is the first row's title, so this message must come first.
		assertEquals("新版本发布", Jobs.texts(list).get(0));
		shadowOf(list).performItemClick(0);
		// Each message page is identified by its push_history_id, which is 3 for this row.
		assertPage(Jobs.next(news), "3", "新版本发布");

		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "签到送积分")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\",\"content\":\"2\"}"));
		idle();
		// The start is recorded on the application, because the receiver has no activity to start
		// from.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsWebViewActivity.class.getName(), started.getComponent().getClassName());
		assertPage(Robolectric.buildActivity(NewsWebViewActivity.class, started).setup().get(), "2", "签到送积分");
	}

	/** Settings opens the password editor and clears the cache; the life service screen when started. */
	@Test
	public void settingsAndLifeService() throws Exception {
		ActivityController<MainActivity> main = me(Jobs.PHONE, Jobs.PASSWORD);
		// The life service row only shows a toast; LifeServiceActivity itself is built directly
		// further down.
		main.get().findViewById(R.id.life_service_layout).performClick();
		assertEquals("正在开发中!!", ShadowToast.getTextOfLatestToast());
		SettingActivity settings = screen(main, R.id.settings_layout);
		assertTrue(shows(settings, "设置", "修改密码", "清除缓存"));
		settings.findViewById(R.id.setting_change_pwd_layout).performClick();
		// The password editor is only checked as started, not built.
		assertEquals(ChangePwdActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// An entry put into ACache before clearing must be gone afterwards, showing that the clear
		// reached that cache.
		ACache.get(settings).put("k", "v", 100);
		settings.findViewById(R.id.setting_clear_cache_layout).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertNull(ACache.get(settings).getAsString("k"));

		LifeServiceActivity life = Robolectric.buildActivity(LifeServiceActivity.class).setup().get();
		assertTrue(shows(life, "生活服务", "水费", "周边服务", "暂未开通，敬请期待"));
		shadowOf((GridView) life.findViewById(R.id.gview)).performItemClick(0);
		assertEquals("暂未开通，敬请期待", ShadowToast.getTextOfLatestToast());
	}

	/** The device's media store: scanning a file (a camera intent's file:// output) gives it a content Uri. */
	public static class Media extends ContentProvider {
		/**
		 * The field is static so the test can read the path after whichever provider instance
		 * handled the call.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * The remaining operations return null or 0; only call carries data.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// ---- helpers ----

	private static SharedPreferences prefs() {
		// This is the preferences file that log-in fills with the token and profile fields the
		// tests read back.
		return RuntimeEnvironment.getApplication().getSharedPreferences("lnUser", Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shows(Activity a, String... texts) {
		// The whole window is searched, so a text counts wherever it is shown, but hidden views do
		// not count.
		return Jobs.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList(texts));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Registers a new user through RegisterActivity (password 123456) and returns its phone. */
	private static String register() throws Exception {
		// The phone is 139 plus the clock in microseconds mod 10^8, zero-padded to eight digits: a
		// nanoTime of 1234567890123456 gives 67890123, so the phone is 13967890123. That is eleven
		// digits, matching the 3 + 4 digit masking checked elsewhere.
		String phone = "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.em_activity_login_register).performClick();
		RegisterActivity reg = Jobs.next(login);
		Jobs.type(reg, R.id.activity_register_edt_phone, phone);
		Jobs.type(reg, R.id.activity_register_edt_pwd, PWD);
		Jobs.type(reg, R.id.activity_register_edt_pwd2, PWD);
		reg.findViewById(R.id.activity_register_btn).performClick();
		// The register screen finishes only on success; the toast confirms it.
		Jobs.waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		return phone;
	}

	/** Logs in and opens the 我 tab. */
	private static ActivityController<MainActivity> me(String phone, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Jobs.type(login, R.id.username, phone);
		Jobs.type(login, R.id.password, pwd);
		login.findViewById(R.id.em_activity_login_submit).performClick();
		Jobs.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Unlike Jobs.login, this returns the controller, so later steps can pause, stop and
		// restart MainActivity.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		main.get().findViewById(R.id.tv_tab_me).performClick();
		// The idle lets the loading that the tab switch posted run before the tab is read.
		idle();
		return main;
	}

	/** Taps a view of a resumed screen; the screen it opens, the first one stopped behind it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, int id) throws Exception {
		from.get().findViewById(id).performClick();
		Jobs.waitFor(() -> shadowOf(from.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		// The screen behind is paused before the next one is built and stopped after, the order
		// Android follows when one activity starts another, so callbacks that refresh on return
		// run as on a device.
		from.pause();
		ActivityController<T> next = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		from.stop();
		return next;
	}

	private static <T extends Activity> T screen(ActivityController<? extends Activity> from, int id) throws Exception {
		return PersonalJobsTest.<T>open(from, id).get();
	}

	/** The top screen finished (else its back button tapped); the one behind it comes back. */
	private static void close(ActivityController<? extends Activity> top, ActivityController<? extends Activity> behind) {
		// A screen that finished itself on save is not tapped again; otherwise its back button
		// finishes it.
		if (!top.get().isFinishing()) {
			top.get().findViewById(R.id.btn_back).performClick();
		}
		// This is the order of going back on a device: the top screen paused, the one behind
		// restarted and resumed, then the top screen stopped and destroyed.
		top.pause();
		behind.restart().start().resume();
		top.stop().destroy();
	}

	/** Opens an editor from the details, types (or, value null, taps) the new value, saves, and comes back. */
	private static void edit(ActivityController<PersonalDetailActivity> detail, int row, int field, String value) throws Exception {
		ActivityController<Activity> ctl = open(detail, row);
		Activity editor = ctl.get();
		if (value == null) {
			editor.findViewById(field).performClick();
		} else {
			Jobs.type(editor, field, value);
		}
		// The password editor needs the same value in its second field as well.
		if (editor instanceof ChangePwdActivity) {
			Jobs.type(editor, R.id.activity_change_pwd_edt_newpwd2, value);
		}
		editor.findViewById(R.id.btn_next).performClick();
		Jobs.waitFor(editor::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		close(ctl, detail);
	}

	/** Answers the picker with the picture, crops it in PickPhotoActivity (confirmed by its button or menu); the uploaded logo as the server now gives it. */
	private static String cropAndUpload(PersonalDetailActivity detail, Intent picker, Intent picked, boolean menu) throws Exception {
		// Answering the picker makes the detail screen start PickPhotoActivity for result.
		shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, picked);
		// The crop request is peeked before Jobs.next takes it off the queue, because its intent
		// is needed to return the result.
		Intent crop = shadowOf(detail).peekNextStartedActivityForResult().intent;
		PickPhotoActivity pick = Jobs.next(detail);
		if (menu) {
			shadowOf(pick).clickMenuItem(R.id.id_action_clip);
		} else {
			pick.findViewById(R.id.tv_sure).performClick();
		}
		assertTrue(pick.isFinishing());
		// The crop's result code and intent are handed back to the detail screen by hand, which
		// then uploads the image.
		shadowOf(detail).receiveResult(crop, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// The upload is done once the stored logo points under /files/up.
		Jobs.waitFor(() -> prefs().getString("user_logo", "").contains("/files/up"));
		String logo = prefs().getString("user_logo", "");
		// The URL is actually fetched, so the image must be served by the server and not just
		// stored locally.
		assertEquals(200, ((HttpURLConnection) new URL(logo).openConnection()).getResponseCode());
		return logo;
	}

	/** Sets the shown TimePickerView's wheels and taps 确定. */
	private static void pickDate(Activity a, int y, int m, int d) {
		ViewGroup content = a.findViewById(android.R.id.content);
		List<NumberPicker> wheels = new ArrayList<>();
		// The first three NumberPickers in tree order are taken as the year, month and day wheels.
		collect(content, NumberPicker.class, wheels);
		wheels.get(0).setValue(y);
		wheels.get(1).setValue(m);
		wheels.get(2).setValue(d);
		click(content, "确定");
		idle();
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> void collect(View v, Class<V> type, List<V> out) {
		if (type.isInstance(v)) {
			out.add((V) v);
		}
		// A NumberPicker's children are not searched, so its inner text fields are neither
		// collected nor matched as labels by click.
		if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	private static void click(View root, String label) {
		List<TextView> views = new ArrayList<>();
		collect(root, TextView.class, views);
		for (TextView tv : views) {
			// Only a shown view with exactly this text is tapped, the first one in tree order.
			if (label.equals(tv.getText().toString()) && tv.isShown()) {
				tv.performClick();
				return;
			}
		}
		fail("no " + label);
	}

	/** A picture on the device */
	private static File picture(File f) throws Exception {
		// Writes a solid 200×200 PNG to f, giving the app a real, decodable image to crop and
		// upload.
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Drags on a view from its middle by dy pixels. */
	private static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, each dy/10 further and 10 ms apart, then the release at t+200; with dy
			// -300 the finger rises from the middle to 300 px above it in steps of 30.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The web view loaded the stand-in's push detail page for that id, which has that title. */
	private static void assertPage(NewsWebViewActivity page, String id, String title) throws Exception {
		String url = shadowOf((WebView) page.findViewById(R.id.baseweb_webview)).getLastLoadedUrl();
		// Only the tail of the URL is checked, so any base address the app uses passes.
		assertTrue(url, url.endsWith("s=/Home/index/pushDetail&push_history_id=" + id));
		try (InputStream in = new URL(url).openStream()) {
			// With \A as the delimiter the Scanner returns the whole body as one token, and that
			// token must contain the title.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<title>" + title + "</title>"));
		}
	}
}
