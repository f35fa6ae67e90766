// Stand-in for the WeChat SDK (old layout) SendMessageToWX: the request that shares a message to a
// chat or to the friends' timeline, and WeChat's answer to it.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    public static class Req extends BaseReq {

        /**
         * WeChat's SDK also defines WXSceneSession as 0, the chat scene, which this stub leaves
         * out.
         */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;

        @Override
        public int getType() {
            return COMMAND_SENDMESSAGE_TO_WX;
        }
    }

    public static class Resp extends BaseResp {
    }
}
