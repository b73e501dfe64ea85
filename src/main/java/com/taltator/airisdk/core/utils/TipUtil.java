/*
 * Shows the SDK's loading overlay, toasts and error prompts on whichever activity
 * MyActivityManager reports as current. Callers go through getInstance on every use; it re-reads
 * that activity and, when it has changed, dismisses and drops the popup built for the old one.
 * Showing and dismissing the overlay are both posted to the activity's content view, so they run
 * on the UI thread in call order. showError asks the core component whether an error code gets a
 * toast, a pop-up or nothing, and logs out for the codes isLogOutError lists.
 */
package com.taltator.airisdk.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.config.MyActivityManager;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.fragment.BackgroundAct;
import com.taltator.airisdk.core.fragment.FragmentOperateManager;
import com.taltator.airisdk.core.fragment.NullFragment;
import com.taltator.airisdk.core.fragment.TipErrorDialog;
import com.taltator.airisdk.core.fragment.TipErrorFragment;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.core.CoreComponent;

import java.util.HashMap;

public class TipUtil {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TipUtil instance;

    private TipUtil() {

    }

    /**
     * The activity is read on every call, not only the first, to keep mActivity current. For
     * example, after moving from activity A to B, the next call sees B, dismisses A's overlay if
     * it is showing, and clears popupWindow so the overlay views are inflated again for B.
     */
    public static TipUtil getInstance() {
        Activity activity = MyActivityManager.getInstance().getCurrentActivity();
        if (instance == null) {
            synchronized (TipUtil.class) {
                if (instance == null) {
                    instance = new TipUtil();
                }
            }
        }
        if (mActivity != activity) {
            if (instance.popupWindow != null && instance.popupWindow.isShowing()) {
                try {
                    instance.popupWindow.dismiss();
                } catch (Exception e) {
                }
            }
            instance.popupWindow = null;
            mActivity = activity;
        }
        return instance;
    }

    /**
     * Shared by all callers; when it is null, the show, dismiss and toast methods return without
     * doing anything.
     */
    private static Activity mActivity;

    private PopupWindow popupWindow;
    private TextView mTipTv;
    private ImageView mImgFrame;
    private ProgressBar mProgressBar;
    private LinearLayout llProgress, llFrame;
    private AnimationDrawable animationDrawable;


    public void showProgressView() {
        showProgressView(null, "");
    }

    public void showProgressView(Dialog dialog) {
        showProgressView(dialog, "");
    }

    /**
     * Time of the last dialog shown through BackgroundAct.showDialogFragment; because it lives on
     * the singleton, the throttle applies across all activities.
     */
    private long lastShow = 0L;

    private void showProgressView(Dialog dialog, String tip) {

        if(mActivity == null){
            return;
        }

        // This catches only a popup already on screen. Two calls made before the first posted run
        // executes are both queued, and the isShowing check inside run covers that case.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        // View.post runs the work on the UI thread, so this may be called from any thread. A later
        // dismissProgressView, also posted, runs after it.
        mActivity.findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {

                // The popup and its views are built once per activity and then reused; getInstance
                // nulls popupWindow when the activity changes.
                if (popupWindow == null) {

                    View view = mActivity.getLayoutInflater().inflate(R.layout.view_dia_progress, null);
                    // Full-size and centred on its anchor, the popup covers the window; with
                    // clipping disabled it may also extend past the screen edges.
                    popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setClippingEnabled(false);
                    popupWindow.setFocusable(false);
                    mTipTv = view.findViewById(R.id.tv_view_dia_progress_tip);

                    mImgFrame = view.findViewById(R.id.img_frame);
                    mProgressBar = view.findViewById(R.id.pb_loading);
                    llFrame = view.findViewById(R.id.ll_frame);
                    llProgress = view.findViewById(R.id.ll_progress);
                }

                if (TextUtils.isEmpty(tip)) {
                    mTipTv.setVisibility(View.GONE);
                } else {
                    mTipTv.setText(tip);
                }
                // If an earlier queued show already displayed the popup, this run leaves it showing.
                if (popupWindow.isShowing()) {
                    return;
                } else {
                    // The TW and MN channels get the plain ProgressBar. Every other channel runs
                    // the frame animation from the ImageView's drawable, which must be an
                    // AnimationDrawable for the cast to succeed.
                    if (SdkConfig.isTwChannel() || SdkConfig.isMnChannel()) {
                        llFrame.setVisibility(View.GONE);
                        llProgress.setVisibility(View.VISIBLE);
                    } else {
                        llFrame.setVisibility(View.VISIBLE);
                        llProgress.setVisibility(View.GONE);
                        animationDrawable = (AnimationDrawable) mImgFrame.getDrawable();
                        animationDrawable.start();
                    }
                    // Anchoring on a showing dialog's decor view places the overlay above that
                    // dialog. Otherwise the activity's decor view is used, and nothing is shown
                    // while the activity is finishing.
                    if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView() != null && dialog.isShowing()) {
                        popupWindow.showAtLocation(dialog.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    } else {
                        if (mActivity.getWindow() != null && mActivity.getWindow().getDecorView() != null && !mActivity.isFinishing()) {
                            popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        }
                    }
                }
            }

        });


    }

    public void dismissProgressView() {
         if(mActivity == null){
            return;
        }
        mActivity.findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                // The animation is stopped because the popup and its drawable are reused on the
                // next show. Exceptions from dismiss are printed, not thrown.
                if (popupWindow != null && popupWindow.isShowing()) {
                    try {
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        popupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 吐丝
     */
    public void showToast(String tipString) {
        if(mActivity == null){
            return;
        }
        View view = View.inflate(mActivity, R.layout.view_toast, null);
        TextView tvTitle = view.findViewById(R.id.tv_toast_title);
        tvTitle.setText(tipString);
        tvTitle.setGravity(Gravity.CENTER);
        Toast toast = new Toast(mActivity);
        // The toast uses the custom view_toast layout, centred with a horizontal offset from
        // AppUtils.getToastMargin.
        toast.setGravity(Gravity.CENTER, AppUtils.getToastMargin(mActivity), 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 通过errorCode来确定弹出Toast还是对话框
     *
     * @param notice    提示
     */
    public void showError(int errorCode, String notice) {
        showError(errorCode, notice, null, null);
    }

    /**
     * The text reads code:notice, so 100401 with "expired" gives "100401:expired". The core
     * component maps the code to "toast", "pop" or "none"; any other result, including null, shows
     * nothing.
     */
    public void showError(int errorCodeInt, String notice, final HashMap<String, Object> map, final TipErrorFragment errorFragment) {
        String errorCode = "";
        try {
            errorCode = String.valueOf(errorCodeInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // There is no null check on component, so loadCoreComponent must return one here.
        final CoreComponent component = PluginManage.loadCoreComponent();
        String type = component.getErrorType(mActivity, errorCode);

        final String finalErrorCode = errorCode;

        final String finalToastStr = finalErrorCode + ":" + notice;

        final boolean isLogOut = isLogOutError(errorCodeInt);

        //类型为吐丝的话，就toast一下
        if (TextUtils.equals(type, "toast")) {
            showToast(finalToastStr);
            // With an errorFragment, all SDK fragments are closed first. Then a logout code logs
            // out, and any other code sends map back through the callback SdkCallBackManager finds
            // for it.
            if (errorFragment != null) {
                FragmentOperateManager.getInstance().closeAllFragment();
                if (isLogOut) {
                    PluginManage.loadCoreComponent().logOut(errorCodeInt);
                } else {
                    SdkCallBackManager.getCallBack(map).onCallBack(map);
                }
            } else if (mActivity instanceof BackgroundAct) {
                if (isLogOut) {
                    component.logOut(errorCodeInt);
                    ((BackgroundAct) mActivity).closeAllFragment();
                }
            } else if (isLogOut) {
                component.logOut(errorCodeInt);
            }
        } else if (TextUtils.equals(type, "pop")) {
            // No logout is triggered in this branch.
            if (errorFragment != null) {
                FragmentOperateManager.getInstance().replaceFragmentNotBack(errorFragment);
            } else if (mActivity instanceof BackgroundAct) {
                // Closing and confirming the dialog do the same thing: cancel it and, for a logout
                // code, log out and close the activity's fragments. An empty notice is replaced by
                // the net_error_default string.
                new TipErrorDialog.Builder((BackgroundAct) mActivity)
                        .setOnCloseClickListener(true, new TipErrorDialog.OnCloseClickCallBack() {
                            @Override
                            public void onCloseClick(TipErrorDialog dialog) {
                                dialog.cancel();
                                if (isLogOut) {
                                    component.logOut(errorCodeInt);
                                    ((BackgroundAct) mActivity).closeAllFragment();
                                }
                            }
                        })
                        .setTitle(mActivity.getString(R.string.delete_notice))
                        .setText(finalErrorCode + ":" + (TextUtils.isEmpty(notice) ? mActivity.getString(R.string.net_error_default) : notice))
                        .setOnRightClickListener(mActivity.getResources().getText(R.string.sure).toString(), new TipErrorDialog.OnRightClickCallBack() {
                            @Override
                            public void onRightClick(TipErrorDialog dialog) {
                                dialog.cancel();
                                if (isLogOut) {
                                    component.logOut(errorCodeInt);
                                    ((BackgroundAct) mActivity).closeAllFragment();
                                }
                            }
                        }).build().show();
            } else if (mActivity instanceof Activity) {
                // The enclosing instanceof test passes for any non-null mActivity, so the final
                // else runs only with no current activity, where showToast returns silently. A
                // second dialog within 500 ms is only logged: after one at 700 ms, an error at
                // 1000 ms is dropped and one at 1250 ms is shown.
                if (System.currentTimeMillis() - lastShow < 500L) {
                    LogUtil.e("TipUtil show fast " + finalErrorCode + " " + notice);
                    return;
                }
                lastShow = System.currentTimeMillis();
                // The dialog is hosted by the BackgroundAct that showDialogFragment supplies;
                // confirming logs out for a logout code and then finishes that host.
                BackgroundAct.showDialogFragment(mActivity, new NullFragment.DialogFragmentCallback() {

                    @Override
                    public void onShowDialogFragment(BackgroundAct activity) {
                        new TipErrorDialog.Builder(activity).setClose(true).setCloseFinish(true)
                                .setTitle(activity.getString(R.string.delete_notice))
                                .setText(finalErrorCode + ":" + (TextUtils.isEmpty(notice) ? activity.getString(R.string.net_error_default) : notice))
                                .setOnRightClickListener(activity.getResources().getText(R.string.sure).toString(), new TipErrorDialog.OnRightClickCallBack() {
                                    @Override
                                    public void onRightClick(TipErrorDialog dialog) {
                                        dialog.cancel();
                                        if (isLogOut) {
                                            component.logOut(errorCodeInt);
                                        }
                                        activity.finish();
                                    }
                                }).build().show();
                    }
                });
            } else {
                showToast(finalToastStr);
            }
        } else if (TextUtils.equals(type, "none")) {
            // 不提示
        }
    }

    /**
     * showError treats exactly these eight codes as requiring logout; every other code returns
     * false.
     */
    public static boolean isLogOutError(int errorCodeInt) {
        switch (errorCodeInt) {
            case 100130:
            case 100131:
            case 100141:
            case 100401:
            case 100403:
            case 100233:
            case 101234:
            case 101235:
                return true;
            default:
                return false;
        }
    }
}
