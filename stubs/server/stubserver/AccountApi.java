/* Stand-in server area (see StubServer): accounts, tokens and the user profile. */
package stubserver;

import org.json.JSONObject;

import java.util.Map;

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
            return PeopleApi.seen(store, user, r.user());
        });
        // username (email or nickname), password -> a new token and the user
        server.on("account/login", r -> {
            String name = r.need("username");
            JSONObject user = byEmail(store, name);
            for (JSONObject u : store.users.values())
                if (user == null && name.equals(u.optString("nickName")))
                    user = u;
            return signIn(store, checkPassword(user, r.need("password")));
        });
        // optype, opuid, token: the other site's account signs in; its first time makes a user with no email
        server.on("account/login_by_open", r -> {
            String open = r.need("optype") + ":" + r.need("opuid");
            r.need("token");
            Long uid = store.openUsers.get(open);
            if (uid == null)
            {
                uid = newUser(store, "", "微博用户" + r.need("opuid"), "").getLong("uid");
                store.openUsers.put(open, uid);
            }
            return signIn(store, store.user(uid));
        });
        server.on("account/verify_email", r -> new JSONObject().put("exists", byEmail(store, r.need("email")) != null));
        // email, password for the signed-in user: a new email is set on it; a taken one (with its
        // password) becomes the account its open sign-in leads to. A new token either way.
        server.on("account/bind_email", r -> {
            JSONObject user = r.needUser();
            String email = r.need("email"), password = r.need("password");
            JSONObject owner = byEmail(store, email);
            if (owner == null)
                user.put("email", email).put("password", password);
            else
            {
                checkPassword(owner, password);
                for (Map.Entry<String, Long> open : store.openUsers.entrySet())
                    if (open.getValue() == user.getLong("uid"))
                        open.setValue(owner.getLong("uid"));
                user = owner;
            }
            store.tokens.remove(r.token());
            return signIn(store, user);
        });
        server.on("account/register", r -> {
            String email = r.need("email");
            if (byEmail(store, email) != null)
                throw new StubServer.ApiError(20102, "该邮箱已被注册");
            return store.publicUser(newUser(store, email, r.need("nickname"), r.need("password")));
        });
        // the token it carries stops working
        server.on("account/logout", r -> {
            Long uid = r.token() == null ? null : store.tokens.remove(r.token());
            if (uid == null)
                throw new StubServer.ApiError(20314, "已经退出登录");
            return new JSONObject().put("uid", uid);
        });
    }

    private static JSONObject byEmail(Store store, String email)
    {
        for (JSONObject user : store.users.values())
            if (email.equalsIgnoreCase(user.optString("email")))
                return user;
        return null;
    }

    private static JSONObject checkPassword(JSONObject user, String password) throws StubServer.ApiError
    {
        if (user == null || !password.equals(user.optString("password")))
            throw new StubServer.ApiError(20101, "帐号或密码错误");
        return user;
    }

    private static JSONObject signIn(Store store, JSONObject user) throws Exception
    {
        return new JSONObject().put("access_token", store.newToken(user.getLong("uid"))).put("user", store.publicUser(user));
    }

    private static JSONObject newUser(Store store, String email, String nickName, String password) throws Exception
    {
        long uid = store.nextId();
        JSONObject user = new JSONObject().put("uid", uid).put("nickName", nickName).put("email", email)
                .put("password", password).put("smallAvatar", "").put("largeAvatar", "").put("description", "")
                .put("gender", "").put("birthday", "").put("location", "")
                .put("createdAt", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))
                .put("level", 1).put("credit", 0).put("vip", false).put("followersCount", 0).put("friendsCount", 0)
                .put("statusesCount", 0);
        store.users.put(uid, user);
        return user;
    }
}
