/*
 * Drives the app's friends screens end to end under Robolectric, starting each job from the main
 * screen or a freshly built activity and waiting on a test server's replies through Jobs.waitFor.
 * Users are created through RegisterActivity with a per-class counter, so every test gets fresh
 * accounts whose server nick is derived from the phone by nickOf. Helpers chain in a fixed order:
 * log in, open a 好友 row, find a list row by its text, open the started activity, and wait for the
 * profile reply with loaded before tapping its buttons. A nested ContentProvider serves the phone
 * book and SIM rows that the contacts screen reads, and an expired token is written straight into
 * preferences to make the server refuse.
 */
package com.pririren.haimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.ui.BigHeadActivity;
import com.pririren.haimi.ui.ChatActivity;
import com.pririren.haimi.ui.LnContactsActivity;
import com.pririren.haimi.ui.LnFriendDetialActivity;
import com.pririren.haimi.ui.MainActivity;
import com.pririren.haimi.ui.NewFriendsMsgActivity;
import com.pririren.haimi.ui.RegisterActivity;
import com.pririren.haimi.ui.SeachFriendsActivity;
import com.pririren.haimi.utils.LnContactsEntityUtils;
import com.pririren.haimi.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The friends jobs, each run from its start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	/** Hot users, people you may know, an empty keyword refused, a keyword searched over https; a row without an avatar shows none. */
	@Test
	public void addFriendsShowsUsersAndSearches() throws Exception {
		// The returned phone is not needed; only the extra user without an avatar matters for the
		// recycled-row check at position 2 below.
		register(); // one without an avatar, listed after 阿杰 and 晴天
		Activity add = friendsRow(Jobs.login(Jobs.PHONE, Jobs.PASSWORD), R.id.tv_add_friends);
		AbsListView hot = add.findViewById(R.id.gridView_hot_user), may = add.findViewById(R.id.listview_may_konw_friends);
		Jobs.waitFor(() -> hot.getChildCount() == 3 && may.getChildCount() > 0);
		assertEquals(Arrays.asList("小米", "阿杰", "晴天"), Jobs.texts(hot));
		assertEquals("阿杰", Jobs.texts(may).get(0)); // 小米, listed before him, is already a friend
		assertFalse(Jobs.texts(may).contains("3")); // a row shows no user id
		// Position 2 of the may-know list is the new user, because the friend who heads the hot
		// grid is left out of this list.
		placeholderWhenRecycled(may, 2);

		add.findViewById(R.id.btn_next).performClick();
		// An empty keyword must only raise this toast; the next assertion proves that no search
		// screen was started.
		assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());

		Jobs.type(add, R.id.activity_add_friends_edt_keyword, "晴");
		add.findViewById(R.id.btn_next).performClick();
		SeachFriendsActivity search = Jobs.next(add);
		ListView list = search.findViewById(R.id.my_friends_list);
		Jobs.waitFor(() -> list.getChildCount() > 0);
		assertTrue(Jobs.texts(list).contains("晴天"));
		assertFalse(Jobs.texts(list).contains("4"));

		// Builds the search screen directly with key "1", which the comment on the last line
		// expects to return the existing users and then the new ones, so position 3 is a row
		// without an avatar.
		ListView all = Robolectric.buildActivity(SeachFriendsActivity.class, new Intent().putExtra("key", "1")).setup().get()
				.findViewById(R.id.my_friends_list);
		Jobs.waitFor(() -> all.getChildCount() > 3);
		placeholderWhenRecycled(all, 3); // 小米 阿杰 晴天, then the new users
	}

	/** Search results come ten a page; pulling up appends the next page until there is no more. */
	@Test
	public void searchPagesOnPullUp() throws Exception {
		// The microsecond clock gives six digits, so a run at 123456 µs gets prefix "19123456" and
		// phones "19123456001" to "19123456011", eleven users that only this run's keyword
		// matches.
		String prefix = String.format("19%06d", System.nanoTime() / 1000 % 1000000);
		for (int i = 1; i <= 11; i++) {
			register(prefix + String.format("%03d", i));
		}
		Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		SeachFriendsActivity search = Robolectric.buildActivity(SeachFriendsActivity.class,
				new Intent().putExtra("key", prefix)).setup().get();
		ListView list = search.findViewById(R.id.my_friends_list);
		// getCount counts adapter items rather than shown rows, so exactly 10 proves one page of
		// ten; the first pull adds the eleventh and the second pull finds nothing and toasts.
		Jobs.waitFor(() -> list.getCount() == 10);
		pullUp(list);
		Jobs.waitFor(() -> list.getCount() == 11);
		pullUp(list);
		Jobs.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, list.getCount());
	}

	/** A profile from the server, then from the cache; the big avatar; the user's posts. */
	@Test
	public void profileShowsUserAvatarAndPosts() throws Exception {
		Activity add = friendsRow(Jobs.login(Jobs.PHONE, Jobs.PASSWORD), R.id.tv_add_friends);
		LnFriendDetialActivity profile = openRow(add, add.findViewById(R.id.gridView_hot_user), "晴天").get();
		loaded(profile);
		assertTrue(Jobs.texts(profile.getWindow().getDecorView())
				.containsAll(Arrays.asList("晴天", "女", "138****0004", "济南市历下区", "喜欢拍照")));
		// Only create() runs, with no resume, so any nick shown must come from the cached profile
		// rather than a server reply.
		LnFriendDetialActivity again = Robolectric.buildActivity(LnFriendDetialActivity.class, profile.getIntent()).create().get();
		assertEquals("晴天", nick(again)); // before any reply: from the cache

		ImageView logo = profile.findViewById(R.id.ln_activity_friend_detial_logo);
		Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap(); // the avatar may still be loading
		logo.performClick();
		BigHeadActivity big = Jobs.next(profile);
		ImageView image = big.findViewById(R.id.activity_big_head_img);
		// assertSame requires the big-avatar screen to show the very Bitmap object the profile
		// held at the tap, not a reloaded copy.
		assertSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());

		profile.findViewById(R.id.ln_activity_friends_lin).performClick();
		Activity posts = Jobs.next(profile);
		Jobs.waitFor(() -> Jobs.texts(posts.getWindow().getDecorView()).contains("午饭"));

		expireToken(); // the server's refusal is told; it is not shown, saved over the contact or cached
		LnFriendDetialActivity refused = Robolectric.buildActivity(LnFriendDetialActivity.class, profile.getIntent()).setup().get();
		// The wait ends on either the refusal toast or an empty nick; the next line then requires
		// the cached nick to still be shown.
		Jobs.waitFor(() -> EXPIRED.equals(ShadowToast.getTextOfLatestToast()) || nick(refused).isEmpty());
		assertEquals("晴天", nick(refused));
		// After the refusal no contact row may exist with an empty id, checked through UserDao's
		// lookup by id.
		assertNull(new UserDao().findContactById(""));
		// A fresh create-only profile still shows the cached nick, so the refused reply did not
		// overwrite the cache.
		assertEquals("晴天", nick(Robolectric.buildActivity(LnFriendDetialActivity.class, profile.getIntent()).create().get()));
	}

	/** A request sent from a stranger's profile shows to that user as pending. */
	@Test
	public void friendRequestShowsAsPending() throws Exception {
		// Both accounts are new, so neither is the other's friend before the request.
		String a = register(), b = register();
		request(a, b);
		assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
		NewFriendsMsgActivity msgs = friendsRow(Jobs.login(b, "123456"), R.id.tv_new_friends);
		View row = row(msgs.findViewById(R.id.list), nickOf(a));
		assertTrue(Jobs.texts(row).contains("通讯录好友")); // the request's friend_from_type (always 0 from this screen)
		assertEquals(View.VISIBLE, row.findViewById(R.id.ln_contacts_add).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ln_contacts_refuse).getVisibility());
	}

	/** Requests accepted or refused in the list, or accepted from the profile; friends saved through UserDao. */
	@Test
	public void requestsAcceptedOrRefused() throws Exception {
		String x = register(), y = register(), z = register(), w = register();
		request(y, x);
		request(z, x);
		request(w, x);
		// Contacts are stored under "hm" plus the phone, which is why the UserDao lookups below
		// prefix it.
		NewFriendsMsgActivity msgs = friendsRow(Jobs.login(x, "123456"), R.id.tv_new_friends);
		ListView list = msgs.findViewById(R.id.list);
		row(list, nickOf(y)).findViewById(R.id.ln_contacts_add).performClick();
		state(list, nickOf(y), "已添加");
		row(list, nickOf(z)).findViewById(R.id.ln_contacts_refuse).performClick();
		state(list, nickOf(z), "已拒绝");
		LnFriendDetialActivity profile = openRow(msgs, list, nickOf(w)).get();
		loaded(profile);
		profile.findViewById(R.id.ln_activity_friend_detial_submit).performClick();
		// Accepting from the profile closes it; waiting on isFinishing orders the toast check
		// after the server reply.
		Jobs.waitFor(profile::isFinishing);
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());

		// Accepted users are saved with add state "0"; the refused user has no contact row at all.
		assertEquals("0", new UserDao().findContact("hm" + y).getUserAddState());
		assertEquals("0", new UserDao().findContact("hm" + w).getUserAddState());
		assertNull(new UserDao().findContact("hm" + z));
		// A fresh 新的朋友 screen must show the same three states, so they come from stored data and
		// not from the first screen's memory.
		ListView again = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get().findViewById(R.id.list);
		state(again, nickOf(y), "已添加");
		state(again, nickOf(z), "已拒绝");
		state(again, nickOf(w), "已添加");
	}

	/** A friend's remark, set from the profile, then shown there. */
	@Test
	public void remarkShowsOnProfile() throws Exception {
		String a = register(), b = register();
		NewFriendsMsgActivity msgs = befriend(a, b);
		ActivityController<LnFriendDetialActivity> profile = openRow(msgs, msgs.findViewById(R.id.list), nickOf(a));
		loaded(profile.get());
		profile.get().findViewById(R.id.ln_activity_friend_detial_change_name).performClick();
		Activity remarks = Jobs.next(profile.get());
		Jobs.type(remarks, R.id.activity_edit_message_edt, "老同学");
		remarks.findViewById(R.id.btn_next).performClick();
		Jobs.waitFor(remarks::isFinishing);
		assertEquals("修改备注成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the still-open profile makes it show the new remark, in the form
		// remark followed by the nick in brackets.
		profile.pause().resume();
		Jobs.waitFor(() -> nick(profile.get()).equals("老同学(" + nickOf(a) + ")"));
	}

	/** Complain, delete and block from a friend's profile menu. */
	@Test
	public void friendComplainedDeletedAndBlocked() throws Exception {
		String a = register(), b = register(), c = register();
		// c's request is sent before a and b become friends, so b's 新的朋友 list holds both.
		request(c, b);
		NewFriendsMsgActivity msgs = befriend(a, b);
		ListView list = msgs.findViewById(R.id.list);
		row(list, nickOf(c)).findViewById(R.id.ln_contacts_add).performClick();
		state(list, nickOf(c), "已添加");

		// The menu item ids do not match their actions: this one complains, add_friend_layout
		// deletes and feed_back_layout blocks, as the toasts show.
		Activity profile = menu(msgs, nickOf(c), R.id.group_chat_layout);
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		assertTrue(profile.isFinishing());

		profile = menu(msgs, nickOf(a), R.id.add_friend_layout); // a's profile not cached yet: loaded() waits for the reply
		Jobs.waitFor(profile::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		LnContactsEntity left = new UserDao().findContact("hm" + a); // a profile reply still on its way saves a as a stranger
		// Either no row is left or a row with add state "1" is left, depending on whether a late
		// profile reply arrived after the delete.
		assertTrue(left == null || "1".equals(left.getUserAddState()));
		ListView again = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get().findViewById(R.id.list);
		Jobs.waitFor(() -> Jobs.texts(again).contains(nickOf(c)) && !Jobs.texts(again).contains(nickOf(a))); // the reply, after the cache

		profile = menu(msgs, nickOf(c), R.id.feed_back_layout);
		Jobs.waitFor(profile::isFinishing);
		assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());
		// Lets main-looper work posted up to ten seconds ahead run before the chat is opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "hm" + c)).setup().get();
		send(chat, "在吗");
		// Sending to the blocked friend fails with the IM's black-list message, shown as a toast.
		assertEquals("user is in the black list", ShadowToast.getTextOfLatestToast());
	}

	/** 发消息 on a friend's profile opens the chat, which sends and lists text through the IM. */
	@Test
	public void messageSentFromProfile() throws Exception {
		Activity add = friendsRow(Jobs.login(Jobs.PHONE, Jobs.PASSWORD), R.id.tv_add_friends);
		LnFriendDetialActivity profile = openRow(add, add.findViewById(R.id.gridView_hot_user), "小米").get();
		View sendMessage = profile.findViewById(R.id.ln_activity_friend_detial_sendMessage);
		Jobs.waitFor(() -> sendMessage.getVisibility() == View.VISIBLE);
		sendMessage.performClick();
		ChatActivity chat = Jobs.next(profile);
		// The chat title uses the friend's remark instead of her nick.
		assertEquals("米米", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString()); // 小米 by her remark
		String text = "你好" + System.nanoTime();
		send(chat, text);
		assertTrue(Jobs.texts(chat.getWindow().getDecorView()).contains("我: " + text));

		// Logging in as the receiving account and opening a chat with the sender shows the same
		// text prefixed by the sender's account id.
		Jobs.login("13800000002", Jobs.PASSWORD);
		ChatActivity other = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "hm13800000001")).setup().get();
		assertTrue(Jobs.texts(other.getWindow().getDecorView()).contains("hm13800000001: " + text));
	}

	/** The device's contacts matched by the server, sorted by pinyin initial; the side bar jumps to a letter. */
	@Test
	public void phoneContactsSortedAndMatched() throws Exception {
		String user = register();
		// SIM rows are read before the phone book, so Ann sorts ahead of Alice within A.
		Contacts.sim = new String[][]{{"Ann", "13910086114"}, {"10086", "10086"}}; // read first; 10086 and 114 are inside Ann's number
		// Seventeen book rows plus two SIM rows make 19; the row carrying the logged-in user's own
		// phone is dropped, leaving the 18 counted below.
		Contacts.rows = new String[][]{{"张三", "13800000002"}, {"王五", user}, {"李四", "137 0000 0099"}, {"110", "110"},
				{"我", Jobs.PHONE}, {"Kim", "13700000011"}, {"Jim", "13700000010"}, {"Ivy", "13700000009"}, {"Hal", "13700000008"},
				{"Gus", "13700000007"}, {"Fay", "13700000006"}, {"Eve", "13700000005"}, {"Dave", "13700000004"},
				{"Carl", "13700000003"}, {"Bob", "13700000002"}, {"Alice", "13700000001"}, {"114", "114"}};
		// One provider class serves both authorities; query picks the SIM rows by the authority
		// "icc".
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Contacts.class, "icc");
		LnContactsActivity contacts = friendsRow(Jobs.login(Jobs.PHONE, Jobs.PASSWORD), R.id.tv_phone_contacts);
		ListView list = contacts.findViewById(R.id.ln_contacts_list);
		Jobs.waitFor(() -> list.getCount() == 18);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			names.append(((LnContactsEntity) list.getItemAtPosition(i)).getName()).append(' ');
		}
		// Latin names come first by initial, then Chinese names by pinyin initial L, W, Z, then
		// the all-digit names last.
		assertEquals("Ann Alice Bob Carl Dave Eve Fay Gus Hal Ivy Jim Kim 李四 王五 张三 10086 110 114 ", names.toString());

		SideBar bar = contacts.findViewById(R.id.sidrbar);
		// Dividing the bar into 27 slots, 2.5/27 is the middle of slot 2, the letter C, which puts
		// Carl (position 3) at the top.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 2.5f / 27); // C
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(3, list.getFirstVisiblePosition());
		// Slot 11 is L, and 李四 sits at position 12 right after Kim at 11; the dialog view shows
		// the touched letter.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() * 11.5f / 27); // L
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("L", ((TextView) contacts.findViewById(R.id.dialog)).getText().toString());
		assertEquals(12, list.getFirstVisiblePosition());
		// A number without an account shows no button text, a registered stranger shows 添加, a
		// friend shows 已添加.
		assertEquals(Arrays.asList("L", "李四", "137 0000 0099"), Jobs.texts(row(list, "李四"))); // no account
		assertEquals(Arrays.asList("W", "王五", user, "添加"), Jobs.texts(row(list, "王五")));
		assertEquals(Arrays.asList("Z", "张三", "13800000002", "已添加"), Jobs.texts(row(list, "张三")));
	}

	/** setUserAvatar for yourself, a saved friend and an unknown user fetched from the server. */
	@Test
	public void userAvatarForSelfFriendAndStranger() throws Exception {
		String stranger = register(), other = register();
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		ImageView image = new ImageView(main);
		TextView text = new TextView(main);
		// Your own account shows your nick and a saved friend shows the remark, both without a
		// server call.
		LnContactsEntityUtils.setUserAvatar(main, "hm13800000001", image, text);
		assertEquals("小海", text.getText().toString());
		LnContactsEntityUtils.setUserAvatar(main, "hm13800000002", image, text);
		assertEquals("米米", text.getText().toString());
		// The stranger is not stored before the call; after it the fetched nick is both shown and
		// saved.
		assertNull(LnContactsEntityUtils.getUserInfo("hm" + stranger));
		LnContactsEntityUtils.setUserAvatar(main, "hm" + stranger, image, text);
		Jobs.waitFor(() -> nickOf(stranger).equals(text.getText().toString()));
		assertEquals(nickOf(stranger), LnContactsEntityUtils.getUserInfo("hm" + stranger).getUserNickName());

		expireToken(); // refused: the account name is shown and nothing saved
		LnContactsEntityUtils.setUserAvatar(main, "hm" + other, image, text);
		// On refusal the text falls back to the account id, "hm" plus the phone.
		Jobs.waitFor(() -> ("hm" + other).equals(text.getText().toString()));
		assertNull(new UserDao().findContactById(""));
	}

	/** The profile's buttons follow the relation: a stranger can be added, a friend messaged, yourself neither. */
	@Test
	public void profileButtonsFollowRelation() throws Exception {
		String stranger = register();
		Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		// Each case is account, whether the add button shows, whether the message button shows;
		// addstate is "1" for all, so only the relation decides.
		String[][] cases = {{"hm" + stranger, "1", "0"}, {"hm13800000002", "0", "1"}, {"hm13800000001", "0", "0"}};
		for (String[] c : cases) {
			LnFriendDetialActivity profile = Robolectric.buildActivity(LnFriendDetialActivity.class,
					new Intent().putExtra("username", c[0]).putExtra("addstate", "1")).setup().get();
			loaded(profile);
			// The account is passed as the assertion message so a failure names the case.
			assertEquals(c[0], c[1].equals("1"), profile.findViewById(R.id.ln_activity_friend_detial_submit).isShown());
			assertEquals(c[0], c[2].equals("1"), profile.findViewById(R.id.ln_activity_friend_detial_sendMessage).isShown());
		}
	}

	/** 删除 on a pending applicant's profile drops the request from 新的朋友; with an expired login it tells the refusal. */
	@Test
	public void applicantDeletedFromMenu() throws Exception {
		String a = register(), b = register(), c = register();
		request(a, b);
		request(c, b);
		NewFriendsMsgActivity msgs = friendsRow(Jobs.login(b, "123456"), R.id.tv_new_friends);
		Activity profile = menu(msgs, nickOf(a), R.id.add_friend_layout);
		Jobs.waitFor(profile::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		NewFriendsMsgActivity later = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		ListView again = later.findViewById(R.id.list);
		Jobs.waitFor(() -> Jobs.texts(again).contains(nickOf(c)) && !Jobs.texts(again).contains(nickOf(a))); // the reply, after the cache

		expireToken(); // 删除 on a profile the server refused to show: the refusal again
		LnFriendDetialActivity refused = openRow(later, again, nickOf(c)).get();
		Jobs.waitFor(() -> EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast record makes the next wait see a new refusal rather than the one just
		// checked.
		ShadowToast.reset();
		refused.findViewById(R.id.btn_next).performClick();
		// Taps the menu's delete item directly, since this profile is already open and menu would
		// open another.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_friend_layout).performClick();
		Jobs.waitFor(() -> EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- helpers ----

	/** The stand-in's answer to a token it no longer takes. */
	private static final String EXPIRED = "登录已失效，请重新登录";

	/** Leaves the login with a token the server no longer takes, as after a login elsewhere. */
	private static void expireToken() {
		// commit writes synchronously, so the next request already reads the expired token.
		RuntimeEnvironment.getApplication().getSharedPreferences("lnUser", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
	}

	/** Binds the row at position into the first shown row, as a scrolled list does: no avatar shows the placeholder. */
	private static void placeholderWhenRecycled(AbsListView list, int position) throws Exception {
		// Row 0 is the view that gets rebound, standing in for a view the list recycles on scroll.
		ImageView logo = list.getChildAt(0).findViewById(R.id.my_friends_adapter_img_logo);
		Bitmap placeholder = ((BitmapDrawable) list.getResources().getDrawable(R.drawable.head_portrait, null)).getBitmap();
		// Without this wait the row could still hold the placeholder and the final assertion would
		// pass whatever the adapter does.
		Jobs.waitFor(() -> !((BitmapDrawable) logo.getDrawable()).getBitmap().sameAs(placeholder)); // the first row's avatar is in
		// Binding another position into row 0's view must replace its loaded avatar with the
		// placeholder when that user has none.
		list.getAdapter().getView(position, list.getChildAt(0), list);
		assertTrue(((BitmapDrawable) logo.getDrawable()).getBitmap().sameAs(placeholder));
	}

	/** Opens the 好友 tab and one of its rows. */
	private static <T extends Activity> T friendsRow(MainActivity main, int row) throws Exception {
		// Switches to the 好友 tab first, since the row views belong to that tab.
		main.findViewById(R.id.tv_tab_friends).performClick();
		main.findViewById(row).performClick();
		return Jobs.next(main);
	}

	/** Registers a user (password 123456) through RegisterActivity. */
	private static void register(String phone) throws Exception {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Jobs.type(r, R.id.activity_register_edt_phone, phone);
		Jobs.type(r, R.id.activity_register_edt_pwd, "123456");
		Jobs.type(r, R.id.activity_register_edt_pwd2, "123456");
		r.findViewById(R.id.activity_register_btn).performClick();
		// Registration is done once the screen finishes, so the account exists before the caller
		// logs in with it.
		Jobs.waitFor(r::isFinishing);
	}

	/**
	 * Shared by all tests in the class and incremented before use, so the first phone ends in
	 * 0001.
	 */
	private static int users;

	/** Registers a new user (password 123456) through RegisterActivity and returns the phone. */
	private static String register() throws Exception {
		// For example 4321 µs and counter 7 give "18" + "04321" + "0007" = "18043210007", eleven
		// digits whose last four come from the counter.
		String phone = String.format("18%05d%04d", System.nanoTime() / 1000 % 100000, ++users % 10000);
		register(phone);
		return phone;
	}

	/** The nick the server gives a new user. */
	private static String nickOf(String phone) {
		// substring(7) keeps the last four digits, so "18043210007" gets nick 用户0007; phones from
		// register(String) need not fit this shape.
		return "用户" + phone.substring(7);
	}

	/** from finds to with 添加好友's search and sends a request from to's profile. */
	private static void request(String from, String to) throws Exception {
		Activity add = friendsRow(Jobs.login(from, "123456"), R.id.tv_add_friends);
		Jobs.type(add, R.id.activity_add_friends_edt_keyword, to);
		add.findViewById(R.id.btn_next).performClick();
		Activity search = Jobs.next(add);
		// The row's add button opens the stranger's profile, whose submit button then opens the
		// message editor.
		row(search.findViewById(R.id.my_friends_list), nickOf(to)).findViewById(R.id.my_friends_adapter_btn_add).performClick();
		LnFriendDetialActivity profile = Jobs.next(search);
		loaded(profile);
		profile.findViewById(R.id.ln_activity_friend_detial_submit).performClick();
		Activity message = Jobs.next(profile);
		// The editor is prefilled with 我是 and the sender's nick.
		assertEquals("我是" + nickOf(from), ((EditText) message.findViewById(R.id.activity_edit_message_edt)).getText().toString());
		message.findViewById(R.id.btn_next).performClick();
		Jobs.waitFor(message::isFinishing);
	}

	/** a asks b; b accepts in 新的朋友, which is returned. */
	private static NewFriendsMsgActivity befriend(String a, String b) throws Exception {
		request(a, b);
		NewFriendsMsgActivity msgs = friendsRow(Jobs.login(b, "123456"), R.id.tv_new_friends);
		ListView list = msgs.findViewById(R.id.list);
		row(list, nickOf(a)).findViewById(R.id.ln_contacts_add).performClick();
		state(list, nickOf(a), "已添加");
		return msgs;
	}

	/** The shown row of a list that shows the text, once there is one. */
	private static View row(AbsListView list, String text) throws Exception {
		// A one-element array lets the polling lambda hand the found view out; each poll rescans
		// the shown rows and stops at the first match.
		View[] found = new View[1];
		Jobs.waitFor(() -> {
			for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
				if (Jobs.texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until the list's row for the user shows the state. */
	private static void state(AbsListView list, String nick, String state) throws Exception {
		// row itself waits for the nick, and the outer wait repeats until that row also shows the
		// state text.
		Jobs.waitFor(() -> Jobs.texts(row(list, nick)).contains(state));
	}

	/** Taps the list row showing the text and returns the screen it opens. */
	private static ActivityController<LnFriendDetialActivity> openRow(Activity from, AbsListView list, String text) throws Exception {
		View row = row(list, text);
		// performItemClick goes through the list's item listener, as a tap on the row would.
		list.performItemClick(row, list.getPositionForView(row), 0);
		return open(from);
	}

	/** Like Jobs.next, with the controller. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
		// peek waits without consuming the intent; getNextStartedActivity then takes it so later
		// waits see only newer starts.
		Jobs.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent started = shadowOf(from).getNextStartedActivity();
		// The activity class is loaded from the intent's component name, and setup runs create,
		// start and resume with that intent.
		Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup();
	}

	/**
	 * Reads the profile's nickname text, which is empty until a reply or the cache fills it.
	 */
	private static String nick(LnFriendDetialActivity profile) {
		return ((TextView) profile.findViewById(R.id.ln_activity_friend_detial_nickname)).getText().toString();
	}

	/** Waits for the profile's reply from the server. */
	private static void loaded(LnFriendDetialActivity profile) throws Exception {
		// A profile already cached passes at once, before its server reply arrives.
		Jobs.waitFor(() -> nick(profile).length() > 0);
	}

	/** Opens the profile from 新的朋友's row and taps an item of its 更多 menu. */
	private static Activity menu(NewFriendsMsgActivity msgs, String nick, int item) throws Exception {
		LnFriendDetialActivity profile = openRow(msgs, msgs.findViewById(R.id.list), nick).get();
		loaded(profile);
		profile.findViewById(R.id.btn_next).performClick();
		// The popup comes from the application shadow, so this is the menu the tap just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
		return profile;
	}

	/** Types the text into the chat screen's box and sends it. */
	private static void send(ChatActivity chat, String text) {
		// The first EditText found depth-first is the message box; its parent bar holds the send
		// button at index 1.
		EditText box = find(chat.getWindow().getDecorView(), EditText.class);
		box.setText(text);
		ViewGroup bar = (ViewGroup) box.getParent();
		bar.getChildAt(1).performClick();
		// Idling the main looper runs the send and the resulting list update before the caller
		// checks the texts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search in child order that returns the view itself when it matches, or null when
	 * nothing below does.
	 */
	private static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			V v = find(((ViewGroup) view).getChildAt(i), type);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static void touch(View view, int action, float y) {
		// Touches at half the view's width with down time 0 and no meta state; only y picks the
		// sidebar letter.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The device's phone book and SIM card (authority icc): rows of name and number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so a test can set the rows before the provider is registered; both start empty.
		 */
		static String[][] rows = {}, sim = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The SIM query gets fixed name and number columns whatever projection it asks for.
			boolean onSim = uri.getAuthority().equals("icc"); // the SIM's book: its own columns, whatever is asked
			String[][] rows = onSim ? sim : Contacts.rows;
			projection = onSim ? new String[]{"name", "number"} : projection;
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < rows.length; i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// Name columns map to index 0 and number columns to 1 through column % 2, so
					// either naming scheme reads the same pair.
					int column = Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER, "name", "number").indexOf(projection[c]);
					// Any other asked column gets the 1-based row index, e.g. 3 for the third row.
					row[c] = column < 0 ? i + 1 : rows[i][column % 2];
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Scrolls the list to its end and drags the pull-to-refresh layout up past its bar. */
	private static void pullUp(ListView list) throws Exception {
		// Selecting the last item scrolls the list to its end, which the pull-up only acts on
		// there.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View layout = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		float[] ys = {300, 280, 80};
		// Four events at 10 ms steps: down at y 300, move to 280, move to 80, and up at 80 through
		// Math.min, a 220-pixel drag upwards.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[Math.min(i, 2)], 0);
			layout.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
