/* Stand-in server area (see StubServer): accounts, tokens and the user profile. */
package stubserver;

import org.json.JSONObject;

class AccountApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        server.on("account/get_token_info", r -> {
            String token = r.param("access_token", r.token());
            JSONObject user = store.userByToken(token);
            if (user == null)
                throw new StubServer.ApiError(20006, "登录已失效，请重新登录");
            return new JSONObject().put("access_token", token).put("uid", user.getLong("uid"));
        });
        server.on("star/user/show", r -> {
            JSONObject user = store.user(r.longParam("uid", 0));
            if (user == null)
                throw new StubServer.ApiError(20003, "用户不存在");
            return store.publicUser(user);
        });
    }
}
