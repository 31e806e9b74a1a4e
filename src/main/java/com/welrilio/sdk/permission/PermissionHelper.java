/*
 * Runs a two-stage runtime permission flow for an Activity and reports its end through the
 * listener's single onComplete callback. checkAndRequestPermissions asks for the missing basic
 * permissions behind an explanation dialog, and the Activity must forward its results to
 * onRequestPermissionsResult, which routes them by request code. If all are granted, the optional
 * stage requests the still-missing required permissions and completes whatever the answer. A
 * denial shows a dialog that either asks again or sends the user to the settings page.
 */
package com.welrilio.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.utils.DialogWindowHelper;
import com.welrilio.sdk.utils.MetaDataUtils;
import com.welrilio.sdk.utils.SpUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class PermissionHelper {

    /**
     * Request code of the basic stage; PERMISSION_CODE + 1 marks the optional stage so the two
     * kinds of result can be told apart.
     */
    private static final int PERMISSION_CODE = 0x0471;
    private Activity activity;

    /**
     * 游戏启动的权限
     */
    private String[] basicPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Set by checkAndRequestPermissions and shrunk in place by the result handler, so a retry asks
     * only for what is still denied.
     */
    private LinkedList<String> missingBasicPermissions;

    /**
     * 游戏所需的权限
     */
    private String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private LinkedList<String> missingPermissions;

    private PermissionListener listener;

    private PermissionHelper(Activity activity, PermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The listener is required because every completing path of the flow, including pre-M devices,
     * calls onComplete.
     */
    public static PermissionHelper create(Activity activity, PermissionListener listener) {
        if (listener == null) {
            throw new RuntimeException("PermissionListener can't be null.");
        }
        return new PermissionHelper(activity, listener);
    }

    /**
     * Removes through the iterator, which avoids ConcurrentModificationException; for example,
     * [WRITE, READ, PHONE] with storage granted leaves [PHONE].
     */
    private void removeGrantedPermissions(Activity activity, LinkedList<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return;
        }

        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            int checkResult = ActivityCompat.checkSelfPermission(activity, permission);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
    }

    private void requestPermissions(Activity activity, LinkedList<String> permissions, int code) {
        String[] array = new String[permissions.size()];
        permissions.toArray(array);
        ActivityCompat.requestPermissions(activity, array, code);
    }

    private void handlePermissionResult(final Activity activity, String[] permissions, int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        if (granted) {
            requestOptionalPermissions();
        } else {
            // Granted entries are dropped first, so the rationale check and any retry cover only
            // the permissions still missing.
            removeGrantedPermissions(activity, missingBasicPermissions);
            boolean retry = true;
            // Here retry ends true only if the system would show a rationale for every remaining
            // permission; a single false, as after a don't-ask-again denial, switches to the
            // settings dialog, and an empty list leaves retry true.
            for (String permission : missingBasicPermissions) {
                retry = activity.shouldShowRequestPermissionRationale(permission);
                if (!retry) {
                    break;
                }
            }

            AlertDialog.Builder builder;
            if (retry) {
                builder = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("这些是游戏的基础权限，拒绝将无法游戏，请同意后继续")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(activity, missingBasicPermissions, PERMISSION_CODE);
                            }
                        });
            } else {
                // Permanently denied: only the app settings page can grant it now
                builder = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("缺少游戏所需的必要权限，去设置中打开权限")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                activity.startActivity(intent);
                                // The Activity is finished here, and onComplete is not called on
                                // this path.
                                activity.finish();
                            }
                        })
                        .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void requestOptionalPermissions() {
        // Before Android M permissions are granted at install time, so there is nothing to
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onComplete();
            return;
        }

        // Copied into a LinkedList because the list from Arrays.asList is fixed-size and would
        // throw on iterator removal.
        missingPermissions = new LinkedList<>(Arrays.asList(requiredPermissions));
        removeGrantedPermissions(activity, missingPermissions);

        if (!missingPermissions.isEmpty()) {
            requestPermissions(activity, missingPermissions, PERMISSION_CODE + 1);
        } else {
            listener.onComplete();
        }
    }

    /**
     * The optional stage never blocks: any outcome, granted or denied, completes the flow.
     */
    private void handleOptionalPermissionResult(final Activity activity, String[] permissions, int[] grantResults) {
        listener.onComplete();
    }

    public void checkAndRequestPermissions() {
        // The flow runs only on M or later and while the first-open flag, which defaults to true,
        // is still set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !SpUtils.getBoolean(activity, Constant.PRE_FILE_PERMISSION, Constant.PERMISSION_FIRST_OPEN, true)) {
            listener.onComplete();
            return;
        }
        // Manifest meta-data decides whether the basic stage is enforced; it defaults to true when
        // the entry is absent.
        boolean must = MetaDataUtils.getBooleanMetaData(activity, "welrilio_must_permission", true);
        if (!must) {
            // With enforcement off, the first-open flag is cleared so later launches go straight
            // to onComplete, while this launch continues to the optional stage.
            SpUtils.putBoolean(activity, Constant.PRE_FILE_PERMISSION, Constant.PERMISSION_FIRST_OPEN, false);
        } else {
            missingBasicPermissions = new LinkedList<>(Arrays.asList(basicPermissions));
            removeGrantedPermissions(activity, missingBasicPermissions);

            // The system prompt appears only after the user taps the button of this dialog, which
            // cannot be dismissed any other way.
            if (!missingBasicPermissions.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("为了您能正常使用，需要以下权限：\n\n" +
                                "1.文件存储：(内容缓存和文件管理等服务)\n\n" +
                                "1.电话状态：(适配设备和账号安全)")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(activity, missingBasicPermissions, PERMISSION_CODE);
                            }
                        });
                AlertDialog dialog = builder.create();
                DialogWindowHelper.applyImmersive(dialog);
                dialog.show();
                // Returns here so that the optional stage waits for the basic result to arrive
                // through onRequestPermissionsResult.
                return;
            }
        }
        // Reached when enforcement is off or when every basic permission is already granted.
        requestOptionalPermissions();
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, is ignored and the flow waits
        // without completing.
        if (grantResults.length < 1) {
            return;
        }

        // Dispatches the result by request code
        if (PERMISSION_CODE == requestCode) {
            handlePermissionResult(activity, permissions, grantResults);
        } else if (PERMISSION_CODE + 1 == requestCode) {
            handleOptionalPermissionResult(activity, permissions, grantResults);
        }
    }

    public interface PermissionListener {
        void onComplete();
    }
}
