/*
 * Lets the user spend points to fetch a batch of jokes from one downloadable category and store
 * them in the local database for offline reading. init keeps only the categories that allow
 * download, wires the buttons, and limits the requested count to totalScore /
 * ConfigUtil.DOWN_SCORE. onResume asks AppConnect for the current points, which come back through
 * getUpdatePoints and are drawn by updatePointsHandler. doDownload sends the count, the chosen
 * category and the ids already stored to a GetDataThread, whose reply reaches handler. On success,
 * handler saves each item and its pictures through Dao, moves the progress bar forward and spends
 * points for each item.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.umeng.analytics.MobclickAgent;
import com.xq.xhdyy.adapter.SpinerCategoryAdapter;
import com.xq.xhdyy.model.XhCategory;
import com.xq.xhdyy.model.XhPic;
import com.xq.xhdyy.model.XiaoHua;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.Dao;
import com.xq.xhdyy.util.HttpUtil;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.ThisPhone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends Activity implements View.OnClickListener,UpdatePointsNotifier {

	/**
	 * Shown after a failed or finished download; clicking it hides the downing panel again.
	 */
	Button zclx;

	/**
	 * 
	 * 下载进行时显示的控件
	 */
	LinearLayout downing;
	ProgressBar pbdown;
	TextView tdown;

	//下载按钮集合
	Button add, plus, ok,earn;
	//下载文本框
	EditText txt;
	//顶部积分显示
	Button earntop;
	//下载的分类
	Spinner spCategory;
	//下载分类适配
	SpinerCategoryAdapter adapter;
	/**
	 * Holds only the downloadable categories; the spinner is built from this list, so a spinner
	 * position indexes straight into it.
	 */
	List<XhCategory> cats;
	//可以下载数量
	int downCount = 0;
	//总积分
	int totalScore = 0;

	/**
	 * Runs on the main thread with the GetDataThread reply: THREAD_FAIL shows the error text, and
	 * THREAD_SUCCESS carries a JSON array of jokes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(
						DownloadActivity.this.getApplicationContext(),
						msg.obj.toString());
				zclx.setVisibility(View.VISIBLE);
				break;
			case ConfigUtil.THREAD_SUCCESS:
				Dao dao = null;
				try {
					// A missing key in any item throws JSONException and stops the loop; items
					// saved before that point stay in the database.
					JSONArray ja = new JSONArray(msg.obj.toString());
					System.out.println(ja.toString());
					downing.setVisibility(View.VISIBLE);
					// The bar counts items; with 3 items it moves through 1, 2 and 3 as each one
					// is saved.
					pbdown.setMax(ja.length());
					tdown.setText("正在下载第1条...");
					dao=new Dao(DownloadActivity.this);
					for (int i = 0; i < ja.length(); i++) {
						XiaoHua c = new XiaoHua();
						JSONObject jo = ja.optJSONObject(i);
						c.setId(jo.getInt("id"));
						c.setUid(jo.getInt("uid"));
						c.setPubdate(jo.getString("pubdate"));
						c.setTitle(jo.getString("title"));
						c.setBadpost(jo.getInt("badpost"));
						c.setGoodpost(jo.getInt("goodpost"));
						c.setCategory(jo.getInt("category"));
						c.setContents(jo.getString("contents"));
						c.setFeedbackcount(jo.getInt("feedbackcount"));
						c.setUname(jo.getString("name"));
						c.setUphoto(jo.getString("photo"));
						c.setLitpic(jo.getString("litpic"));
						//下载图片
						JSONArray japic = jo.getJSONArray("pics");
						ArrayList<XhPic> pics = new ArrayList<XhPic>();
						for (int j = 0; j < japic.length(); j++) {
							XhPic cpd = new XhPic();
							JSONObject cPic = japic.optJSONObject(j);
							cpd.setId(cPic.getInt("cpid"));
							cpd.setCid(cPic.getInt("cid"));
							cpd.setWidth(cPic.getInt("width"));
							cpd.setHeight(cPic.getInt("height"));
							// Each picture is fetched here while parsing, so the XhPic that is
							// saved already carries its image.
							cpd.setPic(HttpUtil.downPic(cPic.getString("pic"),null));
							pics.add(cpd);
						}
						c.setPics(pics);
						//添加笑话到数据库
						dao.saveXiaoHua(c);
						pbdown.setProgress(i + 1);
						tdown.setText("第" + (i + 1) + "条下载完成");
						// One DOWN_SCORE is spent per saved item, after it is saved; the new total
						// comes back through getUpdatePoints, since this activity is the notifier.
						AppConnect.getInstance(DownloadActivity.this).spendPoints(ConfigUtil.DOWN_SCORE, DownloadActivity.this);
						// Redraws the labels with totalScore as it stands now; the field changes
						// only when getUpdatePoints runs.
						updatePointsHandler.sendEmptyMessage(0);
					}
					// The dao is closed on this path and in the JSONException branch.
					dao.close();
					MyToast.Toast(DownloadActivity.this,"离线完成");
					tdown.setText("离线完成，您可能需要重启应用才能在离线模式下看到数据哦~");
					zclx.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					if (dao != null) {
						dao.close();
					}
					MyToast.Toast(DownloadActivity.this.getApplicationContext(),
							"解析JSON失败");
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		MobclickAgent.onError(this);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the points every time the screen returns, for example after the offers wall;
		// the answer arrives in getUpdatePoints.
		AppConnect.getInstance(this).getPoints(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		cats = new ArrayList<XhCategory>();
		// Keeps a category only if getAllowDownload is above 0.
		for(int i=0;i<ThisPhone.getCategory().size();i++){
			if(ThisPhone.getCategory().get(i).getAllowDownload()>0){
				cats.add(ThisPhone.getCategory().get(i));
			}
		}
		zclx = (Button) findViewById(R.id.act_down_zc);
		downing = (LinearLayout) findViewById(R.id.act_down_downing);
		pbdown = (ProgressBar) findViewById(R.id.act_down_pbdown);
		tdown = (TextView) findViewById(R.id.act_down_tdown);
		add = (Button) findViewById(R.id.act_down_add);
		plus = (Button) findViewById(R.id.act_down_plus);
		ok = (Button) findViewById(R.id.act_down_ok);
		earn = (Button) findViewById(R.id.act_down_earn);
		txt = (EditText) findViewById(R.id.act_down_txt);
		earntop = (Button) findViewById(R.id.act_down_jf);
		spCategory=(Spinner) findViewById(R.id.act_down_cat);
		adapter=new SpinerCategoryAdapter(this, cats);
		spCategory.setAdapter(adapter);
		add.setOnClickListener(this);
		plus.setOnClickListener(this);
		ok.setOnClickListener(this);
		earn.setOnClickListener(this);
		earntop.setOnClickListener(this);
		zclx.setOnClickListener(this);
		
		// totalScore is still 0 here because points only arrive after onResume, so downCount
		// starts at 0 and ok starts disabled until the user picks a count.
		earntop.setText(totalScore+"");
		earn.setText("每10积分可以离线一组，你当前共有积分："+totalScore+"，点此获取更多积分。");
		downCount=totalScore/ConfigUtil.DOWN_SCORE;
		txt.setText(downCount+"");
		if(Integer.parseInt(txt.getText().toString())<=0){
			ok.setEnabled(false);
		}
		// The watcher is added after the first setText, so that initial value does not pass
		// through it.
		txt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int value;
				try {
					value = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					// 空或非数字内容视为0
					value = 0;
				}
				// The typed value is what the request sends; ok is enabled only while the points
				// pay for it.
				downCount=value;
				// Integer division sets the cap: with 35 points and a cost of 10, 3 enables ok and
				// 4 disables it.
				if(value<=0||value>totalScore/ConfigUtil.DOWN_SCORE){
					ok.setEnabled(false);
				}else{
					ok.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_down_earn:
		case R.id.act_down_jf:
			AppConnect.getInstance(this).showOffers(this);
			break;
		case R.id.act_down_zc:
			downing.setVisibility(View.GONE);
			break;
		// Lowers the count, stopping at 0; setText runs the watcher, which re-checks whether ok
		// may be enabled.
		case R.id.act_down_plus:
			if (downCount > 0) {
				downCount--;
				txt.setText(downCount + "");
			}
			break;
		case R.id.act_down_add:
			// Raises the count only below the cap computed from the current points, otherwise
			// shows a toast.
			if (downCount < (totalScore / ConfigUtil.DOWN_SCORE)) {
				downCount++;
				txt.setText(downCount + "");
			} else {
				MyToast.Toast(this, "你的积分只能离线这么多啦，赶快去挣点吧~");
			}
			break;
		case R.id.act_down_ok:
			doDownload();
			break;
		default:break;
		}
	}

	/**
	 * 离线下载
	 */
	private void doDownload() {
		int categoryid=cats.get(spCategory.getSelectedItemPosition()).getId();
		Dao dao=new Dao(this);
		// The ids of the jokes already stored locally go into the request as noids, together with
		// the count and the category.
		String noids=dao.getAllDownXiaohuaId();
		dao.close();
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("top", downCount);
		map.put("noids",noids);
		map.put("categoryid",categoryid);
		new GetDataThread(ConfigUtil.ACTION_DOWNXIAOHUA, map, handler, null).start();
	}
	
	/**
	 * Point labels are updated through this handler instead of directly in getUpdatePoints; the
	 * message content is ignored and totalScore is read.
	 */
	Handler updatePointsHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			earntop.setText(totalScore+"");
			earn.setText("每10积分可以离线一组，你当前共有积分："+totalScore+"，点此获取更多积分。");
		}
	};

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		totalScore=pointTotal;
		// The total also travels as the message's what, but the handler reads the field instead.
		updatePointsHandler.sendEmptyMessage(totalScore);
	}

	/**
	 * A failed points query is ignored, so the labels keep their last value.
	 */
	@Override
	public void getUpdatePointsFailed(String error) {
		
	}

}
