/*
 * Holds one user's profile, counters, follow flags and membership data as a mutable bean with a
 * getter and setter per field. Every field is a boxed type, so a value that was never set stays
 * null rather than 0 or false. Instances start empty, from a uid alone, or with every field at
 * once. AccountUpdateInfo.updateUserInfo later patches selected fields through the setters, but
 * only when its uid matches getUid(). Equality rests on uid alone, so two models for the same user
 * compare equal whatever their other fields hold.
 */
package com.quaviro.starapp.database;

public class UserModel {
    /**
     * The user's identity: equals reads only this field, and AccountUpdateInfo.updateUserInfo
     * compares against it before writing anything.
     */
    private Long uid;
    private String nickName;
    private String description;
    private String gender;
    /**
     * AccountUpdateInfo fills this from the JSON key smallAvatar, and l_avatar below from
     * largeAvatar.
     */
    private String s_avatar;
    private String l_avatar;
    /**
     * AccountUpdateInfo writes this from the JSON key bgImage.
     */
    private String backImage;
    private String birthday;
    /**
     * AccountUpdateInfo writes this from the JSON key star.
     */
    private String astro;
    private String location;
    private String createdAt;
    /**
     * Unlike most strings here, an empty value can overwrite a stored one, because
     * AccountUpdateInfo.updateUserInfo checks this field only for null.
     */
    private String fanclub;
    private String verifiedReason;
    private String extraInfo;
    private String lastSignDate;
    /**
     * The counters are Integer, so an unset count is null rather than 0, and code that unboxes one
     * into an int must check it first.
     */
    private Integer friend_num;
    private Integer follower_num;
    private Integer statuse_num;
    private Integer collect_num;
    private Integer like_num;
    private Integer continueSignDays;
    /**
     * The Boolean flags also start as null, and unboxing an unset one into a primitive boolean
     * throws NullPointerException.
     */
    private Boolean followMe;
    private Boolean following;
    private Boolean isArtist;
    private Boolean isVip;
    private Boolean isManager;
    private Boolean isVerified;
    /**
     * AccountUpdateInfo writes this only when its own value is not -1.
     */
    private Integer fanclubId;
    private Integer credit;
    private Integer level;
    private Integer vipLevel;
    private Long vipExpire;
    private Integer coin;
    private Integer vipId;
    private String title;
    private String phone;
    private String posterPic;
    private String url;
    private Integer fanTicket;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public UserModel() {
    }

    /**
     * Sets only the identity, which is enough for equals-based lookups such as List.contains or
     * indexOf against fully populated models.
     */
    public UserModel(Long uid) {
        this.uid = uid;
    }

    /**
     * Takes every field positionally, in declaration order. The fourteen String parameters after
     * uid sit side by side, so swapping two of them still compiles, and call sites must follow
     * this order exactly.
     */
    public UserModel(Long uid, String nickName, String description, String gender,
            String s_avatar, String l_avatar, String backImage, String birthday,
            String astro, String location, String createdAt, String fanclub,
            String verifiedReason, String extraInfo, String lastSignDate, Integer friend_num,
            Integer follower_num, Integer statuse_num, Integer collect_num, Integer like_num,
            Integer continueSignDays, Boolean followMe, Boolean following, Boolean isArtist,
            Boolean isVip, Boolean isManager, Boolean isVerified, Integer fanclubId,
            Integer credit, Integer level, Integer vipLevel, Long vipExpire, Integer coin,
            Integer vipId, String title, String phone, String posterPic, String url, Integer fanTicket) {
        this.uid = uid;
        this.nickName = nickName;
        this.description = description;
        this.gender = gender;
        this.s_avatar = s_avatar;
        this.l_avatar = l_avatar;
        this.backImage = backImage;
        this.birthday = birthday;
        this.astro = astro;
        this.location = location;
        this.createdAt = createdAt;
        this.fanclub = fanclub;
        this.verifiedReason = verifiedReason;
        this.extraInfo = extraInfo;
        this.lastSignDate = lastSignDate;
        this.friend_num = friend_num;
        this.follower_num = follower_num;
        this.statuse_num = statuse_num;
        this.collect_num = collect_num;
        this.like_num = like_num;
        this.continueSignDays = continueSignDays;
        this.followMe = followMe;
        this.following = following;
        this.isArtist = isArtist;
        this.isVip = isVip;
        this.isManager = isManager;
        this.isVerified = isVerified;
        this.fanclubId = fanclubId;
        this.credit = credit;
        this.level = level;
        this.vipLevel = vipLevel;
        this.vipExpire = vipExpire;
        this.coin = coin;
        this.vipId = vipId;
        this.title = title;
        this.phone = phone;
        this.posterPic = posterPic;
        this.url = url;
        this.fanTicket = fanTicket;
    }

    /**
     * Returns null on a model built with the no-argument constructor.
     */
    public Long getUid() {
        return uid;
    }

    /**
     * Changing uid changes which models this one is equal to.
     */
    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * AccountUpdateInfo.updateUserInfo calls this with its intro whenever that is non-null,
     * including an empty string.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getS_avatar() {
        return s_avatar;
    }

    public void setS_avatar(String s_avatar) {
        this.s_avatar = s_avatar;
    }

    public String getL_avatar() {
        return l_avatar;
    }

    public void setL_avatar(String l_avatar) {
        this.l_avatar = l_avatar;
    }

    public String getBackImage() {
        return backImage;
    }

    public void setBackImage(String backImage) {
        this.backImage = backImage;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * updateUserInfo calls this setter, and the other plain profile setters, only with non-empty
     * values, so a blank field in a server reply never clears a stored one.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAstro() {
        return astro;
    }

    public void setAstro(String astro) {
        this.astro = astro;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getFanclub() {
        return fanclub;
    }

    public void setFanclub(String fanclub) {
        this.fanclub = fanclub;
    }

    public String getVerifiedReason() {
        return verifiedReason;
    }

    public void setVerifiedReason(String verifiedReason) {
        this.verifiedReason = verifiedReason;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getLastSignDate() {
        return lastSignDate;
    }

    public void setLastSignDate(String lastSignDate) {
        this.lastSignDate = lastSignDate;
    }

    public Integer getFriend_num() {
        return friend_num;
    }

    public void setFriend_num(Integer friend_num) {
        this.friend_num = friend_num;
    }

    public Integer getFollower_num() {
        return follower_num;
    }

    public void setFollower_num(Integer follower_num) {
        this.follower_num = follower_num;
    }

    public Integer getStatuse_num() {
        return statuse_num;
    }

    public void setStatuse_num(Integer statuse_num) {
        this.statuse_num = statuse_num;
    }

    public Integer getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(Integer collect_num) {
        this.collect_num = collect_num;
    }

    public Integer getLike_num() {
        return like_num;
    }

    public void setLike_num(Integer like_num) {
        this.like_num = like_num;
    }

    public Integer getContinueSignDays() {
        return continueSignDays;
    }

    public void setContinueSignDays(Integer continueSignDays) {
        this.continueSignDays = continueSignDays;
    }

    public Boolean getFollowMe() {
        return followMe;
    }

    public void setFollowMe(Boolean followMe) {
        this.followMe = followMe;
    }

    public Boolean getFollowing() {
        return following;
    }

    public void setFollowing(Boolean following) {
        this.following = following;
    }

    public Boolean getIsArtist() {
        return isArtist;
    }

    public void setIsArtist(Boolean isArtist) {
        this.isArtist = isArtist;
    }

    public Boolean getIsVip() {
        return isVip;
    }

    public void setIsVip(Boolean isVip) {
        this.isVip = isVip;
    }

    public Boolean getIsManager() {
        return isManager;
    }

    public void setIsManager(Boolean isManager) {
        this.isManager = isManager;
    }

    public Boolean getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(Boolean isVerified) {
        this.isVerified = isVerified;
    }

    public Integer getFanclubId() {
        return fanclubId;
    }

    public void setFanclubId(Integer fanclubId) {
        this.fanclubId = fanclubId;
    }

    public Integer getCredit() {
        return credit;
    }

    public void setCredit(Integer credit) {
        this.credit = credit;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public Long getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(Long vipExpire) {
        this.vipExpire = vipExpire;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public Integer getVipId() {
        return vipId;
    }

    public void setVipId(Integer vipId) {
        this.vipId = vipId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPosterPic() {
        return posterPic;
    }

    public void setPosterPic(String posterPic) {
        this.posterPic = posterPic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getFanTicket() {
        return fanTicket;
    }

    public void setFanTicket(Integer fanTicket) {
        this.fanTicket = fanTicket;
    }

    /**
     * Compares only the uids, through Long.equals, so they match by value rather than by
     * reference. This matters because Long instances outside the small cached range are distinct
     * objects even when equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof UserModel) {
            UserModel item = (UserModel)o;
            // Calls equals on the other model's uid, so that model must have a uid set before it
            // is compared.
            return item.getUid().equals(this.getUid());
        }
        return false;
    }

}
