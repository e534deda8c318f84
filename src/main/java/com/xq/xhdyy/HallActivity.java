/*
 * Shows an online feed of jokes for one category in a ViewPager, with one view per item plus a
 * trailing load-more view and a row of page labels kept in step with the selected page. getXiaohua
 * sends the category, page number and optional resume id to a GetDataThread, and handler parses
 * the JSON reply on the main thread, rebuilds clist and viewList, then calls initPage. Swiping
 * onto the last view requests the next page, and setCategoryListIndex restarts paging for a new
 * category. Pictures and avatars are cached as files, downloaded by DownLoadThread and applied
 * through handlerDownPic. A background thread asks adhandler for a pop-up ad on a fixed timer
 * until onDestroy stops it.
 */
package com.xq.xhdyy;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.waps.AdView;
import cn.waps.AppConnect;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.xq.xhdyy.adapter.HallViewPagerAdapter;
import com.xq.xhdyy.model.XhPic;
import com.xq.xhdyy.model.XiaoHua;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.DingCaiDialog;
import com.xq.xhdyy.util.IButton;
import com.xq.xhdyy.util.IButtonHand;
import com.xq.xhdyy.util.LoadingUtil;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.PopupDialog;
import com.xq.xhdyy.util.SdCardUtils;
import com.xq.xhdyy.util.ThisPhone;
import com.xq.xhdyy.util.Tool;
import com.normerix.download.DownLoadThread;
import com.normerix.download.DownloadThreadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallActivity extends Activity implements IButton {
	HallViewPagerAdapter adapter;
	/**
	 * Server page number, starting at 1; it is incremented just before each load-more request.
	 */
	int pageNo = 1;
	ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Sent as the "isasc" request value; nothing in this class changes it from false.
	 */
	boolean isasc = false;
	/**
	 * Items backing the pages in order; after a successful parse the last entry is a null that
	 * marks the load-more page.
	 */
	ArrayList<XiaoHua> clist = new ArrayList<XiaoHua>();
	ViewPager vp;
	/**
	 * Cleared when the server returns an empty batch, so reaching the last page shows a toast
	 * instead of fetching again; setCategoryListIndex sets it back.
	 */
	boolean canloadable = true;

	/**
	 * Button handed in through setButton; setBtnTxt writes into it, so setButton must come first.
	 */
	Button tempBtn;

	TextView title;

	/**
	 * Index into ThisPhone.getCategory(); getXiaohua reads both the id sent to the server and the
	 * title text from that entry.
	 */
	int currentListCategoryIndex = 0;
	Animation shareAnim;

	LinearLayout page;
	LinearLayout errLayout;
	Button userBtn;

	Button lx;
	
	Button shaixuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hall);
		MobclickAgent.onError(this);
		init();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// threadRun is cleared before the interrupt because the ad thread's catch swallows
		// InterruptedException; only the false flag ends its while loop.
		threadRun = false;
		t.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		IButtonHand.Instances(this);
		MobclickAgent.onResume(this);
		super.onResume();
	}
	LinearLayout lastViewLayout;
	Button lastViewOk,lastViewCancle;
	TextView lastViewTxt;
	private void init() {
		// A non-zero stored id means an earlier session recorded a last-viewed item, so the resume
		// prompt is shown.
		if(ThisPhone.getLastViewId() !=0){//显示上次浏览
			lastViewLayout = (LinearLayout)findViewById(R.id.act_hall_lastview);
			lastViewLayout.setVisibility(View.VISIBLE);
			lastViewTxt = (TextView)findViewById(R.id.act_hall_lasttxt);
			
			lastViewOk= (Button)findViewById(R.id.act_hall_lastok);
			lastViewCancle= (Button)findViewById(R.id.act_hall_lastcacle);
			// The first page below overwrites the stored id before the prompt is answered.
			final int lastViewId = ThisPhone.getLastViewId();
			
			lastViewOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lastViewLayout.setVisibility(View.GONE);
					// Puts back the captured id and category, and isHuifu makes getXiaohua send
					// that id with the request.
					ThisPhone.setLastViewId(lastViewId);
					currentListCategoryIndex = ThisPhone.getLastViewCatIndex();
					isHuifu = true;
					getXiaohua();
				}
			});
			lastViewCancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lastViewLayout.setVisibility(View.GONE);
				}
			});
		}
		
		// Starts the ad timer once per activity; onDestroy is what ends it.
		t.start();
		
		shareAnim = AnimationUtils.loadAnimation(this, R.anim.share_anim);
		title = (TextView) findViewById(R.id.act_hall_title);
		userBtn = (Button) findViewById(R.id.act_hall_user);

		userBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				TabActivity main = (TabActivity) getParent();
				main.getTabHost().setCurrentTabByTag("lxhall");
				MyToast.Toast(HallActivity.this, "已经转换到离线模式");
			}
		});
		
		shaixuan = (Button) findViewById(R.id.act_hall_sx);
		shaixuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupDialog pd = new PopupDialog(HallActivity.this, R.style.Dialog);
				pd.setDialog(pd);
				pd.showDialog();
			}
		});

		errLayout = (LinearLayout) findViewById(R.id.act_hall_err);
		lx = (Button) findViewById(R.id.act_hall_lx);
		lx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TabActivity main = (TabActivity) getParent();
				main.getTabHost().setCurrentTabByTag("lxhall");
				MyToast.Toast(HallActivity.this, "已经转换到离线模式");
			}
		});
		page = (LinearLayout) findViewById(R.id.act_hall_page);

		vp = (ViewPager) findViewById(R.id.act_hall_viewpager);
		vp.setOnPageChangeListener(new MyPageChange());

		// First load, for the category at currentListCategoryIndex and page 1.
		getXiaohua();

	}

	class MyPageChange implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
						
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Recolours the page labels, matching them by the PAGE_TAG tags set in initPage, then
		 * decides whether to load more.
		 */
		@Override
		public void onPageSelected(int position) {

			System.out.println("onPageSelected");

			for (int i = 0; i < page.getChildCount(); i++) {
				TextView tv = (TextView) page.findViewWithTag(ConfigUtil.PAGE_TAG + i);

				if (position == i) {
					tv.setTextColor(Color.RED);
				} else {
					tv.setTextColor(Color.GRAY);
				}
			}

			if (canloadable) {

				// For example, 10 items plus the null marker give 11 views; selecting position 10
				// equals size minus 1, so the next page is requested.
				if (position == viewList.size() - 1) {
					// Incremented before the call because getXiaohua sends pageNo as "cpage".
					pageNo++;
					getXiaohua();
				}
			} else {
				if (position == viewList.size() - 1) {

					MyToast.Toast(HallActivity.this, "没有啦，别急，很快就会更新");
				}
			}
		}

	}

	/**
	 * Receives the GetDataThread result for feed requests; every message first stops the loading
	 * indicator that getXiaohua started.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingUtil.stop();
			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:

				errLayout.setVisibility(View.VISIBLE);

				break;
			case ConfigUtil.THREAD_SUCCESS:
				errLayout.setVisibility(View.GONE);
				// 解析失败时恢复原先的页
				ArrayList<View> oldViews = (ArrayList<View>) viewList.clone();
				// The copies are taken before anything is cleared, so the catch below can put back
				// both lists if a field is missing partway through.
				ArrayList<XiaoHua> oldList = (ArrayList<XiaoHua>) clist.clone();
				try {
					JSONArray ja = new JSONArray(msg.obj.toString());
					System.out.println(ja.toString());
					// A non-empty batch replaces the current pages instead of appending to them.
					// An empty or unreadable batch keeps the old pages.
					if (ja.length() > 0) {
						clist.clear();
						viewList.clear();

						for (int i = 0; i < ja.length(); i++) {
							XiaoHua c = new XiaoHua();
							JSONObject jo = ja.optJSONObject(i);
							c.setId(jo.getInt("id"));
							// The id of the last item in each batch is stored as the last-viewed
							// id that the resume prompt offers next time.
							if(i == ja.length()-1){
								ThisPhone.setLastViewId(c.getId());
							}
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

							JSONArray japic = jo.getJSONArray("pics");
							ArrayList<XhPic> pics = new ArrayList<XhPic>();
							for (int j = 0; j < japic.length(); j++) {
								XhPic cpd = new XhPic();
								JSONObject cPic = japic.optJSONObject(j);
								cpd.setCid(cPic.getInt("cid"));
								cpd.setWidth(cPic.getInt("width"));
								cpd.setHeight(cPic.getInt("height"));
								cpd.setPic(cPic.getString("pic"));
								pics.add(cpd);

							}
							c.setPics(pics);

							clist.add(c);
						}
						if (clist.size() > 0) {

							// The null entry makes initPage inflate the load-more view as the
							// final page, which is the page onPageSelected watches.
							clist.add(null);

							initPage();

						}

					} else {

						MyToast.Toast(HallActivity.this, "已经没有了呢");
						canloadable = false;
					}

				} catch (JSONException e) {
					// Both lists go back to their pre-parse contents; the page label row is left
					// as it was.
					viewList.clear();
					viewList.addAll(oldViews);
					clist.clear();
					clist.addAll(oldList);
					MyToast.Toast(getApplicationContext(), "解析JSON失败");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stays true after a resume until setCategoryListIndex clears it, so later page loads keep
	 * sending the stored id.
	 */
	boolean isHuifu = false;

	/**
	 * Shows the loading indicator, sets the title and starts the request; the reply arrives later
	 * in handler.
	 */
	private void getXiaohua() {

		LoadingUtil.start(this, "正在为您努力加载...");

		int categoryid = ThisPhone.getCategory().get(currentListCategoryIndex).getId();
		title.setText(ThisPhone.getCategory().get(currentListCategoryIndex).getValue());

		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("cpage", pageNo);
		map.put("isasc", isasc);
		map.put("categoryid", categoryid);
		if(isHuifu){
			map.put("id", ThisPhone.getLastViewId());
		}
		// Runs asynchronously; handler stops the loading indicator for both success and failure.
		new GetDataThread(ConfigUtil.ACTION_GETXIAOHUA, map, handler, null).start();

	}

	/**
	 * Builds one view and one page label per clist entry; viewList was already cleared by handler,
	 * so views are only appended here.
	 */
	void initPage() {

		// Clears the previous label row so label tags restart from index 0 and match the new
		// views.
		if (page.getChildCount() > 0) {
			page.removeAllViews();
		}
		LayoutInflater lf = LayoutInflater.from(this);

		for (int i = 0; i < clist.size(); i++) {
			View view;

			// Non-null entries get a full item view; the null marker gets the load-more layout.
			if(clist.get(i) !=null){
				XiaoHua x = clist.get(i);

				view = lf.inflate(R.layout.item_hallview, null);
				view.setTag(ConfigUtil.VIEWPAGE_TAG + i);
				
				/**广告初始化*/
				LinearLayout container = (LinearLayout)view.findViewById(R.id.AdLinearLayout);
				AdView adView = new AdView(this, container); 
				adView.DisplayAd();
				
				TextView uname = (TextView) view.findViewById(R.id.item_hall_uname);
				TextView title = (TextView) view.findViewById(R.id.item_hall_title);
				TextView date = (TextView) view.findViewById(R.id.item_hall_date);
				TextView content = (TextView) view.findViewById(R.id.item_hall_content);
				final ImageView img = (ImageView) view.findViewById(R.id.item_hall_img);
				final ImageView photo = (ImageView) view.findViewById(R.id.item_hallview_photo);

				ProgressBar pb = (ProgressBar) view.findViewById(R.id.item_hall_pb);

				ImageButton share = (ImageButton) view.findViewById(R.id.item_hall_share);
				share.startAnimation(shareAnim);
				Button dingB = (Button) view.findViewById(R.id.item_hall_ding);
				dingB.setOnClickListener(new MyClick(x, ConfigUtil.DING_ACTION));

				Button caiB = (Button) view.findViewById(R.id.item_hall_cai);

				Button pingB = (Button) view.findViewById(R.id.item_hall_ping);
				pingB.setOnClickListener(new MyClick(x, ConfigUtil.PING_ACTION));

				share.setOnClickListener(new MyClick(x, ConfigUtil.SHARE_ACTION));

				caiB.setOnClickListener(new MyClick(x, ConfigUtil.CAI_ACTION));

				dingB.setText("得顶啊" + "(" + x.getGoodpost() + ")");
				caiB.setText("匿了吧" + "(" + x.getBadpost() + ")");
				pingB.setText(x.getFeedbackcount()+"");

				uname.setText(x.getUname());
				title.setText(x.getTitle());
				date.setText(x.getPubdate());
				content.setText(x.getContents());
				
				if(x.getContents().length()>0){
					content.setVisibility(View.VISIBLE);
				}
				List<XhPic> pics = x.getPics();
				if (pics.size() > 0) {
					pb.setVisibility(View.VISIBLE);
					img.setVisibility(View.VISIBLE);
					XhPic xpic = pics.get(0);
					// Only the first picture is shown; its server path is joined to SERVER_HOST
					// and mapped to a cache file on the SD card.
					String imgSrc = ConfigUtil.SERVER_HOST + xpic.getPic();
					String imgFile = SdCardUtils.getSDFileByUrlFile(imgSrc);
					if (!SdCardUtils.isDownedUrlFile(imgSrc)) {
						new DownLoadThread(imgSrc, new File(imgFile), new DownloadThreadListenerImpl(img, pb, x))
								.start();
					} else {

						// The picture is already cached, so it is shown at once and tapping it
						// opens GrallyActivity with the file path.
						pb.setVisibility(View.GONE);
						Drawable d = BitmapDrawable.createFromPath(imgFile);
						img.setImageDrawable(d);
						img.setOnClickListener(new imgClick(imgFile));

						// The stored path becomes the local file, which is what the share action
						// later reads from.
						xpic.setPic(imgFile);
					}
				}
				// An avatar value of "default" skips the download and keeps the layout's own
				// image.
				if (!"default".equals(x.getUphoto())) {
					String pSrc = ConfigUtil.SERVER_HOST + x.getUphoto();
					String pFile = SdCardUtils.getSDHeadByUrlFile(pSrc);
					if (!SdCardUtils.isDownedUrlHead(pSrc)) {

						new DownLoadThread(pSrc, new File(pFile), new DownloadThreadListenerImpl(photo, null, null))
								.start();
					} else {
						Drawable d = BitmapDrawable.createFromPath(pFile);
						photo.setImageDrawable(d);

					}
				}
			}else{
				//加载更多
				view = lf.inflate(R.layout.item_hallview_loadmore, null);
			}

			
			// Views and labels are added at the same index i, so label tag PAGE_TAG plus i belongs
			// to page i.
			viewList.add(view);

			TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.page, null);
			tv.setTag(ConfigUtil.PAGE_TAG + i);
			if (i == 0) {
				tv.setTextColor(Color.RED);
			} else {
				tv.setTextColor(Color.GRAY);
			}
			page.addView(tv);

		}

		// The adapter is created only on the first build; later builds refill the same viewList,
		// set the adapter again and notify it.
		if(adapter ==null){
			adapter = new HallViewPagerAdapter(viewList);
		}

		vp.setAdapter(adapter);

		adapter.notifyDataSetChanged();

	}

	/**
	 * Bundles the progress bar, target image and local file for handlerDownPic; pb is null for
	 * avatars.
	 */
	class MyData {
		public ProgressBar pb;
		public ImageView imageView;
		String file;

		public MyData(ProgressBar pb, ImageView imageView, String file) {

			this.pb = pb;
			this.imageView = imageView;
			this.file = file;
		}
	}

	/**
	 * Applies finished downloads on the main thread, where this handler was created: what 1
	 * carries MyData for a completed file and what 2 carries a failure code.
	 */
	private Handler handlerDownPic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				final MyData d = (MyData) msg.obj;

				if (d.pb != null) {
					d.pb.setVisibility(View.GONE);
				}
				Drawable dd = BitmapDrawable.createFromPath(d.file);
				d.imageView.setImageDrawable(dd);
				// Avatars are told apart by their view id and get no click-to-enlarge listener.
				if (d.imageView.getId() != R.id.item_hallview_photo) {
					d.imageView.setOnClickListener(new imgClick(d.file));
				}
			}
			
			if(msg.what ==2 ){
				MyToast.Toast(getApplicationContext(), "图片加载失败");
			}
		}
	};

	class imgClick implements OnClickListener {
		String file;

		public imgClick(String file) {
			this.file = file;

		}

		@Override
		public void onClick(View v) {

			
			Intent i = new Intent(HallActivity.this, GrallyActivity.class);
			i.putExtra("file", file);
			startActivity(i);

		}

	}

	/**
	 * Per-download callbacks; x is the item whose first picture is downloading, and it is null for
	 * avatars.
	 */
	class DownloadThreadListenerImpl implements DownloadThreadListener {
		ImageView imageView;
		ProgressBar pb;
		XiaoHua x;

		public DownloadThreadListenerImpl(ImageView imageView, ProgressBar pb, XiaoHua x) {
			this.imageView = imageView;
			this.pb = pb;
			this.x = x;
		}

		@Override
		public void afterPerDown(String fileUrl, long fileSize, long downedSize) {

			// Percent done, multiplied before dividing to keep integer precision: 512 of 2048
			// bytes gives 51200 / 2048 = 25.
			int pros = (int) (downedSize * 100 / fileSize);

			if (pb != null) {
				pb.setProgress(pros);
			}

		}

		@Override
		public void returncode(int returnCode) {

			Message msg = handlerDownPic.obtainMessage();
			msg.what = 2;
			msg.obj = returnCode;
			handlerDownPic.sendMessage(msg);
			
		}

		@Override
		public void downCompleted(String fileUrl, long fileSize, long downedSize, boolean success, File file) {

			String imgFile = SdCardUtils.getSDFileByUrlFile(fileUrl);
			if (x != null) {
				// Points the item's first picture at the local file so sharing can attach it.
				x.getPics().get(0).setPic(imgFile);
			}
			// Avatars are cached under the head-file mapping, so the path is recomputed for the
			// photo view.
			if (imageView.getId() == R.id.item_hallview_photo) {
				imgFile = SdCardUtils.getSDHeadByUrlFile(fileUrl);
			}

			Message msg = handlerDownPic.obtainMessage();
			msg.what = 1;

			msg.obj = new MyData(pb, imageView, imgFile);
			handlerDownPic.sendMessage(msg);

		}

	}

	/**
	 * Opens the DingCaiDialog for the given action and item; callers pass the clicked view, or
	 * null after a vote.
	 */
	void shouDingcaiAnim(String action, XiaoHua x, View v) {

		DingCaiDialog d = new DingCaiDialog(HallActivity.this, R.style.Dialog, action, x, v);
		d.setDialog(d);
		d.showDialog();

	}

	/**
	 * Handles the share, comment, up-vote and down-vote buttons of one item; the action string
	 * chosen in initPage selects the branch.
	 */
	class MyClick implements OnClickListener {

		XiaoHua x;
		String action;

		public MyClick(XiaoHua x, String action) {
			this.x = x;
			this.action = action;
		}

		@Override
		public void onClick(View v) {

			if (action.equals(ConfigUtil.SHARE_ACTION)) {

				List<XhPic> pics = x.getPics();

				// With pictures present, sharing happens only when the first picture path names an
				// existing file, which is true once it has been rewritten to the local cache.
				if (pics.size() > 0) {
					try {
						File f = new File(pics.get(0).getPic());
						if (f.exists()) {
							byte[] pic = Tool.getBytesFromFile(f);
							UMServiceFactory.shareTo(HallActivity.this, x.getTitle() + "\n\n" + x.getContents(), pic);

						}
					} catch (IOException e) {
						MyToast.Toast(HallActivity.this, "分享出错。");
						e.printStackTrace();
					}

				} else {
					UMServiceFactory.shareTo(HallActivity.this, x.getTitle() + "\n\n" + x.getContents(), null);
				}

			} else {

				// A user id above 0 counts as signed in; otherwise a toast is shown and
				// PersonalActivity opens with "isfromother" set.
				if (ThisPhone.getU().getId() >0) {
					if (action.equals(ConfigUtil.PING_ACTION)) {
						shouDingcaiAnim(action, x, v);
					} else {
						// Up and down votes go to the server, and the clicked button is passed to
						// dcHandler for relabelling.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", x.getId());
						map.put("uid", ThisPhone.getU().getId());
						map.put("action", action);
						new GetDataThread(ConfigUtil.ACTION_DINGCAI, map, new dcHandler(v, x), null).start();
					}
				}else{
					MyToast.Toast(HallActivity.this, "登陆后才能操作哦");
					Intent i =new Intent(HallActivity.this,PersonalActivity.class);
					i.putExtra("isfromother", true);
					startActivity(i);
				}

			}

		}
	}

	/**
	 * Handles one vote reply, holding the clicked button and its item until the answer arrives.
	 */
	class dcHandler extends Handler {
		View view;
		XiaoHua x;

		public dcHandler(View view, XiaoHua x) {
			this.view = view;
			this.x = x;
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ConfigUtil.THREAD_FAIL:
				MyToast.Toast(getApplicationContext(), msg.obj.toString());
				break;
			case ConfigUtil.THREAD_SUCCESS:

				try {

					TextView tv = (TextView) view;
					JSONObject jo = new JSONObject(msg.obj.toString());
					String result = jo.getString("result");
					String action = jo.getString("action");
					// On result "1" the local count goes up by one and the clicked button shows
					// the new total; on "0" the server's msg text is shown.
					if (result.equals("1")) {

						if (action.equals(ConfigUtil.DING_ACTION)) {
							x.setGoodpost(x.getGoodpost() + 1);
							tv.setText("得顶啊（" + x.getGoodpost() + "）");
						}

						if (action.equals(ConfigUtil.CAI_ACTION)) {
							x.setBadpost(x.getBadpost() + 1);
							tv.setText("匿了吧（" + x.getBadpost() + "）");
						}

						shouDingcaiAnim(action, x, null);

					} else if (result.equals("0")) {

						String retmsg = jo.getString("msg");
						MyToast.Toast(HallActivity.this, retmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}

		}

	}

	/**
	 * Shows the item's comment count on the button stored by setButton.
	 */
	@Override
	public void setBtnTxt(XiaoHua x) {
		tempBtn.setText(x.getFeedbackcount() + "");
	}

	@Override
	public void setButton(Button b) {
		tempBtn = b;

	}

	@Override
	public Button getButton() {

		return tempBtn;
	}

	/**
	 * Starting a new category resets paging to page 1, re-enables load-more, stores the index for
	 * the resume prompt and drops resume mode before fetching.
	 */
	@Override
	public void setCategoryListIndex(int index) {
		pageNo =1;
		canloadable = true;
		currentListCategoryIndex = index;
		ThisPhone.setLastViewCatIndex(currentListCategoryIndex);
		isHuifu = false;
		getXiaohua();

	}
	/**间隔5分钟广告*/
	boolean isFirstAd = true;
	/**
	 * Sleeps two minutes once, then sends an ad message every five minutes until threadRun is
	 * false.
	 */
	Thread t =new Thread(){

		@Override
		public void run() {
			while(threadRun){
				try {
					
					// isFirstAd is cleared only after the first sleep completes, so an interrupt
					// during it repeats the initial wait on the next loop.
					if(isFirstAd){//第一次启动，等待两分钟。
						Thread.sleep(120000);
						isFirstAd=false;
					}
					adhandler.sendEmptyMessage(1);
					Thread.sleep(300000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.run();
		}
		
	};
	boolean threadRun = true;
	/**
	 * Runs on the main thread and shows a pop-up ad each time the timer thread posts a message.
	 */
	Handler adhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AppConnect.getInstance(HallActivity.this).showPopAd(HallActivity.this);
			super.handleMessage(msg);
		}
		
	};
}
