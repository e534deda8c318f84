/*
 * Defines fixed folder paths under the external storage root, creates those folders, and maps a
 * URL to a local file path in the picture or head folder. The paths are static and built once when
 * the class loads. InitWorkFolder, called on an instance holding a Context, checks that storage is
 * mounted and creates any missing folder. The lookup helpers only build paths and check existence,
 * so they never create folders.
 */
package com.xq.xhdyy.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * sdCard文件存取工具类
 */
public class SdCardUtils {
	static String tag = "SdCardUtils";
	/** 获得SD卡的根路径 **/
	public static File SDFile = Environment.getExternalStorageDirectory();
	/** 工作文件夹（用于存放程序的工作文件，如程序获取的图片等） **/
	public static String workFolderDir = SDFile.getAbsolutePath()
			+ File.separator + "com.xq.xiaohua";
	/** 存在原创的小花图片 **/
	public static String xiaoHuaFolderDir = workFolderDir + File.separator
			+ "xiaohua";
	/** 下载图片存放存放的地址 **/
	public static String downFolderDir = workFolderDir + File.separator
			+ "download";
	/** 存放用户的头像 **/
	public static String userHeadDir = workFolderDir + File.separator
			+ "userhead";
	/** 存放我发表的纯图片小花 **/
	public static String myPhotoDir = workFolderDir + File.separator + "myphoto";

	/**
	 * Used only by isMonted to show a toast.
	 */
	Context context = null;

	public SdCardUtils(Context context) {
		this.context = context;
	}

	/**
	 * 初始化工作文件夹
	 */
	public void InitWorkFolder() {
		// 判断是否插入SD卡
		if (isMonted()) {
			// 获得SD卡的根路径
			SDFile = Environment.getExternalStorageDirectory();
			// 获得工作文件夹的路径
			File workFolderFile = new File(workFolderDir);
			// 获得小花图片文件夹的路径
			File comifFolderFile = new File(xiaoHuaFolderDir);
			// 图片下载存放文件夹的路径
			File downFolderFile = new File(downFolderDir);
			// 用户头像存放文件夹的路径
			File userHeadFile = new File(userHeadDir);
			// 发帖图片存放文件夹的路径
			File myPhotoFile = new File(myPhotoDir);
			// 判断工作文件夹是否存在，如果不存在则新建
			if (!workFolderFile.exists()) {
				// mkdir makes only the last path element, so the work folder must be created
				// before the four subfolders below.
				workFolderFile.mkdir();
				Log.i(tag, "创建工作目录：" + workFolderDir);
			} else
				Log.i(tag, "工作目录已存在：" + workFolderDir);
			// 判断小花图片文件夹是否存在，如果不存在则新建
			if (!comifFolderFile.exists()) {
				comifFolderFile.mkdir();
				Log.i(tag, "创建图片目录：" + xiaoHuaFolderDir);
			} else
				Log.i(tag, "图片目录已存在：" + xiaoHuaFolderDir);
			// 判断下载文件夹是否存在，如果不存在则新建
			if (!downFolderFile.exists()) {
				downFolderFile.mkdir();
				Log.i(tag, "创建下载目录：" + downFolderDir);
			} else
				Log.i(tag, "下载目录已存在：" + downFolderDir);
			// 判断用户头像存储文件夹是否存在，如果不存在则新建
			if (!userHeadFile.exists()) {
				userHeadFile.mkdir();
				Log.i(tag, "创建用户头像存储目录：" + userHeadDir);
			} else
				Log.i(tag, "用户头像存储目录已存在：" + userHeadDir);
			// 判断发表文件夹是否存在，如果不存在则新建
			if (!myPhotoFile.exists()) {
				myPhotoFile.mkdir();
				Log.i(tag, "创建图片发布存储目录：" + myPhotoDir);
			} else
				Log.i(tag, "图片发布存储目录已存在：" + myPhotoDir);
		}
	}

	/** 根据url获取SD中的相应的文件地址 **/
	public static String getSDFileByUrlFile(String urlFname) {

		// 获得图片的名称
		String fileName = urlFname.substring(urlFname.lastIndexOf("/") + 1);
		// 获得图片存放的地址
		String filename = SdCardUtils.xiaoHuaFolderDir + File.separator
				+ fileName;
		// Only the text after the last slash is kept; e.g. a/b.jpg gives xiaoHuaFolderDir/b.jpg,
		// and a string with no slash is used whole.
		return filename;
	}

	/** 查看SD中的某个文件是否存在 **/
	public static boolean isDownedUrlFile(String urlFname) {
		
		// True only when that file already exists; the folder itself is neither checked nor
		// created.
		File f = new File(getSDFileByUrlFile(urlFname));
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/** 根据url获取SD中的用户头像的地址 **/
	public static String getSDHeadByUrlFile(String urlFname) {

		// 获得图片的名称
		String fileName = urlFname.substring(urlFname.lastIndexOf("/") + 1);
		// 获得图片存放的地址
		String filename = SdCardUtils.userHeadDir + File.separator + fileName;
		// Same name extraction as getSDFileByUrlFile, but placed under userHeadDir.
		return filename;
	}

	/** 查看SD中的某个用户头像文件是否存在 **/
	public static boolean isDownedUrlHead(String urlFname) {
		
		File f = new File(getSDHeadByUrlFile(urlFname));
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/** 检查SD是否插入 */
	public boolean isMonted() {
		boolean isSD = true;
		String state = Environment.getExternalStorageState();
		// Any state other than MEDIA_MOUNTED, including read-only, counts as missing and shows a
		// toast through the stored Context.
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			MyToast.Toast(context, "您没有插入存储卡，图片无法加载！");
			isSD = false;
		}
		return isSD;
	}
}
