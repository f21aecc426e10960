/*
 * Plain mutable bean for one issue, with a getter and setter per field. Every value, including
 * dates, page counts, colours and URLs, is kept as text with no parsing or checks. The only
 * exception is noOfPages, which has a setter but no getter.
 */
package com.eldarex.model;

/**
 * One issue as the CMS lists it and IssueRepository stores it. Every field starts empty, never
 * null.
 */
public class DownloadInfo {

    /**
     * Empty defaults let callers compare or concatenate without null checks until a setter is
     * called; a setter given null stores null.
     */
    private String issueId = "";
    private String issueName = "";
    private String magazineId = "";
    private String coverPageThumb = "";
    /**
     * LoginDialog passes this text unchanged as the last argument of its LoginTask.
     */
    private String fromDate = "";
    private String toDate = "";
    private String issueDescription = "";
    private String animationUrl = "";
    private String zipUrl = "";
    private String animationUrlType = "";
    private String id = "";
    private String name = "";
    private String logo = "";
    private String downloadStatus = "";
    private String noOfPages = "";
    private String loginPageNo = "";
    /**
     * Stored as raw text; nothing here parses it as a colour.
     */
    private String colorCode = "";
    /**
     * LoginDialog passes this to Uri.parse and stores the result on the host before showing the
     * web fragment, so an empty value gives an empty Uri.
     */
    private String signUpUrl = "";

    public String getIssueId() {
        return issueId;
    }

    /**
     * Setters store the reference they are given, without trimming or validation.
     */
    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getCoverPageThumb() {
        return coverPageThumb;
    }

    public void setCoverPageThumb(String coverPageThumb) {
        this.coverPageThumb = coverPageThumb;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getIssueDescription() {
        return issueDescription;
    }

    public void setIssueDescription(String issueDescription) {
        this.issueDescription = issueDescription;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getAnimationUrlType() {
        return animationUrlType;
    }

    public void setAnimationUrlType(String animationUrlType) {
        this.animationUrlType = animationUrlType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * The page count stays text, e.g. "24", and is never converted to a number here.
     */
    public void setNoOfPages(String noOfPages) {
        this.noOfPages = noOfPages;
    }

    /**
     * Also text, so any conversion to a page index is left to the caller.
     */
    public String getLoginPageNo() {
        return loginPageNo;
    }

    public void setLoginPageNo(String loginPageNo) {
        this.loginPageNo = loginPageNo;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getSignUpUrl() {
        return signUpUrl;
    }

    public void setSignUpUrl(String signUpUrl) {
        this.signUpUrl = signUpUrl;
    }
}
