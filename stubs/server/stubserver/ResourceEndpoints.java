/*
 * Stand-in for the game's resource server: answers GET <base>/<id>.dat with the file <id>.dat of a
 * folder (setting "resource.dir", by default the shipped src/main/assets/data), 404 when it has none.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;

public class ResourceEndpoints {

    public static void register(StubServer s) {
        s.route(".dat", (params, exchange) -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            File file = new File(s.settings.getOrDefault("resource.dir", "src/main/assets/data"), name);
            if (!file.isFile()) {
                return new StubServer.Reply(404, "text/plain", ("no resource " + name).getBytes("UTF-8"));
            }
            return new StubServer.Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        });
    }
}
