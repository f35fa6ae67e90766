// Stand-in for the Renren SDK's RennResponse: the JSON answer of a successful request.
package com.renn.rennsdk;

import org.json.JSONObject;

public class RennResponse {

    private final JSONObject mResponse;

    RennResponse(JSONObject response) {
        mResponse = response;
    }

    @Override
    public String toString() {
        return mResponse.toString();
    }
}
