/*
 * STAND-IN (part of the stand-in server, see StandInServer): the endpoints of the textbook,
 * tap-to-read (diandu), dictation, notes, listening and spoken columns, answered from the sample
 * data in data/reading.json (sentences, pages, notes, listening sets, spoken lessons), the book's
 * units in data/sample.json and the book's word list (key wordWords, data/words.json). A paid unit
 * (free 0) stays locked: its content is never sent and the server never says bought. What the app
 * submits (listening attempts and answers, tap-to-read pages done) is stored and later queries
 * answer from it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import server.StandInServer.Reply;
import server.StandInServer.Request;

public final class ReadingEndpoints {
    /** The message the app shows for content of a unit that was not bought. */
    static final String NOT_BOUGHT = "请检查您是否已购买本书。";
    /** Orders the stored submissions, so a query can tell what came after a new attempt began. */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private ReadingEndpoints() {
    }

    static void register(StandInServer server) {
        SampleData data = server.data;

        // 118 textbook sentences of a unit: 45 positional columns (see sentenceRow). A paid unit
        // gets one row whose id is 0, which the app reads as "not bought".
        server.endpoints.put("bookdata/sentancelist2", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = unit(data, unitId, request.intParam("bookid"));
            if (unit == null) {
                return Reply.error("没有这个单元。");
            }
            JsonArray rows = new JsonArray();
            if (!free(unit)) {
                JsonArray locked = new JsonArray();
                locked.add(0);
                rows.add(locked);
                return Reply.ok(rows);
            }
            for (JsonObject sentence : data.where("textSentences", "unit", unitId)) {
                rows.add(sentenceRow(server, sentence));
            }
            return Reply.ok(rows);
        });

        // 119 one word of the book for the textbook's word dialog:
        // [wordid, word, phonetic, meaning, audio, audioURL, picture, pictureURL, video, videoURL, examples]
        server.endpoints.put("bookdata/textword", request -> {
            JsonObject word = data.find("wordWords", "id", request.intParam("wordid"));
            if (word == null) {
                return Reply.error("没有这个单词。");
            }
            JsonObject unit = data.find("units", "_id", Endpoints.intOf(word, "unit"));
            if (unit != null && !free(unit)) {
                return Reply.error(NOT_BOUGHT);
            }
            String audio = str(word, "audio");
            String picture = str(word, "image");
            String video = "";
            for (JsonObject v : data.where("wordVideos", "word", Endpoints.intOf(word, "id"))) {
                // only a video the server can hand out
                if (data.media(str(v, "video")) != null) {
                    video = str(v, "video");
                }
            }
            StringBuilder examples = new StringBuilder();
            if (!str(word, "sentence").isEmpty()) {
                examples.append(str(word, "sentence")).append("<br>").append(str(word, "sentenceCn"));
            }
            JsonArray row = new JsonArray();
            row.add(Endpoints.intOf(word, "id"));
            row.add(str(word, "word"));
            row.add(str(word, "phonetic"));
            row.add(str(word, "meaning").replace("|", "<br>"));
            row.add(audio);
            row.add(url(server, audio));
            row.add(picture);
            row.add(url(server, picture));
            row.add(video);
            row.add(url(server, video));
            row.add(examples.toString());
            JsonArray rows = new JsonArray();
            rows.add(row);
            return Reply.ok(rows);
        });

        // 153 tap-to-read pages of a unit: [pageid, page number, image, imageURL, done by this
        // user 0/1, spots], each spot [start, end, Chinese, left, right, top, bottom (fractions of
        // the page), English, mp3 name, spot id, display name]. A paid unit: page id -1.
        server.endpoints.put("bookdata/unitpages", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = unit(data, unitId, request.intParam("bookid"));
            if (unit == null) {
                return Reply.error("没有这个单元。");
            }
            JsonArray rows = new JsonArray();
            if (!free(unit)) {
                JsonArray locked = new JsonArray();
                locked.add(-1);
                rows.add(locked);
                return Reply.ok(rows);
            }
            String userId = request.param("userid");
            for (JsonObject page : data.where("dianduPages", "unit", unitId)) {
                int pageId = Endpoints.intOf(page, "id");
                JsonArray spots = new JsonArray();
                for (JsonElement e : page.getAsJsonArray("spots")) {
                    JsonObject spot = e.getAsJsonObject();
                    JsonObject sentence = data.find("textSentences", "id", Endpoints.intOf(spot, "sentence"));
                    if (sentence == null) {
                        continue;
                    }
                    JsonArray rect = spot.getAsJsonArray("rect");
                    JsonArray s = new JsonArray();
                    s.add(sentence.get("start"));
                    s.add(sentence.get("end"));
                    s.add(str(sentence, "cn"));
                    s.add(rect.get(0));
                    s.add(rect.get(1));
                    s.add(rect.get(2));
                    s.add(rect.get(3));
                    s.add(str(sentence, "en"));
                    s.add(str(sentence, "audio"));
                    s.add(Endpoints.intOf(spot, "id"));
                    s.add(spot.has("name") ? str(spot, "name") : str(sentence, "en"));
                    spots.add(s);
                }
                JsonArray row = new JsonArray();
                row.add(pageId);
                row.add(Endpoints.intOf(page, "page"));
                row.add(str(page, "image"));
                row.add(url(server, str(page, "image")));
                row.add(pageDone(data, userId, pageId) ? 1 : 0);
                row.add(spots);
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 154 the sound files the unit's tap-to-read spots play: [name, URL]; a paid unit: "-1".
        server.endpoints.put("bookdata/unitmp3", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = unit(data, unitId, request.intParam("bookid"));
            if (unit == null) {
                return Reply.error("没有这个单元。");
            }
            JsonArray rows = new JsonArray();
            if (!free(unit)) {
                rows.add(Endpoints.strings("-1", ""));
                return Reply.ok(rows);
            }
            Set<String> names = new LinkedHashSet<>();
            for (JsonObject page : data.where("dianduPages", "unit", unitId)) {
                for (JsonElement e : page.getAsJsonArray("spots")) {
                    JsonObject sentence = data.find("textSentences", "id",
                            Endpoints.intOf(e.getAsJsonObject(), "sentence"));
                    if (sentence != null && !str(sentence, "audio").isEmpty()) {
                        names.add(str(sentence, "audio"));
                    }
                }
            }
            for (String name : names) {
                rows.add(Endpoints.strings(name, url(server, name)));
            }
            return Reply.ok(rows);
        });

        // 155 a tap-to-read page read through: stored once per user and page; the page list then
        // shows it done. Reply [pageid, 1].
        server.endpoints.put("userdata/ddpagedone", request -> {
            int pageId = request.intParam("pageid");
            JsonObject page = data.find("dianduPages", "id", pageId);
            if (page == null) {
                return Reply.error("没有这个页面。");
            }
            JsonObject unit = unit(data, Endpoints.intOf(page, "unit"), request.intParam("bookid"));
            if (unit == null || !free(unit)) {
                return Reply.error(NOT_BOUGHT);
            }
            String userId = request.param("userid");
            if (!pageDone(data, userId, pageId)) {
                JsonObject done = new JsonObject();
                done.addProperty("userid", userId);
                done.addProperty("bookid", request.intParam("bookid"));
                done.addProperty("pageid", pageId);
                data.submit("ddpagedone", done);
            }
            JsonArray reply = new JsonArray();
            reply.add(pageId);
            reply.add(1);
            return Reply.ok(reply);
        });

        // 33 dictation words of a unit, from the book's word list:
        // [word, meaning, phonetic, audio, audioURL, sentenceAudio, sentenceAudioURL, level type]
        server.endpoints.put("bookdata/dictationword", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = unit(data, unitId, request.intParam("bookid"));
            if (unit == null) {
                return Reply.error("没有这个单元。");
            }
            if (!free(unit)) {
                return Reply.error(NOT_BOUGHT);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject entry : data.where("dictationWords", "unit", unitId)) {
                JsonObject word = bookWord(data, unitId, str(entry, "word"));
                if (word == null) {
                    continue;
                }
                JsonArray row = new JsonArray();
                row.add(str(word, "word"));
                row.add(str(word, "meaning").replace("|", "；"));
                row.add(str(word, "phonetic"));
                row.add(str(word, "audio"));
                row.add(url(server, str(word, "audio")));
                row.add(str(word, "sentenceAudio"));
                row.add(url(server, str(word, "sentenceAudio")));
                row.add(Endpoints.intOf(entry, "type"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 114 dictation texts of a unit: its textbook sentences,
        // [id, English, Chinese, audio, audioURL, start s, end s]
        server.endpoints.put("diandu2/dictationtext", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = data.find("units", "_id", unitId);
            if (unit == null) {
                return Reply.error("没有这个单元。");
            }
            if (!free(unit)) {
                return Reply.error(NOT_BOUGHT);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject sentence : data.where("textSentences", "unit", unitId)) {
                JsonArray row = new JsonArray();
                row.add(Endpoints.intOf(sentence, "id"));
                row.add(str(sentence, "en"));
                row.add(str(sentence, "cn"));
                row.add(str(sentence, "audio"));
                row.add(url(server, str(sentence, "audio")));
                row.add(sentence.get("start"));
                row.add(sentence.get("end"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 170 notes of a unit: [NoteID, NoteTitle, NoteContent (html)]
        server.endpoints.put("bookdata/noteslist", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = unit(data, unitId, request.intParam("bookid"));
            if (unit == null) {
                return Reply.error("没有这个单元。");
            }
            if (!free(unit)) {
                return Reply.error(NOT_BOUGHT);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject note : data.where("notes", "unit", unitId)) {
                JsonArray row = new JsonArray();
                row.add(Endpoints.intOf(note, "id"));
                row.add(str(note, "title"));
                row.add(str(note, "content"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 140 listening units: [unitId, English name, "", Chinese name, open 1 / locked 0, cover, coverURL]
        server.endpoints.put("bookdata/listeningunit", request -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.array("listeningUnits")) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject unit = unit(data, Endpoints.intOf(entry, "unit"), request.intParam("bookid"));
                if (unit == null) {
                    continue;
                }
                JsonArray row = new JsonArray();
                row.add(Endpoints.intOf(unit, "_id"));
                row.add(fullName(unit));
                row.add("");
                row.add(str(unit, "namecn"));
                row.add(free(unit) ? 1 : 0);
                row.add(str(entry, "cover"));
                row.add(url(server, str(entry, "cover")));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 142 the listening sets of a unit (see listeningRow)
        server.endpoints.put("bookdata/listeninglist", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = data.find("units", "_id", unitId);
            if (unit == null) {
                return Reply.error("没有这个单元。");
            }
            if (!free(unit)) {
                return Reply.error(NOT_BOUGHT);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject set : data.where("listeningSets", "unit", unitId)) {
                rows.add(listeningRow(server, set));
            }
            return Reply.ok(rows);
        });

        // 143 a new listening attempt: unitid, size, item0..item<size-1> (the sets' ids)
        server.endpoints.put("userdata/listeninit", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = data.find("units", "_id", unitId);
            if (unit == null || !free(unit)) {
                return Reply.error(NOT_BOUGHT);
            }
            JsonArray items = new JsonArray();
            int size = request.intParam("size");
            for (int i = 0; i < size; i++) {
                if (data.find("listeningSets", "id", request.intParam("item" + i)) != null) {
                    items.add(request.intParam("item" + i));
                }
            }
            JsonObject attempt = new JsonObject();
            attempt.addProperty("seq", SEQUENCE.incrementAndGet());
            attempt.addProperty("userid", request.param("userid"));
            attempt.addProperty("unitid", unitId);
            attempt.add("items", items);
            data.submit("listeninit", attempt);
            JsonArray reply = new JsonArray();
            reply.add(items.size());
            return Reply.ok(reply);
        });

        // 144 the answers to one listening set: unitid, exerindex, exerid, score5, score100, answer
        server.endpoints.put("userdata/submitlisten", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = data.find("units", "_id", unitId);
            if (unit == null || !free(unit)) {
                return Reply.error(NOT_BOUGHT);
            }
            int setId = request.intParam("exerid");
            if (data.find("listeningSets", "id", setId) == null) {
                return Reply.error("没有这道听力题。");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("seq", SEQUENCE.incrementAndGet());
            answer.addProperty("userid", request.param("userid"));
            answer.addProperty("unitid", unitId);
            answer.addProperty("exerindex", request.intParam("exerindex"));
            answer.addProperty("exerid", setId);
            answer.addProperty("score5", request.intParam("score5"));
            answer.addProperty("score100", request.intParam("score100"));
            answer.addProperty("answer", request.param("answer"));
            data.submit("submitlisten", answer);
            JsonArray reply = new JsonArray();
            reply.add(setId);
            reply.add(request.intParam("score5"));
            return Reply.ok(reply);
        });

        // 141 this user's last attempt in a unit (the sets of the last listeninit), each set row
        // followed by [index, score5 or -1 when not answered since, score100, answer, questions];
        // no attempt: no rows
        server.endpoints.put("exerdata/getlastlistening", request -> {
            int unitId = request.intParam("unitid");
            String userId = request.param("userid");
            JsonArray rows = new JsonArray();
            JsonObject attempt = null;
            for (JsonObject a : data.submitted("listeninit")) {
                if (a.get("userid").getAsString().equals(userId) && a.get("unitid").getAsInt() == unitId
                        && (attempt == null || a.get("seq").getAsLong() > attempt.get("seq").getAsLong())) {
                    attempt = a;
                }
            }
            if (attempt == null) {
                return Reply.ok(rows);
            }
            List<JsonObject> answers = new ArrayList<>();
            for (JsonObject s : data.submitted("submitlisten")) {
                if (s.get("userid").getAsString().equals(userId) && s.get("unitid").getAsInt() == unitId
                        && s.get("seq").getAsLong() > attempt.get("seq").getAsLong()) {
                    answers.add(s);
                }
            }
            int index = 0;
            for (JsonElement e : attempt.getAsJsonArray("items")) {
                JsonObject set = data.find("listeningSets", "id", e.getAsInt());
                if (set == null) {
                    continue;
                }
                JsonObject last = null;
                for (JsonObject s : answers) {
                    if (s.get("exerid").getAsInt() == e.getAsInt()) {
                        last = s;
                    }
                }
                JsonArray row = listeningRow(server, set);
                JsonArray questions = row.remove(9).getAsJsonArray();
                row.add(index++);
                row.add(last == null ? -1 : last.get("score5").getAsInt());
                row.add(last == null ? 0 : last.get("score100").getAsInt());
                row.add(last == null ? "" : last.get("answer").getAsString());
                row.add(questions);
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 140 spoken units: [unitId, English name, "", cover, open 1 / locked 0, coverURL, Chinese name]
        server.endpoints.put("bookdata/spokenunit", request -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.array("spokenUnits")) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject unit = unit(data, Endpoints.intOf(entry, "unit"), request.intParam("bookid"));
                if (unit == null) {
                    continue;
                }
                JsonArray row = new JsonArray();
                row.add(Endpoints.intOf(unit, "_id"));
                row.add(fullName(unit));
                row.add("");
                row.add(str(entry, "cover"));
                row.add(free(unit) ? 1 : 0);
                row.add(url(server, str(entry, "cover")));
                row.add(str(unit, "namecn"));
                rows.add(row);
            }
            return Reply.ok(rows);
        });

        // 141 spoken lessons of a unit: [id, title, text, cover, coverURL, media, mediaURL, state]
        // with state 0 for an open lesson and 1 for a locked one, whose media is not sent
        server.endpoints.put("bookdata/spokenlist", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = data.find("units", "_id", unitId);
            if (unit == null) {
                return Reply.error("没有这个单元。");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject lesson : data.where("spokenLessons", "unit", unitId)) {
                boolean open = free(unit) && Endpoints.intOf(lesson, "free") > 0;
                String media = open ? str(lesson, "media") : "";
                JsonArray row = new JsonArray();
                row.add(Endpoints.intOf(lesson, "id"));
                row.add(str(lesson, "title"));
                row.add(str(lesson, "text"));
                row.add(str(lesson, "cover"));
                row.add(url(server, str(lesson, "cover")));
                row.add(media);
                row.add(url(server, media));
                row.add(open ? 0 : 1);
                rows.add(row);
            }
            return Reply.ok(rows);
        });
    }

    /**
     * One textbook sentence as the app reads it: 0 id, 1 section, 2 section title, 3/4 audio name
     * and URL, 5 note, 6 second note, 7/8 start and end s, 9-11 the linked words as written in the
     * sentence (underlined), 12 scored, 13 phonetic line, 14 English, 15 Chinese, 16 lines shown
     * (0 both), 17/18/38 the three words' ids; per word: text, phonetic, meanings ("|"), audio name
     * and URL, examples ("|" per meaning, "en##cn") at 19-24, 25-30 and 31-36, mnemonic and word
     * forms at 39/40, 41/42 and 43/44; 37 sentence code.
     */
    static JsonArray sentenceRow(StandInServer server, JsonObject sentence) {
        SampleData data = server.data;
        int unitId = Endpoints.intOf(sentence, "unit");
        String en = str(sentence, "en");
        List<JsonObject> words = new ArrayList<>();
        if (sentence.has("words")) {
            for (JsonElement e : sentence.getAsJsonArray("words")) {
                JsonObject word = bookWord(data, unitId, e.getAsString());
                if (word != null && words.size() < 3) {
                    words.add(word);
                }
            }
        }
        String[] cols = new String[45];
        java.util.Arrays.fill(cols, "");
        for (int i = 0; i < words.size(); i++) {
            JsonObject word = words.get(i);
            String text = str(word, "word");
            int at = en.toLowerCase(Locale.ROOT).indexOf(text.toLowerCase(Locale.ROOT));
            cols[9 + i] = at >= 0 ? en.substring(at, at + text.length()) : "";
            int base = 19 + 6 * i;
            cols[base] = text;
            cols[base + 1] = str(word, "phonetic");
            String[] meanings = str(word, "meaning").split("\\|");
            cols[base + 2] = str(word, "meaning");
            cols[base + 3] = str(word, "audio");
            cols[base + 4] = url(server, str(word, "audio"));
            // the word's example sentence belongs to its first meaning
            StringBuilder examples = new StringBuilder();
            for (int m = 0; m < meanings.length; m++) {
                if (m > 0) {
                    examples.append("|");
                }
                if (m == 0 && !str(word, "sentence").isEmpty()) {
                    examples.append(str(word, "sentence")).append("##").append(str(word, "sentenceCn"));
                }
            }
            cols[base + 5] = examples.toString();
            JsonObject extra = null;
            for (JsonElement e : data.array("textWordExtras")) {
                if (str(e.getAsJsonObject(), "word").equals(text)) {
                    extra = e.getAsJsonObject();
                }
            }
            if (extra != null) {
                cols[39 + 2 * i] = str(extra, "mnemonic");
                cols[40 + 2 * i] = str(extra, "forms");
            }
        }
        String audio = str(sentence, "audio");
        JsonArray row = new JsonArray();
        for (int c = 0; c < 45; c++) {
            switch (c) {
                case 0: row.add(Endpoints.intOf(sentence, "id")); break;
                case 1: row.add(Endpoints.intOf(sentence, "section")); break;
                case 2: row.add(str(sentence, "sectionTitle")); break;
                case 3: row.add(audio); break;
                case 4: row.add(url(server, audio)); break;
                case 5: row.add(str(sentence, "note")); break;
                case 7: row.add(sentence.get("start")); break;
                case 8: row.add(sentence.get("end")); break;
                case 12: row.add(sentence.has("scored") ? Endpoints.intOf(sentence, "scored") : 1); break;
                case 14: row.add(en); break;
                case 15: row.add(str(sentence, "cn")); break;
                case 16: row.add(0); break;
                case 17: row.add(words.size() > 0 ? Endpoints.intOf(words.get(0), "id") : 0); break;
                case 18: row.add(words.size() > 1 ? Endpoints.intOf(words.get(1), "id") : 0); break;
                case 37: row.add("U" + unitId + "-S" + Endpoints.intOf(sentence, "id")); break;
                case 38: row.add(words.size() > 2 ? Endpoints.intOf(words.get(2), "id") : 0); break;
                default: row.add(cols[c]);
            }
        }
        return row;
    }

    /**
     * One listening set: [id, audio, audioURL, start, original text, 1, instruction, "", end,
     * questions], each question [n, audio, audioURL, start, end, title, choices (CRLF; picture
     * names for type 1), picture URLs (CRLF), answer, type (0 blank, 1 picture, 2 text), text].
     */
    static JsonArray listeningRow(StandInServer server, JsonObject set) {
        String audio = str(set, "audio");
        JsonArray questions = new JsonArray();
        int n = 0;
        for (JsonElement e : set.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            int type = Endpoints.intOf(q, "type");
            List<String> choices = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            if (q.has("choices")) {
                for (JsonElement c : q.getAsJsonArray("choices")) {
                    choices.add(c.getAsString());
                    urls.add(type == 1 ? url(server, c.getAsString()) : "");
                }
            }
            JsonArray row = new JsonArray();
            row.add(++n);
            row.add(audio);
            row.add(url(server, audio));
            row.add(str(q, "start"));
            row.add(str(q, "end"));
            row.add(str(q, "title"));
            row.add(String.join("\r\n", choices));
            row.add(type == 1 ? String.join("\r\n", urls) : "");
            row.add(str(q, "answer"));
            row.add(type);
            row.add(str(q, "text"));
            questions.add(row);
        }
        JsonArray row = new JsonArray();
        row.add(Endpoints.intOf(set, "id"));
        row.add(audio);
        row.add(url(server, audio));
        row.add(str(set, "start"));
        row.add(str(set, "text"));
        row.add(1);
        row.add(str(set, "instruction"));
        row.add("");
        row.add(str(set, "end"));
        row.add(questions);
        return row;
    }

    /** The unit with this id, when it belongs to the book asked for (bookid 0: any book). */
    static JsonObject unit(SampleData data, int unitId, int bookId) {
        JsonObject unit = data.find("units", "_id", unitId);
        if (unit == null || (bookId != 0 && Endpoints.intOf(unit, "book") != bookId)) {
            return null;
        }
        return unit;
    }

    /** Free units are open; the others are paid and, never bought here, stay locked. */
    static boolean free(JsonObject unit) {
        return Endpoints.intOf(unit, "free") > 0;
    }

    static String fullName(JsonObject unit) {
        if (!str(unit, "fullName").isEmpty()) {
            return str(unit, "fullName");
        }
        String name = str(unit, "unitname");
        String title = str(unit, "unittitle");
        return title.isEmpty() || title.equals(name) ? name : name + " " + title;
    }

    /** The book's word (data key wordWords) with this text, in the unit first, else anywhere. */
    static JsonObject bookWord(SampleData data, int unitId, String text) {
        JsonObject any = null;
        for (JsonElement e : data.array("wordWords")) {
            JsonObject word = e.getAsJsonObject();
            if (str(word, "word").equalsIgnoreCase(text)) {
                if (Endpoints.intOf(word, "unit") == unitId) {
                    return word;
                }
                if (any == null) {
                    any = word;
                }
            }
        }
        return any;
    }

    static boolean pageDone(SampleData data, String userId, int pageId) {
        for (JsonObject done : data.submitted("ddpagedone")) {
            if (done.get("userid").getAsString().equals(userId) && done.get("pageid").getAsInt() == pageId) {
                return true;
            }
        }
        return false;
    }

    /** A media file's download URL, or "" for no file. */
    static String url(StandInServer server, String name) {
        return name == null || name.isEmpty() ? "" : Endpoints.fileUrl(server, name);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
