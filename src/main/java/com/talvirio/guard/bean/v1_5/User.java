/*
 * Holds one user account record as private fields with getters and setters and no other logic.
 * Most String setters trim surrounding whitespace and keep null, but setSinaWeiboId,
 * setTencentWeiboId and setUserFrom store the value unchanged. Number and Date setters store what
 * they are given, so boxed fields read back null until set.
 */
package com.talvirio.guard.bean.v1_5;

import java.util.Date;

public class User {

	/**
	 * Boxed Integer, so getId returns null until setId runs.
	 */
	private Integer id;

	private String userName;

	private String userPwd;

	private String email;

	private String tel;

	private Integer accountValue;

	private Integer recJoinActivity;

	private Date createTime;

	/**
	 * Date fields keep the caller's object, so changing that Date later changes what the getter
	 * returns.
	 */
	private Date lastSinginTime;
	
	private String headPic;

	private String sex;

	private Integer age;

	private Integer recUserNum;

	private Integer shareActivityNum;

	private Integer shareAppNum;

	private String easygameVersion;

	private Integer screeshotNum;

	private String achievement;

	private Integer integralValue;

	private String name;

	private String realName;

	private Integer commentIntegral;

	private Integer downloadGameIntegral;

	private Integer weiboShareIntegral;

	private Integer recommendFriendIntegral;

	private String sinaWeiboId;
	
	private String tencentWeiboId;
	
	private Integer continuousLogin;
	
	private String userFrom;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName == null ? null : userName.trim();
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		// Trims like the other String setters: " abc " is stored as "abc", and null stays null.
		this.userPwd = userPwd == null ? null : userPwd.trim();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email == null ? null : email.trim();
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		// Trimming is the only change; digits and format are not checked.
		this.tel = tel == null ? null : tel.trim();
	}

	public Integer getAccountValue() {
		return accountValue;
	}

	public void setAccountValue(Integer accountValue) {
		this.accountValue = accountValue;
	}

	public Integer getRecJoinActivity() {
		return recJoinActivity;
	}

	public void setRecJoinActivity(Integer recJoinActivity) {
		this.recJoinActivity = recJoinActivity;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		// Stores the reference without copying.
		this.createTime = createTime;
	}

	public Date getLastSinginTime() {
		return lastSinginTime;
	}

	public void setLastSinginTime(Date lastSinginTime) {
		this.lastSinginTime = lastSinginTime;
	}


	/**
	 * @return the headPic
	 */
	public String getHeadPic() {
		return headPic;
	}

	/**
	 * @param headPic the headPic to set
	 */
	public void setHeadPic(String headPic) {
        // Same trim-or-null rule as setName.
        this.headPic = headPic == null ? null : headPic.trim();
		
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
	    // Kept as text and trimmed; no set of allowed values is checked.
	    this.sex = sex == null ? null : sex.trim();
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		// No range check; any Integer, including null or a negative number, is stored.
		this.age = age;
	}

	public Integer getRecUserNum() {
		return recUserNum;
	}

	public void setRecUserNum(Integer recUserNum) {
		this.recUserNum = recUserNum;
	}

	public Integer getShareActivityNum() {
		return shareActivityNum;
	}

	public void setShareActivityNum(Integer shareActivityNum) {
		this.shareActivityNum = shareActivityNum;
	}

	public Integer getShareAppNum() {
		return shareAppNum;
	}

	public void setShareAppNum(Integer shareAppNum) {
		this.shareAppNum = shareAppNum;
	}

	public String getEasygameVersion() {
		return easygameVersion;
	}

	public void setEasygameVersion(String easygameVersion) {
	    this.easygameVersion = easygameVersion == null ? null : easygameVersion.trim();
	}

	public Integer getScreeshotNum() {
		return screeshotNum;
	}

	public void setScreeshotNum(Integer screeshotNum) {
		this.screeshotNum = screeshotNum;
	}

	public String getAchievement() {
		return achievement;
	}

	public void setAchievement(String achievement) {
	    this.achievement = achievement == null ? null : achievement.trim();
	}

	public Integer getIntegralValue() {
		return integralValue;
	}

	public void setIntegralValue(Integer integralValue) {
		this.integralValue = integralValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
        // name and realName are separate fields, each trimmed by its own setter.
        this.name = name == null ? null : name.trim();
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
	    this.realName = realName == null ? null : realName.trim();
	}

	public Integer getCommentIntegral() {
		return commentIntegral;
	}

	public void setCommentIntegral(Integer commentIntegral) {
		this.commentIntegral = commentIntegral;
	}

	public Integer getDownloadGameIntegral() {
		return downloadGameIntegral;
	}

	public void setDownloadGameIntegral(Integer downloadGameIntegral) {
		this.downloadGameIntegral = downloadGameIntegral;
	}

	public Integer getWeiboShareIntegral() {
		return weiboShareIntegral;
	}

	public void setWeiboShareIntegral(Integer weiboShareIntegral) {
		this.weiboShareIntegral = weiboShareIntegral;
	}

	public Integer getRecommendFriendIntegral() {
		return recommendFriendIntegral;
	}

	public void setRecommendFriendIntegral(Integer recommendFriendIntegral) {
		this.recommendFriendIntegral = recommendFriendIntegral;
	}

	public String getSinaWeiboId() {
		return sinaWeiboId;
	}

	public void setSinaWeiboId(String sinaWeiboId) {
        // Unlike most String setters here, this stores the value untrimmed, so surrounding spaces
        // are kept.
        this.sinaWeiboId = sinaWeiboId;
	}
	
	public String getTencentWeiboId() {
		return tencentWeiboId;
	}

	public void setTencentWeiboId(String tencentWeiboId) {
        // Stored untrimmed, as in setSinaWeiboId.
        this.tencentWeiboId = tencentWeiboId;
	}
	
	public Integer getContinuousLogin() {
		return continuousLogin;
	}

	public void setContinuousLogin(Integer continuousLogin) {
		this.continuousLogin = continuousLogin;
	}
	
	public String getUserFrom() {
		return userFrom;
	}

	public void setUserFrom(String userFrom) {
		// Also stored untrimmed, and null is kept.
		this.userFrom = userFrom;
	}


}
