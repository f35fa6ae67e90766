/*
 * Handles several account responses by mUtils.mUrlType. Types 13 and 12 check for uid and return
 * the raw JSON text, 13 also needing email and 12 logging out first. Type 11 logs out, stores the
 * new access token on the controller's YytAuthInfo and caches the user. Every other type builds a
 * fresh YytAuthInfo, caches the user and, for 10 and 14, also updates the stored Sina token; that
 * YytAuthInfo becomes mResult. A missing required key fails.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.weibo.sdk.android.MyAccessToken;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.openshare.ShareConfig;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import org.json.JSONObject;

public class LogInTask extends BaseHttpTask {

    public LogInTask(Context context, HttpUtils utils) {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = true;
        // json is used without a null check, so a null response throws at has.
        if(mUtils.mUrlType == 13){
            if(json.has("uid") && json.has("email")){
                mResult = json.toString();
            }else{
                isOK = false;
            }

        }else if(mUtils.mUrlType == 11){

            if(json.has("access_token") && json.has("user")){
                // logOut runs before updateYytToken, and the token read back afterwards is the one
                // marked logged in and given the uid.
                UserDataController.getInstance().logOut();
                mResult = json.toString();
                UserDataController.getInstance().updateYytToken(json.optString("access_token"));
                YytAuthInfo token = UserDataController.getInstance().getYytToken();
                token.isLogin = true;
                JSONObject user = json.optJSONObject("user");
                // If user is null the token's uid is not touched and no user is cached, but the
                // call still succeeds.
                if(user != null){
                    token.yytUid = user.optInt("uid");
                    UserModel um = new UserModel();
                    um.setUid(token.yytUid);
                    um.setNickName(user.optString("nickName"));
                    um.setS_avatar(user.optString("smallAvatar"));
                    um.setL_avatar(user.optString("largeAvatar"));
                    um.setDescription(user.optString("description"));
                    um.setGender(user.optString("gender"));
                    um.setBirthday(user.optString("birthday"));
                    um.setLocation(user.optString("location"));
                    um.setCreatedAt(user.optString("createdAt"));
                    // The user goes to both the in-memory controller and the database; the default
                    // branch below does the same copy.
                    UserDataController.getInstance().addUser(um);
                    DatabaseManager.getInstance().insertUser(um);
                }
            }else{
                isOK = false;
            }

        }else if(mUtils.mUrlType == 12){
            if(json.has("uid")){
                UserDataController.getInstance().logOut();
                mResult = json.toString();
            }else{
                isOK = false;
            }

        }else{
            if(json.has("access_token") && json.has("user")){

                // A new YytAuthInfo is built here rather than using the controller's token, and it
                // is returned as mResult.
                YytAuthInfo token = new YytAuthInfo();
                token.yytToken = json.optString("access_token");
                //"user":null;json.optJSONObject();null opt返回空
                JSONObject user = json.optJSONObject("user");
                if(user != null){
                    token.yytUid = user.optInt("uid");
                    UserModel um = new UserModel();
                    um.setUid(token.yytUid);
                    um.setNickName(user.optString("nickName"));
                    um.setS_avatar(user.optString("smallAvatar"));
                    um.setL_avatar(user.optString("largeAvatar"));
                    um.setDescription(user.optString("description"));
                    um.setGender(user.optString("gender"));
                    um.setBirthday(user.optString("birthday"));
                    um.setLocation(user.optString("location"));
                    um.setCreatedAt(user.optString("createdAt"));
                    UserDataController.getInstance().addUser(um);
                    DatabaseManager.getInstance().insertUser(um);

                    // A non-empty email marks the account as bound and logged in and calls logOut
                    // after the user was cached; an empty one marks it unbound.
                    if(!Utils.isEmpty(user.optString("email"))){
                        token.isBindYyt = true;
                        token.isLogin = true;
                        UserDataController.getInstance().logOut();
                    }else{
                        token.isBindYyt = false;
                    }
                }

                //区分登录类型
                if(mUtils.mUrlType == 10){
                    token.logType = "YYT";
                    // Type 10 clears the saved Sina token by writing empty strings with the uid
                    // and nulling ShareConfig's copy.
                    FileController.getInstance().putSinaAccessToken("", "", "", token.yytUid);
                    ShareConfig.setSina_token(null);
                }else if(mUtils.mUrlType == 14){
                    // Type 14 takes logType from the request's optype parameter and saves the
                    // current Sina token with the uid when one exists; other types do not set
                    // logType.
                    String optype = mUtils.mParams.getValue("optype");
                    token.logType = optype;
                    MyAccessToken sinaToken = ShareConfig.getSina_token();
                    if(sinaToken != null){
                        LogUtil.i("expiresIn:" + sinaToken.getmExpiresIn());
                        LogUtil.i("uid:" + sinaToken.getUid());
                        FileController.getInstance().putSinaAccessToken(sinaToken.getToken()
                                , sinaToken.getmExpiresIn()
                                , sinaToken.getUid()
                                ,token.yytUid);
                        ShareConfig.setSina_token(sinaToken);
                    }
                }
                mResult = token;
            }else{
                isOK = false;
            }
        }
        return isOK;
    }
}
