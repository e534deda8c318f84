/*
 * Shows jokes saved on the device one per page in a ViewPager, loading them from Dao a page at a
 * time and adding a load-more page at the end. getXiaohua fills clist for pageNo and appends a
 * null entry for that trailing page. initPage then turns clist into viewList plus a row of page
 * indicator labels. MyPageChange recolors the labels and, once the last page is reached, bumps
 * pageNo and calls getXiaohua again. MyClick handles share, comment and vote taps; votes run on
 * GetDataThread and dcHandler updates the count when the reply arrives.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.waps.AdView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.xq.xhdyy.adapter.HallViewPagerAdapter;
import com.xq.xhdyy.model.XhPic;
import com.xq.xhdyy.model.XiaoHua;
import com.xq.xhdyy.thread.GetDataThread;
import com.xq.xhdyy.util.ConfigUtil;
import com.xq.xhdyy.util.Dao;
import com.xq.xhdyy.util.DingCaiDialog;
import com.xq.xhdyy.util.IButton;
import com.xq.xhdyy.util.IButtonHand;
import com.xq.xhdyy.util.MyToast;
import com.xq.xhdyy.util.SdCardUtils;
import com.xq.xhdyy.util.ThisPhone;
import com.xq.xhdyy.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LxHallActivity extends Activity implements IButton {
    /**
     * page holds one indicator label per entry of clist; nolx is made visible only when the very
     * first load finds nothing saved.
     */
    LinearLayout page,nolx;
    /**
     * 1-based page number handed to Dao.getAllXiaohua; it advances when the user reaches the
     * trailing page and goes back to 1 on a category change.
     */
    int pageNo=1;
    ViewPager vp;
    HallViewPagerAdapter adapter;
    Animation shareAnim;
    TextView title;
    Button zx;
    ArrayList<View> viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
    boolean isasc = false;// 是否顺序查看
    /**
     * Jokes for the current page in display order; after a successful load the last entry is null,
     * standing for the load-more page.
     */
    ArrayList<XiaoHua> clist = new ArrayList<XiaoHua>();
    boolean canloadable = true;// 是否能进行更多数据加载

    int currentListCategoryIndex = 0;// 当前笑话分类列表下标 默认开始 为 0
    /**
     * Button handed in through setButton and later written by setBtnTxt.
     */
    Button tempBtn;
    /**
     * True until the first load finishes, so an empty first result shows the nolx notice and a
     * different message than an empty later page.
     */
    boolean isfirstLoad=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lx_hall);
        MobclickAgent.onError(this);// 统计崩溃错误
        init();
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume(){
        // Hands this activity, as an IButton, to IButtonHand each time it resumes.
        IButtonHand.Instances(this);
        MobclickAgent.onResume(this);
        super.onResume();

    }
    private void init(){
        shareAnim = AnimationUtils.loadAnimation(this, R.anim.share_anim);
        zx=(Button)findViewById(R.id.act_lxhall_zx);
        title=(TextView)findViewById(R.id.act_lxhall_title);
        page=(LinearLayout)findViewById(R.id.act_lxhall_page);
        nolx=(LinearLayout)findViewById(R.id.act_lxhall_nolx);
        zx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity runs inside a TabActivity, so getParent is cast to it to switch
                // the host's visible tab.
                TabActivity main=(TabActivity)LxHallActivity.this.getParent();
                main.getTabHost().setCurrentTabByTag("hall");
                MyToast.Toast(LxHallActivity.this,"已经转换到在线模式");
            }
        });
        vp=(ViewPager)findViewById(R.id.act_lxhall_viewpager);
        vp.setOnPageChangeListener(new MyPageChange());
        // Loads page 1 at once, so the pager is filled before the activity first shows.
        getXiaohua();//读取笑话
    }
    /**
     * Rebuilds the pages and indicator row from clist: each joke becomes an item_hallview page
     * with its own ad, buttons and counts, and a null entry becomes the load-more page. With
     * refresh true it also attaches the adapter to the pager; callers passing false must notify
     * the adapter themselves. It only appends to viewList, so callers clear it first.
     */
    void initPage(boolean refresh) {

        // Old indicator labels are dropped so the row matches the new list; a label and its page
        // share the index i.
        if (page.getChildCount() > 0) {
            page.removeAllViews();
        }
        LayoutInflater lf = LayoutInflater.from(this);

        for (int i = 0; i < clist.size(); i++) {
            View view;
            if (clist.get(i) != null) {
                final XiaoHua x = clist.get(i);
                view = lf.inflate(R.layout.item_hallview, null);
                // The tag joins VIEWPAGE_TAG with the list index, so each page can be located by
                // its position.
                view.setTag(ConfigUtil.VIEWPAGE_TAG + i);
                LinearLayout container = (LinearLayout) view
                        .findViewById(R.id.AdLinearLayout);
                AdView adView = new AdView(this, container);
                adView.DisplayAd();
                TextView uname = (TextView) view
                        .findViewById(R.id.item_hall_uname);
                TextView title = (TextView) view.findViewById(R.id.item_hall_title);

                TextView date = (TextView) view.findViewById(R.id.item_hall_date);
                TextView content = (TextView) view
                        .findViewById(R.id.item_hall_content);

                ImageView img = (ImageView) view
                        .findViewById(R.id.item_hall_img);
                ImageView photo = (ImageView) view
                        .findViewById(R.id.item_hallview_photo);
                final ImageButton share = (ImageButton) view
                        .findViewById(R.id.item_hall_share);
                share.startAnimation(shareAnim);// 分享按钮亮了
                share.setOnClickListener(new MyClick(x,
                        ConfigUtil.SHARE_ACTION));

                Button dingB = (Button) view.findViewById(R.id.item_hall_ding);// 顶得按钮

                dingB.setOnClickListener(new MyClick(x, ConfigUtil.DING_ACTION));
                Button caiB = (Button) view.findViewById(R.id.item_hall_cai);// 踩的按钮
                Button pingB = (Button) view.findViewById(R.id.item_hall_ping);// 评论按钮

                pingB.setOnClickListener(new MyClick(x, ConfigUtil.PING_ACTION));
                caiB.setOnClickListener(new MyClick(x, ConfigUtil.CAI_ACTION));

                // Counts come from the stored joke; for example a goodpost of 12 shows as 得顶啊(12).
                dingB.setText("得顶啊(" + x.getGoodpost() + ")");
                caiB.setText("匿了吧(" + x.getBadpost() + ")");
                pingB.setText(x.getFeedbackcount() + "");

                uname.setText(x.getUname());
                title.setText(x.getTitle());
                date.setText(x.getPubdate());
                content.setText(x.getContents());

                // The content view is made visible only when there is text; otherwise it keeps
                // whatever visibility the layout gives it.
                if (x.getContents().length() > 0) {
                    content.setVisibility(View.VISIBLE);

                }
                List<XhPic> pics = x.getPics();
                // Only the first picture is shown; its stored path is decoded straight from local
                // storage, and tapping it opens that file in GrallyActivity.
                if (pics.size() > 0) {

                    img.setVisibility(View.VISIBLE);
                    XhPic xpic = pics.get(0);
                    String imgFile = xpic.getPic();
                    Drawable d = BitmapDrawable
                            .createFromPath(imgFile);

                    img.setImageDrawable(d);
                    img.setOnClickListener(new imgClick(imgFile));
                    xpic.setPic(imgFile);
                }
                // An avatar other than "default" is a server path. It is joined to SERVER_HOST and
                // mapped to a file on the SD card, and it is shown only if that file was already
                // downloaded; nothing is fetched here.
                if (!"default".equals(x.getUphoto())) {
                    String pSrc = ConfigUtil.SERVER_HOST + x.getUphoto();
                    String pFile = SdCardUtils.getSDHeadByUrlFile(pSrc);

                    if (SdCardUtils.isDownedUrlHead(pSrc)) {

                        Drawable d = BitmapDrawable
                                .createFromPath(pFile);


                        photo.setImageDrawable(d);
                    }
                }
            } else {

                // The null entry added by getXiaohua becomes this page; selecting it triggers the
                // next load.
                view = lf.inflate(R.layout.item_hallview_loadmore, null);

            }

            viewList.add(view);

            TextView tv = (TextView) LayoutInflater.from(this).inflate(
                    R.layout.page, null);
            tv.setTag(ConfigUtil.PAGE_TAG + i);
            // Label 0 starts red and the rest gray; MyPageChange recolors them as pages are
            // selected.
            if (i == 0) {
                tv.setTextColor(Color.RED);
            } else {

                tv.setTextColor(Color.GRAY);
            }

            page.addView(tv);

        }

        if (refresh) {// 是否需要刷新
            // The adapter is built once from the viewList field and reattached on later refreshes;
            // viewList is cleared and refilled in place, never replaced.
            if (adapter == null) {
                adapter = new HallViewPagerAdapter(viewList);// 重新定义一个对象
            }
            vp.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
    }
    /**
     * Loads page pageNo of saved jokes and rebuilds the pager. A non-empty result gets a trailing
     * null and a full refresh. An empty result puts the previous list back, rebuilds the views
     * from it and shows a message. For example, 10 jokes on page 2 give clist 11 entries and the
     * pager 11 pages.
     */
    private void getXiaohua(){
                ThisPhone.getCategory().get(currentListCategoryIndex)
                        .getId();
                // A copy is taken before clearing, so the old jokes can be restored if the new
                // page is empty.
                ArrayList<XiaoHua> oldList=(ArrayList<XiaoHua>)clist.clone();
                // viewList is cleared here because initPage only appends; the views are rebuilt
                // from whichever list ends up in clist.
                clist.clear();
                viewList.clear();
                Dao dao=new Dao(this);
                // The returned list replaces the field, so the cleared list object is dropped
                // while the clone keeps the old entries.
                clist=dao.getAllXiaohua(pageNo);
                dao.close();

               if(clist.size()>0){
                   isfirstLoad=false;
                   // The null marks the load-more page; real jokes stay at indexes 0 to size-2.
                   clist.add(null);
                   this.initPage(true);
               }else{
               //恢复原先的笑话列表,不重设适配器,只通知它

               clist=oldList;
                   // If the earlier load had succeeded, the restored list still ends with its null
                   // entry, so the load-more page returns too.
                   this.initPage(false);
                   if (adapter != null) {
                       adapter.notifyDataSetChanged();
                   }
                   if(isfirstLoad){
                       nolx.setVisibility(View.VISIBLE);
                       MyToast.Toast(this,"你还没有离线任何东西呢");
                       isfirstLoad=false;

                   }else{
                   MyToast.Toast(this,"已经没有啦");
                   }

               }



    }

    /**
     * 响应顶踩评论事件返回的信息
     */
    class dcHandler extends Handler {
        /**
         * The tapped vote button, rewritten with the new count, and the joke whose counts are
         * raised.
         */
        View v;
        XiaoHua x;

        public dcHandler(View v, XiaoHua x) {
            this.v = v;
            this.x = x;
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds error text on failure and a JSON reply on success, both read through
            // toString.
            switch (msg.what) {
                case ConfigUtil.THREAD_FAIL:
                    MyToast.Toast(
                            LxHallActivity.this.getApplicationContext(),
                            msg.obj.toString());

                    // 服务器异常
                    break;
                case ConfigUtil.THREAD_SUCCESS:
                    TextView tv = (TextView) v;
                    try {
                        JSONObject jo = new JSONObject(msg.obj.toString());

                        String result = jo.getString("result");
                        String action = jo.getString("action");

                        // A result of "1" means the vote counted: the local count goes up by one,
                        // for example a badpost of 3 becomes 4 and the button reads 4, and the
                        // vote dialog opens. A result of "0" shows the reply's msg text; any other
                        // value is ignored.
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

                        } else if (result.equals("0")) {// 操作失败

                                String retmsg = jo.getString("msg");

                                MyToast.Toast(LxHallActivity.this, retmsg);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                default:
                    break;
            }

        };

    };

    /**
     * 顶踩评论事件
     */
    class MyClick implements View.OnClickListener {

        /**
         * The joke this button belongs to, and which of share, comment, up-vote or down-vote it
         * performs.
         */
        XiaoHua x;
        String action;

        public MyClick(XiaoHua x, String action) {
            super();
            this.x = x;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Sharing needs no login; the shared text is the title, a blank line, then the
            // contents.
            if (action.equals(ConfigUtil.SHARE_ACTION)) {// 分享
                List<XhPic> pics = x.getPics();
                if (pics.size() > 0) {
                    // 只分享一张图片和文字
                    try {
                        byte[] pic = null;
                        // Only the first picture's file is sent, as bytes, and only when the file
                        // exists.
                        File f = new File(pics.get(0).getPic());
                        if (f.exists()) {
                            pic = Tool.getBytesFromFile(f);

                            UMServiceFactory.shareTo(LxHallActivity.this,x.getTitle()
                                            + "\n\n" + x.getContents(),
                                    pic);
                        }

                    } catch (IOException e) {

                        MyToast.Toast(LxHallActivity.this,"分享出错。");
                        e.printStackTrace();
                    }
                } else {
                    // 只分享文字
                    UMServiceFactory
                            .shareTo(
                                    LxHallActivity.this,
                                    x.getTitle() + "\n\n"
                                            + x.getContents(),
                                    null);

                }

            } else {

                // A user id above 0 means logged in; otherwise the user is sent to
                // PersonalActivity with isfromother set.
                if (ThisPhone.getU().getId()>0) {


                    if (action.equals(ConfigUtil.PING_ACTION)) {// 评论
                        // Comments open the dialog at once with the tapped view; votes open it
                        // only after the reply reports success.
                        shouDingcaiAnim(action, x, v);
                    } else {// 得顶 或 匿 事件
                        // The request carries the joke id, user id and action; dcHandler keeps the
                        // tapped view so it can show the new count.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", x.getId());
                        map.put("uid", ThisPhone.getU().getId());
                        map.put("action", action);
                        new GetDataThread(ConfigUtil.ACTION_DINGCAI, map,
                                new dcHandler(v, x), null).start();


                    }

                } else {// 没登入..
                    MyToast.Toast(LxHallActivity.this,"登陆后才能操作哦");
                    Intent i=new Intent(LxHallActivity.this,PersonalActivity.class);
                    i.putExtra("isfromother", true);
                    startActivity(i);

                }

            }
        }

    }

    /**
     * 重新设置评论数目。
     */
    @Override
    public void setBtnTxt(XiaoHua x) {
        // Writes the comment count to the button last passed to setButton.
        tempBtn.setText(x.getFeedbackcount() + "");

    }
    /**
     * 顶踩评论动画触发
     */
    void shouDingcaiAnim(String action, XiaoHua x, View v) {
        // Builds the dialog for this action, joke and view; setDialog gives the dialog a reference
        // to itself before it is shown.
        DingCaiDialog d = new DingCaiDialog(LxHallActivity.this,
                R.style.Dialog, action, x, v);
        d.setDialog(d);
        d.showDialog();
    }
    @Override
    public void setButton(Button b) {
        tempBtn=b;
    }

    @Override
    public Button getButton() {
        return this.tempBtn;
    }

    /**
     * 查看图片
     */
    class imgClick implements View.OnClickListener {
        String file;

        public imgClick(String file) {
            super();
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            // The file extra is the local picture path stored for the joke.
            Intent i = new Intent(LxHallActivity.this, GrallyActivity.class);
            i.putExtra("file", file);
            startActivity(i);
        }

    }

    class MyData {
        String f;
        public ProgressBar pb;
        public ImageView v;

        public MyData(ProgressBar pb, ImageView v, String f) {
            this.pb = pb;
            this.v = v;
            this.f = f;
        }
    }

    class MyPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            System.out.println("onPageSelected");
            // Labels are found through their PAGE_TAG-plus-index tags; only the one at the
            // selected position turns red.
            for (int i = 0; i < page.getChildCount(); i++) {
                TextView tv = (TextView) page
                        .findViewWithTag(ConfigUtil.PAGE_TAG + i);
                if (position == i) {
                    tv.setTextColor(Color.RED);

                } else {

                    tv.setTextColor(Color.GRAY);
                }
            }

            if (canloadable) {
                // The last position is the load-more page; reaching it loads the next page. For
                // example, on page 1 with 10 jokes, selecting position 10 loads page 2.
                if (position == viewList.size() - 1) {
                    pageNo++;
                    getXiaohua();

                }
            } else {
                if (position == viewList.size() - 1) {
                    MyToast.Toast(LxHallActivity.this,"没有啦，别急，很快就会更新");
                }

            }

        }

    }
    /**
     * 分类选择回调方法
     */
    @Override
    public void setCategoryListIndex(int index) {
        // Paging restarts at 1 whenever a new category index arrives, and the list is then
        // reloaded.
        pageNo = 1;
        currentListCategoryIndex = index;
        getXiaohua();
    }
}
