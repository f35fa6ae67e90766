// Stand-in for the Renren SDK's RennExecutor, of which the app uses only the request callback.
package com.renn.rennsdk;

public class RennExecutor {

    public interface CallBack {

        void onSuccess(RennResponse response);

        void onFailed(String errorCode, String errorMessage);
    }
}
