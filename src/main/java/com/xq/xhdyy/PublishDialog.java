/*
 * Lets a signed-in user post an entry with a title, text, a category and an optional cropped
 * photo, shown as a full-height window anchored to the top of the screen. A photo comes from a
 * gallery pick that chains into a crop step, and the crop step writes its output into tempFile.
 * The decoded result is kept in savedPic, and iseditphoto is raised. On OK the fields, the chosen
 * category and, when present, the re-encoded photo file go to a GetDataThread, and pubHandler
 * reports the server reply on the main thread.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.umeng.analytics.MobclickAgent;
import com.xq.xhdyy.adapter.SpinerCategoryAdapter;
import com.xq.xhdyy.model.XhCategory;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.LoadingUtil;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.SafeDecodeStream;
import com.xq.xhdyy.util.SdCardUtils;
import com.xq.xhdyy.util.ThisPhone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishDialog extends Activity implements View.OnClickListener {

	Button cancle;
	Button ok;
	EditText txtTitle;
	EditText txtContent;
	
	String title,content;
	
	/**
	 * Categories offered in the spinner, built in onCreate from ThisPhone's list minus its first
	 * entry, so spinner position 0 is global category 1.
	 */
	List<XhCategory> cats;
	
	ImageButton pick1;
	ImageButton pick2;
	ImageButton pick3;
	/**
	 * Image button that receives the cropped preview; onClick sets it before the gallery opens,
	 * and setPicToView reads it.
	 */
	ImageButton tempBtn;
	/**
	 * Decoded crop result, re-encoded as the upload in doPublish, so it must be set whenever
	 * iseditphoto is true.
	 */
	Bitmap savedPic;
	Spinner sp;
	SpinerCategoryAdapter adapter;
	
	private final static int PHOTO_REQUEST_IMPORT = 1;// 相册导入
	private final static int PHOTO_REQUEST_TAKEPHOTO = 7;// 拍照
	private final static int PHOTO_REQUEST_GALLERY = 8;// 从相册中选择
	private final static int PHOTO_REQUEST_CUT = 9;// 结果
	
	private static final int MAX_WIDTH = 800;
	private static final int MAX_HEIGHT = 1200;
	
	/**
	 * Becomes true only after a crop has been decoded; it lets a post with empty title and content
	 * through and makes doPublish attach the file.
	 */
	boolean iseditphoto = false;
	/**
	 * Shared path for the crop output and the upload; its name is fixed once in onCreate from the
	 * clock at that moment.
	 */
	File tempFile;
	
	Context context;
	 
	
	public void showDialog() {
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.publish_activity);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		cats = new ArrayList<XhCategory>();
		// 跳过第一个分类
		for(int i=1;i<ThisPhone.getCategory().size();i++){
			cats.add(ThisPhone.getCategory().get(i));
		}
		tempFile = new File(SdCardUtils.myPhotoDir,getPhotoFileName());
		txtTitle = (EditText) findViewById(R.id.act_pub_title);
		txtContent = (EditText) findViewById(R.id.act_pub_content);
		
		ok = (Button)findViewById(R.id.act_pub_ok);
		cancle = (Button)findViewById(R.id.act_pub_cancle);
		
		pick1 = (ImageButton)findViewById(R.id.act_pub_pick1);
		
		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);
		pick1.setOnClickListener(this);
		
		sp = (Spinner)findViewById(R.id.act_pub_category);
		adapter = new SpinerCategoryAdapter(this, cats);
		sp.setAdapter(adapter);
		

		windowDeploy();
		
	}

	private Window window = null;

	public void windowDeploy() {
		window = getWindow(); // 得到窗口
		window.setWindowAnimations(R.style.pubAnim);
		window.setBackgroundDrawableResource(R.color.vifrification); // 设置窗口背景
		
		WindowManager.LayoutParams wl = window.getAttributes();
		// Height comes from ThisPhone and gravity is TOP, so the window covers that much of the
		// screen from the top edge.
		wl.height = ThisPhone.getHeight();
		
		wl.gravity=Gravity.TOP;  
		window.setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.act_pub_pick1:
			tempBtn = pick1;
			importPhoto();
			break;
		case R.id.act_pub_ok:
			doPublish();
			break;
		case R.id.act_pub_cancle:
			finish();
			break;
		}
	}
	private void doPublish(){
		title = txtTitle.getText().toString();
		content = txtContent.getText().toString();
		// Rejected only when all three are missing; a title alone, text alone or a photo alone is
		// enough.
		if(title.length()<=0 && content.length()<=0 && !iseditphoto){
			MyToast.Toast(this, "先写点东西啦");
		}else{
			HashMap map = new HashMap();
			
			map.put("uid", ThisPhone.getU().getId());
			map.put("title", title);
			map.put("content", content);
			map.put("photo", "none");
			// Spinner position indexes cats, not the global list, so position 2 sends the id of
			// global category 3.
			map.put("category", cats.get(sp.getSelectedItemPosition()).getId());
			String[] files = null;
			if(iseditphoto){
				try {
					if(tempFile.exists()){
						// The old file is removed so the JPEG written at quality 90 fully replaces
						// the crop output.
						tempFile.delete();
					}
					FileOutputStream out = new FileOutputStream(tempFile);
					savedPic.compress(Bitmap.CompressFormat.JPEG,90,out);
					out.close();
					// The photo field gets a name computed now from the clock, while the bytes
					// themselves are sent from tempFile's path in files.
					map.put("photo", getPhotoFileName());
					String photos = tempFile.getAbsolutePath();
					files = new String[]{photos};
				} catch (IOException e) {
					e.printStackTrace();
					MyToast.Toast(this, "图片保存失败");
					// Returning here skips the loading indicator and the upload, so a failed write
					// never posts without its photo.
					return;
				}
			}
			LoadingUtil.start(this, "稍等会");
			new GetDataThread(ConfigUtil.ACTION_PUBLISXIAOHUA,map,pubHandler,files).start();
		}
	}
	Handler pubHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The loading indicator started in doPublish is stopped for every message before its
			// kind is checked.
			LoadingUtil.stop();
			switch(msg.what){
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(getApplicationContext(), msg.obj.toString());
				break;
			case ConfigUtil.THREAD_SUCCESS:
				System.out.println(msg.obj);
				JSONObject jo;
				try {
					jo = new JSONObject(msg.obj.toString());
					String result = jo.getString("result");
					// The reply is a single JSON object; "1" in result closes the page, and
					// anything else shows the server's msg text.
					if ("1".equals(result)) {
						MyToast.Toast(getApplicationContext(), "成功啦~");
						finish();
					} else {
						String retmsg = jo.getString("msg");
						MyToast.Toast(getApplicationContext(), retmsg);
					}
				} catch (JSONException e) {
					MyToast.Toast(getApplicationContext(), "解析错误");
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	
	

/*
 *    导入照片
 */
private void importPhoto(){
		Intent intent = new Intent( Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The gallery result comes back in onActivityResult under this request code, which then
        // chains into cropping.
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        MyToast.Toast(this, "请选择小于800K的图片");
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the request code and a non-null data intent choose a branch; resultCode is not read.
    switch (requestCode) {
    case PHOTO_REQUEST_GALLERY:
        if (data != null) {
            if(null != data){
            	Uri originalUri = data.getData();
            	startPhotoZoom(originalUri, MAX_WIDTH ,MAX_HEIGHT);
            	MyToast.Toast(PublishDialog.this, "请尽量把图片控制在最小");
            }
          }

        break;
    case PHOTO_REQUEST_CUT:
        if (data != null){
        	// The cropped image is read from tempFile, not from this intent, because the crop
        	// request asks for no returned data.
        	setPicToView(data);
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
}

/**
 * 
 *按当前时间命名
 * @return
 */
private String getPhotoFileName() {
  Date date = new Date(System.currentTimeMillis());
  // The quoted 'photo' is literal text, so names are photo_, then the date, an underscore, the
  // time to the second and .jpg; two calls in the same second give the same name.
  SimpleDateFormat dateFormat = new SimpleDateFormat("'photo'_yyyyMMdd_HHmmss");
  return dateFormat.format(date) + ".jpg";
}

/**
 * 
 *剪切照片
 * @param uri
 * @param outputX
 * @param outputY
 */
private void startPhotoZoom(Uri uri, int outputX, int outputY) {   
    Intent intent = new Intent("com.android.camera.action.CROP");   
    intent.setDataAndType(uri, "image/*");   
    intent.putExtra("crop", "true");   
    // Aspect values of 0 leave the crop frame unconstrained; outputX and outputY arrive as 800 by
    // 1200.
    intent.putExtra("aspectX", 0);   
    intent.putExtra("aspectY", 0);   
    intent.putExtra("outputX", outputX);   
    intent.putExtra("outputY", outputY);   
    intent.putExtra("return-data", false); 
    intent.putExtra("noFaceDetection", true);//No face detection   
    // Tells the crop activity to write its JPEG to tempFile, where setPicToView later reads it.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());  
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    startActivityForResult(intent, PHOTO_REQUEST_CUT);  
}

/**
 * 
 * 保存裁剪的照片
 * @param picdata
 */
private void setPicToView(Intent picdata) {
	try {
		// Decoded with the bounds 100 and 200 passed to SafeDecodeStream; on FileNotFoundException
		// the preview and iseditphoto stay unchanged.
		savedPic = SafeDecodeStream.safeDecodeStream(Uri.fromFile(tempFile.getAbsoluteFile()),100,200,this);
		Drawable drawable = new BitmapDrawable(savedPic);
		tempBtn.setImageDrawable(drawable);
		System.out.println(tempFile.getAbsolutePath());
		iseditphoto = true;
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	}
	
}

protected Uri getTempUri() {   
  return Uri.fromFile(tempFile);   
}

@Override
public void onBackPressed() {
	// super is not called, so the back key only shows this hint, and the page closes only through
	// cancel or a successful post.
	MyToast.Toast(this, "为防止误操作，请点击“取消”按钮关闭本页面。");
}


}
