/*
 * Settings screen whose rows open confirm dialogs or outside services: clearing cached avatars,
 * images or offline data, sending feedback, opening the disclaimer page, checking for updates
 * through the Umeng update agent, and sharing. onCreate binds every row to onClick, which
 * dispatches by view id. onCreate also registers a receiver for download broadcasts, and onDestroy
 * unregisters it. Most dialogs and Umeng calls are built on getParent(), so the code relies on
 * this activity being hosted inside a parent activity. When a download broadcast reports success,
 * the receiver offers to install the downloaded package.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.xq.xhdyy.update.VersionConfig;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.Dao;
import com.xq.xhdyy.util.LoadingUtil;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.Tool;

public class SettingsActivity extends Activity implements View.OnClickListener {

    /**
     * Clickable rows of the settings layout; all seven get this activity as their click listener
     * in onCreate.
     */
    LinearLayout clearhead, clearphoto, gbk, about, update, share, cleardown;

    ProgressDialog progressDialog = null;

    /**
     * Runs checkVersion on the main thread for a message with what 0; any other code is ignored.
     */
    private Handler getVersionHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    checkVersion();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Registers the Umeng error-reporting hook for this activity.
        MobclickAgent.onError(this);

        clearhead = (LinearLayout) this.findViewById(R.id.set_clear_head);
        clearphoto = (LinearLayout) this.findViewById(R.id.set_clear_photo);
        gbk = (LinearLayout) this.findViewById(R.id.set_gbk);
        about = (LinearLayout) this.findViewById(R.id.set_about);
        update = (LinearLayout) this.findViewById(R.id.set_update);
        share = (LinearLayout) this.findViewById(R.id.set_share);
        cleardown = (LinearLayout) this.findViewById(R.id.set_clear_down);

        clearhead.setOnClickListener(this);
        cleardown.setOnClickListener(this);
        clearphoto.setOnClickListener(this);
        gbk.setOnClickListener(this);
        about.setOnClickListener(this);
        update.setOnClickListener(this);
        share.setOnClickListener(this);


        // The receiver only accepts this action, and only from senders holding the download
        // permission; it stays registered until onDestroy.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ConfigUtil.ACTION_BROCAST_DOWNLOAD);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter, ConfigUtil.PERMISSION_BROCAST_DOWNLOAD, null);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking is paired: onResume here, onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked row's id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.set_clear_head:
                deluserHead();
                break;
            case R.id.set_clear_down:
                delDownXiaohua();
                break;
            case R.id.set_clear_photo:
                delPhoto();
                break;
            case R.id.set_gbk:
                FeedbackAgent agent = new FeedbackAgent(getParent());
                agent.startFeedbackActivity();
                break;
            case R.id.set_about:
                // Opens the ConfigUtil.mzsm address in whatever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(ConfigUtil.mzsm);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                break;
            case R.id.set_update:
                // The loading indicator is shown before the request, and the listener below stops
                // it on every result before branching.
                LoadingUtil.start(getParent(), "正在检测新...");
                UmengUpdateAgent.update(getParent());
                // Allows checks on any network and turns off the agent's automatic popup, so the
                // listener below decides what to show.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,
                                                 UpdateResponse updateInfo) {
                        LoadingUtil.stop();
                        // Status 0 shows the agent's update dialog with the returned info, and 1
                        // and 3 show a toast; any other status only closes the loading indicator.
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(getParent(),
                                        updateInfo);
                                break;
                            case 1: // has no update
                                MyToast.Toast(getParent(), "已经是最新版本了。");
                                break;
                            case 3: // time out
                                MyToast.Toast(getParent(), "连接超时，请重试。");
                                break;
                        }
                    }
                });
                break;
            case R.id.set_share:
                share();
                break;
        }
    }

    /**
     * Asks for confirmation, then deletes all cached avatars through Tool.delAllHead and confirms
     * with a toast; cancelling only dismisses the dialog.
     */
    public void deluserHead() {
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(getParent());
        alertbBuilder
                .setTitle("提示")
                .setMessage("确定清除所有头像缓存吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Tool.delAllHead();
                                MyToast.Toast(SettingsActivity.this, "清除所有头像缓存完成");
                            }
                        }
                )
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();
        alertbBuilder.show();

    }

    /**
     * Same confirm flow; the positive button clears both image caches, Tool.delAllPic first and
     * then Tool.delAllMyPic.
     */
    public void delPhoto() {
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(getParent());
        alertbBuilder
                .setTitle("提示")
                .setMessage("确定删除所有图片缓存吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Tool.delAllPic();
                                Tool.delAllMyPic();
                                MyToast.Toast(SettingsActivity.this, "删除所有图片缓存成功");
                            }
                        }
                )
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();
        alertbBuilder.show();
    }

    /**
     * Offline data lives in two places, database rows and downloaded files; the positive button
     * clears the rows first and then the files.
     */
    public void delDownXiaohua() {
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(getParent());
        alertbBuilder
                .setTitle("提示")
                .setMessage("确定删除所有离线数据吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Dao dao = new Dao(SettingsActivity.this);
                                int num = dao.delAllDownXiaohua();
                                // Files are removed only when the database reports at least one
                                // deleted row, so num 0 leaves the download files untouched; the
                                // success toast shows either way.
                                if (num > 0) {
                                    Tool.delAllDownload();
                                }
                                // Each confirmation opens its own Dao and closes it here once the
                                // deletions are done.
                                dao.close();
                                MyToast.Toast(SettingsActivity.this, "删除所有离线数据成功");
                            }
                        }
                )
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();
        alertbBuilder.show();
    }

    public void share() {
        // Opens the Umeng share UI with the ConfigUtil.smsDownMsg text and a null third argument.
        UMServiceFactory.shareTo(getParent(), ConfigUtil.smsDownMsg, null);
    }

    /**
     * Invoked through getVersionHandler. It closes the progress dialog and clears the field first,
     * then asks VersionConfig whether a newer version exists.
     */
    public void checkVersion() {
        progressDialog.cancel();
        progressDialog = null;
        if (VersionConfig.needUpdate()) {
            // Offers the update with the latest version's feature text; accepting opens
            // ConfigUtil.downUrl through ACTION_VIEW and shows a toast suggesting a reinstall if
            // installation fails.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("发现新版本是否升级？")
                    .setMessage(VersionConfig.getLastVersionFeature())
                    .setPositiveButton("我要升级", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(ConfigUtil.downUrl);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                            MyToast.Toast(SettingsActivity.this, "正在请求下载应用，若安装失败，请尝试卸载旧版本后重试");
                        }
                    }).setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alert.create().show();
        } else {
            MyToast.Toast(this, "您已经是最新版本了哦");
        }
    }

    /**
     * Handles the download-result broadcast. A "result" extra equal to "ok" means success, with
     * the "uri" extra pointing at the downloaded package; any other result is shown as a toast.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ConfigUtil.ACTION_BROCAST_DOWNLOAD)) {
                String result = intent.getStringExtra("result");
                final Uri uri = intent.getParcelableExtra("uri");
                if ("ok".equals(result)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    // Not cancelable, so the dialog can only be closed with its button, which
                    // launches installation of the received uri.
                    builder.setCancelable(false);
                    builder.setMessage("下载完成，点击确定安装");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            // The package-archive MIME type makes the system route the uri to the
                            // package installer.
                            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                            startActivity(installIntent);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // Any result other than "ok" is used directly as the toast text.
                    MyToast.Toast(SettingsActivity.this, result);
                }
            }
        }
    };
}
