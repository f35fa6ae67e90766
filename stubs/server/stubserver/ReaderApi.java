/*
 * Stand-in server area (see StubServer): the reader's web pages (AiDuReaderActivity's WebView).
 * reader?access_token&uid: the chapter list; with charpterId (and commentId): that chapter, its comments
 * (the named one marked), and the commenters' names calling the page's ReaderAct.toPersonInfo.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class ReaderApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        server.on("reader", r -> {
            JSONObject book = store.seedObject("reader");
            JSONArray chapters = book.getJSONArray("chapters");
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
            if (store.userByToken(r.param("access_token")) == null)
                return page.append("<p>请先登录</p></body></html>").toString();
            String query = "access_token=" + r.param("access_token") + "&uid=" + r.param("uid", "");
            long chapterId = r.longParam("charpterId", 0);
            for (int i = 0; i < chapters.length(); i++)
            {
                JSONObject chapter = chapters.getJSONObject(i);
                if (chapterId == 0)
                    page.append("<p><a href=\"/reader?charpterId=").append(chapter.getLong("id")).append('&')
                            .append(query).append("\">").append(chapter.getString("title")).append("</a></p>");
                else if (chapter.getLong("id") == chapterId)
                    page.append("<h1>").append(chapter.getString("title")).append("</h1><p>")
                            .append(chapter.getString("text")).append("</p>");
            }
            JSONArray comments = book.getJSONArray("comments");
            long commentId = r.longParam("commentId", 0);
            for (int i = 0; chapterId != 0 && i < comments.length(); i++)
            {
                JSONObject comment = comments.getJSONObject(i);
                if (comment.getLong("chapterId") != chapterId)
                    continue;
                JSONObject user = store.user(comment.getLong("uid"));
                page.append(comment.getLong("id") == commentId ? "<p class=\"current\">" : "<p>")
                        .append("<a href=\"javascript:ReaderAct.toPersonInfo(").append(user.getLong("uid"))
                        .append(",'").append(user.getString("nickName")).append("')\">")
                        .append(user.getString("nickName")).append("</a>：").append(comment.getString("text"))
                        .append("</p>");
            }
            return page.append("</body></html>").toString();
        });
    }
}
