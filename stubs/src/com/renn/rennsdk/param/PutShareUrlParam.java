// Stand-in for the Renren SDK's PutShareUrlParam: share a link with a comment.
package com.renn.rennsdk.param;

public class PutShareUrlParam {

    private String mComment;

    private String mUrl;

    public void setComment(String comment) {
        mComment = comment;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getComment() {
        return mComment;
    }

    public String getUrl() {
        return mUrl;
    }
}
