/*
 * STAND-IN (part of the stand-in server, see StandInServer): the endpoints of the song, video,
 * rhyme, sentence-pattern and class-lesson columns, each computed from the request and the sample
 * data of data/media.json (videoItems, songItems, rhymeUnits, rhymeItems, patternItems,
 * lessonItems; rows linked to the units of data/sample.json, rhymes to the rhyme book 137).
 * Favourites the app adds or removes are stored and the favourites list answers from them.
 * Locks: lessons of paid units come back locked (UserType 0) and paid rhyme units as paid; nothing
 * here ever says bought.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import server.StandInServer.Endpoint;
import server.StandInServer.Reply;
import server.StandInServer.Request;

final class MediaEndpoints {
    /** The sample arrays that hold playable media (each row: id, name, file, mediaType, lines...). */
    static final String[] MEDIA_KINDS = {"videoItems", "songItems", "rhymeItems"};
    /** The unit id of the app's favourites unit: an addvideo sent from there removes the video. */
    static final int FAVOURITES_UNIT = -200;
    /** The answer for the content of a paid unit: nothing here is ever bought. */
    static final String LOCKED = "本单元需要购买后学习。";

    private MediaEndpoints() {
    }

    static void register(StandInServer server) {
        SampleData data = server.data;

        // 80: the songs and videos of a unit, or the rhymes of a rhyme unit (refused for a paid
        // rhyme unit): rows [VideoID, Name, FileName, FileURL, MediaType, Script, Part, SubName, VideoType]
        server.endpoints.put("Lesson/videolist", request -> {
            int bookId = request.intParam("bookid");
            JsonObject rhymeUnit = data.find("rhymeUnits", "id", request.intParam("unitid"));
            if (rhymeUnit != null && Endpoints.intOf(rhymeUnit, "book") == bookId && !isFree(data, rhymeUnit)) {
                return Reply.error(LOCKED);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject item : mediaOfUnit(data, bookId, request.intParam("unitid"))) {
                if (wanted(item, request)) {
                    rows.add(mediaRow(server, item));
                }
            }
            return Reply.ok(rows);
        });

        // 81: the timed lines of one video, song or rhyme:
        // rows [lineId, start s, end s, English, reference text (the English), Chinese, scored 1 / not scored 0]
        server.endpoints.put("Lesson/videotrack", request -> {
            int videoId = request.intParam("videoid");
            JsonObject item = mediaItem(data, videoId);
            JsonArray rows = new JsonArray();
            if (item == null) {
                return Reply.ok(rows);
            }
            JsonObject seen = new JsonObject();
            seen.addProperty("userid", request.param("userid"));
            seen.addProperty("videoid", videoId);
            seen.addProperty("time", now());
            data.submit("videotrack", seen);
            for (JsonElement e : item.getAsJsonArray("lines")) {
                JsonObject line = e.getAsJsonObject();
                JsonArray row = new JsonArray();
                row.add(line.get("id"));
                row.add(Endpoints.intOf(line, "startMs") / 1000.0);
                row.add(Endpoints.intOf(line, "endMs") / 1000.0);
                row.add(line.get("en"));
                row.add(line.get("en"));          // the reference text a follow-read is scored against
                row.add(line.get("cn"));
                row.add(Endpoints.intOf(line, "score"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 107: the songs and videos of a book whose title, subtitle or lines hold the text sent;
        // rows as videolist's
        server.endpoints.put("Lesson/findsong", request -> {
            String query = request.param("querystring").trim().toLowerCase(Locale.ROOT);
            int bookId = request.intParam("bookid");
            JsonArray rows = new JsonArray();
            if (query.isEmpty()) {
                return Reply.ok(rows);
            }
            for (JsonObject item : allMedia(data)) {
                if (bookOf(data, item) == bookId && wanted(item, request) && matches(item, query)) {
                    rows.add(mediaRow(server, item));
                }
            }
            return Reply.ok(rows);
        });

        // 106: adds a video to the user's favourites; sent from the favourites unit (-200) it
        // removes it. The app reads the message "OK" as done. data: [videoId, 1 in favourites / 0 not]
        server.endpoints.put("userdata/addvideo", request -> {
            int videoId = request.intParam("videoid");
            String userId = request.param("userid");
            if (mediaItem(data, videoId) == null) {
                return Reply.error("没有这个视频。");
            }
            JsonObject existing = null;
            for (JsonObject f : data.submitted("favourite")) {
                if (f.get("userid").getAsString().equals(userId) && f.get("videoid").getAsInt() == videoId) {
                    existing = f;
                }
            }
            JsonArray reply = new JsonArray();
            reply.add(videoId);
            if (request.intParam("unitid") == FAVOURITES_UNIT) {
                if (existing != null) {
                    data.remove("favourite", existing);
                }
                reply.add(0);
            } else {
                if (existing == null) {
                    JsonObject f = new JsonObject();
                    f.addProperty("userid", userId);
                    f.addProperty("videoid", videoId);
                    f.addProperty("unitid", request.intParam("unitid"));
                    f.addProperty("addtime", now());
                    data.submit("favourite", f);
                }
                reply.add(1);
            }
            return new Reply(0, "OK", reply);
        });

        // 105: the user's favourites in a book, in the order added:
        // [status 0, rows on this page, pages, page, rows [videolist's first 8 columns, AddTime]]
        // pagesize 0 puts them all on one page; pageindex 0 is the first page.
        server.endpoints.put("userdata/videobook", request -> {
            int bookId = request.intParam("bookid");
            String userId = request.param("userid");
            List<JsonArray> all = new ArrayList<>();
            for (JsonObject f : data.submitted("favourite")) {
                JsonObject item = mediaItem(data, f.get("videoid").getAsInt());
                if (item != null && f.get("userid").getAsString().equals(userId) && bookOf(data, item) == bookId) {
                    JsonArray row = mediaRow(server, item);
                    row.set(8, f.get("addtime"));
                    all.add(row);
                }
            }
            int pageSize = request.intParam("pagesize");
            if (pageSize <= 0) {
                pageSize = Math.max(1, all.size());
            }
            int pages = (all.size() + pageSize - 1) / pageSize;
            int page = Math.max(1, request.intParam("pageindex"));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
                rows.add(all.get(i));
            }
            JsonArray reply = new JsonArray();
            reply.add(0);
            reply.add(rows.size());
            reply.add(pages);
            reply.add(page);
            reply.add(rows);
            return Reply.ok(reply);
        });

        // 100: the units of a book, each with videocount, its number of videos and songs (the
        // video column opens the list for more than one, the player for one)
        Endpoint allUnits = server.endpoints.get("bookdata/allunit");
        server.endpoints.put("bookdata/allunit", request -> {
            Reply reply = allUnits.answer(request);
            if (reply.data.isJsonArray()) {
                for (JsonElement e : reply.data.getAsJsonArray()) {
                    JsonObject unit = e.getAsJsonObject();
                    unit.addProperty("videocount", mediaOfUnit(data, request.intParam("bookid"), Endpoints.intOf(unit, "_id")).size());
                }
            }
            return reply;
        });

        // 120: the small units of the rhyme book: rows [id, name, title, Chinese name, 1 free / 2 paid].
        // Other books' small units (letters, phonics) are answered by whatever answered them before.
        Endpoint earlier = server.endpoints.get("bookdata/smallunit");
        server.endpoints.put("bookdata/smallunit", request -> {
            int bookId = request.intParam("bookid");
            List<JsonObject> units = data.where("rhymeUnits", "book", bookId);
            if (units.isEmpty() && earlier != null) {
                return earlier.answer(request);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject unit : units) {
                JsonArray row = new JsonArray();
                row.add(unit.get("id"));
                row.add(unit.get("name"));
                row.add(unit.get("title"));
                row.add(unit.get("namecn"));
                row.add(isFree(data, unit) ? 1 : 2);
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 150: the sentence patterns of a unit: rows [id, sentence, Chinese, audio name, audio URL,
        // picture name, picture URL, 1 video / 2 audio, follow media name, its URL,
        // follow-read lines (CRLF), their Chinese (CRLF), ""]
        server.endpoints.put("Lesson/patternlist", request -> {
            JsonArray rows = new JsonArray();
            for (JsonObject p : sortedById(data.where("patternItems", "unit", request.intParam("unitid")))) {
                StringBuilder en = new StringBuilder();
                StringBuilder cn = new StringBuilder();
                for (JsonElement e : p.getAsJsonArray("lines")) {
                    JsonObject line = e.getAsJsonObject();
                    if (en.length() > 0) {
                        en.append("\r\n");
                        cn.append("\r\n");
                    }
                    en.append(line.get("en").getAsString());
                    cn.append(line.get("cn").getAsString());
                }
                JsonArray row = new JsonArray();
                row.add(p.get("id"));
                row.add(p.get("en"));
                row.add(p.get("cn"));
                row.add(p.get("audio"));
                row.add(Endpoints.fileUrl(server, p.get("audio").getAsString()));
                row.add(p.get("image"));
                row.add(Endpoints.fileUrl(server, p.get("image").getAsString()));
                row.add(p.get("mediaType"));
                row.add(p.get("video"));
                row.add(Endpoints.fileUrl(server, p.get("video").getAsString()));
                row.add(en.toString());
                row.add(cn.toString());
                row.add("");
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 146: the class lessons of a unit: rows [LessonID, FileName, FileURL, Name, SubName,
        // LessonInfo, TeacherInfo, UserType 1 free / 0 locked (paid unit), LessonType 0 audio / 1 video]
        server.endpoints.put("Lesson/lessonlist2", request -> {
            JsonArray rows = new JsonArray();
            JsonObject unit = data.find("units", "_id", request.intParam("unitid"));
            if (unit == null || Endpoints.intOf(unit, "book") != request.intParam("bookid")) {
                return Reply.ok(rows);
            }
            for (JsonObject lesson : sortedById(data.where("lessonItems", "unit", unit.get("_id").getAsInt()))) {
                JsonArray row = new JsonArray();
                row.add(lesson.get("id"));
                row.add(lesson.get("file"));
                row.add(Endpoints.fileUrl(server, lesson.get("file").getAsString()));
                row.add(lesson.get("name"));
                row.add(lesson.get("subName"));
                row.add(lesson.get("info"));
                row.add(lesson.get("teacher"));
                row.add(lessonFree(data, lesson) ? 1 : 0);
                row.add(lesson.get("lessonType"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 147: the timed slides of a lesson (refused for a paid unit's lesson):
        // rows [slideId, time s, picture name, picture URL]
        server.endpoints.put("Lesson/slide", request -> {
            JsonArray rows = new JsonArray();
            JsonObject lesson = data.find("lessonItems", "id", request.intParam("lessonid"));
            if (lesson == null) {
                return Reply.ok(rows);
            }
            if (!lessonFree(data, lesson)) {
                return Reply.error(LOCKED);
            }
            for (JsonObject slide : sortedByTime(lesson.getAsJsonArray("slides"))) {
                JsonArray row = new JsonArray();
                row.add(slide.get("id"));
                row.add(Endpoints.intOf(slide, "timeMs") / 1000.0);
                row.add(slide.get("image"));
                row.add(Endpoints.fileUrl(server, slide.get("image").getAsString()));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 148: the timed quiz cards of a lesson (refused for a paid unit's lesson) whose type is in
        // typelist, e.g. "(1,2,3,4,5,6)":
        // rows [cardId, time s, type, content, file names (CRLF), their URLs (CRLF), detail,
        // sound name, sound URL, "", remark]
        server.endpoints.put("Lesson/slideexer", request -> {
            JsonArray rows = new JsonArray();
            JsonObject lesson = data.find("lessonItems", "id", request.intParam("lessonid"));
            if (lesson == null) {
                return Reply.ok(rows);
            }
            if (!lessonFree(data, lesson)) {
                return Reply.error(LOCKED);
            }
            Set<Integer> types = new HashSet<>();
            for (String t : request.param("typelist").replaceAll("[()\\s]", "").split(",")) {
                try {
                    types.add(Integer.parseInt(t));
                } catch (NumberFormatException e) {
                    // not a type: ignored
                }
            }
            for (JsonObject card : sortedByTime(lesson.getAsJsonArray("cards"))) {
                int type = Endpoints.intOf(card, "type");
                if (!types.isEmpty() && !types.contains(type)) {
                    continue;
                }
                StringBuilder names = new StringBuilder();
                StringBuilder urls = new StringBuilder();
                for (JsonElement e : card.getAsJsonArray("files")) {
                    if (names.length() > 0) {
                        names.append("\r\n");
                        urls.append("\r\n");
                    }
                    names.append(e.getAsString());
                    urls.append(Endpoints.fileUrl(server, e.getAsString()));
                }
                String sound = card.get("media").getAsString();
                JsonArray row = new JsonArray();
                row.add(card.get("id"));
                row.add(Endpoints.intOf(card, "timeMs") / 1000.0);
                row.add(type);
                row.add(card.get("content"));
                row.add(names.toString());
                row.add(urls.toString());
                row.add(card.get("detail"));
                row.add(sound);
                row.add(sound.isEmpty() ? "" : Endpoints.fileUrl(server, sound));
                row.add("");
                row.add(card.get("remark"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });
    }

    /** Every playable item of the sample data (videos, songs, rhymes). */
    static List<JsonObject> allMedia(SampleData data) {
        List<JsonObject> list = new ArrayList<>();
        for (String kind : MEDIA_KINDS) {
            for (JsonElement e : data.array(kind)) {
                list.add(e.getAsJsonObject());
            }
        }
        return sortedById(list);
    }

    static JsonObject mediaItem(SampleData data, int id) {
        for (String kind : MEDIA_KINDS) {
            JsonObject item = data.find(kind, "id", id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /** The media of a unit of the book: a rhyme unit's rhymes, or a book unit's videos and songs. */
    static List<JsonObject> mediaOfUnit(SampleData data, int bookId, int unitId) {
        JsonObject rhymeUnit = data.find("rhymeUnits", "id", unitId);
        if (rhymeUnit != null && Endpoints.intOf(rhymeUnit, "book") == bookId) {
            return sortedById(data.where("rhymeItems", "rhymeUnit", unitId));
        }
        JsonObject unit = data.find("units", "_id", unitId);
        if (unit == null || Endpoints.intOf(unit, "book") != bookId) {
            return new ArrayList<>();
        }
        List<JsonObject> list = new ArrayList<>(data.where("videoItems", "unit", unitId));
        list.addAll(data.where("songItems", "unit", unitId));
        return sortedById(list);
    }

    /** The book an item belongs to, through its unit or rhyme unit; 0 when unknown. */
    static int bookOf(SampleData data, JsonObject item) {
        JsonObject unit = item.has("rhymeUnit")
                ? data.find("rhymeUnits", "id", item.get("rhymeUnit").getAsInt())
                : data.find("units", "_id", Endpoints.intOf(item, "unit"));
        return unit == null ? 0 : Endpoints.intOf(unit, "book");
    }

    /** A rhyme unit is free when the book unit it goes with is (or, unlinked, when it says free). */
    static boolean isFree(SampleData data, JsonObject rhymeUnit) {
        if (rhymeUnit.has("unit")) {
            JsonObject unit = data.find("units", "_id", rhymeUnit.get("unit").getAsInt());
            return unit != null && Endpoints.intOf(unit, "free") > 0;
        }
        return Endpoints.intOf(rhymeUnit, "free") > 0;
    }

    /** A lesson is open when its unit is free; lessons of paid units stay locked. */
    static boolean lessonFree(SampleData data, JsonObject lesson) {
        JsonObject unit = data.find("units", "_id", Endpoints.intOf(lesson, "unit"));
        return unit != null && Endpoints.intOf(unit, "free") > 0;
    }

    /** videoonly 1 keeps videos only; a mediatype of 0 or more keeps that media type only. */
    static boolean wanted(JsonObject item, Request request) {
        int mediaType = Endpoints.intOf(item, "mediaType");
        if (request.intParam("videoonly") == 1 && mediaType != 0) {
            return false;
        }
        String wanted = request.param("mediatype").trim();
        return wanted.isEmpty() || request.intParam("mediatype") < 0 || request.intParam("mediatype") == mediaType;
    }

    static boolean matches(JsonObject item, String query) {
        if (contains(item, "name", query) || contains(item, "subName", query)) {
            return true;
        }
        for (JsonElement e : item.getAsJsonArray("lines")) {
            if (contains(e.getAsJsonObject(), "en", query) || contains(e.getAsJsonObject(), "cn", query)) {
                return true;
            }
        }
        return false;
    }

    static boolean contains(JsonObject o, String key, String query) {
        return o.has(key) && o.get(key).getAsString().toLowerCase(Locale.ROOT).contains(query);
    }

    /** [VideoID, Name, FileName, FileURL, MediaType, Script, Part, SubName, VideoType] */
    static JsonArray mediaRow(StandInServer server, JsonObject item) {
        JsonArray row = new JsonArray();
        row.add(item.get("id"));
        row.add(item.get("name"));
        row.add(item.get("file"));
        row.add(Endpoints.fileUrl(server, item.get("file").getAsString()));
        row.add(Endpoints.intOf(item, "mediaType"));
        row.add(item.get("script"));
        row.add(Endpoints.intOf(item, "part"));
        row.add(item.get("subName"));
        row.add(Endpoints.intOf(item, "videoType"));
        return row;
    }

    static List<JsonObject> sortedById(List<JsonObject> list) {
        list.sort(Comparator.comparingInt(o -> o.get("id").getAsInt()));
        return list;
    }

    static List<JsonObject> sortedByTime(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparingInt(o -> Endpoints.intOf(o, "timeMs")));
        return list;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
