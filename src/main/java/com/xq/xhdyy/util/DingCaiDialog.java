/*
 * Shows a short reaction dialog for a joke, and the action chooses its layout and animation. Ding
 * and cai dialogs close themselves after 1.5 seconds, while ping shows a comment box. Callers must
 * pass the dialog to close through setDialog and then call showDialog, which configures the window
 * before show() triggers onCreate. A submitted comment is sent to the feedback endpoint on a
 * GetDataThread, and the reply comes back through feedBackHandler. On success the comment count on
 * the passed-in button goes up and the feedback screen opens.
 */
package com.xq.xhdyy.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.xq.xhdyy.FeedBackActivity;
import com.xq.xhdyy.R;
import com.xq.xhdyy.model.XiaoHua;
import com.xq.xhdyy.thread.GetDataThread;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DingCaiDialog extends Dialog {

	XiaoHua x;
	String action;
	Button v;
	Dialog d;
	ProgressBar pb;
	EditText txtContent;
	String content;
	Button ok,lookmore;
	
	/**
	 * v must be a Button, because the cast here requires it; its text is set to the joke's comment
	 * count.
	 */
	public DingCaiDialog(Context context, int theme,String action,XiaoHua x,View v) {
		super(context, theme);
		this.action=action;
		this.x=x;
		this.v=(Button)v;
	}

	public void setDialog(Dialog d){
		this.d=d;
	}
	
	private Window window = null;

	public void showDialog() {
		windowDeploy();
		setCanceledOnTouchOutside(true);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The ding layout is the default and is replaced for cai or ping; only the ping layout has
		// views that are looked up and wired.
		setContentView(R.layout.ding_taost);
		if(action.equals(ConfigUtil.CAI_ACTION)){
			setContentView(R.layout.cai_taost);
		}
		if(action.equals(ConfigUtil.PING_ACTION)){
			setContentView(R.layout.ping_taost);
			txtContent=(EditText)findViewById(R.id.ping_toast_edit);
			ok=(Button)findViewById(R.id.ping_toast_ok);
			lookmore=(Button)findViewById(R.id.ping_toast_lookmore);
			pb=(ProgressBar)findViewById(R.id.ping_toast_pb);
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					content=txtContent.getText().toString();
					if(content.length()>0){
						doFeedBack();
					}else{
						MyToast.Toast(getContext(), "还没有填内容呢");
					}
					
				}
			});
			
			lookmore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					d.cancel();
					stattFeedBack();
				}
			});
		}
		super.onCreate(savedInstanceState);
	}
	
	void stattFeedBack(){
		Intent i =new Intent(getContext(), FeedBackActivity.class);
		i.putExtra("xiaohua", x);
		
		IButtonHand.getInstances().setButton(v);
		
		getContext().startActivity(i);
	}
	
	public void doFeedBack(){
		// Controls stay disabled while the request runs, so a comment cannot be sent twice. Every
		// reply re-enables them.
		pb.setVisibility(View.VISIBLE);
		ok.setEnabled(false);
		lookmore.setEnabled(false);
		txtContent.setEnabled(false);
		HashMap map=new HashMap();
		map.put("id", x.getId());
		map.put("fid", 0);
		map.put("uid", ThisPhone.getU().getId());
		map.put("content", content);
		new GetDataThread(ConfigUtil.ACTION_FEEDBACK, map, feedBackHandler, null)
				.start();
		
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the dialog. Controls are re-enabled before the reply is examined. A success reply must be
	 * JSON whose result is "1"; a count of 4 then shows as 5 on the button. Any other result shows
	 * the server's msg.
	 */
	Handler feedBackHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pb.setVisibility(View.GONE);
			ok.setEnabled(true);
			lookmore.setEnabled(true);
			txtContent.setEnabled(true);
			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(getContext(), msg.obj.toString());
				
				break;
			case ConfigUtil.THREAD_SUCCESS:
				System.out.println(msg.obj);
				
				JSONObject jo;
				try {
					jo = new JSONObject(msg.obj.toString());
					String result=jo.getString("result");
					if("1".equals(result)){
						MyToast.Toast(getContext(), "评论成功");
						x.setFeedbackcount(x.getFeedbackcount()+1);
						v.setText(x.getFeedbackcount()+"");
						d.cancel();
						stattFeedBack();
					}else{
						String retmsg=jo.getString("msg");
						MyToast.Toast(getContext(), retmsg);
					}
				} catch (JSONException e) {
					MyToast.Toast(getContext(), "解析错误");
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Started from windowDeploy, and a Thread cannot be started twice, so showing the same ding or
	 * cai instance a second time throws IllegalThreadStateException.
	 */
	Thread t=new Thread(){
		public void run() {
			try {
				Thread.sleep(1500);
				d.cancel();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.run();
		};
	};
	
	public void windowDeploy() {
		window = getWindow(); // 得到对话框窗口
		window.setWindowAnimations(R.style.DingAnim); // 设置窗口弹出动画
		if(action.equals(ConfigUtil.CAI_ACTION)){
			window.setWindowAnimations(R.style.CaiAnim); // 设置窗口弹出动画
		}
		
		window.setBackgroundDrawableResource(R.color.vifrification);
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setAttributes(wl);
		// Ping dialogs get no timer and stay open until they are cancelled.
		if(!action.equals(ConfigUtil.PING_ACTION)){
			t.start();
		}
	}
}
