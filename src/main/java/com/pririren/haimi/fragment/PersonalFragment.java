/*
 * Builds the profile tab: it fills the nickname, signature, score, avatar and today's check-in
 * state from the "lnUser" SharedPreferences, and it wires each row to a screen or an action.
 * findViews runs once for each created view and then calls setLinster and fenxiang, so the share
 * text is fetched in the background before any share tap. Share later reads the fields that
 * fenxiang may have replaced. onResume reloads the profile only while Constant.FLASH_FLAG is "1",
 * and onStop sets it back to "0", so each time the flag is raised there is exactly one refresh.
 * Check-in and logout run through asynchronous callbacks that return to the UI later.
 */
package com.pririren.haimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.finger.FingerShare;
import cn.sharesdk.onekeyshare.finger.OnSharedPlatformName;
import cn.sharesdk.onekeyshare.finger.SharePopupWindow;

import com.hyphenate.EMCallBack;
import com.pririren.haimi.Constant;
import com.pririren.haimi.DemoHelper;
import com.pririren.haimi.R;
import com.pririren.haimi.ZApplication;
import com.pririren.haimi.ui.BigHeadActivity;
import com.pririren.haimi.ui.FeedBackActivity;
import com.pririren.haimi.ui.LoginActivity;
import com.pririren.haimi.ui.MainActivity;
import com.pririren.haimi.ui.MyPointsActivity;
import com.pririren.haimi.ui.NewsActivity;
import com.pririren.haimi.ui.PersonalDetailActivity;
import com.pririren.haimi.ui.SettingActivity;
import com.pririren.haimi.ui.UpgradeActivity;
import com.pririren.haimi.utils.LLog;
import com.pririren.haimi.utils.ToastUtils;
import com.pririren.haimi.view.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends Fragment {

    private Button btnExit;
    private View personalView = null;
    /**
     * Each row gets a click handler in setLinster: most rows open an activity, and the rest run
     * sharing, check-in or a placeholder toast.
     */
    private LinearLayout settingsLayout, feedBackLayout, updateLayout, myPointsLayout, dailySignLayout, lifeServiceLayout;
    private ImageView personalDetaolImg;
    private CircleImageView photoImg;
    private TextView addressTv, nickNameTv, dailySign;
    /**
     * The store is opened in findViews and used by every later read or write: profile keys for
     * display, session keys (userId, token, identifier) for check-in, and "dailySign" for the date
     * of the last successful check-in.
     */
    private SharedPreferences sharedPreferences;
    private TextView tvScore;
    /**
     * Both network requests go through this shared client from ZApplication.
     */
    private AsyncHttpClient mClient = ZApplication.getHttpClient();
    private LinearLayout newsLayout, shareLayout;
    private SharePopupWindow share;

    /**
     * These four fields are the share defaults until fenxiang overwrites them; image is a
     * server-relative path that Share appends to the host to form the picture URL.
     */
    private String image = "/Public/images/logo.png";
    private String title = "嗨咪";
    private String content = "嗨咪，一个完全免费的聊天娱乐软件。轻松注册，畅快聊天。轻松约约约。。。强大的海广场，丰富的表情包，清晰的视频语音通话让您爽个够！";
    private String shareUrl = "http://app-server.example/index.php/Home/Index/share";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself;
        // personalView must be assigned before findViews, which looks up every child in it.
        personalView = inflater.inflate(R.layout.per_fragment_persional, container, false);
        findViews();
        return personalView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is reloaded only when another screen has set the flag to "1"; otherwise the
        // values bound in findViews stay as they are.
        if (Constant.FLASH_FLAG == "1" || Constant.FLASH_FLAG.equals("1")) {
            String url = sharedPreferences.getString("user_logo", "");
            String address = sharedPreferences.getString("user_signature", "");
            // An empty stored value leaves the current text in place instead of blanking the
            // label.
            if (address.length() > 0) {
                addressTv.setText(address);
            }
            String nickName = sharedPreferences.getString("user_nick_name", "");
            if (nickName.length() > 0) {
                nickNameTv.setText(nickName);
            }

            LLog.d("url", url);
            // Values of three characters or fewer, including an empty value, skip loading, so the
            // avatar keeps whatever it already shows.
            if (url.length() > 3) {
                ZApplication.setImage(url, photoImg, true, null);
            }
        }

    }

    private void findViews() {
        // This must run first, since every read below and all later network parameters come from
        // this store.
        sharedPreferences = getActivity().getSharedPreferences("lnUser", Context.MODE_PRIVATE);
        btnExit = (Button) personalView.findViewById(R.id.btn_exit);
        settingsLayout = (LinearLayout) personalView.findViewById(R.id.settings_layout);
        feedBackLayout = (LinearLayout) personalView.findViewById(R.id.feed_back_layout);
        personalDetaolImg = (ImageView) personalView.findViewById(R.id.img_personal_detail);
        updateLayout = (LinearLayout) personalView.findViewById(R.id.update_layout);
        myPointsLayout = (LinearLayout) personalView.findViewById(R.id.my_points_layout);
        dailySignLayout = (LinearLayout) personalView.findViewById(R.id.daily_sign_layout);
        photoImg = (CircleImageView) personalView.findViewById(R.id.big_head_img);
        addressTv = (TextView) personalView.findViewById(R.id.per_fragment_pwesional_tv_address);
        nickNameTv = (TextView) personalView.findViewById(R.id.per_fragment_pwesional_tv_nickname);
        lifeServiceLayout = (LinearLayout) personalView.findViewById(R.id.life_service_layout);
        tvScore = (TextView) personalView.findViewById(R.id.tv_score);
        newsLayout = (LinearLayout) personalView.findViewById(R.id.news_layout);
        shareLayout = (LinearLayout) personalView.findViewById(R.id.share_layout);
        dailySign = (TextView) personalView.findViewById(R.id.daily_sign);
        String url = sharedPreferences.getString("user_logo", "");
        String address = sharedPreferences.getString("user_signature", "");
        // The score label is set only when a score has been stored, for example after a successful
        // check-in.
        if (sharedPreferences.getString("user_score", "").length() > 0) {
            tvScore.setText(sharedPreferences.getString("user_score", ""));
        }
        if (address.length() > 0) {
            addressTv.setText(address);
        }
        String nickName = sharedPreferences.getString("user_nick_name", "");
        if (nickName.length() > 0) {
            nickNameTv.setText(nickName);
        }
        // The last check-in is stored as a yyyy-MM-dd string; if it equals today's date in the
        // same format, the label shows the checked-in text, and any earlier date leaves the layout
        // default, so the state starts over at local midnight.
        String time = sharedPreferences.getString("dailySign", "");
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        if (time.equals(date)) {
            dailySign.setText("已签到");
        }
        LLog.d("url", url);
        if (url.length() > 3) {

            ZApplication.setImage(url, photoImg, true, null);
        }
        // Listeners are attached only after every view is bound; fenxiang starts the share-config
        // request so its result is usually in place before the first share tap.
        setLinster();
        fenxiang();


    }


    private void setLinster() {

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, replacing the one held in share.
                Share();
            }
        });

        lifeServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.ToastShortMessage(getContext(), "正在开发中!!");
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });

        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
            }
        });

        personalDetaolImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PersonalDetailActivity.class));
            }
        });

        photoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar's current bitmap is passed as an extra so BigHeadActivity can show it
                // without loading it again; when the bitmap is null, the intent goes out without
                // the extra.
                BitmapDrawable bd = (BitmapDrawable) photoImg.getDrawable();
                Bitmap image = bd.getBitmap();
                Intent intent = new Intent(getActivity(), BigHeadActivity.class);
                if (image != null) {
                    intent.putExtra("bitmap", image);
                }
                startActivity(intent);
            }
        });

        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewsActivity.class));
            }
        });

        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), UpgradeActivity.class));
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out needs confirmation: only the positive button calls logout, and the
                // negative button just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("确定要退出当前账号吗吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });

        myPointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyPointsActivity.class));
            }
        });

        dailySignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent on every tap, whether or not the label already shows today's
                // check-in; the server's reply decides the outcome.
                dailySign();
            }
        });
    }


    /**
     * Sends the stored user id, token and login identifier as query parameters. A reply with
     * status 1 marks the label, shows the returned score and saves both the score and today's
     * date, which findViews reads on the next view creation. The server's msg is shown as a toast
     * whatever the status. A network failure shows a connection error, and unparsable JSON is only
     * printed.
     */
    private void dailySign() {
        RequestParams params = new RequestParams();
        params.put("user_id", sharedPreferences.getString("userId", ""));
        params.put("token", sharedPreferences.getString("token", ""));
        params.put("user_login_identifier", sharedPreferences.getString("identifier", ""));


        mClient.get("https://app-server.example/index.php?s=/user/user/get_daily_sign", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() != null) {
                    ToastUtils.ToastShortMessage(getActivity(), "网络连接异常!");
                }
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform's default charset.
                String result = new String(responseBody);
                LLog.d("get_daily_sign_datas", result);

                try {
                    JSONObject response = new JSONObject(result);
                    // optInt returns 0 when status is missing or not a number, so such a reply is
                    // treated as not checked in and only its msg is shown.
                    if (response.optInt("status") == 1) {
                        dailySign.setText("已签到");
                        String user_score = response.optString("score");
                        tvScore.setText(user_score);
                        // commit writes synchronously, so the saved date is on disk before the
                        // toast below.
                        sharedPreferences.edit().putString("user_score", user_score)
                                .putString("dailySign", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
                    }
                    String msg = response.optString("msg");
                    if (getActivity() != null) {
                        ToastUtils.ToastShortMessage(getActivity(), msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Fetches share settings with no parameters. On status 1, each of the four share fields takes
     * the matching key from "data", and a missing key falls back to the same built-in default the
     * field started with. Failures keep the current values and show a connection toast, and parse
     * errors are only printed.
     */
    private void fenxiang() {
        RequestParams params = new RequestParams();
        mClient.get("http://app-server.example/index.php/Home/Index/getUserShare", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() != null) {
                    ToastUtils.ToastShortMessage(getActivity(), "网络连接异常!");
                }
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                LLog.d("get_daily_sign_datas", result);

                try {
                    JSONObject response = new JSONObject(result);
                    if (response.optInt("status") == 1) {
                        JSONObject dataJson = response.optJSONObject("data");
                        image = dataJson.optString("image", "/Public/images/logo.png");
                        title = dataJson.optString("title", "嗨咪");
                        content = dataJson.optString("content", "嗨咪，一个完全免费的聊天娱乐软件。轻松注册，畅快聊天。轻松约约约。。。强大的海广场，丰富的表情包，清晰的视频语音通话让您爽个够！");
                        shareUrl = dataJson.optString("shareUrl", "http://app-server.example/index.php/Home/Index/share");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Captures the activity before the asynchronous call so callbacks can reach the UI thread even
     * after getActivity() would return null. A progress dialog that touches outside cannot close
     * stays up until DemoHelper reports success or error through the EMCallBack.
     */
    void logout() {

        final Activity activity = getActivity();
        final ProgressDialog pd = new ProgressDialog(getActivity());
        String st = getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        DemoHelper.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The callback body is posted to the main thread through the captured activity,
                // because dialogs, activity finishing and starting activities are UI work.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // If the fragment has been detached meanwhile, nothing more is done, since
                        // the calls below need an attached fragment.
                        if (getActivity() == null) {
                            return;
                        }
                        pd.dismiss();
                        // show login screen
                        ((MainActivity) getActivity()).finish();

                        startActivity(new Intent(getActivity(), LoginActivity.class));

                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        pd.dismiss();
                        // On error the dialog closes and the user stays on this screen, with the
                        // session handling left to DemoHelper.
                        Toast.makeText(getActivity(), "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting the flag here means the next onResume skips the reload unless another screen
        // sets the flag to "1" again.
        Constant.FLASH_FLAG = "0";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Opens a platform picker; when a platform name is chosen, FingerShare shares the current
     * title, shareUrl and content, with the image URL built from the server host plus the image
     * path. For example, with the default path the picture is the host followed by
     * /Public/images/logo.png. Each result (error, completion, cancel) is reported as a long
     * toast.
     */
    private void Share() {
        share = new SharePopupWindow(getActivity(), new OnSharedPlatformName() {
            @Override
            public void platName(String platName) {
                new FingerShare().zdOnekeyShare(getActivity(), platName, title, shareUrl, content, "http://app-server.example/" + image, new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int action, Throwable throwable) {
                        ToastUtils.ToastLongMessage(getActivity(), "分享失败");
                    }

                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                        ToastUtils.ToastLongMessage(getActivity(), "分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        ToastUtils.ToastLongMessage(getActivity(), "取消分享");
                    }
                });
            }
        });
        //显示窗口 //设置layout在PopupWindow中显示的位置
        share.showShareWindow();
        // The popup is anchored at the bottom centre of the host's root_layout view, so the
        // hosting activity's layout must contain that id.
        share.showAtLocation(getActivity().findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


}
