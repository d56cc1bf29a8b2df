/*
 * Turns version-check results into dialogs. What 1 with an EApp shows an update prompt whose
 * confirm button starts UpdateService with the apk address. What 0 shows an already-latest notice,
 * but only when isFirst is 1. Dialogs use the stored context, so that context must be able to show
 * a window, and messages must be handled on a thread that may touch the UI.
 */
package thinker.eapp2621.pushnotification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import thinker.eapp2621.GlobalData;
import thinker.eapp2621.R;
import thinker.eapp.entry.EApp;
import thinker.eapp.pushnotification.UpdateService;

public class MessageHandler extends Handler
{
	private static final int UPDATE_VERSION = 1;
	private static final int NO_UPDATE_VERSION = 0;
	private   Context context = null;
	private int isFirst;
    /**
     * No Looper is given, so the handler binds to the calling thread's Looper; that thread must
     * have one.
     */
    public MessageHandler(Context context,int isFirst){
        this.context = context;
        this.isFirst=isFirst;
    }
	public MessageHandler(Looper looper,Context context,int isfirst) {
		super(looper);
		this.isFirst=isfirst;
        this.context=context;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other what codes are ignored.
		switch (msg.what) {
			case UPDATE_VERSION:
				showUpdateDialog((EApp) msg.obj);
				break;
			case NO_UPDATE_VERSION:
                // With any other isFirst value, a matching version produces no dialog at all.
                if (isFirst == 1)
                    showNoUpdateDialog();

				break;
		}
	}

	public void showUpdateDialog(final EApp serverVersion) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.app_name))
				.setMessage("发现新版本" + serverVersion.getVersion())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent updateIntent = new Intent(context, UpdateService.class);
                        // The isSdChche extra is set to 1 only when GlobalData.checkSDCard()
                        // passes; otherwise it is left out.
                        if(GlobalData.checkSDCard())
                            updateIntent.putExtra("isSdChche", 1);//判断sd卡可用
						String url = serverVersion.getApk();//字符串建议都放在string中
						updateIntent.putExtra("URL", url);
						context.startService(updateIntent);
					}
				}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			@Override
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
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.create().show();
	}

}
