/*
 * Binds one message list item's views to message data and turns message text into clickable,
 * styled spans. initHolder must run first: it loads the shared static strings and colors and finds
 * the item's views. displayItem then chooses the header and content models and fills the header,
 * one of three content layouts, and the button row. displayContent re-points mOrgContent,
 * mLocation and mAudioBar to views inside the layout it shows, and setAudioView reads mAudioBar,
 * so it belongs after displayItem. The static processContent rewrites a TextView's current text
 * with link, topic, mention and face spans, and its title highlighting depends on the shared
 * static extSource.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.MsgDiscussActivity;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.fangarden.two_pm.activity.TopicMsgActivity;
import com.quaviro.fangarden.two_pm.view.ViewHelper;
import com.quaviro.fangarden.view.FaceModeSelectView;
import com.quaviro.fangarden.view.TouchConsumeTextView;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.MsgModel;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.AudioInfo;
import com.quaviro.starapp.entity.MentionsList;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.Date;
import java.util.regex.Matcher;

public class MsgViewHolder {
    public TextView header_nick;
    public ImageView mAvatarView;
    public TextView mHeadTime;
    public TextView header_type;
    public TextView header_type_hint;
    /**
     * Shared by every holder and filled once by initResource; an empty TIME_M is the signal that
     * the resources have not been loaded yet.
     */
    private static String TIME_M = "";
    private static String TIME_D = "";
    private static String like_hint = "";
    private static String msg_hint = "";
    private static String org_hint = "";
    /**
     * Color caches where 0 means not yet resolved; initResource preloads link_color and top_color,
     * while at_color and topic_color are only resolved lazily by their spans on first draw.
     */
    private static int link_color = 0;
    private static int topic_color = 0;
    private static int like_color = 0;
    private static int org_color = 0;
    private static int at_color = 0;
    private static int top_color = 0;

    public TouchConsumeTextView mThumbContent;
    public ImageView mThumbPic;
    /**
     * Not found in initHolder; displayContent points these at the text and location views inside
     * whichever of the original or single-audio layouts it makes visible.
     */
    public TouchConsumeTextView mOrgContent;
    public TextView mLocation;
    public ImageView mInfoPic;
    public ImageView mInfoPicShow;
    public View mPicLayout;
    /**
     * Reassigned by displayContent to the audio row of the layout currently shown, so setAudioView
     * acts on the right row after each binding.
     */
    public View mAudioBar;
    public TextView mDiscussBtn;
    public TextView mShareBtn;
    public TextView mLikeBtn;
    public View mAllLayout;
    public View mContentLayout;
    public View mOrgLayout;
    public View mBtnLayout;
    public View mThumbLayout;
    public View mSingleAudioView;

    public ImageView mDelete;
    public ImageView mTop;
    public ImageView mTopCancel;

    /**
     * Static and shared by every processContent call: when it is IMAGE, NEWS, VIDEO or TRACE,
     * content is treated as "title|body", so it must be set before processing and stays in effect
     * until changed.
     */
    public static String extSource = null;

    /**
     * Span for a mention: drawn in at_color without underline, and on click opens
     * PersonInfoActivity with the user id and nickname.
     */
    static class AtClickable extends ClickableSpan {
        private long mUid;
        private Context mContext = null;
        private String mNickName;

        public AtClickable(String nickName, Context context, long uid) {
            super();
            mContext = context;
            mUid = uid;
            mNickName = nickName;
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Resolved from resources on the first draw and then reused by every mention span
            // through the static field.
            if (at_color == 0) {
                at_color = mContext.getResources().getColor(
                        R.color.msg_at_color);
            }
            ds.setColor(at_color);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            // processContent only builds these spans for ids above zero, so this guard logs and
            // returns for any other id.
            if (mUid <= 0) {
                LogUtil.e("AtClickable invalid uid:" + mUid);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, PersonInfoActivity.class);
            intent.putExtra("person_id", mUid);
            intent.putExtra("person_name", mNickName);
            mContext.startActivity(intent);
            LogUtil.i("AtClickable:" + mNickName + "," + mUid);
        }

    }

    /**
     * Span for a link: underlined in link_color; on click it opens the URL in the default browser
     * and shows a warning toast when that call returns false.
     */
    private static class UrlClicker extends ClickableSpan {

        private String mUrlPath;
        private Context mContext;

        public UrlClicker(Context context, String url) {
            mContext = context;
            mUrlPath = url;
        }

        public void updateDrawState(TextPaint ds) {
            if (link_color == 0) {
                link_color = mContext.getResources().getColor(
                        R.color.msg_link_color);
            }
            ds.setColor(link_color);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View v) {
            if (!UtilsHelper.openUrlByDefaultBrowser(mContext, mUrlPath)) {
                StarApp.getMyApplication().showWarnToast(R.string.browser_none);
            }
        }
    }

    /**
     * Must be called before any display method: it ensures the static resources are loaded, then
     * looks up the item's fixed views from the inflated layout.
     */
    public void initHolder(View view) {
        initResource();
        mAvatarView = (ImageView) view.findViewById(R.id.iv_person_avatar);
        mHeadTime = (TextView) view.findViewById(R.id.tv_info_time);
        header_nick = (TextView) view.findViewById(R.id.tv_person_nick);
        header_type = (TextView) view.findViewById(R.id.tv_person_msg_type);
        header_type_hint = (TextView) view.findViewById(R.id.tv_msg_type_hint);
        mContentLayout = view.findViewById(R.id.ll_item_content);
        mSingleAudioView = view.findViewById(R.id.rl_single_audio);
        mOrgLayout = view.findViewById(R.id.ll_org_text);
        mInfoPic = (ImageView) view.findViewById(R.id.iv_info_image);
        mInfoPicShow = (ImageView) view.findViewById(R.id.iv_info_image_show);
        mPicLayout = view.findViewById(R.id.rl_info_image);

        mThumbLayout = view.findViewById(R.id.rl_thumb_text);
        mThumbPic = (ImageView) view.findViewById(R.id.iv_info_image_thumb);
        mThumbContent = (TouchConsumeTextView) view
                .findViewById(R.id.tv_info_content_thumb);

        mDiscussBtn = (TextView) view.findViewById(R.id.tv_item_discuss);
        mShareBtn = (TextView) view.findViewById(R.id.tv_item_share);
        mLikeBtn = (TextView) view.findViewById(R.id.tv_info_like_num);

        mDelete = (ImageView) view.findViewById(R.id.iv_item_delete);
        mTop = (ImageView) view.findViewById(R.id.iv_item_top);
        mTopCancel = (ImageView) view.findViewById(R.id.iv_close_topmsg);
        mBtnLayout = view.findViewById(R.id.rl_btn_view);
        mAllLayout = view.findViewById(R.id.ll_item);
    }

    public void displayItem(MsgItem msgItem) {
        displayItem(msgItem, false);
    }

    /**
     * With in_content, both header and content come from getDisplayModel and no repost label is
     * shown; otherwise the header comes from getMsg, the content from getDisplayModel, isLike is
     * set when getRtMsg is non-null, and the content's user name is passed to the header hint.
     */
    public void displayItem(MsgItem msgItem, boolean in_content) {
        boolean isLike = false;
        MsgModel headerModel = null;
        MsgModel contentModel = null;
        if (msgItem != null) {
            if (in_content) {
                headerModel = msgItem.getDisplayModel();
                contentModel = msgItem.getDisplayModel();
                displayHeader(headerModel, false, "");
                displayContent(contentModel, false, in_content);
            } else {
                if (msgItem.getRtMsg() != null) {
                    isLike = true;
                }
                headerModel = msgItem.getMsg();
                contentModel = msgItem.getDisplayModel();
                String userName = "";
                if (contentModel != null) {
                    userName = contentModel.getUserName();
                }
                displayHeader(headerModel, isLike, userName);
                displayContent(contentModel, isLike, in_content);
            }
            // Buttons are bound to the header model, so like count, comment count and delete
            // visibility follow it rather than the content model.
            displayBtn(headerModel, msgItem.showBtn());
        }
    }

    /**
     * Makes one content layout visible and hides the others: the thumb layout when isLike, the
     * single-audio layout when isOnlyAudio, otherwise the original layout with its picture.
     */
    private void displayContent(MsgModel model, boolean isLike,
            boolean in_content) {

        if (isLike) {
            ViewUtils.setViewState(mOrgLayout, View.GONE);
            ViewUtils.setViewState(mSingleAudioView, View.GONE);
            ViewUtils.setViewState(mThumbLayout, View.VISIBLE);
            mAudioBar = mThumbLayout.findViewById(R.id.rl_item_audio_play);
            if (model != null) {
                // Content is trimmed first, so whitespace-only text counts as no text.
                boolean noText = Utils.isEmpty(model.getContent().trim());
                boolean noAudio = Utils.isEmpty(model.getAudioUrl());
                if (noText) {
                    ViewUtils.setViewState(mThumbContent, View.GONE);
                } else {
                    ViewUtils.setViewState(mThumbContent, View.VISIBLE);
                    ViewUtils.setTextView(mThumbContent, Utils
                            .parseHtml(model.getContent().trim()));
                    // Thumb text is capped at 140dp wide when the message also has audio, 200dp
                    // otherwise.
                    if (noAudio) {
                        mThumbContent
                                .setMaxWidth(UtilsHelper.dip2px(200.0F));
                    } else {
                        mThumbContent
                                .setMaxWidth(UtilsHelper.dip2px(140.0F));
                    }
                }
                // Divider rules: tv_divider_1 shows only with a thumb picture plus text or audio,
                // and tv_divider_2 only with both text and audio; for example picture and text
                // without audio shows divider 1 and hides divider 2.
                if (Utils.isEmpty(model.getThumbPic())) {
                    ViewUtils.setViewState(mThumbPic, View.GONE);
                    ViewUtils.setViewState(mThumbLayout
                            .findViewById(R.id.tv_divider_1), View.GONE);
                } else {
                    ViewUtils.setViewState(mThumbPic, View.VISIBLE);
                    FileController.getInstance().loadImage(mThumbPic,
                            model.getThumbPic(), 6);

                    if (noAudio && noText) {
                        ViewUtils.setViewState(mThumbLayout
                                .findViewById(R.id.tv_divider_1), View.GONE);
                    } else {
                        ViewUtils.setViewState(mThumbLayout
                                .findViewById(R.id.tv_divider_1), View.VISIBLE);
                    }
                }

                if (noAudio || noText) {
                    ViewUtils.setViewState(mThumbLayout
                            .findViewById(R.id.tv_divider_2), View.GONE);
                } else {
                    ViewUtils.setViewState(mThumbLayout
                            .findViewById(R.id.tv_divider_2), View.VISIBLE);
                }
            } else {
                ViewUtils.setViewState(mThumbPic, View.GONE);
            }
        } else {

            // Audio with no middle picture uses the dedicated single-audio layout.
            if (isOnlyAudio(model)) {
                ViewUtils.setViewState(mOrgLayout, View.GONE);
                ViewUtils.setViewState(mThumbLayout, View.GONE);
                ViewUtils.setViewState(mSingleAudioView, View.VISIBLE);
                mAudioBar = mSingleAudioView
                        .findViewById(R.id.rl_item_audio_play);
                mOrgContent = (TouchConsumeTextView) mSingleAudioView
                        .findViewById(R.id.tv_info_content);
                mLocation = (TextView) mSingleAudioView
                        .findViewById(R.id.tv_info_location);
            } else {

                ViewUtils.setViewState(mOrgLayout, View.VISIBLE);
                ViewUtils.setViewState(mThumbLayout, View.GONE);
                ViewUtils.setViewState(mSingleAudioView, View.GONE);
                // These lookups replace any references left from a previous binding, so the shared
                // tail below writes into the visible layout.
                mOrgContent = (TouchConsumeTextView) mOrgLayout
                        .findViewById(R.id.tv_info_content);
                mLocation = (TextView) mOrgLayout
                        .findViewById(R.id.tv_info_location);
                mAudioBar = mOrgLayout.findViewById(R.id.rl_item_audio_play);
                if (Utils.isEmpty(model.getMiddlePic())) {
                    ViewUtils.setViewState(mPicLayout, View.GONE);
                } else {
                    ViewUtils.setViewState(mPicLayout, View.VISIBLE);
                    ViewHelper.loadImage(mInfoPic, model.getMiddlePic(), 8);
                }
                // The spacer between picture and audio shows only when both an audio URL and a
                // middle picture exist.
                if (Utils.isEmpty(model.getAudioUrl())
                        || Utils.isEmpty(model.getMiddlePic())) {
                    ViewUtils.setViewState(mOrgLayout
                            .findViewById(R.id.tv_image_blank), View.GONE);
                } else {
                    ViewUtils.setViewState(mOrgLayout
                            .findViewById(R.id.tv_image_blank), View.VISIBLE);
                }
            }

            // Shared by the single-audio and original layouts; text is set raw here, without the
            // parseHtml step used for the thumb text.
            if (Utils.isEmpty(model.getContent().trim())) {
                ViewUtils.setViewState(mOrgContent, View.GONE);
            } else {
                ViewUtils.setViewState(mOrgContent, View.VISIBLE);
                ViewUtils.setTextView(mOrgContent, model.getContent().trim());
            }
            if (Utils.isEmpty(model.getGeo_location())) {
                ViewUtils.setViewState(mLocation, View.GONE);
            } else {
                ViewUtils.setViewState(mLocation, View.VISIBLE);
                mLocation.setText(model.getGeo_location());
            }
        }
    }

    /**
     * Uses clickable false, so topics stay plain while links still become clickable; no mentions
     * are processed.
     */
    public static void processContent(TextView contentView, Context context) {
        processContent(contentView, context, false, null);
    }

    public static void processContent(TextView contentView, Context context,
            MentionsList mMentionsList) {
        processContent(contentView, context, false, mMentionsList);
    }

    /**
     * Works on the view's current text, so it must run after the text is set and while the view is
     * VISIBLE; otherwise, or for empty text, it returns without changes. Spans are then written
     * back with setText.
     */
    public static void processContent(TextView contentView, Context context,
            boolean clickable, MentionsList mentionsList) {
        if (contentView == null || contentView.getVisibility() != View.VISIBLE) {
            return;
        }
        String content = contentView.getText().toString();
        if (Utils.isEmpty(content)) {
            return;
        }
        LogUtil.e("content:" + content);
        SpannableString str = new SpannableString(content);
        // Example: with extSource "NEWS", "Title|Body" becomes "Title  Body" and 0..5 is colored.
        // "abc" has no separator, so the text is kept and all of it is colored; "|body" keeps its
        // text and gets no color.
        if (!Utils.isEmpty(extSource)
                && ("IMAGE".equals(extSource) || "NEWS".equals(extSource)
                        || "VIDEO".equals(extSource) || "TRACE"
                        .equals(extSource))) {
            if (top_color == 0) {
                top_color = context.getResources().getColor(
                        R.color.msg_top_color);
            }
            // "title|body" content: show both parts and highlight the title
            String[] topString = content.split("\\|");
            if (topString != null && topString.length >= 2
                    && !Utils.isEmpty(topString[0])
                    && !Utils.isEmpty(topString[1])) {
                content = topString[0] + "  " + topString[1];
            }
            str = new SpannableString(content);
            if (topString != null) {
                if (!Utils.isEmpty(topString[0])) {
                    str.setSpan(new ForegroundColorSpan(top_color), 0,
                            topString[0].length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }

        boolean addClick = false;
        // Matching runs on content, which may have been rewritten above, and str was built from
        // the same content, so match offsets line up with the span positions.
        Matcher matcher = UtilsHelper.getLinkPattern().matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // The URL passed to the span is trimmed, but the span covers the full matched range.
            String link = str.subSequence(start, end).toString().trim();
            str.setSpan(new UrlClicker(context, link), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            addClick = true;
        }

        if (clickable) {
            matcher = UtilsHelper.getTopicPattern().matcher(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String group = str.subSequence(start, end).toString();
                // Matches rejected by checkTopic stay plain; TopicClicker drops the first and last
                // character of the matched text.
                if (!UtilsHelper.checkTopic(group)) {
                    continue;
                }
                str.setSpan(new TopicClicker(context, group), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                addClick = true;
            }
        }
        // copyList runs before any name lookups; mentions are only linked when the list reports
        // itself valid.
        if (mentionsList != null && mentionsList.isValid()) {
            mentionsList.copyList();
            matcher = UtilsHelper.getAtPattern().matcher(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // The first matched character is skipped so only the name is looked up; names with
                // no user id above zero stay plain text.
                String group = str.subSequence(start + 1, end).toString();

                if (Utils.isEmpty(group)) {
                    continue;
                }
                long uid = mentionsList.getUidFromName(group);
                if (uid <= 0) {
                    continue;
                }
                str.setSpan(new AtClickable(group, context, uid), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                addClick = true;
            }
        }
        // ClickableSpans only receive taps once a movement method is installed;
        // TouchConsumeTextView gets its own LocalLinkMovementMethod, other TextViews the platform
        // LinkMovementMethod, and EditText is left alone so editing is unaffected.
        if (addClick && !(contentView instanceof EditText)) {
            LogUtil.i("contentView.setMovementMethod");
            if (contentView instanceof TouchConsumeTextView) {
                contentView
                        .setMovementMethod(TouchConsumeTextView.LocalLinkMovementMethod
                                .getInstance_2());
            } else {

                contentView
                        .setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        // Face processing runs over the whole text after the click spans are placed.
        FaceModeSelectView.processContentFace(context, str, 0, content.length());

        // EditText keeps an EDITABLE buffer so it stays editable; other views get a SPANNABLE
        // buffer that keeps the spans.
        if (contentView instanceof EditText) {
            contentView.setText(str, BufferType.EDITABLE);
        } else {
            contentView.setText(str, BufferType.SPANNABLE);
        }

    }

    /**
     * Span for a topic: drawn in topic_color without underline; clicking opens TopicMsgActivity
     * for the topic name.
     */
    private static class TopicClicker extends ClickableSpan {
        private Context mContext;
        private String mTopic;

        public TopicClicker(Context context, String value) {
            mContext = context;
            // strip the surrounding topic markers
            mTopic = value.substring(1, value.length() - 1);
        }

        public void updateDrawState(TextPaint ds) {
            if (topic_color == 0) {
                topic_color = mContext.getResources().getColor(
                        R.color.msg_topic_color);
            }
            ds.setColor(topic_color);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            if (Utils.isEmpty(mTopic)) {
                return;
            }
            // Clicking does nothing inside TopicMsgActivity; from MsgDiscussActivity the new
            // screen is started first and the discussion screen is then finished.
            if (mContext instanceof TopicMsgActivity) {
                return;
            }
            Intent in = new Intent(mContext, TopicMsgActivity.class);
            in.putExtra("topic_name", mTopic);
            mContext.startActivity(in);

            if (mContext instanceof MsgDiscussActivity) {
                ((MsgDiscussActivity) mContext).finish();
            }
        }

    }

    /**
     * True only for a non-null model with an audio URL and no middle picture; text may still be
     * present.
     */
    private boolean isOnlyAudio(MsgModel model) {
        if (model == null) {
            return false;
        }
        if (Utils.isEmpty(model.getAudioUrl())) {
            return false;
        }
        if (Utils.isEmpty(model.getMiddlePic())) {
            return true;
        }
        return false;
    }

    /**
     * Null model leaves the row untouched; when shown, delete appears only for the current user's
     * messages and the message id is stored as the like button's tag.
     */
    private void displayBtn(final MsgModel model, boolean showBtn) {
        if (model == null) {
            return;
        }
        if (!showBtn) {
            ViewUtils.setViewState(mBtnLayout, View.GONE);
        } else {
            ViewUtils.setViewState(mBtnLayout, View.VISIBLE);
            if (UserDataController.getInstance().isSelf(model.getUserId())) {
                ViewUtils.setViewState(mDelete, View.VISIBLE);
            } else {
                ViewUtils.setViewState(mDelete, View.GONE);
            }

            mLikeBtn.setTag(model.getMsgId());
            // The liked state selects between the two like drawables.
            if (model.getLiked()) {
                mLikeBtn.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.wall_btn_like_selector, 0, 0, 0);
            } else {
                mLikeBtn.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.wall_btn_like_no_selector, 0, 0, 0);
            }
            ViewUtils.setTextView(mLikeBtn, model.getLikeNum());
            ViewUtils.setTextView(mDiscussBtn, model.getCommentNum());
        }
    }

    /**
     * For the current user, nickname and avatar come from locally stored self info rather than the
     * model; an empty avatar URL clears the image so an earlier avatar is not left showing.
     */
    private void displayHeader(MsgModel headerModel, boolean isLike,
            String rtUsername) {
        if (headerModel == null) {
            return;
        }
        String avatar_url = null;
        if (UserDataController.getInstance().isSelf(headerModel.getUserId())) {
            UserModel user = UserDataController.getInstance().getSelfInfo();
            ViewUtils.setTextView(header_nick, user.getNickName());
            avatar_url = user.getS_avatar();
        } else {
            ViewUtils.setTextView(header_nick, headerModel.getUserName());
            avatar_url = headerModel.getUserAvatar();
        }
        if (!Utils.isEmpty(avatar_url)) {
            FileController.getInstance().loadImage(mAvatarView, avatar_url, 2);
        } else {
            mAvatarView.setImageDrawable(null);
        }

        ViewUtils.setTextView(mHeadTime,
                displayTM(headerModel.getCreateTime()));
        // Repost items show like_hint in like_color plus a hint of rtUsername followed by
        // msg_hint; original items show org_hint in org_color and hide the hint.
        if (isLike) {
            ViewUtils.setViewState(header_type_hint, View.VISIBLE);
            ViewUtils.setTextView(header_type, like_hint);
            ViewUtils.setTextView(header_type_hint, rtUsername + msg_hint);
            header_type.setTextColor(like_color);
        } else {
            header_type.setTextColor(org_color);
            ViewUtils.setTextView(header_type, org_hint);
            ViewUtils.setViewState(header_type_hint, View.GONE);
        }
    }

    /**
     * Depends on mAudioBar set by displayContent and does nothing if it or the helper is null; the
     * bar is hidden when the model is null or has no audio URL.
     */
    public void setAudioView(MsgAudioItemHelper audioItem, AudioInfo model) {

        boolean noAudio = model == null || Utils.isEmpty(model.getAudioUrl());
        if (mAudioBar != null && audioItem != null) {

            if (!noAudio) {
                audioItem.updateView(model, mAudioBar);
                ViewUtils.setViewState(mAudioBar, View.VISIBLE);
            } else {
                ViewUtils.setViewState(mAudioBar, View.GONE);
            }

        }

    }

    /**
     * Loads strings and colors once from the application context; TIME_M left empty means the next
     * call loads them again.
     */
    static void initResource() {
        if (Utils.isEmpty(TIME_M)) {
            Context context = StarApp.getMyApplication().getContext();
            TIME_M = context.getString(R.string.msg_time_m);
            TIME_D = context.getString(R.string.msg_time_d);
            like_hint = context.getString(R.string.msg_type_like);
            msg_hint = context.getString(R.string.msg_type_hint);
            org_hint = context.getString(R.string.msg_type_original);
            like_color = context.getResources().getColor(
                    R.color.msg_item_type_like);
            org_color = context.getResources().getColor(
                    R.color.msg_item_type_org);
            link_color = context.getResources().getColor(
                    R.color.msg_link_color);
            top_color = context.getResources().getColor(R.color.msg_top_color);
        }
    }

    /**
     * Formats through Utils.generateTime: null gives "", text containing "-" is returned as is,
     * text with ":" gets TIME_D prefixed (for example "10:30" gives TIME_D + "10:30"), and any
     * other text gets TIME_M appended.
     */
    public static String displayTM(long created) {
        initResource();
        Date time = new Date(created);
        String str = Utils.generateTime(time);
        if (str == null) {
            str = "";
        } else if (!str.contains("-")) {
            if (str.contains(":")) {
                str = TIME_D + str;
            } else {
                str = str + TIME_M;
            }
        }

        return str;
    }

}
