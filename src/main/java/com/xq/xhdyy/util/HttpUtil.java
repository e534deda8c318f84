/*
 * Sends HTTP requests whose parameters travel as one URL-encoded JSON string in a form field named
 * query, and downloads images to external storage. post and upload build the JSON from a HashMap
 * and encode it with StringUtil.enCodeDate. They send it through Apache HttpClient, then drop the
 * first and last character of a 200 response and URL-decode the rest with StringUtil.deCodeQuery.
 * downloadContactPhoto and downPic return a local path at once and fetch the file on a new thread,
 * notifying an optional Handler once it is written; both buffer the body through readInputStream.
 */
package com.xq.xhdyy.util;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */

public class HttpUtil {

	/**
	 * 网络请求
	 * 
	 * @param url
	 *            请求url
	 * @param params
	 *            请求参数
	 * @return 返回服务器响应的结果
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static String post(String url, HashMap params)
			throws ClientProtocolException, IOException {
		// Stays empty when the status is not 200; network and protocol errors are thrown to the
		// caller instead.
		String strResult = "";
		// 将请求参数包装为json格式
		JSONObject o = new JSONObject();
		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			// Keys are cast to String, so a key of another type throws ClassCastException here; a
			// JSONException only logs and skips that one entry.
			Map.Entry entry = (Map.Entry) it.next();
			try {
				o.put((String) entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				Log.i("GetDataThread", e.toString());
			}
		}
		// 对请求参数进行URL编码
		String par = null;
		try {
			// The JSON is URL-encoded here and then form-encoded again by UrlEncodedFormEntity
			// below, so each % produced here goes out as %25.
			par = StringUtil.enCodeDate(o.toString());
		} catch (UnsupportedEncodingException e) {
			Log.i("HttpUtil", "请求参数加密错误：" + e.toString());
		}
		// 以postMap包装请求数据
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("query", par));
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		HttpClient client = new DefaultHttpClient();
		// Only connecting is limited, to 10000 ms; no limit on reading the response is set here.
		client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
		HttpResponse httpResponse = client.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			strResult = EntityUtils.toString(httpResponse.getEntity());
			// Drops the first and last character before decoding; e.g. a body [a%2Cb] becomes
			// a%2Cb, then a,b after deCodeQuery.
			strResult = strResult.substring(1, strResult.length() - 1);
			strResult = StringUtil.deCodeQuery(strResult);
		}

		return strResult;
	}

	/**
	 * 上传文件(网络请求)
	 * 
	 * @param url
	 * @param params
	 * @param fileNames
	 * @return
	 */
	public static String upload(String url, HashMap params, String[] fileNames) {

		// Returned empty when the status is not 200 or when a request error was caught and
		// printed.
		String result = "";

		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
		MultipartEntity multipartEntity = new MultipartEntity();
		HttpPost httpPost = new HttpPost(url);
		StringBody json = null;
		JSONObject jo = new JSONObject();
		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			try {
				jo.put((String) entry.getKey(), entry.getValue());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		try {
			// Same JSON-then-URL-encode step as post, but sent as the text part query of a
			// multipart body instead of a form field.
			json = new StringBody(StringUtil.enCodeDate(jo.toString()));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		multipartEntity.addPart("query", json);
		if (fileNames != null) {
			for (String fileName : fileNames) {
				// Entries equal to default are skipped; every other name is read as a file path
				// and added under the repeated part name files.
				if (!"default".equals(fileName)) {
					FileBody f = new FileBody(new File(fileName));
					multipartEntity.addPart("files", f);
				}
			}
		}
		httpPost.setEntity(multipartEntity);
		System.out.println("executing request " + httpPost.getRequestLine());
		/*
		 * 获取响应信息
		 */
		HttpResponse response;
		try {
			response = httpClient.execute(httpPost);
			response.getEntity();
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				result = EntityUtils.toString(resEntity);
				// Same trimming and decoding of the response as in post.
				result = result.substring(1, result.length() - 1);
				result = StringUtil.deCodeQuery(result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 新建一个线程，用于下载头像
	 * 
	 * @param photourl
	 *            需要下载的头像的URL
	 * @return 头像文件存储在SD卡的地址
	 */
	public static String downloadContactPhoto(String photourl,final Handler handler) {

		// Ends up as either a file path under userHeadDir or the marker default.
		String localPath;
		// 如果用户已经设置了头像的话,才去下载头像文件,否则头像设置为默认头像
		if (photourl != null && !"".equals(photourl) && !"default".equals(photourl)) {
			// photourl is relative and is appended to ConfigUtil.SERVER_HOST to form the download
			// URL.
			final String purl = ConfigUtil.SERVER_HOST + photourl;
			// 获得头像文件的名称
			String fName = purl.trim();
			// The local name is the text after the last slash; e.g. .../head/u12.jpg gives
			// u12.jpg, so URLs ending in the same name share one local file.
			String photoName = fName.substring(fName.lastIndexOf("/") + 1);
			// 获得头像文件存放的地址
			localPath = SdCardUtils.userHeadDir + File.separator + photoName;
			File f = new File(localPath);
			// 判断本地是否已有头像,如果不存在才去进行下载操作
			if (!f.exists()) {
				// The path is returned immediately whether or not a download starts, so the file
				// may not exist yet when the caller first uses it.
				final String photo = localPath;
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							URL url = new URL(purl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("GET");
							conn.setConnectTimeout(5 * 1000);
							InputStream inStream = conn.getInputStream(); // 通过输入流获取图片数据
							byte[] data = readInputStream(inStream); // 得到图片的二进制数据
							File imageFile = new File(photo);
							FileOutputStream outStream = new FileOutputStream(imageFile);
							outStream.write(data); // 写入数据
							outStream.close(); // 关闭输出流
							// Message 1 is sent only after the file has been fully written and
							// closed.
							if(handler!=null){
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Removes a partly written file so a later exists check does not treat
							// it as already downloaded.
							new File(photo).delete();
						}
					}
				}.start();
			}
		} else {
			// Null, empty or default input returns default without any network access.
			localPath = "default";
		}
		return localPath;
	}

	/**
	 * 异步 下载图片，并在图片下载完成后发送消息到handler进行UI更新
	 * 
	 * @param photourl
	 *            需要下载的图片的URL
	 * @return 返回图片的本地路径
	 */
	public static String downPic(String photourl,final Handler handler) {

		// Same flow as downloadContactPhoto, except that files are stored under downFolderDir.
		String localPath;
		// 有图片地址时才去下载,否则返回默认值
		if (photourl != null && !"".equals(photourl) && !"default".equals(photourl)) {
			final String purl = ConfigUtil.SERVER_HOST + photourl;
			// 获得图片文件的名称
			String fName = purl.trim();
			String photoName = fName.substring(fName.lastIndexOf("/") + 1);
			// 获得图片文件存放的地址
			localPath = SdCardUtils.downFolderDir + File.separator + photoName;
			File f = new File(localPath);
			// 判断本地是否已有图片,如果不存在才去进行下载操作
			if (!f.exists()) {
				final String photo = localPath;
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							URL url = new URL(purl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("GET");
							conn.setConnectTimeout(5 * 1000);
							InputStream inStream = conn.getInputStream(); // 通过输入流获取图片数据
							byte[] data = readInputStream(inStream); // 得到图片的二进制数据
							File imageFile = new File(photo);
							FileOutputStream outStream = new FileOutputStream(imageFile);
							outStream.write(data); // 写入数据
							outStream.close(); // 关闭输出流
							if(handler!=null){
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							new File(photo).delete();
						}
					}
				}.start();
			}
		} else {
			localPath = "default";
		}
		return localPath;
	}
	

	/**
	 * 从输入流中获取数据
	 * 
	 * @param inStream
	 *            输入流
	 * @return
	 * @throws Exception
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, keeping the whole body in
		// memory, then closes the input, so callers must not reuse it.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
}
