/*
 * Stand-in server area (see StubServer): the upload host (upload.sapi.musicsite.example). A file sent as
 * the multipart part "file" is kept in Store.uploads under a new id, which the app then names in a post
 * (audioId); url() is where that file is then said to be.
 */
package stubserver;

import org.json.JSONObject;

class UploadApi implements StubServer.Area
{
    private static final String HOST = "http://upload.sapi.musicsite.example/files/";

    @Override
    public void register(StubServer server)
    {
        Store store = server.store;

        // audio (file: .aac or .amr) -> {audioId}
        server.on("upload/audio", r -> {
            r.needUser();
            byte[] file = r.files.get("file");
            String name = r.fileNames.get("file");
            if (file == null || name == null || !name.matches("(?i).*\\.(aac|amr)"))
                throw new StubServer.ApiError(10001, "缺少语音文件");
            String id = store.nextId() + name.substring(name.lastIndexOf('.')).toLowerCase();
            store.uploads.put(id, file);
            return new JSONObject().put("audioId", id);
        });
    }

    /** The address of an uploaded file, or error 10002 when no such upload exists. */
    static String url(Store store, String id) throws StubServer.ApiError
    {
        if (!store.uploads.containsKey(id))
            throw new StubServer.ApiError(10002, "文件不存在");
        return HOST + id;
    }
}
