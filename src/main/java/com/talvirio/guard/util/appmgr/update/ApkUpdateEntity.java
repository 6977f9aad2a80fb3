/*
 * Update record that adds download progress, install type and previous version data to
 * AppsUpdateInfo. ApkUpadteDB stores these fields as text columns, and ApkUpdateList fills them
 * from installed packages.
 */
package com.talvirio.guard.util.appmgr.update;

import android.graphics.drawable.Drawable;

import com.talvirio.guard.bean.v1_5.AppsUpdateInfo;

public class ApkUpdateEntity extends AppsUpdateInfo {

	// 图标
	public Drawable icon = null;
	/**
	 * @field position:下载位置
	 * @field state:下载状态
	 * @field progress:当前的完成百分比
	 * @field type: 0 为 系统软件, 1 为 安装软件
	 */
	public long position;
	public int state;
	public int progress;
	public String oldVerName;
	public String oldsize;
	public int type;

	public ApkUpdateEntity() {
		super();
	}

	/**
	 * Leaves oldVerName, oldsize, type and icon at their defaults.
	 */
	public ApkUpdateEntity(long appId, String name, String download, long position, int state, int progress, String size, String pkgname) {
		super();
		setAppid(appId);
		setName(name);
		setDownload(download);
		this.position = position;
		this.state = state;
		this.progress = progress;
		setSize(size);
		setPkgname(pkgname);
	}

}
