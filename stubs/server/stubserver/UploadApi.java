/*
 * Stand-in server area (see StubServer): uploads (the upload host). upload/image and upload/audio keep
 * the multipart "file" in Store.files under a new id and answer it ({pid} / {audioId}); upload/imageWithCut
 * keeps the part of the picture at point "+x+y" of size "WxH" (as PNG). files/<name> serves a kept file,
 * or one under stubs/server/data/files, back. Other areas turn an id into its URL with url(), and an
 * audio id into its length with seconds().
 */
package stubserver;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class UploadApi implements StubServer.Area
{
    /** Where kept files are served (any of the app's hosts would do). */
    static final String FILES = "http://sapi.musicsite.example/files/";

    private static final Pattern POINT = Pattern.compile("\\+(\\d+)\\+(\\d+)");

    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        server.on("upload/image", r -> new JSONObject().put("pid", keep(store, file(r), extension(r))));
        server.on("upload/audio", r -> new JSONObject().put("audioId", keep(store, file(r), extension(r))));
        server.on("upload/imageWithCut", r -> {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file(r)));
            Matcher point = POINT.matcher(r.need("point"));
            Matcher size = SIZE.matcher(r.need("size"));
            if (image == null || !point.matches() || !size.matches())
                throw new StubServer.ApiError(40001, "图片无法裁剪");
            int x = Math.min(Integer.parseInt(point.group(1)), image.getWidth() - 1);
            int y = Math.min(Integer.parseInt(point.group(2)), image.getHeight() - 1);
            int w = Math.max(1, Math.min(Integer.parseInt(size.group(1)), image.getWidth() - x));
            int h = Math.max(1, Math.min(Integer.parseInt(size.group(2)), image.getHeight() - y));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image.getSubimage(x, y, w, h), "png", out);
            return new JSONObject().put("pid", keep(store, out.toByteArray(), "png"));
        });
        // files/<name>: an uploaded file, else a seeded one
        server.on("files/*", r -> {
            String name = r.path.substring("files/".length());
            byte[] bytes = store.files.get(name);
            File seeded = new File(System.getProperty("stub.data", "stubs/server/data"), "files/" + name);
            if (bytes == null && seeded.isFile() && !name.contains(".."))
                try (InputStream in = new FileInputStream(seeded))
                {
                    bytes = StubServer.readAll(in);
                }
            if (bytes == null)
                throw new StubServer.ApiError(404, "no such file: " + name);
            return bytes;
        });
    }

    /** The URL of an uploaded file by its id, or error 40002 for an id nothing was uploaded under. */
    static String url(Store store, String id) throws StubServer.ApiError
    {
        return FILES + name(store, id);
    }

    /**
     * The length in seconds of an uploaded recording: the movie header (mvhd) of the 3GP/MP4 file the
     * recorder writes; 0 when it has none.
     */
    static int seconds(Store store, String id) throws StubServer.ApiError
    {
        byte[] b = store.files.get(name(store, id));
        for (int i = 4; i + 36 <= b.length; i++)
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd')
            {
                int at = i + (b[i + 4] == 1 ? 24 : 16);   // version 1 has 64-bit times
                long scale = number(b, at, 4);
                long duration = number(b, at + 4, b[i + 4] == 1 ? 8 : 4);
                return scale > 0 ? (int) Math.round((double) duration / scale) : 0;
            }
        return 0;
    }

    private static long number(byte[] b, int at, int length)
    {
        long n = 0;
        for (int i = 0; i < length; i++)
            n = (n << 8) | (b[at + i] & 0xff);
        return n;
    }

    private static String name(Store store, String id) throws StubServer.ApiError
    {
        for (String name : store.files.keySet())
            if (name.startsWith(id + "."))
                return name;
        throw new StubServer.ApiError(40002, "文件不存在");
    }

    /** The signed-in caller's multipart "file", or error 10001. */
    private static byte[] file(StubServer.Request r) throws StubServer.ApiError
    {
        r.needUser();
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0)
            throw new StubServer.ApiError(10001, "缺少参数 file");
        return bytes;
    }

    private static String extension(StubServer.Request r)
    {
        String name = r.fileNames.get("file");
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "bin" : name.substring(dot + 1).toLowerCase();
    }

    private static String keep(Store store, byte[] bytes, String extension)
    {
        String id = String.valueOf(store.nextId());
        store.files.put(id + "." + extension, bytes);
        return id;
    }
}
