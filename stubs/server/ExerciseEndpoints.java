/*
 * STAND-IN (part of the stand-in server, see StandInServer): the endpoints of the exercises (unit
 * scores, last set, new set, start of a set, submitted answers, the wrong-answer book), of
 * translation (typed text, speech, photo) and of the dictionary. Every answer is computed from the
 * request, the sample data (data/exercise.json: exer* exercises, trans* glossary and colours; the
 * book's own words and sentences from the other data files when they are there) and what the app
 * has submitted. Paid units stay locked: their exercises are refused, as an unpaid account sees it.
 * Translation and the recognition of speech and pictures are services no package here provides:
 * text gets a plain word-by-word gloss from the book's words (a sentence the book itself has gets
 * the book's translation); a recording or a photo gets an honest account of what was received
 * (the recording's length, the picture's size and main colour).
 * Rows are positional arrays laid out as the app's screens read them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.StandInServer.Reply;
import server.StandInServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ExerciseEndpoints {
    /** The wrong-answer book is the unit with this id in the app; addexercise with it removes. */
    static final int BOOK_UNIT = -400;
    /** Orders what is stored across kinds (sets started, answers, book edits). */
    private static final AtomicLong SEQ = new AtomicLong();
    /** The app's own test for Chinese input. */
    static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
    private static final Pattern TOKEN = Pattern.compile("[A-Za-z]+(?:'[A-Za-z]+)?|[0-9]+|[\u4e00-\u9fa5]+|\\S");
    private static final Pattern SENTENCE = Pattern.compile("[^.!?。！？]+[.!?。！？]*|[.!?。！？]+");

    private ExerciseEndpoints() {
    }

    static void register(StandInServer server) {
        SampleData data = server.data;

        // ---- exercises ----------------------------------------------------------------------

        // per exercise unit of the book: [unitId, last score 0..100 (-1 = not tested), "right rate%"],
        // from the answers to the last set the user started in that unit
        server.endpoints.put("exerdata/unitscore", request -> {
            String user = request.param("userid");
            JsonArray rows = new JsonArray();
            for (JsonObject unit : data.where("units", "book", request.intParam("bookid"))) {
                if (Endpoints.intOf(unit, "is_exercise") <= 0) {
                    continue;
                }
                int unitId = unit.get("_id").getAsInt();
                int[] score = lastSetScore(data, user, unitId);
                JsonArray row = new JsonArray();
                row.add(unitId);
                row.add(score[0]);
                row.add(String.format(Locale.US, "%.1f%%", score[2] == 0 || score[0] < 0 ? 0.0 : score[1] * 100.0 / score[2]));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // the last set the user started in a unit, in its order, with the answers given since
        // (slots 11-13: stars, score100, answer)
        server.endpoints.put("exerdata/getlastexer", request -> {
            int unitId = request.intParam("unitid");
            String user = request.param("userid");
            JsonArray rows = new JsonArray();
            if (unitId == BOOK_UNIT) {
                return Reply.ok(rows);
            }
            Reply refused = refuseUnit(data, unitId);
            if (refused != null) {
                return refused;
            }
            JsonObject init = latestInit(data, user, unitId);
            if (init == null) {
                return Reply.ok(rows);
            }
            Map<Integer, JsonObject> answers = latestAnswers(data, user, unitId, seq(init));
            for (JsonElement e : init.getAsJsonArray("items")) {
                JsonObject exer = data.find("exerItems", "id", e.getAsInt());
                if (exer != null) {
                    rows.add(exerRow(server, exer, answers.get(e.getAsInt())));
                }
            }
            return Reply.ok(rows);
        });

        // a new set: the unit's exercises of the asked types (11 includes 13, which the app shows
        // on its type-11 page), at most `count`, shuffled when random=1 (a new order for each set
        // started, the same order when a run is repeated)
        server.endpoints.put("exerdata/exerlist", request -> {
            int unitId = request.intParam("unitid");
            String user = request.param("userid");
            List<JsonObject> pool;
            if (unitId == BOOK_UNIT) {
                pool = bookExercises(data, user);
            } else {
                Reply refused = refuseUnit(data, unitId);
                if (refused != null) {
                    return refused;
                }
                pool = data.where("exerItems", "unit", unitId);
            }
            int type = request.intParam("type");
            Set<Integer> types = intSet(request.param("typelist"));
            if (types.contains(11)) {
                types.add(13);
            }
            List<JsonObject> chosen = new ArrayList<>();
            for (JsonObject exer : pool) {
                int t = exer.get("type").getAsInt();
                if (type > 0 ? t == type : types.isEmpty() || types.contains(t)) {
                    chosen.add(exer);
                }
            }
            if (request.intParam("random") == 1) {
                long seed = (user + "/" + unitId).hashCode() * 31L + countInits(data, user, unitId);
                Collections.shuffle(chosen, new Random(seed));
            }
            int count = request.intParam("count");
            if (count > 0 && chosen.size() > count) {
                chosen = chosen.subList(0, count);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject exer : chosen) {
                rows.add(exerRow(server, exer, null));
            }
            return Reply.ok(rows);
        });

        // a set is started: unitid, size, item0..item(size-1) = exercise ids; stored as the
        // unit's last set. Reply [unitId, items kept]
        server.endpoints.put("exerdata/exerinit", request -> {
            int unitId = request.intParam("unitid");
            if (unitId != BOOK_UNIT) {
                Reply refused = refuseUnit(data, unitId);
                if (refused != null) {
                    return refused;
                }
            }
            JsonArray items = new JsonArray();
            int size = request.intParam("size");
            for (int i = 0; i < size; i++) {
                int id = request.intParam("item" + i);
                JsonObject exer = data.find("exerItems", "id", id);
                if (exer != null && (unitId == BOOK_UNIT ? freeUnit(data, unitOf(exer)) : unitOf(exer) == unitId)) {
                    items.add(id);
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", request.param("userid"));
            entry.addProperty("unitid", unitId);
            entry.add("items", items);
            entry.addProperty("seq", SEQ.incrementAndGet());
            data.submit("exerinit", entry);
            return Reply.ok(row(unitId, items.size()));
        });

        // one answer: unitid, exerindex, exerid, score5 (stars, -1 = unanswered), score100, answer.
        // A wrong answer (0-2 stars) puts the exercise into the user's wrong-answer book.
        // Reply [exerId, stars, 1 when it is in the book]
        server.endpoints.put("exerdata/submitexer", request -> {
            int unitId = request.intParam("unitid");
            int exerId = request.intParam("exerid");
            JsonObject exer = data.find("exerItems", "id", exerId);
            if (exer == null) {
                return Reply.error("没有这道题。");
            }
            Reply refused = refuseUnit(data, unitOf(exer));
            if (refused != null) {
                return refused;
            }
            if (unitId > 0 && unitId != unitOf(exer)) {
                return Reply.error("这道题不属于这个单元。");
            }
            int stars = Math.max(-1, Math.min(5, parseInt(request.param("score5"), -1)));
            String user = request.param("userid");
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", user);
            entry.addProperty("unitid", unitOf(exer));
            entry.addProperty("exerindex", request.intParam("exerindex"));
            entry.addProperty("exerid", exerId);
            entry.addProperty("score5", stars);
            entry.addProperty("score100", parseInt(request.param("score100"), 0));
            entry.addProperty("answer", request.param("answer"));
            entry.addProperty("seq", SEQ.incrementAndGet());
            data.submit("exersubmit", entry);
            return Reply.ok(row(exerId, stars, bookIds(data, user).contains(exerId) ? 1 : 0));
        });

        // the wrong-answer book by hand: exerid, unitid (-400 = remove, else add). The message "OK"
        // is what the app shows as success. Reply [exerId, 1 in the book / 0 out, book size]
        server.endpoints.put("exerdata/addexercise", request -> {
            int exerId = request.intParam("exerid");
            JsonObject exer = data.find("exerItems", "id", exerId);
            if (exer == null) {
                return Reply.error("没有这道题。");
            }
            Reply refused = refuseUnit(data, unitOf(exer));
            if (refused != null) {
                return refused;
            }
            boolean remove = request.intParam("unitid") == BOOK_UNIT;
            String user = request.param("userid");
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", user);
            entry.addProperty("exerid", exerId);
            entry.addProperty("action", remove ? "remove" : "add");
            entry.addProperty("seq", SEQ.incrementAndGet());
            data.submit("exerbookedit", entry);
            Set<Integer> book = bookIds(data, user);
            return new Reply(0, "OK", row(exerId, book.contains(exerId) ? 1 : 0, book.size()));
        });

        // the user's wrong-answer book: rows as in a set, slots 11-13 = the last answer given
        server.endpoints.put("exerdata/getexerbook", request -> {
            String user = request.param("userid");
            Map<Integer, JsonObject> answers = latestAnswers(data, user, 0, -1);
            JsonArray rows = new JsonArray();
            for (JsonObject exer : bookExercises(data, user)) {
                rows.add(exerRow(server, exer, answers.get(exer.get("id").getAsInt())));
            }
            return Reply.ok(rows);
        });

        // ---- translation --------------------------------------------------------------------

        // typed text (request mode 2): source, target, usrtext -> [0, text, audioName, audioUrl],
        // the audio (a book word's recording when the answer is that one word) also sent after the
        // JSON. An empty text means nothing in it could be translated.
        server.endpoints.put("Ufiles2/translatetext", request -> {
            String text = request.param("usrtext");
            boolean fromChinese = fromChinese(request.param("source"), text);
            Translation t = new Gloss(data).translate(text, fromChinese);
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", request.param("userid"));
            entry.addProperty("text", text);
            entry.addProperty("from", fromChinese ? "zh" : "en");
            entry.addProperty("result", t.text);
            data.submit("translation", entry);
            JsonArray reply = new JsonArray();
            reply.add(0);
            reply.add(t.text);
            reply.add(t.audio);
            reply.add(t.audio.isEmpty() ? "" : Endpoints.fileUrl(server, t.audio));
            return Reply.ok(reply).withFile(t.audio.isEmpty() ? new byte[0] : bytes(data.media(t.audio)));
        });

        // a recording (request mode 4, part AudioTranslate, a 16 kHz WAV): no speech recognition
        // here, so the answer tells what was received; silence or nothing gives an empty text
        server.endpoints.put("Ufiles2/translateaudio", request -> {
            boolean fromChinese = "zh".equals(request.param("source"));
            double[] stats = audioStats(request.file);
            String text = "";
            if (stats[0] >= 0.2 && stats[1] >= 0.01) {
                text = fromChinese
                        ? String.format(Locale.US, "(Received about %.1f seconds of Chinese speech. Speech cannot be"
                        + " recognised here; please type the words instead.)", stats[0])
                        : String.format(Locale.US, "（收到一段约 %.1f 秒的英语录音。这里无法识别语音内容，请改用文字输入。）", stats[0]);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", request.param("userid"));
            entry.addProperty("seconds", stats[0]);
            entry.addProperty("peak", stats[1]);
            entry.addProperty("from", fromChinese ? "zh" : "en");
            data.submit("translateaudio", entry);
            JsonArray reply = new JsonArray();
            reply.add(0);
            reply.add(text);
            reply.add("");
            reply.add("");
            return Reply.ok(reply).withFile(new byte[0]);
        });

        // a photo (request mode 3, part ImgTranslate, a JPEG): no text recognition here, so the
        // answer is code 1 with what the picture is (its size and main colour), which the app shows
        // as "这好像是…"
        server.endpoints.put("Ufiles2/translateimg", request -> {
            String text = describePicture(data, request.file);
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", request.param("userid"));
            entry.addProperty("bytes", request.file == null ? 0 : request.file.length);
            entry.addProperty("result", text);
            data.submit("translateimg", entry);
            JsonArray reply = new JsonArray();
            reply.add(1);
            reply.add(text);
            return Reply.ok(reply);
        });

        // ---- dictionary ---------------------------------------------------------------------

        // a word of the book: word, hanz (1 = Chinese, looked up by meaning). One row [wordId, word,
        // phonetic, meanings "\r\n", audioName, audioUrl, examples "en##zh[##audioName##audioUrl]"
        // "\r\n", pictureUrl,
        // videoName, videoUrl], or no row when the book has no such word
        server.endpoints.put("Ufiles2/newdict", request -> {
            String query = request.param("word").trim();
            boolean chinese = request.intParam("hanz") == 1 || CHINESE.matcher(query).find();
            JsonObject word = query.isEmpty() ? null : chinese ? wordByMeaning(data, query) : wordBySpelling(data, query);
            JsonArray rows = new JsonArray();
            if (word != null) {
                rows.add(dictRow(server, word));
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", request.param("userid"));
            entry.addProperty("word", query);
            entry.addProperty("found", word == null ? 0 : word.get("id").getAsInt());
            data.submit("dictlookup", entry);
            return Reply.ok(rows);
        });

        // the dictionary's fallback: word, from ("zh"/"en") -> [text, audioName, audioUrl]; the
        // text is the gloss, then one line per word glossed; "" when nothing could be translated
        server.endpoints.put("Picturedict/dicttranslate", request -> {
            String text = request.param("word").trim();
            String from = request.param("from");
            boolean fromChinese = "zh".equals(from) || !"en".equals(from) && CHINESE.matcher(text).find();
            Translation t = new Gloss(data).translate(text, fromChinese);
            StringBuilder lines = new StringBuilder(t.text);
            if (!t.text.isEmpty() && t.pairs.size() > 1) {
                for (String[] pair : t.pairs) {
                    lines.append("\r\n").append(pair[0]).append("：").append(pair[1]);
                }
            }
            JsonArray reply = new JsonArray();
            reply.add(lines.toString());
            reply.add(t.audio);
            reply.add(t.audio.isEmpty() ? "" : Endpoints.fileUrl(server, t.audio));
            return Reply.ok(reply);
        });
    }

    // ---- exercise rows and the stored answers ------------------------------------------------

    /**
     * An exercise as the app reads it: 0 id, 1 type, 2 stem, 3 options / image names / questions,
     * 4 image URLs (types 2 and 6), 5 key, 6 media file (a picture for types 1 and 15, else a
     * recording), 7 its URL, 8 tip / options of type 15 / tails of type 16, 9 explanations of type
     * 15, 10 extra, 11 stars of the last answer (-1 none), 12 its score100, 13 the answer ("-1").
     */
    static JsonArray exerRow(StandInServer server, JsonObject exer, JsonObject answer) {
        int type = exer.get("type").getAsInt();
        String items = joined(exer.get("items"));
        String media = str(exer, "media");
        JsonArray r = new JsonArray();
        r.add(exer.get("id").getAsInt());
        r.add(type);
        r.add(str(exer, "stem"));
        r.add(items);
        r.add(type == 2 || type == 6 ? urls(server, items) : "");
        r.add(joined(exer.get("key")));
        r.add(media);
        r.add(mediaUrl(server, media));
        r.add(joined(exer.get("tip")));
        r.add(joined(exer.get("notes")));
        r.add(joined(exer.get("extra")));
        r.add(answer == null ? -1 : answer.get("score5").getAsInt());
        r.add(answer == null ? 0 : answer.get("score100").getAsInt());
        r.add(answer == null ? "-1" : answer.get("answer").getAsString());
        return r;
    }

    /** A string as it is; a list joined by CRLF; a list of lists: each joined by CRLF, then by "^". */
    static String joined(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (!e.isJsonArray()) {
            return e.getAsString();
        }
        List<String> parts = new ArrayList<>();
        boolean nested = false;
        for (JsonElement item : e.getAsJsonArray()) {
            nested |= item.isJsonArray();
            parts.add(joined(item));
        }
        return String.join(nested ? "^" : "\r\n", parts);
    }

    /** The download URLs of CRLF-separated media names, "" for a name the data has no file for. */
    static String urls(StandInServer server, String names) {
        StringBuilder b = new StringBuilder();
        String[] list = names.split("\r\n");
        for (int i = 0; i < list.length; i++) {
            if (i > 0) {
                b.append("\r\n");
            }
            b.append(mediaUrl(server, list[i].trim()));
        }
        return b.toString();
    }

    static String mediaUrl(StandInServer server, String name) {
        return name.isEmpty() || server.data.media(name) == null ? "" : Endpoints.fileUrl(server, name);
    }

    static int unitOf(JsonObject exer) {
        return exer.get("unit").getAsInt();
    }

    static boolean freeUnit(SampleData data, int unitId) {
        JsonObject unit = data.find("units", "_id", unitId);
        return unit != null && Endpoints.intOf(unit, "free") > 0;
    }

    /** null when the unit's exercises may be had, else the refusal. */
    static Reply refuseUnit(SampleData data, int unitId) {
        JsonObject unit = data.find("units", "_id", unitId);
        if (unit == null) {
            return Reply.error("没有这个单元。");
        }
        if (Endpoints.intOf(unit, "free") <= 0) {
            return Reply.error("该单元需要购买后才能练习。");
        }
        return null;
    }

    static long seq(JsonObject o) {
        return o.get("seq").getAsLong();
    }

    static boolean byUser(JsonObject o, String user) {
        return o.get("userid").getAsString().equals(user);
    }

    /** The last set the user started in the unit, or null. */
    static JsonObject latestInit(SampleData data, String user, int unitId) {
        JsonObject last = null;
        for (JsonObject init : data.submitted("exerinit")) {
            if (byUser(init, user) && init.get("unitid").getAsInt() == unitId && (last == null || seq(init) > seq(last))) {
                last = init;
            }
        }
        return last;
    }

    static int countInits(SampleData data, String user, int unitId) {
        int n = 0;
        for (JsonObject init : data.submitted("exerinit")) {
            if (byUser(init, user) && init.get("unitid").getAsInt() == unitId) {
                n++;
            }
        }
        return n;
    }

    /** The user's latest answer per exercise of the unit (0 = any unit) given after `after`. */
    static Map<Integer, JsonObject> latestAnswers(SampleData data, String user, int unitId, long after) {
        Map<Integer, JsonObject> latest = new HashMap<>();
        for (JsonObject answer : data.submitted("exersubmit")) {
            if (!byUser(answer, user) || seq(answer) <= after || unitId != 0 && answer.get("unitid").getAsInt() != unitId) {
                continue;
            }
            int id = answer.get("exerid").getAsInt();
            JsonObject before = latest.get(id);
            if (before == null || seq(answer) > seq(before)) {
                latest.put(id, answer);
            }
        }
        return latest;
    }

    /**
     * {score 0..100 or -1 when nothing of the set was answered, items right (3 stars up), items}
     * for the user's last set in the unit: the score is the share of all possible stars, as the
     * app's result page counts it.
     */
    static int[] lastSetScore(SampleData data, String user, int unitId) {
        JsonObject init = latestInit(data, user, unitId);
        if (init == null) {
            return new int[]{-1, 0, 0};
        }
        Map<Integer, JsonObject> answers = latestAnswers(data, user, unitId, seq(init));
        JsonArray items = init.getAsJsonArray("items");
        int stars = 0;
        int right = 0;
        int answered = 0;
        for (JsonElement e : items) {
            JsonObject answer = answers.get(e.getAsInt());
            int s = answer == null ? -1 : answer.get("score5").getAsInt();
            if (s >= 0) {
                answered++;
                stars += s;
                if (s >= 3) {
                    right++;
                }
            }
        }
        int count = items.size();
        int score = answered == 0 || count == 0 ? -1 : Math.round(stars * 100.0f / (5 * count));
        return new int[]{score, right, count};
    }

    /**
     * The exercise ids in the user's wrong-answer book, in the order they came in: a wrong answer
     * (0-2 stars) or "add" puts one in, "remove" takes it out; the latest of these decides.
     */
    static Set<Integer> bookIds(SampleData data, String user) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject answer : data.submitted("exersubmit")) {
            int s = answer.get("score5").getAsInt();
            if (byUser(answer, user) && s >= 0 && s < 3) {
                events.add(answer);
            }
        }
        for (JsonObject edit : data.submitted("exerbookedit")) {
            if (byUser(edit, user)) {
                events.add(edit);
            }
        }
        Collections.sort(events, (a, b) -> Long.compare(seq(a), seq(b)));
        Set<Integer> book = new LinkedHashSet<>();
        for (JsonObject event : events) {
            Integer id = event.get("exerid").getAsInt();
            if (event.has("action") && "remove".equals(event.get("action").getAsString())) {
                book.remove(id);
            } else if (!book.contains(id)) {
                book.add(id);
            }
        }
        return book;
    }

    static List<JsonObject> bookExercises(SampleData data, String user) {
        List<JsonObject> list = new ArrayList<>();
        for (Integer id : bookIds(data, user)) {
            JsonObject exer = data.find("exerItems", "id", id);
            if (exer != null && freeUnit(data, unitOf(exer))) {
                list.add(exer);
            }
        }
        return list;
    }

    // ---- dictionary ------------------------------------------------------------------------------

    static JsonObject wordBySpelling(SampleData data, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        for (String form : forms(q)) {
            for (JsonObject word : objects(data, "wordWords")) {
                if (str(word, "word").trim().toLowerCase(Locale.ROOT).equals(form)) {
                    return word;
                }
            }
        }
        return null;
    }

    /** The book word one of whose meanings is the query; else one whose meaning holds it. */
    static JsonObject wordByMeaning(SampleData data, String query) {
        for (JsonObject word : objects(data, "wordWords")) {
            for (String sense : senses(str(word, "meaning"))) {
                if (sense.equals(query) || sense.endsWith("的") && sense.substring(0, sense.length() - 1).equals(query)) {
                    return word;
                }
            }
        }
        for (JsonObject word : objects(data, "wordWords")) {
            if (str(word, "meaning").contains(query)) {
                return word;
            }
        }
        return null;
    }

    static JsonArray dictRow(StandInServer server, JsonObject word) {
        SampleData data = server.data;
        int id = word.get("id").getAsInt();
        String spelling = str(word, "word");
        List<String> examples = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        if (!str(word, "sentence").isEmpty()) {
            String said = mediaUrl(server, str(word, "sentenceAudio"));
            examples.add(str(word, "sentence") + "##" + str(word, "sentenceCn")
                    + (said.isEmpty() ? "" : "##" + str(word, "sentenceAudio") + "##" + said));
            seen.add(normEn(str(word, "sentence")));
        }
        Pattern whole = Pattern.compile("\\b" + Pattern.quote(spelling) + "\\b", Pattern.CASE_INSENSITIVE);
        for (JsonObject s : objects(data, "textSentences")) {
            String en = str(s, "en");
            if (examples.size() < 3 && whole.matcher(en).find() && seen.add(normEn(en))) {
                examples.add(en + "##" + str(s, "cn"));
            }
        }
        String video = "";
        for (JsonObject v : objects(data, "wordVideos")) {
            if (Endpoints.intOf(v, "word") == id && data.media(str(v, "video")) != null) {
                video = str(v, "video");
                break;
            }
        }
        String audio = data.media(str(word, "audio")) == null ? "" : str(word, "audio");
        JsonArray r = new JsonArray();
        r.add(id);
        r.add(spelling);
        r.add(str(word, "phonetic").replace("/", "").trim());
        r.add(String.join("\r\n", str(word, "meaning").split("\\|")));
        r.add(audio);
        r.add(mediaUrl(server, audio));
        r.add(String.join("\r\n", examples));
        r.add(mediaUrl(server, str(word, "image")));
        r.add(video);
        r.add(mediaUrl(server, video));
        return r;
    }

    // ---- translation: a word-by-word gloss from the book's own words ---------------------------

    static boolean fromChinese(String source, String text) {
        if ("zh".equals(source)) {
            return true;
        }
        return !"en".equals(source) && CHINESE.matcher(text).find();
    }

    /** A translation: its text ("" = nothing known), the audio of its one word, what was glossed. */
    static final class Translation {
        String text = "";
        String audio = "";
        final List<String[]> pairs = new ArrayList<>();
    }

    /**
     * The glossary: the book's words (wordWords: word and meanings), the trans* glossary of
     * exercise.json, and a sentence memory of every English/Chinese pair the data set holds (word
     * examples, textbook sentences, video, song, rhyme and pattern lines, read-aloud exercises).
     */
    static final class Gloss {
        final Map<String, String> enZh = new HashMap<>();
        final Map<String, String> zhEn = new HashMap<>();
        final Map<String, String> sentences = new HashMap<>();
        final Map<String, String> audio = new HashMap<>();
        int maxWords = 1;
        int maxChars = 1;

        Gloss(SampleData data) {
            for (JsonObject w : objects(data, "wordWords")) {
                String en = str(w, "word").trim();
                if (en.isEmpty()) {
                    continue;
                }
                List<String> senses = senses(str(w, "meaning"));
                if (!senses.isEmpty()) {
                    putEn(en, senses.get(0));
                }
                for (String sense : senses) {
                    putZh(sense, en);
                    if (sense.endsWith("的") && sense.length() > 1) {
                        putZh(sense.substring(0, sense.length() - 1), en);
                    }
                }
                String file = str(w, "audio");
                if (!file.isEmpty() && data.media(file) != null) {
                    audio.put(en.toLowerCase(Locale.ROOT), file);
                }
                pair(str(w, "sentence"), str(w, "sentenceCn"));
            }
            for (JsonObject g : objects(data, "transGlossary")) {
                String en = str(g, "en").trim();
                String zh = str(g, "zh").trim();
                if (!en.isEmpty()) {
                    putEn(en, zh);
                }
                if (!zh.isEmpty()) {
                    putZh(zh, en);
                }
            }
            for (JsonObject s : objects(data, "textSentences")) {
                pair(str(s, "en"), str(s, "cn"));
            }
            for (String kind : new String[]{"videoItems", "songItems", "rhymeItems", "patternItems"}) {
                for (JsonObject item : objects(data, kind)) {
                    pair(str(item, "en"), str(item, "cn"));
                    JsonElement lines = item.get("lines");
                    if (lines != null && lines.isJsonArray()) {
                        for (JsonElement line : lines.getAsJsonArray()) {
                            if (line.isJsonObject()) {
                                pair(str(line.getAsJsonObject(), "en"), str(line.getAsJsonObject(), "cn"));
                            }
                        }
                    }
                }
            }
            for (JsonObject exer : objects(data, "exerItems")) {
                if (Endpoints.intOf(exer, "type") == 8) {
                    pair(str(exer, "stem"), str(exer, "key"));
                }
            }
        }

        private void putEn(String en, String zh) {
            String key = en.toLowerCase(Locale.ROOT);
            if (!enZh.containsKey(key)) {
                enZh.put(key, zh);
                maxWords = Math.max(maxWords, key.split(" ").length);
            }
        }

        private void putZh(String zh, String en) {
            if (!zhEn.containsKey(zh)) {
                zhEn.put(zh, en);
                maxChars = Math.max(maxChars, zh.length());
            }
        }

        private void pair(String en, String zh) {
            String enKey = normEn(en);
            String zhKey = normZh(zh);
            if (enKey.isEmpty() || zhKey.isEmpty() || !CHINESE.matcher(zh).find()) {
                return;
            }
            if (!sentences.containsKey(enKey)) {
                sentences.put(enKey, zh.trim());
            }
            if (!sentences.containsKey(zhKey)) {
                sentences.put(zhKey, stripTags(en).trim());
            }
        }

        /** Sentence by sentence: one the data set has gets its translation, others a word gloss. */
        Translation translate(String text, boolean fromChinese) {
            Translation t = new Translation();
            StringBuilder out = new StringBuilder();
            int known = 0;
            Matcher m = SENTENCE.matcher(text.replaceAll("[\r\n]+", " "));
            while (m.find()) {
                String sentence = m.group().trim();
                if (sentence.isEmpty()) {
                    continue;
                }
                String key = fromChinese ? normZh(sentence) : normEn(sentence);
                String piece = key.isEmpty() ? null : sentences.get(key);
                if (piece != null) {
                    known++;
                    t.pairs.add(new String[]{sentence, piece});
                } else {
                    int[] count = new int[1];
                    piece = fromChinese ? zhToEn(sentence, count, t.pairs) : enToZh(sentence, count, t.pairs);
                    known += count[0];
                }
                // English answers have a space between sentences, Chinese ones none
                if (fromChinese && out.length() > 0 && !piece.isEmpty()) {
                    out.append(' ');
                }
                out.append(piece);
            }
            if (known == 0) {
                return t;
            }
            t.text = out.toString().trim();
            if (fromChinese) {
                String word = t.text.replaceAll("[^A-Za-z' ]", "").trim().toLowerCase(Locale.ROOT);
                if (audio.containsKey(word)) {
                    t.audio = audio.get(word);
                }
            }
            return t;
        }

        private String enToZh(String sentence, int[] known, List<String[]> pairs) {
            List<String> tokens = new ArrayList<>();
            Matcher m = TOKEN.matcher(sentence);
            while (m.find()) {
                tokens.add(m.group());
            }
            StringBuilder out = new StringBuilder();
            int i = 0;
            while (i < tokens.size()) {
                String token = tokens.get(i);
                if (!Character.isLetter(token.charAt(0)) || CHINESE.matcher(token).find()) {
                    out.append(zhPunct(token));
                    i++;
                    continue;
                }
                int run = 0;
                while (i + run < tokens.size() && Character.isLetter(tokens.get(i + run).charAt(0))
                        && !CHINESE.matcher(tokens.get(i + run)).find()) {
                    run++;
                }
                String zh = null;
                String source = token;
                int used = 1;
                for (int n = Math.min(maxWords, run); n >= 1 && zh == null; n--) {
                    String phrase = String.join(" ", tokens.subList(i, i + n)).toLowerCase(Locale.ROOT);
                    for (String form : n == 1 ? forms(phrase) : Collections.singletonList(phrase)) {
                        if (enZh.containsKey(form)) {
                            zh = enZh.get(form);
                            source = String.join(" ", tokens.subList(i, i + n));
                            used = n;
                            break;
                        }
                    }
                }
                if (zh != null) {
                    known[0]++;
                    if (!zh.isEmpty()) {
                        out.append(zh);
                        pairs.add(new String[]{source, zh});
                    }
                    i += used;
                } else {
                    char last = out.length() == 0 ? ' ' : out.charAt(out.length() - 1);
                    if (Character.isLetterOrDigit(last) && last < 0x2E80) {
                        out.append(' ');
                    }
                    out.append(token);
                    i++;
                }
            }
            return out.toString();
        }

        private String zhToEn(String sentence, int[] known, List<String[]> pairs) {
            List<String> words = new ArrayList<>();
            StringBuilder unknown = new StringBuilder();
            int i = 0;
            while (i < sentence.length()) {
                char c = sentence.charAt(i);
                if (CHINESE.matcher(String.valueOf(c)).matches()) {
                    String en = null;
                    int used = 0;
                    for (int n = Math.min(maxChars, sentence.length() - i); n >= 1; n--) {
                        String key = sentence.substring(i, i + n);
                        if (zhEn.containsKey(key)) {
                            en = zhEn.get(key);
                            used = n;
                            break;
                        }
                    }
                    if (en == null) {
                        unknown.append(c);
                        i++;
                        continue;
                    }
                    flush(unknown, words);
                    if (!en.isEmpty()) {
                        known[0]++;
                        words.add(en);
                        pairs.add(new String[]{sentence.substring(i, i + used), en});
                    }
                    i += used;
                    continue;
                }
                flush(unknown, words);
                if (Character.isLetterOrDigit(c)) {
                    int start = i;
                    while (i < sentence.length() && (Character.isLetterOrDigit(sentence.charAt(i)) || sentence.charAt(i) == '\'')
                            && !CHINESE.matcher(String.valueOf(sentence.charAt(i))).matches()) {
                        i++;
                    }
                    words.add(sentence.substring(start, i));
                    continue;
                }
                if (!Character.isWhitespace(c)) {
                    words.add("\u0000" + enPunct(c));
                }
                i++;
            }
            flush(unknown, words);
            StringBuilder out = new StringBuilder();
            for (String w : words) {
                if (w.startsWith("\u0000")) {
                    out.append(w.substring(1));
                } else {
                    if (out.length() > 0) {
                        out.append(' ');
                    }
                    out.append(w);
                }
            }
            String s = out.toString().trim();
            return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }

        private static void flush(StringBuilder unknown, List<String> words) {
            if (unknown.length() > 0) {
                words.add(unknown.toString());
                unknown.setLength(0);
            }
        }
    }

    /** A word and the forms it may be listed under (plurals, third person). */
    static List<String> forms(String word) {
        List<String> forms = new ArrayList<>();
        forms.add(word);
        if (word.endsWith("ies") && word.length() > 4) {
            forms.add(word.substring(0, word.length() - 3) + "y");
        }
        if (word.endsWith("es") && word.length() > 3) {
            forms.add(word.substring(0, word.length() - 2));
        }
        if (word.endsWith("s") && word.length() > 2) {
            forms.add(word.substring(0, word.length() - 1));
        }
        return forms;
    }

    /** "adj. 红色的|n. 红色" -> [红色的, 红色]: each meaning without its part of speech, each alternative. */
    static List<String> senses(String meaning) {
        List<String> list = new ArrayList<>();
        for (String part : meaning.split("\\|")) {
            String p = part.trim().replaceFirst("^[a-z]+\\.\\s*", "");
            for (String alt : p.split("[；;，,/]")) {
                String a = alt.trim();
                if (!a.isEmpty() && !list.contains(a)) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    static String stripTags(String s) {
        return s.replaceAll("<[^>]*>", "");
    }

    static String normEn(String s) {
        return stripTags(s).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9']+", " ").trim();
    }

    static String normZh(String s) {
        return stripTags(s).replaceAll("[\\p{P}\\p{S}\\s]+", "");
    }

    static String zhPunct(String p) {
        switch (p) {
            case ",": return "，";
            case ".": return "。";
            case "?": return "？";
            case "!": return "！";
            case ";": return "；";
            case ":": return "：";
            default: return p;
        }
    }

    static String enPunct(char c) {
        switch (c) {
            case '，': case '、': return ",";
            case '。': return ".";
            case '？': return "?";
            case '！': return "!";
            case '；': return ";";
            case '：': return ":";
            case '“': case '”': return "\"";
            case '…': return "...";
            default: return String.valueOf(c);
        }
    }

    // ---- what a recording and a picture are ------------------------------------------------------

    /**
     * {seconds, peak 0..1, rms 0..1} of a WAV (its fmt and data chunks) or of raw 16 kHz 16-bit
     * mono PCM; zeros for nothing.
     */
    static double[] audioStats(byte[] file) {
        if (file == null || file.length == 0) {
            return new double[]{0, 0, 0};
        }
        int rate = 16000;
        int channels = 1;
        int bits = 16;
        int start = 0;
        int length = file.length;
        if (file.length >= 12 && new String(file, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("RIFF")) {
            int at = 12;
            start = -1;
            while (at + 8 <= file.length) {
                String id = new String(file, at, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                int size = le(file, at + 4, 4);
                if (id.equals("fmt ") && at + 24 <= file.length) {
                    channels = Math.max(1, le(file, at + 10, 2));
                    rate = Math.max(1, le(file, at + 12, 4));
                    bits = le(file, at + 22, 2);
                } else if (id.equals("data")) {
                    start = at + 8;
                    length = Math.max(0, Math.min(size, file.length - start));
                    break;
                }
                if (size < 0) {
                    break;
                }
                at += 8 + size + (size & 1);
            }
            if (start < 0) {
                return new double[]{0, 0, 0};
            }
        }
        int bytesPerSample = Math.max(1, bits / 8);
        int samples = length / bytesPerSample;
        double peak = 0;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int at = start + i * bytesPerSample;
            double v = bytesPerSample == 1 ? ((file[at] & 0xff) - 128) / 128.0 : (short) le(file, at + bytesPerSample - 2, 2) / 32768.0;
            peak = Math.max(peak, Math.abs(v));
            sum += v * v;
        }
        double seconds = samples / (double) (rate * channels);
        return new double[]{seconds, peak, samples == 0 ? 0 : Math.sqrt(sum / samples)};
    }

    private static int le(byte[] b, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | b[at + i] & 0xff;
        }
        return v;
    }

    /** "一张 W×H 像素、以X色为主的图片，这里认不出图上的文字。"; "" for nothing received. */
    static String describePicture(SampleData data, byte[] file) {
        if (file == null || file.length == 0) {
            return "";
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(file));
        } catch (IOException | RuntimeException e) {
            image = null;
        }
        if (image == null) {
            return String.format(Locale.US, "一份 %d KB 的文件，不是能打开的图片。", (file.length + 1023) / 1024);
        }
        int w = image.getWidth();
        int h = image.getHeight();
        long r = 0;
        long g = 0;
        long b = 0;
        long n = 0;
        int step = Math.max(1, Math.max(w, h) / 100);
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int rgb = image.getRGB(x, y);
                r += rgb >> 16 & 0xff;
                g += rgb >> 8 & 0xff;
                b += rgb & 0xff;
                n++;
            }
        }
        String colour = "";
        long best = Long.MAX_VALUE;
        for (JsonObject c : objects(data, "transColours")) {
            int rgb = Integer.parseInt(str(c, "rgb"), 16);
            long dr = r / n - (rgb >> 16 & 0xff);
            long dg = g / n - (rgb >> 8 & 0xff);
            long db = b / n - (rgb & 0xff);
            long d = dr * dr + dg * dg + db * db;
            if (d < best) {
                best = d;
                colour = str(c, "zh");
            }
        }
        return colour.isEmpty()
                ? String.format(Locale.US, "一张 %d×%d 像素的图片，这里认不出图上的文字。", w, h)
                : String.format(Locale.US, "一张 %d×%d 像素、以%s为主的图片，这里认不出图上的文字。", w, h, colour);
    }

    // ---- small helpers -----------------------------------------------------------------------

    /** The objects of a top-level array of the data set; none when it is not there. */
    static List<JsonObject> objects(SampleData data, String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = data.root.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    list.add(item.getAsJsonObject());
                }
            }
        }
        return list;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** "(1,2,3)" -> {1, 2, 3} */
    static Set<Integer> intSet(String list) {
        Set<Integer> set = new LinkedHashSet<>();
        for (String part : list.replaceAll("[()\\[\\]\\s]", "").split(",")) {
            if (!part.isEmpty()) {
                int n = parseInt(part, Integer.MIN_VALUE);
                if (n != Integer.MIN_VALUE) {
                    set.add(n);
                }
            }
        }
        return set;
    }

    static JsonArray row(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof Number) {
                a.add((Number) v);
            } else {
                a.add(String.valueOf(v));
            }
        }
        return a;
    }

    static byte[] bytes(File file) {
        try {
            return file == null ? new byte[0] : Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
