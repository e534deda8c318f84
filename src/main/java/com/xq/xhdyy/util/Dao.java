/*
 * Reads and writes stored jokes, their pictures and categories in the database opened through
 * DBHelper. The constructor opens one writable connection that every method shares until close()
 * is called, and calls made after that fail on the closed database. Saving a joke writes its
 * pictures into xhPic keyed by the joke id. Reading a page rebuilds each joke's picture list by
 * running getXhPic for every row returned.
 */
package com.xq.xhdyy.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xq.xhdyy.model.XhCategory;
import com.xq.xhdyy.model.XhPic;
import com.xq.xhdyy.model.XiaoHua;

import java.util.ArrayList;
import java.util.List;

public class Dao {
	SQLiteDatabase db;

	Context c;


	public Dao(Context c) {
		this.c = c;
		db = new DBHelper(c).getWritableDatabase();
	}


	


	public   List<XhCategory> getAllCategory(){
		List<XhCategory> list=new ArrayList<XhCategory>();
		Cursor cur=db.query("XhCategory", new String[]{"id","value","allowDownload"},null, null, null,null,null);
		while(cur.moveToNext()){
			XhCategory cc=new XhCategory();
			cc.setId(cur.getInt(cur.getColumnIndex("id")));
			cc.setValue(cur.getString(cur.getColumnIndex("value")));
			cc.setAllowDownload(cur.getInt(cur.getColumnIndex("allowDownload")));
			list.add(cc);
		}
		cur.close();
		return list;
	}
	
	
	/**
	 * Clears every category and inserts one entry with id -1, value " 全部 " and downloads allowed,
	 * so after a reset the table holds only this entry. Returns the new row id, or -1 if the
	 * insert fails.
	 */
	public long delAllCategory() {
		db.delete("XhCategory", null, null);
		ContentValues values = new ContentValues();
		values.put("id", -1);
		values.put("value", " 全部 ");
		values.put("allowDownload", 1);
		return db.insert("XhCategory", null, values);
	}

	
	public long saveXhCategory(int id,String value,int allowDownload) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("value", value);
		values.put("allowDownload", allowDownload);
		return db.insert("XhCategory", null, values);
	}
	
	/**
	 * Joins ids with " ," and then cuts off the last character, so ids 5 and 7 give "5 ,7 ,"
	 * trimmed to "5 ,7 ". With no rows the result is the empty string.
	 */
	public String getAllDownXiaohuaId() {
		String ids="";
		Cursor cur = db.query("xiaohua", new String[]{"id"}, null, null, null, null, null);
		while(cur.moveToNext()){
			int id=cur.getInt(cur.getColumnIndex("id"));
			ids=ids+id+" ,";
		}
		cur.close();
		if(!"".equals(ids)){
			ids=ids.substring(0, ids.length()-1);
		}
		return ids;
	}

	public int delAllDownXiaohua() {
		return db.delete("xiaohua", null, null);
	}
	
	public ArrayList<XiaoHua> getAllXiaohua(int pageNo){
		int pageSize=10;
		// pageNo counts from 1: page 3 gives offset 20, which returns rows 21 to 30 in descending
		// id order.
		int start=(pageNo-1)*pageSize;
		// SQLite LIMIT takes "offset,count"
		Cursor c=db.query("xiaohua", new String[]{"id","uid","contents","pubdate","litpic","badpost","category","goodpost","uphoto","uname","feedbackcount","title"},null, null, null, null, "id desc", start+","+pageSize);
		ArrayList<XiaoHua> list=new ArrayList<XiaoHua>();
		while(c.moveToNext()){
			XiaoHua x=new XiaoHua();
			x.setBadpost(c.getInt(c.getColumnIndex("badpost")));
			x.setCategory(c.getInt(c.getColumnIndex("category")));
			x.setContents(c.getString(c.getColumnIndex("contents")));
			x.setFeedbackcount(c.getInt(c.getColumnIndex("feedbackcount")));
			x.setGoodpost(c.getInt(c.getColumnIndex("goodpost")));
			x.setId(c.getInt(c.getColumnIndex("id")));
			x.setLitpic(c.getString(c.getColumnIndex("litpic")));
			x.setPubdate(c.getString(c.getColumnIndex("pubdate")));
			x.setTitle(c.getString(c.getColumnIndex("title")));
			x.setUid(c.getInt(c.getColumnIndex("uid")));
			x.setUphoto(c.getString(c.getColumnIndex("uphoto")));
			x.setUname(c.getString(c.getColumnIndex("uname")));
			// One extra query per joke, so a full page of 10 jokes runs 11 queries in all.
			List<XhPic> pics=this.getXhPic(x.getId());
			x.setPics(pics);
			list.add(x);
		}
		c.close();
		return list;
	}



	/**
	 * Returns -2 and writes nothing when the id is already stored; otherwise it returns the
	 * insert's row id, or -1 on failure. getPics() must not be null. Pictures are inserted before
	 * the joke row, so they stay in xhPic even if that insert fails.
	 */
	public long saveXiaoHua(XiaoHua xiaohua) {
		if (isExitXiaoHuaByAid(xiaohua.getId())) {
			return -2L;
		}
		ContentValues values = new ContentValues();
		values.put("id", xiaohua.getId());
		values.put("uid", xiaohua.getUid());
		values.put("contents", xiaohua.getContents());
		values.put("pubdate", xiaohua.getPubdate());
		values.put("badpost", xiaohua.getBadpost());
		values.put("goodpost",xiaohua.getGoodpost());
		values.put("uphoto", xiaohua.getUphoto());
		values.put("uname", xiaohua.getUname());
		values.put("feedbackcount", xiaohua.getFeedbackcount());
		values.put("title", xiaohua.getTitle());
		values.put("litpic", xiaohua.getLitpic());
		values.put("category", xiaohua.getCategory());
		List<XhPic> cpds=xiaohua.getPics();
		if(cpds.size()>0){
			saveXiaoHuaDetail(cpds, xiaohua.getId());
		}
		return db.insert("xiaohua", null, values);
	}

	/**
	 * Always returns 1, whatever the individual inserts return. Each picture row is tagged with
	 * cid so that getXhPic can find it.
	 */
	public long saveXiaoHuaDetail(List<XhPic> cpds,int cid) {
		for (int i = 0; i < cpds.size(); i++) {
			XhPic cpd=cpds.get(i);
			ContentValues values = new ContentValues();
			values.put("id", cpd.getId());
			values.put("cid", cid);
			values.put("width", cpd.getWidth());
			values.put("height", cpd.getHeight());
			values.put("pic",cpd.getPic());
			db.insert("xhPic", null, values);
		}
		return 1l;
	}
	
	public List<XhPic> getXhPic(int cid){
		List<XhPic> pics=new ArrayList<XhPic>();
		// cid is an int, so concatenating it gives a plain numeric filter such as cid=42.
		Cursor c=db.query("xhPic", new String[]{"id","cid","width","height","pic"}," cid=" + cid, null, null, null, null);
		while(c.moveToNext()){
			XhPic p=new XhPic();
			p.setCid(c.getInt(c.getColumnIndex("cid")));
			p.setHeight(c.getInt(c.getColumnIndex("height")));
			p.setWidth(c.getInt(c.getColumnIndex("width")));
			p.setPic(c.getString(c.getColumnIndex("pic")));
			pics.add(p);
		}
		c.close();
		return pics;
	}

	public boolean isExitXiaoHuaByAid(int id) {
		boolean rtn = false;
		String[] columns = { "id" };
		Cursor cursor = db.query("xiaohua", columns, "id=?",
				new String[] { id + "" }, null, null, null);
		if (cursor.getCount() > 0) {
			rtn = true;
		}
		cursor.close();
		return rtn;
	}


	public void close(){
		if(db!=null){
			db.close();
		}
	}
}
