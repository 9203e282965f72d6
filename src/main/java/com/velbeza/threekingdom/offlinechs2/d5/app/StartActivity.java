package com.velbeza.threekingdom.offlinechs2.d5.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 启动游戏第一次需要解压文件夹的缓冲界面 <br>
 * 实现简单的文件的拷贝
 */
public class StartActivity extends Activity {

	private String fileName = "ccdata"; // 记录文件名字
	private String key = "state"; // 第一次进入游戏记录游戏状态 <br>
									// true——不是第一次进入游戏，游戏已经解压数据成功 false——第一次进入游戏
	private String noticeTitle = "游戏提示";// 提示的标题内容
	private String noticeMsg = "第一次进入需要解压数据，请稍后...";// 提示的消息内容
	private ProgressDialog localProgressDialog;// 提示的界面
	private boolean once = false;// 默认为第一次进入<br>
									// true——不是第一次进入游戏，游戏已经解压数据成功 <br>
									// false——第一次进入游戏解压数据没有成功

	private String da = "$$Da"; // 替换DA ——data 路径
	private String sd = "$$Sd"; // 替换SD ——obb 路径
	private String pack = "$$pack"; // 替换包名 ——obb & data 间的路径,与包名统一

	private String assetsData = "data.cfbe"; // data解压的文件
	private String assetsObb = "obb.cfbe"; // obb解压的文件

	/**
	 * 解压线程结束后在主线程中的处理
	 */
	Handler mHandler = new Handler() {
		// Created with the activity on the main thread, so handleMessage runs there and may start
		// the next activity.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 此处是解压之后操作
			if (Boolean.TRUE.equals(msg.obj)) // only a complete extraction is recorded; else the next start retries
				getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
						.putBoolean(key, true).commit(); // 数据更换——数据解压完毕
			startWelcome();// 开始欢迎界面的显示
		}
	};

	/**
	 * 启动欢迎界面
	 */
	private void startWelcome() {
		Intent it = new Intent(StartActivity.this, WelcomeActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1 判断data是否需要解压
		try {
			// If the asset list cannot be read, this check is skipped and the saved flag alone
			// decides whether to extract.
			List<String> assetsFiles = Arrays.asList(getAssets().list(""));
			// Extraction is skipped only when neither archive is bundled; if just one is present,
			// copyfile for the other cannot open it, so the flag stays unset and the next start retries.
			if (!assetsFiles.contains(assetsData)
					&& !assetsFiles.contains(assetsObb)) // 文件不需要解压
			{
				startWelcome();
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// 2 是否进入过游戏
		once = getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(
				key, false);
		// 3 判断是否需要显示提示界面
		if (once) { // 不需要显示<br>
					// 此情况发生在ccdata记录文件中记录旧的游戏信息
			startWelcome();
		} else { // 需要显示<br>
					// 此情况发生在ccdata记录文件未记录或者记录文件已经被删除
			// 进度界面
			localProgressDialog = new ProgressDialog(this);
			localProgressDialog.setProgress(0);
			localProgressDialog.setProgress(1);
			localProgressDialog.setTitle(noticeTitle); // 消息标题
			localProgressDialog.setMessage(noticeMsg); // 消息内容
			localProgressDialog.setCancelable(false); // 不可取消
			localProgressDialog.show(); // 显示

			// 4 开始解压
			new Thread() {// 建立线程处理后面事件
				@Override
				public void run() {
					super.run();
					// 数据拷贝
					boolean unpacked = ccplaydata();
					Message msg = new Message();
					msg.obj = unpacked;
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * data数据更换位置业务处理
	 */
	public String getPath(String path) {
		// Example: "$$Da/$$pack/" becomes "/data/data/" followed by the package name and "/".
		path = path.replace(da, "/data/data");
		path = path.replace(sd, Environment.getExternalStorageDirectory()
				.toString());
		path = path.replace(pack, this.getPackageName());
		return path;
	}

	/**
	 * 游戏游戏数据压缩文件解压 <br>
	 * 程序解压 或者手动拷贝到指定的相应的文件目录位置
	 */
	private boolean ccplaydata() {

		// Both directories end with "/" because copyfile appends entry names to them directly.
		String data_dir = da + "/" + pack + "/";
		String sd_dir = sd + "/";

		boolean unpacked = copyfile(data_dir, assetsData);// 2 //解压data
		unpacked &= copyfile(sd_dir, assetsObb);// 3 //解压obb
		return unpacked;
	}

	/**
	 * 文件的简单拷贝和解压<br>
	 * 
	 * @param destPath
	 *            解压的路径
	 * @param src
	 *            assets 中的压缩文件
	 * @return whether every entry was unpacked
	 */
	private boolean copyfile(String destPath, String src) {
		AssetManager gAssetManager = getAssets();
		destPath = getPath(destPath);
		File path = new File(destPath);
		if (!path.exists())
			path.mkdirs();

		try {
			InputStream is = gAssetManager.open(src);
			ZipInputStream zp = new ZipInputStream(is);

			ZipEntry e;
			try {
				while (true) {
					e = zp.getNextEntry();
					if (e == null)
						break;
					File fileEntry = new File(destPath + e.getName());
					// Entries that already exist are left untouched, so a rerun never overwrites
					// files already on disk.
					if (!fileEntry.exists()) {
						if (e.isDirectory()) {
							fileEntry.mkdirs();
							continue;
						}
						byte data[] = new byte[2048];
						// 写文件，生成文件路径
						File targetFileParent = new File(
								fileEntry.getParent());
						if (!targetFileParent.exists()) {
							targetFileParent.mkdirs();
						}

						// 复制文件
						BufferedOutputStream dest = new BufferedOutputStream(
								new FileOutputStream(fileEntry), 2048);
						int count;
						try {
							while ((count = zp.read(data, 0, 2048)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
						} catch (Exception partial) {
							fileEntry.delete(); // a rerun skips files on disk, so drop the partial one
							throw partial;
						} finally {
							dest.close();
						}
					}
				}
				zp.close();
				return true;
			} catch (Exception ex) {

				ex.printStackTrace();
				zp.close();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 关闭游戏提示框
		if (localProgressDialog != null) {
			// Dismissing here keeps the dialog window from outliving the activity once finish()
			// has run.
			localProgressDialog.dismiss();
			localProgressDialog = null;
		}
	}
}
