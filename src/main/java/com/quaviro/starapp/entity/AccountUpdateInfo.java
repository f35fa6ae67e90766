package com.quaviro.starapp.entity;

import com.quaviro.starapp.database.UserModel;
import com.quaviro.tools.utils.Utils;

import org.json.JSONObject;

/**
 * Carries a profile edit parsed from JSON and merges it into a UserModel. The TYPE_ constants name
 * which field is being edited.
 */
public class AccountUpdateInfo {

    public final static int TYPE_NICK = 1;
    public final static int TYPE_AVATAR = 2;
    public final static int TYPE_INTRO = 3;
    public final static int TYPE_GENDER = 4;
    public final static int TYPE_BIRTH = 5;
    public final static int TYPE_LOCATION = 6;
    public final static int TYPE_ASTRO = 7;
    public final static int TYPE_BACKIMG = 8;
    public final static int TYPE_FANCLUB = 9;
    public final static int TYPE_PHONE = 10;
    private long uid;
    public String nick;
    public String intro;
    public String gender;
    public String avatar;
    public String birthday;
    public String location;
    public String astro;
    public String backImage;
    public String fanclub;
    /**
     * Starts at -1, and parseJson keeps the current value when the key is absent.
     */
    public int fanclubId = -1;
    public long phone;
    
    
    
    public long getPhone() {
        return phone;
    }

    public void setPhone(long phone) {
        this.phone = phone;
    }

    public long getUid() {
        return uid;
    }
    private String s_avatar;
    private String l_avatar;

    /**
     * A null object leaves every field untouched. Missing string keys become the empty string
     * through optString, except description and fanclub, which stay null when absent.
     */
    public void parseJson(JSONObject obj) {
        if (obj != null) {
            uid = obj.optLong("uid");
            nick = obj.optString("nickName");
            intro = obj.optString("description", null);
            gender = obj.optString("gender");
            birthday = obj.optString("birthday");
            location = obj.optString("location");
            s_avatar = obj.optString("smallAvatar");
            l_avatar = obj.optString("largeAvatar");
            backImage = obj.optString("bgImage");
            astro = obj.optString("star");
            fanclub = obj.optString("fanclub", null);
            fanclubId = obj.optInt("fanclubId", fanclubId);
        }
    }

    /**
     * Merges the edit only when the uids match; otherwise the model comes back unchanged. Unboxing
     * getUid throws when the model's uid is null.
     */
    public UserModel updateUserInfo(UserModel model) {
        if (model.getUid() == uid) {
            // Empty values are skipped, so a blank field from the server never wipes an existing
            // value.
            if (!Utils.isEmpty(birthday)) {
                model.setBirthday(birthday);
            }
            if (!Utils.isEmpty(gender)) {
                model.setGender(gender);
            }
            if (!Utils.isEmpty(location)) {
                model.setLocation(location);
            }
            if (!Utils.isEmpty(nick)) {
                model.setNickName(nick);
            }
            if (!Utils.isEmpty(s_avatar)) {
                model.setS_avatar(s_avatar);
            }
            if (!Utils.isEmpty(l_avatar)) {
                model.setL_avatar(l_avatar);
            }
            if (!Utils.isEmpty(backImage)) {
                model.setBackImage(backImage);
            }
            if (!Utils.isEmpty(astro)) {
                model.setAstro(astro);
            }
            // An absent fanclub or description is null and keeps the stored one; an empty one,
            // as after leaving a club or clearing the intro, is written.
            if (fanclub != null) {
                model.setFanclub(fanclub);
            }
            // A fanclubId of -1 means the JSON carried none, so the stored one is kept.
            if (fanclubId != -1) {
                model.setFanclubId(fanclubId);
            }
            if (intro != null) {
                model.setDescription(intro);
            }
        }
        return model;
    }
}
