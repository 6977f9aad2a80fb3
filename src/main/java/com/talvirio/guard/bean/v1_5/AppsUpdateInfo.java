/*
 * Holds one app record's fields with plain getters and setters and no other logic. Every String
 * setter trims surrounding whitespace and keeps null as null. The Long, Integer and Date setters
 * store the value exactly as given. Boxed number types let any field stay null until set, so
 * callers must check for null before unboxing.
 */
package com.talvirio.guard.bean.v1_5;

import java.util.Date;

public class AppsUpdateInfo {
    /**
     * Boxed Long, so getAppid returns null until setAppid is called, and unboxing it then throws
     * NullPointerException.
     */
    private Long appid;

    private String pkgname;

    private String name;

    private String alias;

    private String category;

    /**
     * Kept as text, so the value is trimmed but never parsed or checked as a number.
     */
    private String size;

    private String author;

    private Integer score;

    private Integer countscore;

    private Integer countcomments;

    /**
     * Stored as an Integer rather than a boolean; this class neither checks nor maps its values.
     */
    private Integer isfree;

    /**
     * Date fields hold the caller's own object, so later changes to that Date show through the
     * getter.
     */
    private Date apkdate;

    /**
     * versioncode is a Long while minversion is an Integer; both are stored without range checks.
     */
    private Long versioncode;

    private String versionname;

    private Date descdate;

    private Integer minversion;

    private Integer allhits;

    private Integer downloadcount;

    private Integer language;

    private Date updateDate;

    private String sourcesitename;

    private String description;

    private String newfeatures;

    private String editorcomment;

    private String iconbig;

    private String download;

    private String resolutions;

    private String screenshotoriginal;

    private String screenshotbig;

    private String sourceurl;

    private String apkmd5;

    public Long getAppid() {
        return appid;
    }

    public void setAppid(Long appid) {
        this.appid = appid;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        // Trims: " com.example.app " becomes "com.example.app", null stays null, and a blank
        // string becomes the empty string.
        this.pkgname = pkgname == null ? null : pkgname.trim();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias == null ? null : alias.trim();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category == null ? null : category.trim();
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size == null ? null : size.trim();
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author == null ? null : author.trim();
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getCountscore() {
        return countscore;
    }

    public void setCountscore(Integer countscore) {
        this.countscore = countscore;
    }

    public Integer getCountcomments() {
        return countcomments;
    }

    public void setCountcomments(Integer countcomments) {
        this.countcomments = countcomments;
    }

    public Integer getIsfree() {
        return isfree;
    }

    public void setIsfree(Integer isfree) {
        this.isfree = isfree;
    }

    public Date getApkdate() {
        return apkdate;
    }

    public void setApkdate(Date apkdate) {
        // Assigns the reference without copying.
        this.apkdate = apkdate;
    }

    public Long getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(Long versioncode) {
        this.versioncode = versioncode;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname == null ? null : versionname.trim();
    }

    public Date getDescdate() {
        return descdate;
    }

    public void setDescdate(Date descdate) {
        this.descdate = descdate;
    }

    public Integer getMinversion() {
        return minversion;
    }

    public void setMinversion(Integer minversion) {
        this.minversion = minversion;
    }

    public Integer getAllhits() {
        return allhits;
    }

    public void setAllhits(Integer allhits) {
        this.allhits = allhits;
    }

    public Integer getDownloadcount() {
        return downloadcount;
    }

    public void setDownloadcount(Integer downloadcount) {
        this.downloadcount = downloadcount;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getSourcesitename() {
        return sourcesitename;
    }

    public void setSourcesitename(String sourcesitename) {
        this.sourcesitename = sourcesitename == null ? null : sourcesitename
                .trim();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // Trimming removes only leading and trailing whitespace; line breaks inside the text are
        // kept.
        this.description = description == null ? null : description.trim();
    }

    public String getNewfeatures() {
        return newfeatures;
    }

    public void setNewfeatures(String newfeatures) {
        this.newfeatures = newfeatures == null ? null : newfeatures.trim();
    }

    public String getEditorcomment() {
        return editorcomment;
    }

    public void setEditorcomment(String editorcomment) {
        this.editorcomment = editorcomment == null ? null : editorcomment
                .trim();
    }

    public String getIconbig() {
        return iconbig;
    }

    public void setIconbig(String iconbig) {
        this.iconbig = iconbig == null ? null : iconbig.trim();
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        // Apart from trimming, the text is stored as given; its format is not checked.
        this.download = download == null ? null : download.trim();
    }

    public String getResolutions() {
        return resolutions;
    }

    public void setResolutions(String resolutions) {
        this.resolutions = resolutions == null ? null : resolutions.trim();
    }

    public String getScreenshotoriginal() {
        return screenshotoriginal;
    }

    public void setScreenshotoriginal(String screenshotoriginal) {
        this.screenshotoriginal = screenshotoriginal == null ? null
                : screenshotoriginal.trim();
    }

    public String getScreenshotbig() {
        return screenshotbig;
    }

    public void setScreenshotbig(String screenshotbig) {
        this.screenshotbig = screenshotbig == null ? null : screenshotbig
                .trim();
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public void setSourceurl(String sourceurl) {
        this.sourceurl = sourceurl == null ? null : sourceurl.trim();
    }

    public String getApkmd5() {
        return apkmd5;
    }

    public void setApkmd5(String apkmd5) {
        // Trimmed like the other strings, so comparisons against this value see no surrounding
        // spaces; letter case is kept as given.
        this.apkmd5 = apkmd5 == null ? null : apkmd5.trim();
    }
}
