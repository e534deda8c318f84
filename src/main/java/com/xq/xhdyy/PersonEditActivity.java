/*
 * Edits the current user's QQ, phone, name and head photo, then sends them to the server. init
 * fills the fields from ThisPhone.getU(). A new photo comes from the gallery or the camera, goes
 * through the system crop screen into tempFile, and setPicToView then loads it and sets
 * iseditphoto. doSave builds the request map, re-encodes the picture when one was chosen, and
 * starts a GetDataThread. updateHandler copies the saved values into the shared user only when the
 * server replies with result "1".
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.LoadingUtil;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.SdCardUtils;
import com.xq.xhdyy.util.ThisPhone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonEditActivity extends Activity implements View.OnClickListener {
	public static final int ADDNEW = 1;
	public static final int EDIT = 2;

	private static final int PHOTO_REQUEST_IMPORT = 1;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult for the
	 * gallery, camera and crop steps.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 8;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 7;
	private static final int PHOTO_REQUEST_CUT = 9;
	/**
	 * startPhotoZoom uses these values both as the crop aspect ratio and as the output size, so
	 * 200 and 200 give a square 200 by 200 picture.
	 */
	private static final int CROP_WIDTH=200;//裁剪宽度
	private static final int CROP_HEIGHT=200;//裁剪高度
	Button back;
	Button ok;
	Button takePhotoButton;
	Button galleryButton;
	EditText qq, name, tel;
	/**
	 * Snapshots of the field texts taken in doSave; updateHandler writes them into the user only
	 * after a successful reply, so a failed save leaves the user unchanged.
	 */
	String qqs, names, tels;

	String photos;// 图片路径字符串
	ImageView photo;

	boolean iseditphoto = false;// 是否编辑图片标识

	Bitmap savedPic;// 保存的位图
	/**
	 * One file serves as camera output, crop output and upload source. Its name comes from
	 * getPhotoFileName, so each user id maps to one fixed file in SdCardUtils.userHeadDir.
	 */
	File tempFile;
	private byte[] mContent;// 字节数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_edit);
		MobclickAgent.onError(this);
		init();
	}
	 public void onResume() {
		    super.onResume();
		    MobclickAgent.onResume(this);
		}
	 public void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this);
		}
	private void init() {
		// photos starts as the current photo path, so a save without a new picture writes the old
		// path back into the user.
		photos=ThisPhone.getU().getPhoto();
		tempFile=new File(SdCardUtils.userHeadDir, getPhotoFileName());
		back = (Button) findViewById(R.id.act_personedit_back);
		galleryButton = (Button) findViewById(R.id.act_personedit_xc);
		takePhotoButton = (Button) findViewById(R.id.act_personedit_pz);
		photo = (ImageView) findViewById(R.id.act_personedit_photo);
		qq = (EditText) findViewById(R.id.act_personedit_qq);
		tel = (EditText) findViewById(R.id.act_personedit_tel);
		name = (EditText) findViewById(R.id.act_personedit_name);
		ok = (Button) findViewById(R.id.act_personedit_ok);
		// Only non-empty stored values replace what the layout shows, and the same check is
		// applied to phone and name.
		if (ThisPhone.getU().getQq() != null
				&& !ThisPhone.getU().getQq().equals("")) {
			qq.setText(ThisPhone.getU().getQq());
		}
		if (ThisPhone.getU().getTel() != null
				&& !ThisPhone.getU().getTel().equals("")) {
			tel.setText(ThisPhone.getU().getTel());
		}
		if (ThisPhone.getU().getName() != null
				&& !ThisPhone.getU().getName().equals("")) {
			name.setText(ThisPhone.getU().getName());
		}

		back.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		ok.setOnClickListener(this);

		takePhotoButton.setOnClickListener(this);
		
		// The stored photo is shown only when its path names an existing file.
		String photofile=ThisPhone.getU().getPhoto();
	 	File f=new File(photofile);
	 	if(f.exists()){ 
	 		Bitmap bm= BitmapFactory.decodeFile(photofile);
	 		photo.setImageBitmap(bm); 
	 	} 
	}

	/**
	 * Runs on the main thread for GetDataThread's result and stops the loader first in every case.
	 * On success msg.obj must hold a JSON object with "result", and "msg" when the result is not
	 * "1".
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingUtil.stop();
			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(getApplicationContext(), msg.obj.toString());
				break;
			case ConfigUtil.THREAD_SUCCESS:
				System.out.println(msg.obj);
				try {
					JSONObject jo=new JSONObject(msg.obj.toString());
					String result=jo.getString("result");
					if("1".equals(result)){ 
						ThisPhone.getU().setTel(tels);
						ThisPhone.getU().setQq(qqs); 
						ThisPhone.getU().setPhoto(photos);
						ThisPhone.getU().setName(names);
						MyToast.Toast(getApplicationContext(), "编辑完成");
						finish();
					}else{ 
						String retmsg=jo.getString("msg");
						MyToast.Toast(getApplicationContext(), retmsg);
					}
				} catch (JSONException e) { 
					MyToast.Toast(getApplicationContext(), "解析错误");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_personedit_back:
			finish();
			break;
		case R.id.act_personedit_xc:
			Intent intent = new Intent(Intent.ACTION_PICK, null);  
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				                          "image/*");  
		 
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.act_personedit_pz:
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image straight into tempFile, so its result is checked by
			// resultCode rather than by the returned intent.
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent2, PHOTO_REQUEST_TAKEPHOTO);
			break;
		case R.id.act_personedit_ok:
			doSave();
			break;
		}
	}

	/**
	 * Posts id, qq, tel, name and photo. photo stays "default" unless a new picture was cropped.
	 * If writing the picture fails, the loader is stopped and the method returns before any
	 * request is made.
	 */
	private void doSave() {
		LoadingUtil.start(this, "正在同步服务器...");
		qqs = qq.getText().toString();
		tels = tel.getText().toString();
		names = name.getText().toString();
		
		HashMap map=new HashMap();
		map.put("id", ThisPhone.getU().getId());
		map.put("qq", qqs);
		map.put("tel", tels);
		map.put("name", names);
		map.put("photo", "default");
		
		String finles[]=null;
		
		 if (iseditphoto) {
			 try {  
		            if(tempFile.exists()){  
		            	// savedPic was decoded from this same file in setPicToView, so the file is
		            	// replaced with a JPEG re-encoding of it at quality 90.
		            	tempFile.delete();  
		            }  
		            FileOutputStream out = new FileOutputStream(tempFile);
		            savedPic.compress(Bitmap.CompressFormat.JPEG, 90, out);  
		            out.close();
		           
		             // The server receives only the file name, while photos keeps the absolute
		             // path for the local user and finles lists it as the file to upload.
		             map.put("photo", getPhotoFileName());
		             photos=tempFile.getAbsolutePath();
		              finles=new String[]{photos};
		        } catch (IOException e) {  
		              e.printStackTrace();  
		              LoadingUtil.stop();
		              MyToast.Toast(this, "图片保存失败");
		              return;
		      }  
		}
		 
		 
		 // finles is null when no new picture was chosen, so the thread gets no file to send.
		 GetDataThread gdt=new GetDataThread(ConfigUtil.ACTION_USERUPDATE, map, updateHandler, finles);
		 gdt.start();//启动线程
		 
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		 // Gallery and crop results are used only when an intent comes back, while the camera
		 // result is used only on RESULT_OK. Each accepted gallery or camera result leads to the
		 // crop step, which leads to setPicToView.
		 switch (requestCode) {  
	        case PHOTO_REQUEST_GALLERY:  
	              if (data != null)  
	                    startPhotoZoom(data.getData(), CROP_WIDTH, CROP_HEIGHT);  
	              break;  
	        case PHOTO_REQUEST_TAKEPHOTO:  
	            if (resultCode == RESULT_OK)
	            startPhotoZoom(Uri.fromFile(tempFile), CROP_WIDTH, CROP_HEIGHT);  
	            break;  
	        case PHOTO_REQUEST_CUT:  
	             
	              if (data != null)  
	                    setPicToView(data);  
	              break;  
	        }  
	        super.onActivityResult(requestCode, resultCode, data);  
	}
	private void startPhotoZoom(Uri uri, int w,int h){
		// Because EXTRA_OUTPUT points at tempFile and return-data is false, the cropped image is
		// read back from tempFile, whether it began in the gallery or the camera.
		Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*"); 
        intent.putExtra("crop", "true"); 
        intent.putExtra("aspectX", w); //w、h 是裁剪比例及输出尺寸
        intent.putExtra("aspectY", h); 
        intent.putExtra("outputX", w);  
        intent.putExtra("outputY", h); 
        intent.putExtra("return-data", false); 
        		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());  
        		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	protected Uri getTempUri() {  
	    return Uri.fromFile(tempFile);  
	}  
	private void setPicToView(Intent picdata) { 
		// The returned intent is not read; the picture is loaded from tempFile, where the crop
		// step wrote it.
		savedPic=BitmapFactory.decodeFile(tempFile.getAbsolutePath());
		Drawable drawable = new BitmapDrawable(savedPic);
		photo.setImageDrawable(drawable);
		iseditphoto = true;
		System.out.println(tempFile.getAbsolutePath());
	}
	private String getPhotoFileName() {  
	    // For example, user id 42 gives ConfigUtil.USER_HEAD_PRE followed by "42.jpg".
	    return ConfigUtil.USER_HEAD_PRE + ThisPhone.getU().getId() + ".jpg";  
	}  
}
