package com.pririren.haimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.model.UserModel;
import com.pririren.haimi.ui.AddFriendsActivity;
import com.pririren.haimi.ui.GetPwdActivity;
import com.pririren.haimi.ui.LnContactsActivity;
import com.pririren.haimi.ui.LoginActivity;
import com.pririren.haimi.ui.MainActivity;
import com.pririren.haimi.ui.NewFriendsMsgActivity;
import com.pririren.haimi.ui.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The account jobs: log in, the main screen, forgotten password, register, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void logInOpensMainScreenWithFriendsSavedAndImLoggedIn() throws Exception {
		LoginActivity login = startLogin();
		Jobs.type(login, R.id.username, Jobs.PHONE);
		Jobs.type(login, R.id.password, Jobs.PASSWORD);
		login.findViewById(R.id.em_activity_login_submit).performClick();
		Activity main = Jobs.next(login);

		assertTrue(main instanceof MainActivity);
		assertTrue(login.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("hm13800000001", EMClient.getInstance().getCurrentUser());
		assertEquals("2", new UserDao().findContact("hm13800000002").getUserId());
		assertEquals("hm13800000001", UserModel.getUserModelFormLocal(main).getUser_emchat_name());
	}

	@Test
	public void wrongPasswordToastsServerMsgAndClosesProgress() throws Exception {
		LoginActivity login = startLogin();
		Jobs.type(login, R.id.username, Jobs.PHONE);
		Jobs.type(login, R.id.password, "wrong" + System.nanoTime());
		login.findViewById(R.id.em_activity_login_submit).performClick();
		Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals("\u5bc6\u7801\u9519\u8bef", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void logInThroughALostOrContactlessFriendList() throws Exception {
		LoginActivity login = startLogin();
		Jobs.type(login, R.id.username, Jobs.PHONE);
		Jobs.type(login, R.id.password, Jobs.PASSWORD);
		try (AutoCloseable lost = Jobs.answer("get_user_friend_list", null)) {
			login.findViewById(R.id.em_activity_login_submit).performClick();
			Jobs.waitFor(() -> ShadowToast.showedToast("\u7f51\u7edc\u94fe\u63a5\u5f02\u5e38!"));
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// as for a user with no friends: the list comes without contacts
		try (AutoCloseable none = Jobs.answer("get_user_friend_list", "{\"status\":1}")) {
			login.findViewById(R.id.em_activity_login_submit).performClick();
			assertTrue(Jobs.next(login) instanceof MainActivity);
		}
	}

	@Test
	public void mainScreenTabsRowsAndFragmentResults() throws Exception {
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		assertNotNull(main.findViewById(R.id.root_layout));
		Fragment friends = main.getSupportFragmentManager().findFragmentByTag("friends");
		assertTrue(friends.isVisible());

		main.findViewById(R.id.tv_tab_friends).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(friends.isVisible());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lnl_friends_panel).getVisibility());
		assertEquals(NewFriendsMsgActivity.class.getName(), clickStarts(main, R.id.tv_new_friends));
		assertEquals(AddFriendsActivity.class.getName(), clickStarts(main, R.id.tv_add_friends));
		assertEquals(LnContactsActivity.class.getName(), clickStarts(main, R.id.tv_phone_contacts));

		main.findViewById(R.id.tv_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("personal").isVisible());
		assertEquals(View.GONE, main.findViewById(R.id.lnl_friends_panel).getVisibility());

		// the new post's result (request 3) reaches FriendsFragment, which reloads the feed
		main.findViewById(R.id.tv_tab_post).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		friends.getView().findViewById(R.id.right_image).performClick();
		Intent composer = shadowOf(main).peekNextStartedActivity();
		Activity post = Jobs.next(main);
		String text = "post " + System.nanoTime();
		Jobs.type(post, R.id.et_post_content, text);
		post.findViewById(R.id.btn_publish).performClick();
		Jobs.waitFor(post::isFinishing);
		shadowOf(main).receiveResult(composer, shadowOf(post).getResultCode(), null);
		Jobs.waitFor(() -> Jobs.texts(friends.getView()).contains(text));
	}

	@Test
	public void forgottenPasswordResetWithSmsCodeLogsIn() throws Exception {
		String phone = register("old123");
		GetPwdActivity getPwd = startGetPwd(phone);
		Button code = (Button) getPwd.findViewById(R.id.activitu_get_pwd_code);
		code.performClick();
		Jobs.waitFor(() -> ShadowToast.showedToast("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001"));
		assertTrue(code.getText().toString().endsWith("\u79d2\u540e\u53ef\u91cd\u65b0\u53d1\u9001"));
		assertFalse(code.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("\u91cd\u65b0\u83b7\u53d6\u9a8c\u8bc1\u7801", code.getText().toString());
		assertTrue(code.isClickable());

		// reset, then the friend list lost: the progress closes; a new code, and the list without contacts
		try (AutoCloseable lost = Jobs.answer("get_user_friend_list", null)) {
			reset(getPwd, smsCode(phone), "new123");
			Jobs.waitFor(() -> ShadowToast.showedToast("\u7f51\u7edc\u94fe\u63a5\u5f02\u5e38!"));
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(getPwd).getNextStartedActivity());
		code.performClick();
		Jobs.waitFor(() -> !code.isClickable());
		try (AutoCloseable none = Jobs.answer("get_user_friend_list", "{\"status\":1}")) {
			reset(getPwd, smsCode(phone), "new456");
			assertTrue(Jobs.next(getPwd) instanceof MainActivity);
		}
		assertTrue(getPwd.isFinishing());
		assertEquals("hm" + phone, EMClient.getInstance().getCurrentUser());
		assertTrue(Jobs.login(phone, "new456") instanceof MainActivity);
	}

	@Test
	public void forgottenPasswordRefusesUnknownPhoneAndWrongCode() throws Exception {
		GetPwdActivity unknown = startGetPwd("1" + System.nanoTime() % 10000000000L);
		unknown.findViewById(R.id.activitu_get_pwd_code).performClick();
		Jobs.waitFor(() -> ShadowToast.showedToast("\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c"));
		assertTrue(unknown.findViewById(R.id.activitu_get_pwd_code).isClickable()); // no countdown

		// seed user 4 (friend of 3) keeps its password: the right code resets it to the same one
		GetPwdActivity getPwd = startGetPwd("13800000004");
		getPwd.findViewById(R.id.activitu_get_pwd_code).performClick();
		Jobs.waitFor(() -> ShadowToast.showedToast("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001"));
		String code = smsCode("13800000004");
		int dialogs = ShadowDialog.getShownDialogs().size();
		reset(getPwd, code.equals("000000") ? "111111" : "000000", "new" + System.nanoTime());
		Jobs.waitFor(() -> ShadowToast.showedToast("\u9a8c\u8bc1\u7801\u9519\u8bef"));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no log-in tried
		assertNull(shadowOf(getPwd).getNextStartedActivity());

		reset(getPwd, code, Jobs.PASSWORD);
		Activity main = Jobs.next(getPwd);
		assertEquals("hm13800000004", UserModel.getUserModelFormLocal(main).getUser_emchat_name());
		LnContactsEntity friend = new UserDao().findContact("hm13800000003"); // saved as login saves it
		assertEquals("3", friend.getUserId());
		assertEquals("0", friend.getUserAddState());
	}

	@Test
	public void registerThenLogInWithTheNewPhone() throws Exception {
		String phone = register("pw123");
		assertEquals("\u6ce8\u518c\u6210\u529f", ShadowToast.getTextOfLatestToast());
		assertTrue(Jobs.login(phone, "pw123") instanceof MainActivity);
	}

	@Test
	public void registerRefusesTakenPhoneAndMismatchedPasswords() throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(R.id.em_activity_login_register).performClick();
		RegisterActivity reg = Jobs.next(login);
		fillRegister(reg, Jobs.PHONE, "abc123", "abc124");
		assertEquals("\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4!", ShadowToast.getTextOfLatestToast());
		fillRegister(reg, Jobs.PHONE, "abc123", "abc123");
		Jobs.waitFor(() -> ShadowToast.showedToast("\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c"));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void logOutClosesMainAndOpensLoginWithUserNamePrefilled() throws Exception {
		MainActivity main = Jobs.login(Jobs.PHONE, Jobs.PASSWORD);
		main.findViewById(R.id.tv_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_exit).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity login = Jobs.next(main);

		assertTrue(main.isFinishing());
		assertTrue(login instanceof LoginActivity);
		assertNull(EMClient.getInstance().getCurrentUser());
		assertEquals(Jobs.PHONE, ((EditText) login.findViewById(R.id.username)).getText().toString());
	}

	private static LoginActivity startLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static String clickStarts(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void fillRegister(RegisterActivity reg, String phone, String pwd, String pwd2) {
		Jobs.type(reg, R.id.activity_register_edt_phone, phone);
		Jobs.type(reg, R.id.activity_register_edt_pwd, pwd);
		Jobs.type(reg, R.id.activity_register_edt_pwd2, pwd2);
		reg.findViewById(R.id.activity_register_btn).performClick();
	}

	/** Registers a new phone through LoginActivity's 注册 and returns it. */
	private static String register(String pwd) throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(R.id.em_activity_login_register).performClick();
		RegisterActivity reg = Jobs.next(login);
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		fillRegister(reg, phone, pwd, pwd);
		Jobs.waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		return phone;
	}

	private static GetPwdActivity startGetPwd(String phone) throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(R.id.em_activity_login_get_pwd).performClick();
		GetPwdActivity getPwd = Jobs.next(login);
		Jobs.type(getPwd, R.id.activitu_get_pwd_phone, phone);
		return getPwd;
	}

	private static void reset(GetPwdActivity getPwd, String code, String pwd) {
		Jobs.type(getPwd, R.id.activitu_get_pwd_edt_code, code);
		Jobs.type(getPwd, R.id.activitu_get_pwd_edt_newpwd, pwd);
		Jobs.type(getPwd, R.id.activitu_get_pwd_edt_newpwd2, pwd);
		getPwd.findViewById(R.id.activity_get_pwd_btn_change).performClick();
	}

	/** The last code the stand-in's SMS gateway sent to the phone (the server appends it to target/stub-sms.txt). */
	private static String smsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(new File("target/stub-sms.txt").toPath(), StandardCharsets.UTF_8);
		String code = null;
		for (String line : lines) {
			if (line.startsWith("SMS to " + phone + ":")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		assertNotNull(code);
		return code;
	}
}
