/*
 * STAND-IN (part of the stand-in server, see StandInServer): the endpoints it answers, each
 * computed from the request and the sample data. Routed by the last two parts of the path.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.StandInServer.Reply;
import server.StandInServer.Request;

public final class Endpoints {
    /** Unit flags the app reads as is_xxx: 0 = no such column, 1 = free, 2 = paid (locked). */
    static final String[] UNIT_FLAGS = {"is_word", "is_word2", "is_text", "is_exercise", "is_diandu", "is_diandu2",
            "is_pz", "is_notes", "is_lesson", "is_video", "is_hb", "is_song", "is_pattern"};

    private Endpoints() {
    }

    static void register(StandInServer server) {
        SampleData data = server.data;

        // sign-in and start-up config: [userId, areas, loginCount, resFile, resVersion, updateData,
        // dataVersion, updateKind, updateFile, notice, [AdvTime, AdvType, LogTimes, FreeCount],
        // signKey, wechatAppId, licensed, ad rows [id, kind, file, linkKind, link]]
        server.endpoints.put("Serve/userlogin3", request -> {
            int userId = request.intParam("userid");
            if (userId <= 0) {
                userId = 1000 + data.submitted("newuser").size() + 1;
                JsonObject user = new JsonObject();
                user.addProperty("userid", userId);
                data.submit("newuser", user);
            }
            JsonObject login = new JsonObject();
            login.addProperty("userid", userId);
            login.addProperty("mobileinfo", request.param("mobileinfo"));
            data.submit("login", login);
            int logins = 0;
            for (JsonObject l : data.submitted("login")) {
                if (l.get("userid").getAsInt() == userId) {
                    logins++;
                }
            }
            JsonObject config = data.root.getAsJsonObject("config");
            JsonArray reply = new JsonArray();
            reply.add(userId);
            reply.add(config.get("areas"));
            reply.add(logins);
            reply.add("");                 // no resource pack
            reply.add(0);
            reply.add(0);
            reply.add(0);
            reply.add(0);                  // no update
            reply.add("");
            reply.add("");
            reply.add(config.get("advert"));
            reply.add(java.util.UUID.randomUUID().toString().replace("-", ""));  // a signing key for this session
            reply.add(data.root.getAsJsonObject("payMerchant").get("wechatAppId"));  // the WeChat app id
            reply.add(0);                  // the licence server refuses: never licensed
            reply.add(data.array("ads"));
            return Reply.ok(reply);
        });

        // speech and translator cloud keys: the stand-in has none, so the app takes its server path
        server.endpoints.put("Serve/gethwkey", request -> Reply.ok(strings("", "", "", "", "")));

        // [accountType, 2] when this user's account was bound again (saveuserinfo) since the
        // binding this device holds (its userindex): it was signed in elsewhere
        server.endpoints.put("Serve/getlastdevice2", request -> {
            int userIndex = request.intParam("userindex");
            String userId = request.param("userid");
            int state = 1;
            for (JsonObject binding : data.submitted("saveuserinfo")) {
                if (binding.get("userid").getAsString().equals(userId)
                        && binding.get("userindex").getAsInt() > userIndex) {
                    state = 2;
                }
            }
            JsonArray reply = new JsonArray();
            reply.add(0);
            reply.add(state);
            return Reply.ok(reply);
        });

        // book types: rows [group title, type]; a type is named by its group and edition
        server.endpoints.put("bookdata/getbooktype", request -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.array("bookTypes")) {
                JsonObject type = e.getAsJsonObject();
                JsonArray row = new JsonArray();
                row.add(type.get("title"));
                row.add(type.get("type"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // the books of one type: rows [bookId, name, author, cover file, cover URL, title shown,
        // price in fen] (the app shows slot 5 under the cover and slot 6 as the price)
        server.endpoints.put("bookdata/getbooklist", request -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.array("books")) {
                JsonObject book = e.getAsJsonObject();
                if (!book.get("type").getAsString().equals(request.param("type"))) {
                    continue;
                }
                JsonArray row = new JsonArray();
                row.add(book.get("id"));
                row.add(book.get("name"));
                row.add(book.get("author"));
                row.add(book.get("cover"));
                row.add(fileUrl(server, book.get("cover").getAsString()));
                row.add(book.get("name"));
                row.add(book.get("salePrice"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // one book's columns and titles, 34 positional slots; slot 33 > 0 means bought (never here)
        server.endpoints.put("bookdata/bookinfo2", request -> {
            int bookId = request.intParam("bookid");
            JsonObject book = data.find("books", "id", bookId);
            if (book == null) {
                return Reply.error("没有这本课本。");
            }
            JsonArray slots = new JsonArray();
            for (int i = 0; i < 34; i++) {
                slots.add(0);
            }
            int[] unitCounts = new int[UNIT_FLAGS.length];
            for (JsonObject unit : data.where("units", "book", bookId)) {
                for (int i = 0; i < UNIT_FLAGS.length; i++) {
                    if (unit.has(UNIT_FLAGS[i]) && unit.get(UNIT_FLAGS[i]).getAsInt() > 0) {
                        unitCounts[i]++;
                    }
                }
            }
            slots.set(0, num(unitCounts[0]));                 // word units
            slots.set(1, num(unitCounts[4]));                 // tap-to-read (diandu)
            slots.set(2, num(intOf(book, "spoken")));        // spoken lessons
            slots.set(3, num(unitCounts[2]));                 // textbook sentences
            slots.set(4, num(intOf(book, "listening")));     // listening
            slots.set(5, num(unitCounts[7]));                 // notes
            slots.set(9, num(unitCounts[9]));                 // videos
            slots.set(10, num(unitCounts[11]));               // songs
            slots.set(11, num(unitCounts[3]));                // exercises
            slots.set(12, num(intOf(book, "dictation")));    // dictation
            slots.set(13, num(intOf(book, "phonetic")));     // phonetics
            slots.set(15, num(intOf(book, "wordvideo")));    // word videos
            slots.set(22, book.get("title"));
            slots.set(23, book.get("subtitle"));
            slots.set(24, book.get("cover"));
            slots.set(25, new com.google.gson.JsonPrimitive(fileUrl(server, book.get("cover").getAsString())));
            slots.set(33, num(0));
            return Reply.ok(slots);
        });

        // the units of a book, objects the app decodes into BookInfo.UnitInfo
        server.endpoints.put("bookdata/allunit", request -> {
            JsonArray units = new JsonArray();
            for (JsonObject unit : data.where("units", "book", request.intParam("bookid"))) {
                JsonObject appUnit = appUnit(unit);
                WordEndpoints.addUnitWordStats(data, appUnit, request.param("userid"));
                units.add(appUnit);
            }
            return Reply.ok(units);
        });
        WordEndpoints.register(server);
        ReadingEndpoints.register(server);
        MediaEndpoints.register(server);
        ShellEndpoints.register(server);
        ExerciseEndpoints.register(server);
    }

    /** A sample unit as the app reads it: each column flag 1 (free) or 2 (paid), 0 when absent. */
    static JsonObject appUnit(JsonObject unit) {
        JsonObject out = unit.deepCopy();
        boolean free = intOf(unit, "free") > 0;
        for (String flag : UNIT_FLAGS) {
            if (intOf(unit, flag) > 0) {
                out.addProperty(flag, free ? 1 : 2);
            }
        }
        out.remove("book");
        out.remove("free");
        return out;
    }

    static int intOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static JsonElement num(int n) {
        return new com.google.gson.JsonPrimitive(n);
    }

    static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /** The URL the app downloads a media file of the sample data from (a GET to this server). */
    static String fileUrl(StandInServer server, String name) {
        return server.base() + "/v3/Ufiles/download?filename=" + name;
    }
}
