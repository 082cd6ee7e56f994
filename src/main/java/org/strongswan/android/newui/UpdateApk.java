/*
 * Asks the user to confirm an update, then downloads the APK from the given URL to Constants.file
 * on a worker thread and opens the package installer on it. The handler is bound to the thread
 * that constructs the object. The worker posts both the success path, through down, and the error
 * toast back through that handler. pBar is created in the confirm click and used by downFile, down
 * and the error path, so downFile depends on that click having run first.
 */
package org.strongswan.android.newui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.dalvebex.vpn.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.strongswan.android.app.Constants;

public class UpdateApk {
	Context context;
	/**
	 * new Handler() takes the constructing thread's Looper, so this object must be built on a
	 * thread that has one, normally the UI thread.
	 */
	Handler handler = new Handler();
	ProgressDialog pBar;

	public UpdateApk(Context _context) {
		context = _context;
	}

	public void doNewVersionUpdate(String oldversion, String newversion, final String apkurl) {
		// The message joins the current-version label, the old version, the new-version label, the
		// new version and the update prompt, with no separators added.
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(R.string.currentVersion));
		sb.append(oldversion);
		sb.append(context.getString(R.string.newVersion));
		sb.append(newversion);
		sb.append(context.getString(R.string.updateornot));
		Dialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.newVersion1)).setCancelable(false)
				.setMessage(sb.toString()).setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						pBar = new ProgressDialog(context);
						pBar.setTitle(context.getString(R.string.downloading));
						pBar.setCancelable(false);
						pBar.setMessage(context.getString(R.string.wait));
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置成旋转的样式
						dialog.dismiss();
						downFile(apkurl);
					}
				}).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();// 创建
		dialog.show();
	}

	void downFile(final String url) {
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				HttpParams httpParameters = new BasicHttpParams();
				// 3600 * 1000 ms gives both the connect timeout and the read timeout one hour.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 3600 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 3600 * 1000);
				DefaultHttpClient client = new DefaultHttpClient(httpParameters);
				HttpGet get = new HttpGet(url);
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					HttpResponse response = client.execute(get);
					// A non-200 status becomes an IOException, so it takes the same error path as
					// a network failure.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new IOException(response.getStatusLine().toString());
					HttpEntity entity = response.getEntity();
					is = new BufferedInputStream(entity.getContent());
					if (is != null) {
						File file = Constants.file;
						file.getParentFile().mkdirs();
						// The parent directories are created, then any earlier file at
						// Constants.file is deleted before writing.
						if (file.exists()) {
							file.delete();
						}

						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[8 * 1024];
						int ch;
						int countprogress = 0;
						// Copies in 8 KiB chunks until read returns -1 at end of stream, printing
						// the running byte count.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							countprogress += ch;
							System.out.println(countprogress);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							pBar.cancel();
							Toast.makeText(context, R.string.downloadApkError, Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					// Closes what an exception left open; closing twice is harmless.
					try {
						if (fileOutputStream != null)
							fileOutputStream.close();
						if (is != null)
							is.close();
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	// 下载完成通知安装
	void down() {
		System.out.println("down");
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	void update() {
		System.out.println("install");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Points the install intent at the downloaded file with the APK MIME type.
		intent.setDataAndType(Uri.fromFile(Constants.file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
