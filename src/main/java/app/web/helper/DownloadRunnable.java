package app.web.helper;

import android.os.Message;

import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * Downloads url into savePath and reports every state change as a message to the owner's handler.
 */
public class DownloadRunnable implements Runnable {
	public final ApkInstaller owner;
	public final String url;
	public final String savePath;
	public DownloadRunnable(ApkInstaller owner, String url, String savePath) {
		this.owner = owner;
		this.url = url;
		this.savePath = savePath;
	}
	@Override
	public void run() {
		FileOutputStream fos = null;
		Response response = null;
		try {
			Request.Builder builder = new Request.Builder();
			builder.url(this.url);
			Request request = builder.build();
			Call call = this.owner.httpClient.newCall(request);
			response = call.execute();
			// Any non-2xx status is reported as an error, not a cancel, and no file is opened.
			if (response.code() < 200 || response.code() >= 300) {
				Message msg = this.owner.handler.obtainMessage(this.owner.stateError);
				this.owner.handler.sendMessage(msg);
				return;
			}
			ResponseBody responseBody = response.body();
			long len = responseBody.contentLength();
			InputStream in = responseBody.source().inputStream();
			if (in != null) {
				fos = new FileOutputStream(this.savePath);
				byte[] buffer = new byte[1024];
				int sum = 0;
				int length;
				while((length = in.read(buffer)) != -1){
					// Cancellation is seen only after a read returns, and that chunk is not
					// written.
					if(this.owner.cancelled){
						Message msg = this.owner.handler.obtainMessage(this.owner.stateCancelled);
						this.owner.handler.sendMessage(msg);
						return;
					}
					fos.write(buffer, 0, length);
					sum += length;
					Message msg = this.owner.handler.obtainMessage(this.owner.stateDownloading);
					msg.arg1 = sum;
					// arg1 is bytes so far and arg2 the reported total, both as int, so sizes
					// above about 2 GB wrap.
					msg.arg2 = (int) len;
					this.owner.handler.sendMessage(msg);
				}
			}
			Util.closeQuietly(responseBody.source());
			fos.flush();
			fos.close();
			Message msg = this.owner.handler.obtainMessage(this.owner.stateDownloaded);
			this.owner.handler.sendMessage(msg);
		} catch (Exception e) {
			// Any exception, including one mid-download, ends in the error state rather than
			// cancelled.
			Message msg = this.owner.handler.obtainMessage(this.owner.stateError);
			this.owner.handler.sendMessage(msg);
		} finally {
			// A cancel or an error leaves the loop early; the file and the body are closed here too.
			Util.closeQuietly(fos);
			Util.closeQuietly(response);
		}
	}
}
