/*
 * Header for a performance route page. It reads a TraceModel from the TraceDetailHelper passed in
 * and routes like and join taps back to that helper. updateView fills title, image, content,
 * place, time and icons from the helper's data. Once the helper's task finishes, the owner calls
 * processTaskFinish, which reruns updateViewIn with animation for the icon whose state changed.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.adapter.MsgViewHolder;
import com.quaviro.starapp.acthelper.TraceDetailHelper;
import com.quaviro.starapp.database.TraceModel;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 演出线路  头部View 
 */
public class StarRouteDetailHeader extends RelativeLayout implements View.OnClickListener {

    private TextView mLikeNum ;
    private TextView mJoinNum ;
    
    private View mLikeIcon;
    private View mJoinIcon ;
    
    private TraceDetailHelper mHelper;
    
    private Context mContext;
    
    /**
     * The helper both supplies the TraceModel and performs like and join. This view learns their
     * outcome only when processTaskFinish is called.
     */
    public StarRouteDetailHeader(Context context, TraceDetailHelper helper) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vw_star_header_route, this);
        
        // The like and join count texts themselves act as the buttons.
        ViewUtils.setClickListener(findViewById(R.id.tv_trace_like_num), this);
        ViewUtils.setClickListener(findViewById(R.id.tv_trace_join_num), this);
        
        ViewUtils.setViewState(findViewById( R.id.rl_info_image),View.VISIBLE);
        
        ViewUtils.setViewState(findViewById( R.id.iv_info_image_show), View.GONE);
        
        mLikeNum = (TextView) findViewById(R.id.tv_trace_like_num);
        mJoinNum = (TextView) findViewById(R.id.tv_trace_join_num);
        
        mLikeIcon = findViewById(R.id.iv_trace_like);
        mJoinIcon = findViewById(R.id.iv_trace_join);
        
        mHelper = helper;
    }

    @Override
    public void onClick(View v) {
        if(v != null){
            switch (v.getId()) {
                case R.id.tv_trace_like_num:
                    // The helper performs the action; the counts and icons redraw only later,
                    // through processTaskFinish.
                    mHelper.processLike(mContext);
                    break;
                case R.id.tv_trace_join_num:
                    mHelper.processJoin(mContext);
                    break;
            }
        }
    }

    /**
     * Does nothing until the helper has data, so call it after the helper's data has loaded.
     */
    public void updateView() {
        TraceModel model = mHelper.getData();
        if(model != null){
            ViewUtils.setTextView(findViewById( R.id.tv_trace_title),model.getTitle());
            
            ImageView imageView = (ImageView) findViewById(R.id.iv_info_image);
            
            ViewHelper.loadImage(imageView, model.getBackImg(), 8);
            
            View content = findViewById( R.id.tv_info_content);
            View location = findViewById(R.id.tv_info_location);
            ViewUtils.setTextView(content, model.getContent());
            MsgViewHolder.processContent((TextView)content , mContext);
            if(!Utils.isEmpty(model.getPlace())){
                ViewUtils.setTextView(location , model.getPlace());
                ViewUtils.setViewState(location, View.VISIBLE);
            }else{
                ViewUtils.setViewState(location, View.GONE);
            }
            
            ViewUtils.setTextView(findViewById( R.id.tv_trace_time), Utils.generateTraceTime(model.getPerformDate()));
            
            // The icons are set here from getIsJoin and getIsLike directly, then updateViewIn
            // below sets them again from ViewUtils.parseBool without animation.
            if(model.getIsJoin()){
                mJoinIcon.setVisibility(View.VISIBLE);
            }else{
                mJoinIcon.setVisibility(View.INVISIBLE);
            }
            if(model.getIsLike()){
                mLikeIcon.setVisibility(View.VISIBLE);
            }else{
                mLikeIcon.setVisibility(View.INVISIBLE);
            }
            updateViewIn(false, false);
        }
    }
    
    /**
     * With needAnim false this only syncs the counts and icons. With needAnim true, isLike picks
     * which icon animates: true animates the like icon, false the join icon, and the other icon is
     * only shown or hidden.
     */
    private void updateViewIn(boolean needAnim, boolean isLike){
        TraceModel model = mHelper.getData();
        if(model != null){
            ViewUtils.setTextView(findViewById( R.id.tv_item_discuss), model.getCommentCount());
            ViewUtils.setTextView(mLikeNum, model.getLikeCount());
            ViewUtils.setTextView(mJoinNum, model.getJoinCount());
            
            if(ViewUtils.parseBool(model.getIsJoin())){
                mJoinIcon.setVisibility(View.VISIBLE);
                // The animation goes in when the flag is on and out when it is off; the visibility
                // is set first either way.
                if(needAnim && ! isLike ){
                    mJoinIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_trace_in));
                }
            }else{
                mJoinIcon.setVisibility(View.INVISIBLE);
                if(needAnim && ! isLike){
                    mJoinIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_trace_out));
                }
            }
            if(ViewUtils.parseBool(model.getIsLike())){
                mLikeIcon.setVisibility(View.VISIBLE);
                if(needAnim && isLike){
                    mLikeIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_trace_in));
                }
            }else{
                mLikeIcon.setVisibility(View.INVISIBLE);
                if(needAnim && isLike){
                    mLikeIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_trace_out));
                }
            }
        }
    }

    /**
     * Only result 0 redraws. Requests 93 and 94 animate the join icon, 91 and 92 the like icon,
     * and other codes are ignored.
     */
    public void processTaskFinish(int result, int request, Object entity) {
        if(result == 0){
            if(request == 93 
                    || request == 94){
                //参与状态修改
                updateViewIn(true, false);
            }else if(request == 91
                    || request == 92){
                //喜欢状态修改
                updateViewIn(true, true);
            }
        }
    }

    /**
     * 更新回复数量
     */
    public void updateCMNum(int cmNumber) {
        // Only the displayed count changes; the helper's TraceModel keeps its old comment count
        // until it is changed elsewhere.
        ViewUtils.setTextView(findViewById( R.id.tv_item_discuss), cmNumber);
    }
}
