/*
 * Turns server JSON responses into the app's model and entity objects. Most data types come as a
 * pair: a list method pulls a JSONArray out of a root object by key and loops over it, and a
 * single-item method builds one model from one JSONObject. The single-item method usually returns
 * null when its identifying key ("id", "uid" or "audioUrl") is missing, so the list method can
 * skip that entry. Reads go through org.json opt* calls, so absent values become "", 0 or false
 * instead of throwing. List methods that test root.has(key) return null only when the key is
 * absent and an empty list when its value is not an array, while those that test optJSONArray's
 * result return null in both cases. Every method is static, and none of them writes shared state.
 */
package com.quaviro.starapp.task;

import android.util.Log;

import com.quaviro.starapp.database.BoxInfoModel;
import com.quaviro.starapp.database.ChatModel;
import com.quaviro.starapp.database.ContactModel;
import com.quaviro.starapp.database.ImagePackageModel;
import com.quaviro.starapp.database.ImageSingleModel;
import com.quaviro.starapp.database.RechargeRecordModel;
import com.quaviro.starapp.database.StarNewsModel;
import com.quaviro.starapp.database.TraceModel;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.AlarmClockItem;
import com.quaviro.starapp.entity.CommentItem;
import com.quaviro.starapp.entity.MobileBindItem;
import com.quaviro.starapp.entity.MobileBindOkItem;
import com.quaviro.starapp.entity.MobileEntity;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.entity.OpenUserModel;
import com.quaviro.starapp.entity.PaySaleItem;
import com.quaviro.starapp.entity.ProductStatusEntity;
import com.quaviro.starapp.entity.ShakePicInfo;
import com.quaviro.starapp.entity.SuggestionsItem;
import com.quaviro.starapp.entity.TopicItem;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @className: ResultParser
 * @classDescription: json结果解析类
 * 
 */
public class ResultParser
{
    /**
     * Type codes that parseTraceModel stores into TraceModel: "debutday" gives TRACE_DEBUT (1),
     * "birthday" gives TRACE_BIRTH (3), and any other value gives TRACE_OTHER (2).
     */
    public static int TRACE_DEBUT = 1;
    public static int TRACE_OTHER = 2;
    public static int TRACE_BIRTH = 3;

    /**
     * 
     * @Title: parseMsgList
     * @Description: 解析状态列表
     * @param @param root
     * @param @param key
     * @param @return
     * @return ArrayList<MsgItem>
     * @throws
     **/
    public static ArrayList<MsgItem> parseMsgList(JSONObject root, String key)
    {
        // Stays null unless the key exists, so a caller can tell a missing key (null) from a key
        // whose value is not an array (empty list).
        ArrayList<MsgItem> messages = null;

        if (root.has(key))
        {
            messages = new ArrayList<MsgItem>();
            JSONArray array = root.optJSONArray(key);

            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // optJSONObject gives null for a non-object element, and parseMsgItem then
                    // returns null as well, so such elements never reach the list.
                    MsgItem msg = parseMsgItem(array.optJSONObject(i));

                    // contains relies on MsgItem.equals, so an item equal to one already collected
                    // is dropped; each check scans the whole list, so the cost grows with the
                    // square of the array length.
                    if (msg != null && !messages.contains(msg))
                    {
                        messages.add(msg);
                    }
                }
            }

            // Runs only inside the has(key) branch, so messages is non-null here even when nothing
            // was added.
            LogUtil.i("parseMsgList size:" + messages.size());
        }

        return messages;
    }

    /**
     * 
     * @Title: parseMsgItem
     * @Description: 解析微博状态
     * @param @param root
     * @param @return
     * @return MsgItem
     * @throws
     **/
    public static MsgItem parseMsgItem(JSONObject root)
    {
        MsgItem msg = null;

        // An "id" is required; without it, or with a null root, the result is null and list
        // callers skip it.
        if (root != null && root.has("id"))
        {
            // The MsgItem constructor reads the remaining fields from the object itself.
            msg = new MsgItem(root);
        }

        return msg;
    }

    /**
     * 
     * @Title: parseCommentList
     * @Description: 解析评论列表
     * @param @param root
     * @param @param key
     * @param @return
     * @return ArrayList<CommentItem>
     * @throws
     **/
    public static ArrayList<CommentItem> parseCommentList(JSONObject root, String key)
    {
        ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
        // Presence is decided by optJSONArray, which gives null both when the key is missing and
        // when it holds something other than an array; either case returns null below.
        JSONArray array = root.optJSONArray(key);

        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                // No element is filtered out: every array position yields one CommentItem filled
                // by fromJson, so the list always has array.length() entries.
                CommentItem item = new CommentItem();
                item.fromJson(array.optJSONObject(i));
                comments.add(item);
            }
        }
        else
        {
            return null;
        }

        return comments;
    }

    public static ArrayList<UserModel> parseUserList(JSONObject root, String key)
    {

        // Null only when the key is absent; a key holding a non-array gives an empty list.
        ArrayList<UserModel> userItems = null;
        if (root.has(key))
        {
            userItems = new ArrayList<UserModel>();
            JSONArray array = root.optJSONArray(key);

            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // parseUserModel returns null for entries without "uid", and those entries are
                    // left out.
                    UserModel usr = parseUserModel(array.optJSONObject(i));
                    if (usr != null)
                    {
                        userItems.add(usr);
                    }

                }
            }

        }
        return userItems;

    }

    public static ArrayList<OpenUserModel> parseOpenUserList(JSONObject root, String key)
    {
        ArrayList<OpenUserModel> userItems = null;
        if (root.has(key))
        {
            userItems = new ArrayList<OpenUserModel>();
            JSONArray array = root.optJSONArray(key);

            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // Every result is added as returned, with no check, so the list length always
                    // equals array.length().
                    OpenUserModel usr = OpenUserModel.parseOpenUserModel(array.optJSONObject(i));
                    userItems.add(usr);

                }
            }

            return userItems;
        }

        // Reached only when the key is missing.
        return null;
    }

    public static List<ChatModel> parseChatList(JSONObject root, String key)
    {
        List<ChatModel> chats = null;
        if (root.has(key))
        {
            chats = new ArrayList<ChatModel>();
            JSONArray array = root.optJSONArray(key);
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // Entries without "id" come back null from parseChat and are skipped.
                    ChatModel model = parseChat(array.optJSONObject(i));

                    if (model != null)
                    {
                        chats.add(model);
                    }
                }
            }
        }
        return chats;
    }

    public static ChatModel parseChat(JSONObject root)
    {
        ChatModel chatModel = null;
        if (root != null && root.has("id"))
        {
            chatModel = new ChatModel();
            // optLong also accepts numeric strings, so "id":"12" is stored as 12.
            chatModel.setId(root.optLong("id"));
            chatModel.setFrom(root.optString("from"));
            chatModel.setTo(root.optString("to"));
            chatModel.setText(root.optString("text"));
            // optString gives "" when "audioUrl" is missing, so the fallback below also covers an
            // absent key.
            String temp = root.optString("audioUrl");
            if (Utils.isEmpty(temp))
            {
                // A message without an audio URL stores its "image" value in the same audioUrl
                // field; for example {"image":"a.jpg"} yields audioUrl "a.jpg".
                chatModel.setAudioUrl(root.optString("image"));
            }
            else
            {
                chatModel.setAudioUrl(temp);
            }
            // 默认为0
            chatModel.setAudioDuration(root.optInt("audioDuration", 0));
            // Chats read "createAt", while parseBox reads "createdAt"; each key is taken as the
            // server sends it.
            chatModel.setCreateAt(root.optLong("createAt"));
        }

        return chatModel;
    }

    /**
     * 
     * @Title: parseBoxList
     * @Description: 解析私信列表
     * @param @param root
     * @param @param key
     * @param @return
     * @return List<BoxInfoModel>
     * @throws
     **/
    public static List<BoxInfoModel> parseBoxList(JSONObject root, String key)
    {
        List<BoxInfoModel> infos = new ArrayList<BoxInfoModel>();
        // Null when the key is missing or not an array, as in parseCommentList.
        JSONArray array = root.optJSONArray(key);
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                BoxInfoModel model = parseBox(array.optJSONObject(i));

                if (model != null)
                {
                    infos.add(model);
                }
            }
        }
        else
        {
            return null;
        }
        return infos;
    }

    /**
     * 
     * @Title: parseBox
     * @Description: 解析私信
     * @param @param root
     * @param @return
     * @return BoxInfoModel
     * @throws
     **/
    public static BoxInfoModel parseBox(JSONObject root)
    {
        BoxInfoModel infoModel = null;
        // Both a non-null root and an "id" are needed; otherwise null is returned and parseBoxList
        // skips the entry.
        if (root != null && root.has("id"))
        {
            infoModel = new BoxInfoModel();
            infoModel.setId(root.optLong("id"));
            infoModel.setSource(root.optString("source"));
            infoModel.setSourceName(root.optString("sourceName"));
            infoModel.setContent(root.optString("content"));
            // 私信中 data 字段解析
            if (root.has("data"))
            {
                JSONObject data = root.optJSONObject("data");
                if (data != null)
                {
                    // sid, newsId, imageId, traceId and dataId all write the same data_sid field
                    // in this order, so when several are present the last one checked wins; for
                    // example {"sid":1,"dataId":9} stores 9.
                    if (data.has("sid"))
                    {
                        infoModel.setData_sid(data.optLong("sid"));
                    }
                    if (data.has("newsId"))
                    {
                        infoModel.setData_sid(data.optLong("newsId"));
                    }
                    if (data.has("imageId"))
                    {
                        infoModel.setData_sid(data.optLong("imageId"));
                    }

                    if (data.has("traceId"))
                    {
                        infoModel.setData_sid(data.optLong("traceId"));
                    }

                    if (data.has("dataId"))
                    {
                        infoModel.setData_sid(data.optLong("dataId"));
                    }

                    // "cid" has its own field and is not affected by the order above.
                    if (data.has("cid"))
                    {
                        infoModel.setData_cid(data.optLong("cid"));
                    }
                    // Read whether or not the key exists, so a missing "msg" stores "".
                    infoModel.setMsg(data.optString("msg"));
                }

            }
            // Missing "createdAt" stores 0.
            infoModel.setCreateAt(root.optLong("createdAt"));
            // User fields are read only when "user" holds a JSON object.
            if (root.optJSONObject("user") != null)
            {
                // Each of the three reads looks the user object up again; a missing inner key
                // stores 0 or "".
                infoModel.setUserId(root.optJSONObject("user").optLong("uid"));
                infoModel.setUserName(root.optJSONObject("user").optString("nickName"));
                infoModel.setUserAvatar(root.optJSONObject("user").optString("smallAvatar"));
            }

        }

        return infoModel;
    }

    public static List<PaySaleItem> parseSaleList(JSONObject root, String key)
    {
        List<PaySaleItem> items = new ArrayList<PaySaleItem>();
        // Null when the key is missing or not an array; entries without "id" are dropped by
        // parseSale.
        JSONArray array = root.optJSONArray(key);
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                PaySaleItem model = parseSale(array.optJSONObject(i));

                if (model != null)
                {
                    items.add(model);
                }
            }
        }
        else
        {
            return null;
        }
        return items;
    }

    public static List<AlarmClockItem> parseSongList(JSONObject root, String key)
    {
        List<AlarmClockItem> items = new ArrayList<AlarmClockItem>();
        JSONArray array = root.optJSONArray(key);
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                // parseSong keys on "audioUrl", so entries without it are left out.
                AlarmClockItem model = parseSong(array.optJSONObject(i));

                if (model != null)
                {
                    items.add(model);
                }
            }
        }
        else
        {
            return null;
        }
        return items;
    }

    public static List<SuggestionsItem> parseSuggestionsList(JSONArray array)
    {

        Log.d("======================", "3");
        List<SuggestionsItem> items = new ArrayList<SuggestionsItem>();
        // Takes the array directly; a null array gives null rather than an empty list.
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                SuggestionsItem model = parseSuggestionsItem(array.optJSONObject(i));

                if (model != null)
                {
                    items.add(model);
                }
            }
        }
        else
        {
            return null;
        }
        return items;
    }

    public static MobileEntity parseUnikeyMobile(JSONObject root)
    {
        MobileEntity model = null;
        // Any non-null root yields an entity, even one carrying none of the four keys.
        if (root != null)
        {
            model = new MobileEntity();

            // Each key is copied only when present, so absent keys leave MobileEntity's own
            // defaults in place.
            if (root.has("unikey"))
            {
                model.setUid(root.optString("unikey"));
            }

            if (root.has("phone"))
            {
                model.setPhone(root.optString("phone"));
            }

            if (root.has("netResult"))
            {
                model.setNetResult(root.optInt("netResult"));
            }

            if (root.has("desc"))
            {
                model.setDesc(root.optString("desc"));
            }

        }
        return model;
    }

    public static ProductStatusEntity parseProductStatus(JSONArray array)
    {

        // Only the first element is used and later ones are ignored; an empty array or a
        // non-object first element gives null, because optJSONObject(0) returns null in both
        // cases.
        if (array != null && array.optJSONObject(0) != null)
        {
            return ProductStatusEntity.parseProductStatus(array.optJSONObject(0));
        }

        return null;
    }

    /**
     * 
     * @Title: parseUserModel
     * @Description: 解析Model <p>
     *               nickName: true, description: true, birthday: true,
     *               smallAvatar: true, largeAvatar: true, location: true,
     *               createdAt: true, gender: true, star: true, fanclub:
     *               true, fanclubId: true, manager: true
     * 
     *               </p>
     * @param @param root
     * @param @return
     * @return UserModel
     * @throws
     **/
    public static UserModel parseUserModel(JSONObject root)
    {
        // Logs the whole incoming object on every call, including a null root.
        LogUtil.i("parseUserModel：" + root);
        UserModel user = null;
        // "uid" is the one required key; entries without it give null and the list parsers drop
        // them.
        if (root != null && root.has("uid"))
        {
            user = new UserModel();

            user.setUid(root.optLong("uid"));

            // Every field below is guarded by has, so a missing key leaves the UserModel's own
            // value untouched instead of writing "" or 0, and a present key is always written.
            if (root.has("nickName"))
            {
                user.setNickName(root.optString("nickName"));
            }
            if (root.has("description"))
            {
                user.setDescription(root.optString("description"));
            }
            if (root.has("birthday"))
            {
                user.setBirthday(root.optString("birthday"));
            }
            if (root.has("smallAvatar"))
            {
                user.setS_avatar(root.optString("smallAvatar"));
            }
            if (root.has("largeAvatar"))
            {
                user.setL_avatar(root.optString("largeAvatar"));
            }

            if (root.has("location"))
            {
                user.setLocation(root.optString("location"));
            }

            // createdAt is kept as a string here, unlike the long timestamps read by the chat, box
            // and news parsers.
            if (root.has("createdAt"))
            {
                user.setCreatedAt(root.optString("createdAt"));
            }

            if (root.has("gender"))
            {
                user.setGender(root.optString("gender"));
            }

            // The "star" key is stored through setAstro.
            if (root.has("star"))
            {
                user.setAstro(root.optString("star"));
            }

            if (root.has("fanclub"))
            {
                user.setFanclub(root.optString("fanclub"));
            }

            if (root.has("fanclubId"))
            {
                user.setFanclubId(root.optInt("fanclubId"));
            }

            if (root.has("manager"))
            {
                // optBoolean also accepts the strings "true" and "false" in any letter case.
                user.setIsManager(root.optBoolean("manager"));
            }

            if (root.has("bgImage"))
            {
                user.setBackImage(root.optString("bgImage"));
            }

            if (root.has("followMe"))
            {
                user.setFollowMe(root.optBoolean("followMe", false));
            }

            if (root.has("following"))
            {
                user.setFollowing(root.optBoolean("following", false));
            }

            // "followersCount", "friendsCount", "favouritesCount" and "statusesCount" go to
            // setFollower_num, setFriend_num, setCollect_num and setStatuse_num respectively.
            if (root.has("followersCount"))
            {
                user.setFollower_num(root.optInt("followersCount", 0));
            }

            if (root.has("friendsCount"))
            {
                user.setFriend_num(root.optInt("friendsCount", 0));
            }

            if (root.has("favouritesCount"))
            {
                user.setCollect_num(root.optInt("favouritesCount", 0));
            }

            if (root.has("statusesCount"))
            {
                user.setStatuse_num(root.optInt("statusesCount", 0));
            }

            if (root.has("artist"))
            {
                user.setIsArtist(root.optBoolean("artist", false));
            }

            if (root.has("vip"))
            {
                user.setIsVip(root.optBoolean("vip", false));
            }
            // 默认为0
            if (root.has("level"))
            {
                // Because of the has check, the 0 fallback applies only when "level" exists but is
                // not numeric, such as "abc"; a numeric string such as "5" gives 5.
                user.setLevel(root.optInt("level", 0));
            }
            if (root.has("vipLevel"))
            {
                // 默认为0
                user.setVipLevel(root.optInt("vipLevel", 0));
            }
            if (root.has("vipExpire"))
            {
                // 默认为0
                user.setVipExpire(root.optLong("vipExpire", 0));
            }

            if (root.has("credit"))
            {
                // 默认为0
                user.setCredit(root.optInt("credit", 0));
            }

            if (root.has("verified"))
            {
                user.setIsVerified(root.optBoolean("verified", false));
            }

            if (root.has("verifiedReason"))
            {
                user.setVerifiedReason(root.optString("verifiedReason"));
            }

            if (root.has("continueSignDays"))
            {
                user.setContinueSignDays(root.optInt("continueSignDays"));
            }

            if (root.has("lastSignDate"))
            {
                user.setLastSignDate(root.optString("lastSignDate"));
            }

            if (root.has("mobile"))
            {
                // The "mobile" key is stored through setPhone.
                user.setPhone(root.optString("mobile"));
            }

            if (root.has("fanTicket"))
            {
                // 返回粉丝票的具体张数
                user.setFanTicket(root.optInt("fanTicket"));
            }

        }

        return user;
    }

    /**
     * 
     * @Title: parseSale
     * @Description: 解析商品
     * @param @param root
     * @param @return
     * @return PaySaleItem
     * @throws
     **/
    public static PaySaleItem parseSale(JSONObject root)
    {
        PaySaleItem model = null;
        // Entries without "id" give null and are dropped by parseSaleList.
        if (root != null && root.has("id"))
        {
            model = new PaySaleItem();
            model.setId(root.optLong("id"));
            model.setProductName(root.optString("productName"));
            model.setDescription(root.optString("description"));
            // The price is kept as the string the server sends, with no numeric conversion.
            model.setPrice(root.optString("price"));
        }
        return model;
    }

    public static AlarmClockItem parseSong(JSONObject root)
    {
        AlarmClockItem model = null;
        // Songs are identified by "audioUrl" rather than "id"; name and picUrl become "" when
        // missing.
        if (root != null && root.has("audioUrl"))
        {
            model = new AlarmClockItem();
            model.setName(root.optString("name"));
            model.setPicUrl(root.optString("picUrl"));
            model.setAudioUrl(root.optString("audioUrl"));
        }
        return model;
    }

    public static SuggestionsItem parseSuggestionsItem(JSONObject root)
    {
        SuggestionsItem model = null;
        if (root != null && root.has("id"))
        {
            model = new SuggestionsItem();
            // The id is read with optInt here, while the other models read theirs with optLong.
            model.setId(root.optInt("id"));
            model.setType(root.optString("type"));
            model.setDescription(root.optString("description"));
            model.setThumbnailPic(root.optString("thumbnailPic"));
            model.setTitle(root.optString("title"));
            model.setUrl(root.optString("url"));
        }
        return model;
    }

    /**
     * 
     * @Title: parseTraceModel
     * @Description: 解析轨迹
     * @param @param root
     * @param @return
     * @return TraceModel
     * @throws
     **/
    public static TraceModel parseTraceModel(JSONObject root)
    {
        TraceModel model = null;
        if (root != null && root.has("id"))
        {
            model = new TraceModel();
            model.setId(root.optLong("id"));
            model.setTitle(root.optString("title"));
            model.setContent(root.optString("content"));
            model.setBackImg(root.optString("backImg"));
            model.setPlace(root.optString("place"));
            model.setPerformDate(root.optString("performDate"));
            // optString gives "" when "traceType" is missing, so equals cannot throw; matching is
            // exact and case-sensitive, so "Birthday" falls through to TRACE_OTHER.
            String typeorg = root.optString("traceType");

            if (typeorg.equals("birthday"))
            {
                model.setType(TRACE_BIRTH);
            }
            else if (typeorg.equals("debutday"))
            {

                model.setType(TRACE_DEBUT);
            }
            else
            {
                model.setType(TRACE_OTHER);
            }
            // 默认为0
            model.setLikeCount(root.optInt("likeCount", 0));
            model.setJoinCount(root.optInt("joinCount", 0));
            model.setFavoriteCount(root.optInt("favoriteCount", 0));
            model.setCommentCount(root.optInt("commentCount", 0));
            // "joined" and "liked" fill setIsJoin and setIsLike, and both are false when missing.
            model.setIsJoin(root.optBoolean("joined", false));
            model.setIsLike(root.optBoolean("liked", false));

        }
        return model;

    }

    public static ArrayList<UserModel> parseStarList(JSONArray array)
    {
        ArrayList<UserModel> users = new ArrayList<UserModel>();

        // Same per-entry rules as parseUserList, but the array is passed in directly, and a null
        // array gives null.
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                UserModel item = parseUserModel(array.optJSONObject(i));

                if (item != null)
                {
                    users.add(item);
                }
            }
        }
        else
        {
            return null;
        }
        return users;
    }

    public static ArrayList<StarNewsModel> parseNewsList(JSONObject root, String key)
    {
        ArrayList<StarNewsModel> newsItems = new ArrayList<StarNewsModel>();
        // Null when the key is missing or not an array; entries without "id" are skipped.
        JSONArray array = root.optJSONArray(key);
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                StarNewsModel newModel = parseNewsModel(array.optJSONObject(i));

                if (newModel != null)
                {
                    newsItems.add(newModel);
                }
            }
        }
        else
        {
            return null;
        }
        return newsItems;
    }

    public static StarNewsModel parseNewsModel(JSONObject root)
    {
        StarNewsModel model = null;
        if (root != null && root.has("id"))
        {
            model = new StarNewsModel();
            model.setId(root.optLong("id"));
            model.setTitle(root.optString("title"));
            model.setContent(root.optString("content"));
            model.setImage(root.optString("image"));
            // The "digest" key fills the sub-content field.
            model.setSubContent(root.optString("digest"));
            model.setSource(root.optString("source"));
            model.setNewsTime(root.optLong("newsTime"));
            // News reads "commentCount", while parseImageModel reads "commentsCount".
            model.setCommentsCount(root.optInt("commentCount", 0));
        }
        return model;
    }

    /**
     * 
     * @Title: parsePackageList
     * @Description: 解析图集/视频列表
     * @param @return
     * @return ArrayList<ImagePackageModel>
     * @throws
     **/
    public static ArrayList<ImagePackageModel> parsePackageList(JSONObject root, String key)
    {
        ArrayList<ImagePackageModel> packages = null;
        // Null only when the key is absent; a key holding a non-array gives an empty list.
        if (root.has(key))
        {
            packages = new ArrayList<ImagePackageModel>();
            JSONArray array = root.optJSONArray(key);
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    ImagePackageModel model = parsePackageModel(array.optJSONObject(i));

                    if (model != null)
                    {
                        packages.add(model);
                    }
                }
            }

        }
        return packages;
    }

    /**
     * 
     * @Title: parsePackageModel
     * @Description: 解析图集/视频
     * @param @param root
     * @param @return
     * @return ImagePackageModel
     * @throws
     **/
    public static ImagePackageModel parsePackageModel(JSONObject root)
    {
        ImagePackageModel model = null;
        if (root != null && root.has("id"))
        {
            model = new ImagePackageModel();

            model.setId(root.optLong("id"));
            model.setTitle(root.optString("title"));
            model.setCoverImage(root.optString("coverImage"));
            // 默认为0
            model.setImageCount(root.optInt("imageCount", 0));
            // "performDate" is read as a long here, while parseTraceModel reads the same key as a
            // string.
            model.setDate(root.optLong("performDate"));
            // A missing "type" stores 0.
            model.setType(root.optInt("type"));
        }
        return model;
    }

    /**
     * 
     * @Title: parseImageList
     * @Description: 解析图集列表
     * @param @param root
     * @param @param key
     * @param @return
     * @return ArrayList<ImageSingleModel>
     * @throws
     **/
    public static ArrayList<ImageSingleModel> parseImageList(JSONObject root, String key, long id)
    {
        ArrayList<ImageSingleModel> images = new ArrayList<ImageSingleModel>();
        // Null when the key is missing or not an array.
        JSONArray array = root.optJSONArray(key);
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                ImageSingleModel model = parseImageModel(array.optJSONObject(i));
                if (model != null)
                {
                    // Each kept image is stamped with the caller's id as its parent; entries
                    // skipped for lacking "id" are not stamped.
                    model.setPid(id);
                    images.add(model);
                }

            }
        }
        else
        {
            return null;
        }
        return images;
    }

    /**
     * 
     * @Title: parseImageModel
     * @Description: 解析图片/视频
     * @param @param root
     * @param @return
     * @return ImageSingleModel
     * @throws
     **/
    public static ImageSingleModel parseImageModel(JSONObject root)
    {
        ImageSingleModel model = null;
        if (root != null && root.has("id"))
        {
            model = new ImageSingleModel();
            model.setId(root.optLong("id"));

            model.setType(root.optString("type"));
            model.setThumbnailImage(root.optString("thumbnailImage"));
            model.setMiddleImage(root.optString("middleImage"));
            model.setOriginalImage(root.optString("originalImage"));
            // With video "v?k=1" and videoId "42" the stored URL is "v?k=1&videoId=42"; if "video"
            // is absent, optString gives "", so the stored value is just "&videoId=42".
            if (root.has("videoId"))// 判断视频ID是否存在，
            {
                // 在视频地址后附加视频ID参数
                model.setVideoUrl(root.optString("video") + "&videoId=" + root.optString("videoId"));
            }
            else
            {
                model.setVideoUrl(root.optString("video"));
            }

            // The "title" key is stored as the description.
            model.setDescription(root.optString("title"));
            model.setSource(root.optString("source"));
            // 默认为0
            model.setVideoDuration(root.optInt("videoDuration", 0));
            model.setFavoriteCount(root.optInt("favoriteCount", 0));
            model.setCommentsCount(root.optInt("commentsCount", 0));
        }
        return model;
    }

    public static List<ContactModel> parseChatContacts(JSONObject root, String key)
    {
        List<ContactModel> contacts = new ArrayList<ContactModel>();
        // Null when the key is missing or not an array; entries lacking either sub-object are
        // skipped by parseChatContact.
        JSONArray array = root.optJSONArray(key);
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                ContactModel model = parseChatContact(array.optJSONObject(i));

                if (model != null)
                {
                    contacts.add(model);
                }
            }
        }
        else
        {
            return null;
        }
        return contacts;
    }

    public static ContactModel parseChatContact(JSONObject root)
    {
        ContactModel model = null;
        // Both "user" and "lastMsg" must hold JSON objects for the reads below.
        if (root != null && root.optJSONObject("user") != null && root.optJSONObject("lastMsg") != null)
        {
            model = new ContactModel();

            // Identity and avatar come from "user", while the message fields below come from
            // "lastMsg"; each read looks its sub-object up again.
            model.setUid(root.optJSONObject("user").optLong("uid"));
            model.setNickName(root.optJSONObject("user").optString("nickName"));
            model.setSmallAvatar(root.optJSONObject("user").optString("smallAvatar"));

            model.setFrom(root.optJSONObject("lastMsg").optString("from"));
            model.setTo(root.optJSONObject("lastMsg").optString("to"));
            model.setText(root.optJSONObject("lastMsg").optString("text"));
            model.setAudioUrl(root.optJSONObject("lastMsg").optString("audioUrl"));
            // 默认为0
            model.setAudioDuration(root.optJSONObject("lastMsg").optInt("audioDuration", 0));

            model.setCreateAt(root.optJSONObject("lastMsg").optLong("createAt"));

            // "unreadCount" is read from the root, not from "lastMsg", and is 0 when missing.
            model.setUnreadCount(root.optInt("unreadCount"));

        }
        return model;
    }

    public static MobileBindItem parseMobileBindItem(JSONObject root)
    {
        MobileBindItem model = null;
        // 参数解析
        if (root != null)
        {
            // Any non-null root yields an item; missing keys store 0.
            model = new MobileBindItem();
            model.setCodeValidTime(root.optInt("codeValidTime"));
            model.setActionInterval(root.optInt("actionInterval"));

        }

        return model;

    }

    public static MobileBindOkItem parseMobileBindOkItem(JSONObject root)
    {

        MobileBindOkItem model = null;
        // 参数解析
        if (root != null)
        {
            // Any non-null root yields an item; a missing token stores "" and a missing status
            // stores 0.
            model = new MobileBindOkItem();
            model.setAccess_token(root.optString("access_token"));
            model.setBindResultStatus(root.optInt("bindResultStatus"));

        }
        return model;
    }

    public static HashMap<Integer, String> parseFanclub(JSONObject root)
    {
        // Null when the root is null or has no "clubs" key.
        if (root != null && root.has("clubs"))
        {
            HashMap<Integer, String> clubInfo = new HashMap<Integer, String>();
            String clubnum = null;
            JSONArray array = root.optJSONArray("clubs");
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // Only entries with a positive id are kept, and 0 is what optInt gives for a
                    // missing id. A repeated id replaces the earlier name, so
                    // [{"id":2,"name":"A"},{"id":2,"name":"B"}] leaves 2 mapped to B.
                    int clubNamenum = array.optJSONObject(i).optInt("id");
                    if (clubNamenum > 0)
                    {
                        clubnum = array.optJSONObject(i).optString("name");
                        clubInfo.put(clubNamenum, clubnum);
                    }
                }
            }
            else
            {
                // "clubs" is present but is not an array.
                return null;
            }
            return clubInfo;
        }
        return null;
    }

    /**
     * 
     * @Title: parseShakePicList
     * @Description: 谁是高富帅图片列表
     * @param @param root
     * @param @param key
     * @param @return
     * @return ArrayList<ShakePicInfo>
     * @throws
     **/
    public static ArrayList<ShakePicInfo> parseShakePicList(JSONObject root, String key)
    {

        ArrayList<ShakePicInfo> pics = null;

        // Null only when the key is absent; a non-array value gives an empty list.
        if (root.has(key))
        {
            pics = new ArrayList<ShakePicInfo>();
            JSONArray array = root.optJSONArray(key);
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // No element is filtered out: every position yields one ShakePicInfo filled by
                    // fromJson, so the list length equals array.length().
                    ShakePicInfo model = new ShakePicInfo();
                    model.fromJson(array.optJSONObject(i));

                    pics.add(model);

                }
            }
        }

        return pics;
    }

    /**
     * 
     * @Title: parseTopicList
     * @Description: 解析话题列表
     * @param @param root
     * @param @param key
     * @param @return
     * @return ArrayList<TopicItem>
     * @throws
     **/
    public static ArrayList<TopicItem> parseTopicList(JSONObject root, String key)
    {
        ArrayList<TopicItem> topicList = null;
        if (root.has(key))
        {
            topicList = new ArrayList<TopicItem>();
            JSONArray array = root.optJSONArray(key);
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    TopicItem item = new TopicItem();
                    // The value returned by fromJson replaces the new instance, and null returns
                    // are skipped, so fromJson decides which entries survive.
                    item = item.fromJson(array.optJSONObject(i));
                    if (item != null)
                    {
                        topicList.add(item);
                    }
                }
            }
        }
        return topicList;
    }

    /**
     * 
     * @Title: parseTicketsPrice
     * @Description: 购票列表票价
     * @param @param root
     * @param @param key
     * @param @return
     * @return ArrayList<ArrayList<String>>
     * @throws
     **/
    public static ArrayList<ArrayList<String>> parseTicketsPrice(JSONObject root, String key)
    {
        // Null only when the key is absent.
        ArrayList<ArrayList<String>> values = null;
        if (root.has(key))
        {
            ArrayList<String> countlist = new ArrayList<String>();
            ArrayList<String> pricelist = new ArrayList<String>();
            ArrayList<String> payCodeList = new ArrayList<String>();
            JSONArray array = root.optJSONArray(key);
            // Whether a third list exists is decided from the first element alone. If element 0
            // has "payCode", the result has three lists; if not, it has two, even when later
            // elements carry codes.
            boolean hasPayCodeValues = array != null && array.optJSONObject(0) != null
                    && array.optJSONObject(0).has("payCode");
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    String price = array.optJSONObject(i).optString("price");
                    pricelist.add(price);
                    // Each count gets the suffix appended, so count 10 becomes "10饭票"; a missing
                    // count gives "饭票" alone.
                    String countValues = array.optJSONObject(i).optString("count") + "饭票";
                    countlist.add(countValues);

                    if (hasPayCodeValues)
                    {
                        String payCode = array.optJSONObject(i).optString("payCode");
                        // Empty codes are skipped, so payCodeList can be shorter than the other
                        // two lists; codes "a", "", "c" give [a, c] next to three prices.
                        if (!"".equals(payCode))
                            payCodeList.add(payCode);
                    }
                }
            }

            // The result order is fixed: index 0 holds counts, index 1 prices, and index 2 pay
            // codes when they are present. When the key holds no array, both lists are empty.
            values = new ArrayList<ArrayList<String>>();
            values.add(countlist);
            values.add(pricelist);

            if (hasPayCodeValues)
            {
                values.add(payCodeList);
            }

        }

        return values;
    }

    /**
     * 
     * @Title: parseSignInfo
     * @Description: 返回类型为字符串类型
     * @param @param root
     * @param @param key
     * @param @return
     * @return String
     * @throws
     **/
    public static String parseSignInfo(JSONObject root, String key)
    {
        // Null when the key is absent; otherwise the value is returned in string form, so a stored
        // number 5 comes back as "5".
        if (root.has(key))
        {
            String value = root.optString(key);
            if (value != null)

            {
                return value;
            }
        }
        return null;
    }

    /**
     * 
     * @Title: parsePaymentRecords
     * @Description: 解析充值记录
     * @param @param root
     * @param @param key
     * @param @return
     * @return ArrayList<RechargeRecordModel>
     * @throws
     **/
    public static ArrayList<RechargeRecordModel> parsePaymentRecords(JSONObject root, String key)
    {
        ArrayList<RechargeRecordModel> rechargeRecordItem = new ArrayList<RechargeRecordModel>();
        // Null when the key is absent; a key holding something other than an array falls through
        // to the empty list at the end.
        if (root.has(key))
        {
            JSONArray array = root.optJSONArray(key);
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    RechargeRecordModel rechargeRecordModel = new RechargeRecordModel();
                    // The value returned by fromJson replaces the new instance, and nulls are
                    // skipped.
                    rechargeRecordModel = rechargeRecordModel.fromJson(array.optJSONObject(i));
                    if (rechargeRecordModel != null)
                        rechargeRecordItem.add(rechargeRecordModel);
                }
                return rechargeRecordItem;
            }
        }
        else
        {
            return null;
        }

        return rechargeRecordItem;
    }

}
