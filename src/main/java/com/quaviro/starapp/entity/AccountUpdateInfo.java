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
     * Starts at -1, but parseJson overwrites it with optInt, which gives 0 when the key is absent.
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
     * through optString, so after parsing those fields are never null.
     */
    public void parseJson(JSONObject obj) {
        if (obj != null) {
            uid = obj.optLong("uid");
            nick = obj.optString("nickName");
            intro = obj.optString("description");
            gender = obj.optString("gender");
            birthday = obj.optString("birthday");
            location = obj.optString("location");
            s_avatar = obj.optString("smallAvatar");
            l_avatar = obj.optString("largeAvatar");
            backImage = obj.optString("bgImage");
            astro = obj.optString("star");
            fanclub = obj.optString("fanclub");
            fanclubId = obj.optInt("fanclubId");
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
            // Checks only for null, not emptiness. After parseJson this is always non-null, so an
            // empty fanclub does overwrite the stored one.
            if (fanclub != null) {
                model.setFanclub(fanclub);
            }
            // Written without any check. A missing fanclubId in the JSON resets it to 0, and intro
            // may clear the description with an empty string.
            model.setFanclubId(fanclubId);
            model.setDescription(intro);
        }
        return model;
    }
}
