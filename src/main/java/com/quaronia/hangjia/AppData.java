/*
 * Keeps five user profile strings in memory and mirrors each change into the private
 * SharedPreferences file "psninfo", so a new instance built from any Context starts with the last
 * saved values. The constructor reads all five keys. Each setter writes its key and commits before
 * it updates the field. removeparas empties the file and sets every field to null.
 */
package com.quaronia.hangjia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * 类说明  当App退出或关闭时， AppData对象就会从内存中释放，
 * 但是SharedPreferences里存的数据还存在，下一次App启动时，
 * 再取出来交给AppData对象就完成了数据的持久化
 */
public class AppData {
	/**
     * ======================================AppData介绍====================================
     *
     * 一、作用:
     *     使用SharedPreferences将用户信息持久化存储, 便于在以后的页面中使用.
     *
     * 二、方法
     *     1.AppData
     *	   2.setData     存进sp
     *     3.getPhoneNum 获取账号
     *     4.setPhoneNum
     *     5.getNickname 昵称
     *     6.setNickname
     *     7.getFaceURL  头像
     *     8.setFaceURL
     *     9.getUserid  用户id
     *     10.setUserid
     *     11.getHjid    航家id
     *     12.setHjid
     *     13.removeparas 移除所有参数
     */

    private SharedPreferences sp;
	/**
	 * One editor is kept for the object's lifetime and reused by every write, and each write ends
	 * with commit(), which writes synchronously on the calling thread.
	 */
	private SharedPreferences.Editor editor;


    private String phoneNum;
    private String nickname;
    private String faceURL;
    private String userid;
    private String hjid;

	public AppData(Context con){
		sp = con.getSharedPreferences("psninfo", Context.MODE_PRIVATE);
		//编辑器
		editor = sp.edit();

		// A missing key reads as an empty string, so on a fresh install every getter returns ""
		// rather than null.
		phoneNum = sp.getString("phoneNum", "");
		nickname = sp.getString("nickname", "");
		faceURL = sp.getString("faceURL", "");
		userid = sp.getString("userid", "");
		hjid = sp.getString("hjid", "");
	}

	//存进sp
    public void setData(String phoneNum,String nickname,String faceURL,String userid,String hjid){
    	this.phoneNum = phoneNum;
    	this.nickname = nickname;
    	this.faceURL = faceURL;
    	this.userid = userid;
    	this.hjid = hjid;

    	// All five puts share the single commit below, so the file receives the whole set in one
    	// write.
    	editor.putString("phoneNum", phoneNum);
    	editor.putString("nickname", nickname);
    	editor.putString("faceURL", faceURL);
    	editor.putString("userid", userid);
    	editor.putString("hjid", hjid);

    	//提交
    	editor.commit();
    }

	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * The preference is committed before the field changes, and commit()'s boolean result is
	 * ignored, so the field is updated whether or not the write succeeded; the other four setters
	 * follow the same order.
	 */
	public void setPhoneNum(String phoneNum) {
		this.editor.putString("phoneNum", phoneNum);
		//提交
    	editor.commit();
		this.phoneNum = phoneNum;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.editor.putString("nickname", nickname);
		//提交
    	editor.commit();
		this.nickname = nickname;
	}

	public String getFaceURL() {
		return faceURL;
	}

	public void setFaceURL(String faceURL) {
		this.editor.putString("faceURL", faceURL);
		//提交
    	editor.commit();
		this.faceURL = faceURL;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.editor.putString("userid", userid);
		//提交
    	editor.commit();
		this.userid = userid;
	}

	public String getHjid() {
		return hjid;
	}

	public void setHjid(String hjid) {
		this.editor.putString("hjid", hjid);
		//提交
    	editor.commit();
		this.hjid = hjid;
	}

	/**
	 * After this call the getters return null, not ""; an AppData built later from the same
	 * Context reads "" again, and callers that test with TextUtils.isEmpty treat both cases alike.
	 */
	public void removeparas(){
		editor.clear();
		//提交
		editor.commit();
		phoneNum = null;
    	nickname = null;
    	faceURL = null;
    	userid = null;
    	hjid = null;
	}
}
