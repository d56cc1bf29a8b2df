/*
 * Turns version-check results into dialogs on the thread whose Looper it is bound to. Code 1
 * carries an EApp and shows an update prompt whose confirm button starts UpdateService with the
 * APK URL. Code 0 shows an up-to-date notice only when isFirst is 1 and otherwise stays silent.
 */
package thinker.eapp.pushnotification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import thinker.eapp.GlobalData;
import thinker.eapp.R;
import thinker.eapp.entry.EApp;

public class MessageHandler extends Handler {
    private static final int UPDATE_VERSION = 1;
    private static final int NO_UPDATE_VERSION = 0;

    private int isFirst = 0;
    private Context context = null;

    /**
     * Without a Looper argument the handler binds to the constructing thread's Looper, which must
     * exist or the Handler constructor throws.
     */
    public MessageHandler(Context context, int isFirst) {
        this.context = context;
        this.isFirst = isFirst;
    }

    public MessageHandler(Looper looper, Context context, int isfirst) {
        super(looper);
        this.isFirst = isfirst;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case NO_UPDATE_VERSION:
                if (isFirst == 1) {
                    showNoUpdateDialog();
                }

                break;

            case UPDATE_VERSION:
                // The cast relies on the sender placing an EApp in obj, as the version-check
                // runnables do with obtainMessage(1, eApp).
                EApp serverVersion = (EApp) msg.obj;
                showUpdateDialog(serverVersion);

                break;

        }
    }

    public void showUpdateDialog(final EApp serverVersion) {
        // The context must be able to host a dialog window, such as an Activity; an application
        // context cannot show one.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(context.getString(R.string.app_name))
                .setMessage("发现新版本" + serverVersion.getVersion())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent updateIntent = new Intent(context, UpdateService.class);
                        // The isSdChche extra is added, as 1, only when GlobalData.checkSDCard()
                        // is true; otherwise the service gets no such extra at all.
                        if (GlobalData.checkSDCard()) {
                            updateIntent.putExtra("isSdChche", 1);
                        }
                        String url = serverVersion.getApk();
                        updateIntent.putExtra("URL", url);
                        context.startService(updateIntent);
                    }
                })
                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        alert.create().show();


    }

    public void showNoUpdateDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.app_name))
                .setMessage("当前已是最新版本")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        alert.create().show();

    }
}
