/*
 * STAND-IN (part of the stand-in server, see StandInServer): the sample data set the server
 * answers from (every stubs/server/data/*.json plus the placeholder media files in
 * stubs/server/data/media), and what the app has submitted since the server started.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SampleData {
    public final JsonObject root;
    private final File mediaDir;
    /** Submissions by kind (e.g. "wordscore"), each a JSON object of what the app sent. */
    private final Map<String, List<JsonObject>> submitted = new HashMap<>();

    /** Reads every data/*.json file; their top-level keys together make the data set. */
    public SampleData(File dir) throws IOException {
        root = new JsonObject();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no sample data in " + dir);
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                root.add(e.getKey(), e.getValue());
            }
        }
        mediaDir = new File(dir, "media");
    }

    public JsonArray array(String name) {
        JsonElement e = root.get(name);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /** The object of the array `name` whose `key` equals `value`, or null. */
    public JsonObject find(String name, String key, int value) {
        for (JsonElement e : array(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsInt() == value) {
                return o;
            }
        }
        return null;
    }

    /** The objects of the array `name` whose `key` equals `value`. */
    public List<JsonObject> where(String name, String key, int value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsInt() == value) {
                list.add(o);
            }
        }
        return list;
    }

    /** A media file by its plain name, or null; names with path parts are refused. */
    public File media(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(mediaDir, name);
        return f.isFile() ? f : null;
    }

    public synchronized void submit(String kind, JsonObject entry) {
        submitted.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }

    public synchronized List<JsonObject> submitted(String kind) {
        List<JsonObject> list = submitted.get(kind);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    public synchronized void remove(String kind, JsonObject entry) {
        List<JsonObject> list = submitted.get(kind);
        if (list != null) {
            list.remove(entry);
        }
    }
}
