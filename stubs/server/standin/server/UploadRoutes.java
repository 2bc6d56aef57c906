// Stand-in for the app's backend server, which can't be had: file/upload (minimal, to be merged with the me tab's), keeping each file's bytes and answering its URL.
package standin.server;

import java.util.HashMap;
import java.util.Map;

final class UploadRoutes {
    private UploadRoutes() {
    }

    static void register(final SweetServer s, final Store st) {
        final Map<String, byte[]> files = new HashMap<String, byte[]>(); // uploaded bytes by file name
        s.route("file/upload", req -> {
            req.caller();
            byte[] bytes = req.file("upload");
            if (bytes == null || bytes.length == 0) throw new Fail(1, "文件不能为空");
            String name = (files.size() + 1) + "_" + req.fileName("upload"); // numbered in upload order
            files.put(name, bytes);
            return s.baseUrl().replace(SweetServer.PREFIX, "/files/") + name;
        });
    }
}
