/*
 * Shows a drop-down menu on a contact's detail screen with complaint, delete and blacklist rows,
 * and carries out the chosen action. Delete and blacklist choose agreeFriend or delFriend by the
 * contact's add state, and each POSTs credentials from the "lnUser" preferences. When a reply has
 * status 1, the contact is removed from Hyphenate chat contacts and the local UserDao, a "Refresh"
 * flag is written, and the host Activity finishes. Blacklisting also adds the user to the chat
 * blacklist ten seconds later. showPopupWindow toggles the window.
 */
package com.pririren.haimi.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.LnContactsEntity;
import com.hyphenate.exceptions.HyphenateException;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.db.UserDao;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetailPopWindow extends PopupWindow {
    /**
     * Shared client taken from the application object, so requests from this window go through the
     * same client as the rest of the app.
     */
    private AsyncHttpClient mClient = ZApplication.getHttpClient();
    private View conentView;
    private Activity mContext;

    private SharedPreferences sharedPreferences;
    Handler handler = new Handler();
    /**
     * Contact the menu acts on: its user id goes to the server, its user name goes to the chat SDK
     * and UserDao, and its add state decides which request is sent.
     */
    private LnContactsEntity lnContactsEntity;
    /**
     * The window is focusable and touchable outside, with a transparent background, so taps
     * outside it close it; the three rows must exist in friend_detail_popup_dialog, or the
     * setOnClickListener calls below throw.
     */
    public FriendDetailPopWindow(final Activity context, LnContactsEntity lnContactsEntity) {

        mContext = context;
        this.lnContactsEntity = lnContactsEntity;
        // 设置视图
        this.conentView = LayoutInflater.from(context).inflate(
                R.layout.friend_detail_popup_dialog, null);

        // 设置外部可点击
        this.setOutsideTouchable(true);

        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(this.conentView);
        // 设置弹出窗口的宽和高
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // Width is half the display width in pixels plus 50; for example, a 1080 px wide display
        // gives 540 + 50 = 590.
        this.setWidth(w / 2 + 50);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗口可点击
        this.setFocusable(true);

        //　刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗口的动画
        this.setAnimationStyle(R.style.AnimationPreview);

        // group_chat_layout handles the complaint, add_friend_layout the delete and
        // feed_back_layout the blacklist action, as the listeners below show.
        LinearLayout group_chat_layout = (LinearLayout) conentView
                .findViewById(R.id.group_chat_layout);
        LinearLayout add_friend_layout = (LinearLayout) conentView
                .findViewById(R.id.add_friend_layout);
        LinearLayout feed_back_layout = (LinearLayout) conentView
                .findViewById(R.id.feed_back_layout);
        /** 投诉 */
        group_chat_layout.setOnClickListener(new View.OnClickListener() {
            // The complaint row sends no request: it only closes the window, shows a success toast
            // and finishes the host Activity.
            public void onClick(View arg0) {
                dismiss();
                ToastUtils.ToastShortMessage(context, "投诉成功");
                mContext.finish();
            }
        });
        /** 删除 */
        add_friend_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // An add state of "1" routes to agreeFriend with state 4; any other value goes to
                // delFriend with state 2, and null is included because the constant sits on the
                // left of equals.
                if("1".equals(lnContactsEntity.getUserAddState())){
                    agreeFriend("4");
                }else {
                    delFriend("2");
                }

            }

        });
        /** 拉黑 */
        feed_back_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // Same split as the delete row with blacklist codes: "1" sends state 3 to
                // agreeFriend and anything else sends state 1 to delFriend; each method treats
                // every code except its delete code as a blacklist.
                if("1".equals(lnContactsEntity.getUserAddState())){
                    agreeFriend("3");
                }else {

                    delFriend("1");
                }

            }

        });
    }

    /**
     * 处理好友申请
     */
    private void agreeFriend(final String  state) {
        // Reassigned here because the success callback later writes the Refresh flag through this
        // field; the user id is read from the key userId in this file.
        sharedPreferences = mContext.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferences.getString("userId",""));
        params.put("token", sharedPreferences.getString("token", ""));
        params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));
        // On this endpoint the contact goes out as apply_user_id, whereas delFriend sends it as
        // user_friend_id; answer message and alias are sent empty.
        params.put("apply_user_id", lnContactsEntity.getUserId());
        params.put("friend_state", state);
        params.put("friend_answer_msg", "");
        params.put("friend_alias", "");
        LLog.d("zzz",  state+"||"+sharedPreferences.getString("userId", "")+"||"+lnContactsEntity.getUserId());
        // Asynchronous: the method returns at once and all follow-up work happens in the handler
        // below.
        mClient.post("https://api.example/index.php?s=/User/Friend/post_apply_state",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        // The body is decoded with the platform default charset before JSON
                        // parsing.
                        String result = new String(arg2);
                        LLog.d( "返回数据",result);
                        try {
                            JSONObject response = new JSONObject(result);
                            // optInt yields 0 when status is missing or not numeric, so such a
                            // reply takes the else branch and shows msg, which optString yields as
                            // "" when absent.
                            int status = response.optInt("status");
                            String msg = response.optString("msg");
                            if (status == 1) {

                                // State 4 is the delete code, so only the chat contact is removed;
                                // any other state here, which is 3 from the blacklist row, also
                                // schedules the blacklist step.
                                if (state.equals("4")){

                                    try {
                                        // A chat SDK failure is only printed, so the Refresh flag,
                                        // the local deletion and the finish call still go ahead
                                        // after the server accepted the change.
                                        EMClient.getInstance().contactManager().deleteContact(lnContactsEntity.getUserName());

                                    } catch (HyphenateException e) {
                                        e.printStackTrace();
                                    }
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // commit writes synchronously, so the flag is stored before
                                    // the toast and before the Activity is finished.
                                    editor.putString("Refresh","yes");
                                    editor.commit();
                                    ToastUtils.ToastShortMessage(mContext, "删除成功");
                                }else {

                                try {
                                EMClient.getInstance().contactManager().deleteContact(lnContactsEntity.getUserName());
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                                    //十秒后加入黑名单
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Runs 10000 ms after scheduling, by which time the
                                                // Activity has already been finished below; the
                                                // Runnable keeps this window and its contact
                                                // reachable until then.
                                                EMClient.getInstance().contactManager().addUserToBlackList(lnContactsEntity.getUserName(),true);
                                                handler.removeCallbacks(runnable);
                                            } catch (HyphenateException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 10000);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("Refresh","yes");
                                    editor.commit();
                                    ToastUtils.ToastShortMessage(mContext, "拉黑成功");
                                }
                                //删除本地联系人
                                UserDao dao = new UserDao();
                                // Runs for both delete and blacklist once the server accepted the
                                // change, and is followed by finishing the host Activity, so the
                                // detail screen closes after every successful action.
                                dao.deleteContact(lnContactsEntity.getUserName());
                                mContext.finish();
                            } else {
                                // A server refusal shows its msg and leaves the Activity open; the
                                // window itself was already dismissed in the click handler.
                                ToastUtils.ToastShortMessage(mContext, msg);
                            }
                        } catch (JSONException e) {
                            // An unparseable reply is only printed: no toast is shown and the
                            // Activity stays open.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        // Any transport failure shows a fixed network error toast, and the request
                        // is not retried.
                        ToastUtils.ToastShortMessage(mContext, "网络链接异常!");
                    }
                });
    }

    /**
     * 删除或拉黑好友
     */
    private void delFriend(final String state) {

        sharedPreferences = mContext.getSharedPreferences("lnUser", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferences.getString("userId",""));
        params.put("token", sharedPreferences.getString("token", ""));
        params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));

        // Same credentials as agreeFriend, but the contact is sent as user_friend_id to the
        // friend-info endpoint and no answer message is included.
        params.put("user_friend_id", lnContactsEntity.getUserId());
        params.put("friend_state", state);
        params.put("friend_alias", "");

        LLog.d("zzz",  state+"||"+sharedPreferences.getString("userId", "")+"||"+lnContactsEntity.getUserId());
        mClient.post("https://api.example/index.php?s=/User/Friend/post_friend_user_info",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        String result = new String(arg2);
                        LLog.d( "返回数据",result);
                        try {
                            JSONObject response = new JSONObject(result);
                            int status = response.optInt("status");
                            String msg = response.optString("msg");
                            if (status == 1) {
                                // State 2 is the delete code here; state 1 from the blacklist row
                                // takes the else branch, which mirrors agreeFriend but shows its
                                // toast before writing the Refresh flag.
                                if (state.equals("2")){
                                    try {
                                        EMClient.getInstance().contactManager().deleteContact(lnContactsEntity.getUserName());
                                    } catch (HyphenateException e) {
                                        e.printStackTrace();
                                    }
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("Refresh","yes");
                                    editor.commit();
                                    ToastUtils.ToastShortMessage(mContext, "删除成功");
                                }else {
                                    try {
                                        EMClient.getInstance().contactManager().deleteContact(lnContactsEntity.getUserName());

                                    } catch (HyphenateException e) {
                                        e.printStackTrace();
                                    }
                                    //十秒后加入黑名单
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                EMClient.getInstance().contactManager().addUserToBlackList(lnContactsEntity.getUserName(),true);
                                                handler.removeCallbacks(runnable);
                                            } catch (HyphenateException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 10000);
                                    ToastUtils.ToastShortMessage(mContext, "拉黑成功");
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("Refresh","yes");
                                    editor.commit();
                                }
                                //删除本地联系人
                                UserDao dao = new UserDao();
                                // Same local cleanup and finish as in agreeFriend; it runs only
                                // after a status 1 reply.
                                dao.deleteContact(lnContactsEntity.getUserName());
                                mContext.finish();
                            } else {
                                ToastUtils.ToastShortMessage(mContext, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.ToastShortMessage(mContext, "网络链接异常!");
                    }
                });
    }
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                EMClient.getInstance().contactManager().addUserToBlackList(lnContactsEntity.getUserName(),true);
                handler.removeCallbacks(runnable);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        // Toggles the window: a second call while it is shown dismisses it. The x offset is half
        // the parent's layout width by integer division, so a fixed 200 px width gives 100,
        // MATCH_PARENT (-1) gives 0 and WRAP_CONTENT (-2) gives -1.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 0);
        } else {
            this.dismiss();
        }
    }
}
