/*
 * Timer job, run by UploadService every ten seconds, that uploads pending photos. When the network
 * is up, it reads zszp rows with bz=0 in _id order and posts each existing file with its fields
 * through ApiRequest. An "ok" reply marks the row bz=1 and deletes the file. A reply starting with
 * error: stops the run, while info: and alert replies go to the notification. Missing files are
 * counted in the service's failCounts, and their row is deleted after enough misses.
 */
package app.kw.ui;

import com.dordara.app.web.MyApplication;

import app.data.AppDatabaseHelper;
import app.web.helper.ApiRequest;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class UploadTask extends TimerTask {
	public final AppDatabaseHelper db;
	public final UploadService service;

	public UploadTask(UploadService service,AppDatabaseHelper db) {
		this.service = service;
		this.db = db;
	}

	@Override
	public void run() {
		try {
			if (!MyApplication.instance.isNetworkAvailable())
				return;
			List<Map<String, String>> list = db
					.queryList(
							"select _id,path,bh,lx,ph,pssj,sl,jy from zszp where bz=0 order by _id",
							null);
			int len = list.size();
			// Reset each run, so the all-uploaded notice compares against this run's row count.
			service.uploadedCount = 0;
			// Holds the bh of the last successful upload, so the progress notice appears only when
			// bh changes between successes.
			String lastBh = null;
			for (int i = 0; i < len; i++) {
				Map<String, String> m = list.get(i);
				Map<String, String> params = new HashMap<String, String>();

				int _id = Integer.parseInt(m.get("_id"));
				String path = m.get("path");
				String bh = m.get("bh");
				String lx = m.get("lx");
				String ph = m.get("ph");
				String jy = m.get("jy");
				params.put("bh", bh);
				params.put("lx", lx);
				params.put("ph", ph);
				params.put("pssj", m.get("pssj"));
				params.put("sl", m.get("sl"));
				params.put("jy", jy);

				File file = new File(path);
				// 无父目录的路径会在此抛出异常并结束本轮上传
				String parentPath = file.getParentFile().getPath();
				if (file.exists()) {
					String md5 = MyApplication.instance.fileMd5(file);
					if (md5 != null) {
						// ff is sent only when the computed md5 differs from the stored jy value.
						if (!md5.equals(jy))
							params.put("ff", md5);
						
						FileInputStream in = new FileInputStream(path);

						String otype = "upload";
						// lx 10 or 11 matches a #-delimited entry and gives otype sfqr; the #
						// guards stop lx 1 matching inside 10.
						if ("#10#11#".indexOf("#" + lx + "#") >= 0)
							otype = "sfqr";
						ApiRequest.HttpResponse post = ApiRequest.sendRequest("zszp", otype,
								params, in, false, false);
						String res = post.asText();
						if ("ok".equals(res)) {
							service.uploadedCount++;
							db.execStatements("update zszp set bz=1 where _id='" + _id + "'");
							file.delete();
							if (!bh.equals(lastBh))
								service.showNotification("正在上传：" + bh,service.contentTitle, service.contentText);
							// Reached only when every row of this run returned ok, e.g. 3 rows and
							// uploadedCount 3.
							if (service.uploadedCount==len)
								service.showNotification("所有照片都已上传完毕！",service.contentTitle, "所有照片都已上传完毕！");
							lastBh = bh;
						}
						if (res.startsWith("error:")) {
							// Drops the 6-character prefix "error:"; break ends the run, and the
							// remaining bz=0 rows are picked up on the next tick.
							final String s = res.substring(6);
							service.showNotification("错误：" + s, service.contentTitle, s);
							break;
						}
						if (res.startsWith("info:")) {
							final String s = res.substring(5);
							service.showNotification("提示：" + s, service.contentTitle, s);
							continue;
						}
						if (res.startsWith("alert")) {
							// Takes the text between the first and second colon, e.g. "alert:disk
							// full" gives "disk full".
							final String s = res.split(":")[1];
							service.showNotification("警告：" + s, service.contentTitle, s);
							continue;
						}
					}
				} else {
					File dir = file.getParentFile();
					// A miss is only counted while the folder exists; otherwise the row is left
					// untouched.
					if (dir != null && dir.exists() && dir.isDirectory()) {
						// 文件不存在超过10次就不在尝试
						if (!service.failCounts.containsKey(path))
							service.failCounts.put(path, 0);
						// The count starts at 0 and rises once per run. The run that reads 11, the
						// twelfth miss, deletes the row.
						if (service.failCounts.get(path) > 10) {
							service.showNotification("文件已被删除!", service.contentTitle, service.contentText);
							String sql = "delete from zszp where _id='" + _id
									+ "'";
							db.execStatements(sql);
						} else
							service.failCounts.put(path, service.failCounts.get(path) + 1);
					}
				}
			}
		} catch (Exception e) {
			// An exception ends only this run; since it is caught, the Timer still calls run on
			// the next period.
			e.printStackTrace();
		}
	}
}
