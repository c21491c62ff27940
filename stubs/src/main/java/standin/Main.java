// Stand-in server's command-line entry: starts in a folder and reads console lines from standard input.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        StandIn.start(Path.of(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; StandIn.running() && (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            StandIn.run(line);
        }
        StandIn.stop();
        System.exit(0);
    }
}
