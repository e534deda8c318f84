/*
 * Lists the comments on one joke, passed in the Intent extra "xiaohua", and lets a logged-in user
 * post a new one. init builds the list with a load-more footer and a scroll listener, then
 * getFeedBack requests page cpage through a GetDataThread. myHandler adds the parsed Feedback
 * entries to flist, and an empty page stops further paging. doFeedback posts the typed text; when
 * the server answers result "1", feedBackHandler adds a local entry built from ThisPhone.getU()
 * and raises the joke's feedback count. Leaving through the back key or the title button passes c
 * to IButtonHand before the activity finishes.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xq.xhdyy.adapter.FeedBackAdpater;
import com.xq.xhdyy.model.Feedback;
import com.xq.xhdyy.model.XiaoHua;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.HttpUtil;
import com.xq.xhdyy.util.IButtonHand;
import com.xq.xhdyy.util.LoadingUtil;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.ThisPhone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {

	ListView lv;
	/**
	 * Shared by the adapter, both handlers and the scroll listener; entries are only ever added.
	 */
	List<Feedback> flist;
	FeedBackAdpater adapter;
	/**
	 * Read from the Intent; its feedbackcount is raised in place after each accepted comment.
	 */
	XiaoHua c;

	Button title, ok;
	EditText fcon;
	TextView nofeedback;

	//评论
	Handler feedBackHandler = new Handler() {
		// Handles the reply to doFeedback; the loading indicator is stopped first, whatever the
		// outcome.
		@Override
		public void handleMessage(Message msg) {
			LoadingUtil.stop();
			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(FeedBackActivity.this.getApplicationContext(),
						msg.obj.toString());
				break;
			case ConfigUtil.THREAD_SUCCESS:
				System.out.println(msg.obj);
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					String result = jo.getString("result");
					// Only result "1" counts as accepted; any other value shows the server's msg
					// text instead.
					if ("1".equals(result)) {
						MyToast.Toast(FeedBackActivity.this, "评论成功");
						// The local entry takes its text from fcon, so fcon must be cleared only
						// after this point, as it is below.
						Date d = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String pubdate = sdf.format(d);
						Feedback f = new Feedback();
						f.setContents(fcon.getText().toString());
						f.setName(ThisPhone.getU().getName());
						f.setPubdate(pubdate);
						f.setUid(ThisPhone.getU().getId());
						f.setPhoto(ThisPhone.getU().getPhoto());
						flist.add(f);
						adapter.notifyDataSetChanged();
						fcon.setText("");
						nofeedback.setVisibility(View.GONE);
						c.setFeedbackcount(c.getFeedbackcount()+1);
						count++;
					} else {
						String retmsg = jo.getString("msg");
						MyToast.Toast(FeedBackActivity.this.getApplicationContext(),
								retmsg);
					}
				} catch (JSONException e) {
					MyToast.Toast(FeedBackActivity.this.getApplicationContext(),
							"解析错误");
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	//获取评论
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingUtil.stop();
			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(FeedBackActivity.this.getApplicationContext(),
						msg.obj.toString());
				break;
			case ConfigUtil.THREAD_SUCCESS:
				System.out.println(msg.obj);
				try {
					JSONArray ja = new JSONArray(msg.obj.toString());
					// An empty page means there is nothing more to load: the footer shows its
					// button instead of the spinner and text, and paging is switched off.
					if (ja.length() <= 0) {
						ploadingMore.setVisibility(View.GONE);
						tloadingMore.setVisibility(View.GONE);
						bloadingMore.setVisibility(View.VISIBLE);
						canLoadable = false;
						return;
					} else {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.optJSONObject(i);
							Feedback f = new Feedback();
							f.setCid(jo.getInt("cid"));
							f.setContents(jo.getString("contents"));
							f.setEmail(jo.getString("email"));
							f.setFid(jo.getInt("fid"));
							f.setId(jo.getInt("id"));
							f.setName(jo.getString("name"));
							// Each commenter's photo is fetched while parsing, before the entry
							// goes into the list.
							f.setPhoto(HttpUtil.downloadContactPhoto(
									jo.getString("photo"), null));
							f.setPubdate(jo.getString("pubdate"));
							f.setQq(jo.getString("qq"));
							f.setTel(jo.getString("tel"));
							f.setUid(jo.getInt("uid"));
							flist.add(f);
						}
						if (flist.size() > 0) {
							// The footer shows only when there are more than 6 entries; with 5 it
							// stays hidden.
							if (flist.size() > 6) {
								footerView.setVisibility(View.VISIBLE);
							} else {
								footerView.setVisibility(View.GONE);
							}
							nofeedback.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							nofeedback.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					MyToast.Toast(FeedBackActivity.this.getApplicationContext(),
							"解析错误");
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The page number starts at 1 and is raised by the scroll listener before each further
	 * request.
	 */
	int cpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		MobclickAgent.onError(this);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this) ;
	}

	private void init() {
		c = (XiaoHua) getIntent().getSerializableExtra("xiaohua");
		// Without the extra the activity toasts and finishes, and no view is set up.
		if (c == null) {
			MyToast.Toast(this, "传输参数错误");
			finish();
		} else {
			lv = (ListView) findViewById(R.id.act_feedback_lv);
			flist = new ArrayList<Feedback>();
			title = (Button) findViewById(R.id.act_feedback_back);
			nofeedback = (TextView) findViewById(R.id.act_feedback_nofeedback);
			fcon = (EditText) findViewById(R.id.act_feedback_txt);
			ok = (Button) findViewById(R.id.act_feedback_ok);
			title.setOnClickListener(this);
			ok.setOnClickListener(this);
			LoadingUtil.start(this, "正在获取评论...");
			// 加载更多
			footerView = getLayoutInflater()
					.inflate(R.layout.comic_list_footer, null);
			ploadingMore = (ProgressBar) footerView
					.findViewById(R.id.colic_list_footer_loading);
			tloadingMore = (TextView) footerView
					.findViewById(R.id.colic_list_footer_t);
			bloadingMore = (Button) footerView
					.findViewById(R.id.colic_list_footer_btn);
			lv.addFooterView(footerView);
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// lastIndex equals flist.size(), the footer's position; with 10 entries the
					// footer sits at index 10, and another page loads when scrolling stops with
					// index 10 visible last.
					int itemsLastIndex = flist.size() - 1; //数据集最后一项的索引
					int lastIndex = itemsLastIndex + 1;

					if (canLoadable && scrollState == SCROLL_STATE_IDLE
							&& visibleLastIndex == lastIndex) {

						System.out
								.println("loadmore----------------------------------------");
						cpage++;
						getFeedBack();
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					FeedBackActivity.this.visibleItemCount = visibleItemCount;
					// 最后的可视项索引
					visibleLastIndex = visibleItemCount + firstVisibleItem - 1;
				}
			});
			adapter = new FeedBackAdpater(this, flist);
			lv.setAdapter(adapter);
			getFeedBack();
		}
	}

	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数

	/**
	 * Cleared once an empty page arrives; nothing shown here sets it back to true.
	 */
	boolean canLoadable = true;

	public void getFeedBack() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", c.getId());
		map.put("cpage", cpage);
		new GetDataThread(ConfigUtil.ACTION_GETFEEDBACK, map, myHandler, null)
				.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_feedback_ok:
			// A user id above 0 counts as logged in; otherwise the user is sent to
			// PersonalActivity with isfromother set.
			if (ThisPhone.getU().getId() > 0) {
				// Empty text is ignored without any message.
				if (fcon.getText().toString().length() > 0) {
					doFeedback();
				}
			} else {
				MyToast.Toast(this, "登陆后才能评论哦");
				Intent i = new Intent(this, PersonalActivity.class);
				i.putExtra("isfromother", true);
				startActivity(i);
			}
			break;
		case R.id.act_feedback_back:
			doStop();
			break;
		}
	}

	ProgressBar ploadingMore;
	TextView tloadingMore;
	Button bloadingMore;
	View footerView;

	public void doFeedback() {
		LoadingUtil.start(this, "正在提交评论...");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", c.getId());
		map.put("fid", 0);
		map.put("uid", ThisPhone.getU().getId());
		map.put("content", fcon.getText().toString());
		new GetDataThread(ConfigUtil.ACTION_FEEDBACK, map, feedBackHandler,
				null).start();
	}

	int count = 0;

	protected void doStop() {
		// Passes c, with its updated feedbackcount, to the IButtonHand singleton before closing.
		IButtonHand.getInstances().setBtnTxt(c);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through doStop so that the same handoff happens.
		doStop();
	}
}
