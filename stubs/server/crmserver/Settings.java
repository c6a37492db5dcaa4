/*
 * Part of the CRM server stand-in: the settings it shares with the app, read from the app's own resource
 * strings (src/main/res/values/*.xml, or -Dcrm.server.res=DIR), so that both sides use one value.
 */
package crmserver;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Settings {

    private static final Pattern STRING = Pattern.compile("<string name=\"([^\"]+)\"[^>]*>([^<]*)</string>");
    private static Map<String, String> strings;

    private Settings() {
    }

    static synchronized String get(String name) {
        if (strings == null) {
            strings = new HashMap<>();
            Path dir = Paths.get(System.getProperty("crm.server.res", "src/main/res/values"));
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.xml")) {
                for (Path f : files) {
                    Matcher m = STRING.matcher(Files.readString(f));
                    while (m.find()) {
                        strings.put(m.group(1), m.group(2));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the app's settings in " + dir, e);
            }
        }
        String value = strings.get(name);
        if (value == null) {
            throw new IllegalStateException("no setting " + name);
        }
        return value;
    }
}
