/*
 * Subclasses get EventBus registration in onCreate only when a class between them and this one
 * declares a @Subscribe method. That registration is undone in onDestroy, together with disposing
 * the Rx subscriptions and dismissing both dialogs. The resumed flag follows onResume and onPause
 * and is read through isResume. The loading dialog is built once and reused, while the confirm
 * dialog is rebuilt on each showDialog after the previous one is dismissed.
 */
package com.talrevo.mm.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.talrevo.mm.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens: Umeng page statistics, EventBus registration of the screens that
 * subscribe, a loading dialog, a confirm dialog whose OK calls {@link #onOkBtnClick()}, and
 * Rx subscriptions disposed with the screen.
 */
public class UmengBaseActivity extends AppCompatActivity {

    protected Map<String, String> statMap = new HashMap<>();

    private boolean resumed;
    private ProgressDialog loadingDialog;
    private AlertDialog confirmDialog;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** True for an object whose class, below {@code base}, has an EventBus @Subscribe method. */
    public static boolean hasSubscribers(Object subscriber, Class<?> base) {
        // Walks from the runtime class up to, but not including, base, since getDeclaredMethods
        // sees only a class's own methods. For example, HomeActivity's onTabSelect gives true,
        // while ReportActivity declares none and gives false.
        for (Class<?> c = subscriber.getClass(); c != null && c != base; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when asked to register an object with no @Subscribe methods, so only
        // subscribing screens register.
        if (hasSubscribers(this, UmengBaseActivity.class)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The check is needed because only subscribing screens were registered in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // After this, the CompositeDisposable disposes anything later added through addDisposable
        // straight away.
        disposables.dispose();
        hideLoadingProcess();
        hideDialog();
        super.onDestroy();
    }

    public boolean isResume() {
        return resumed;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void showLoadingProcess() {
        showLoadingProcess(getString(R.string.common_submit_data_tips));
    }

    public void showLoadingProcess(String message) {
        // Built on first use and not cancelable, so it stays up until hideLoadingProcess. Later
        // calls only change the message and show it again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoadingProcess() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showDialog(String message) {
        // Dismisses any dialog still showing before the field is replaced, so only one confirm
        // dialog is open at a time.
        hideDialog();
        confirmDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> onOkBtnClick())
                .setNegativeButton(R.string.cancel, (dialog, which) -> hideDialog())
                .show();
    }

    public void hideDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /** The confirm dialog's OK; screens override it for what the confirmation does. */
    public void onOkBtnClick() {
        hideDialog();
    }
}
