/*
 * STAND-IN (part of the stand-in server, see StandInServer): the endpoints of the word columns
 * (word study, word book, memorise words, word videos), phonetics, letters and phonics blending,
 * picture books and games, plus the speech scorer. Each answer is computed from the request,
 * the sample data in data/words.json (keys word*, letter*, phonetic*, hb*, game*) and what the
 * app has submitted (word scores, word book, familiarity levels, game results, read-aloud
 * scores). Paid units stay locked: their content is refused, as an unpaid account would see it.
 * Rows are positional arrays laid out as the app's screens read them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import server.StandInServer.Reply;
import server.StandInServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public final class WordEndpoints {
    /** The word book is the unit with this id in the app; addword with it removes the word. */
    static final int WORD_BOOK_UNIT = -100;

    private WordEndpoints() {
    }

    static void register(StandInServer server) {
        SampleData data = server.data;

        // ---- word study -------------------------------------------------------------------

        // the words of a unit (book unit or letter unit), 44 slots each, [42] = practice pages
        server.endpoints.put("bookdata/wordlist3", request -> {
            int unitId = request.intParam("unitid");
            Reply refused = refuseUnit(data, unitId);
            if (refused != null) {
                return refused;
            }
            boolean withPages = request.intParam("exercise") > 0;
            Set<Integer> types = intSet(request.param("type"));
            int count = request.intParam("count");
            boolean shuffle = request.intParam("random") == 1;
            List<JsonObject> words = data.where("wordWords", "unit", unitId);
            JsonArray rows = new JsonArray();
            for (JsonObject word : words) {
                rows.add(wordRow(server, word, request.param("userid"),
                        withPages ? pages(server, word, words, types, count, shuffle) : new JsonArray()));
            }
            return Reply.ok(rows);
        });

        // a word's scores: kept per user and word; later word lists show the best of them
        server.endpoints.put("userdata/submitword", request -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", request.param("userid"));
            entry.addProperty("unitid", request.intParam("unitid"));
            entry.addProperty("wordid", request.intParam("wordid"));
            entry.addProperty("allcount", request.intParam("allcount"));
            entry.addProperty("excount", request.intParam("excount"));
            for (String key : new String[]{"readscore", "writescore", "ex1score", "ex2score"}) {
                entry.addProperty(key, request.intParam(key));
            }
            data.submit("wordscore", entry);
            return Reply.ok(row(request.intParam("wordid")));
        });

        // add a word to the word book, or remove it when sent from the word book (unit -100);
        // the app counts only the message "OK" as success
        server.endpoints.put("wordbook/addword", request -> {
            int wordId = request.intParam("wordid");
            String userId = request.param("userid");
            if (data.find("wordWords", "id", wordId) == null) {
                return Reply.error("没有这个单词。");
            }
            List<JsonObject> saved = wordBook(data, userId);
            JsonObject existing = null;
            for (JsonObject entry : saved) {
                if (entry.get("wordid").getAsInt() == wordId) {
                    existing = entry;
                }
            }
            if (request.intParam("unitid") == WORD_BOOK_UNIT) {
                if (existing != null) {
                    data.remove("wordbook", existing);
                }
            } else if (existing == null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("userid", userId);
                entry.addProperty("wordid", wordId);
                entry.addProperty("unitid", request.intParam("unitid"));
                entry.addProperty("bookid", request.intParam("bookid"));
                entry.addProperty("wordtype", request.intParam("wordtype"));
                data.submit("wordbook", entry);
            }
            return new Reply(0, "OK", row(wordId, wordBook(data, userId).size()));
        });

        // the word book, a page at a time: [pageIndex, pageSize, total, rows on this page, rows]
        server.endpoints.put("wordbook/getwordbook", request -> {
            int pageIndex = Math.max(1, request.intParam("pageindex"));
            int pageSize = request.intParam("pagesize") > 0 ? request.intParam("pagesize") : 20;
            List<JsonObject> saved = wordBook(data, request.param("userid"));
            JsonArray rows = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(saved.size(), pageIndex * pageSize); i++) {
                JsonObject word = data.find("wordWords", "id", saved.get(i).get("wordid").getAsInt());
                if (word != null) {
                    rows.add(wordBookRow(server, data, word));
                }
            }
            return Reply.ok(row(pageIndex, pageSize, saved.size(), rows.size(), rows));
        });

        // synonym analysis: [title, text]
        server.endpoints.put("bookdata/wordsimilar", request -> {
            JsonObject similar = data.find("wordSimilar", "id", request.intParam("similarid"));
            if (similar == null) {
                return Reply.error("暂无辨析。");
            }
            return Reply.ok(row(str(similar, "title"), str(similar, "text")));
        });

        // a word group: ["title|text##title|text..."]
        server.endpoints.put("bookdata/wordgroup", request -> {
            JsonObject group = data.find("wordGroups", "id", request.intParam("groupid"));
            if (group == null) {
                return Reply.error("暂无词组。");
            }
            List<String> parts = new ArrayList<>();
            for (JsonElement e : group.getAsJsonArray("items")) {
                parts.add(str(e.getAsJsonObject(), "title") + "|" + str(e.getAsJsonObject(), "text"));
            }
            return Reply.ok(row(String.join("##", parts)));
        });

        // ---- word videos ------------------------------------------------------------------

        // [id, word, meaning, phonetic, image, image URL, video, video URL base]
        server.endpoints.put("worddata/wordvideolist", request -> {
            int unitId = request.intParam("unitid");
            Reply refused = refuseUnit(data, unitId);
            if (refused != null) {
                return refused;
            }
            JsonArray rows = new JsonArray();
            for (JsonObject video : data.where("wordVideos", "unit", unitId)) {
                JsonObject word = data.find("wordWords", "id", video.get("word").getAsInt());
                if (word != null) {
                    rows.add(row(video.get("id").getAsInt(), str(word, "word"), str(word, "meaning"),
                            str(word, "phonetic"), str(word, "image"), url(server, str(word, "image")),
                            str(video, "video"), mediaBase(server)));
                }
            }
            return Reply.ok(rows);
        });

        // ---- memorise words ---------------------------------------------------------------

        // the words of the chosen free units whose level is one of the chosen levels:
        // [id, unit, word, meaning, phonetic, audio, URL, audio 2, URL, image, URL, level]
        server.endpoints.put("abdc/abdcwords", request -> {
            Set<Integer> units = intSet(request.param("units"));
            Set<Integer> levels = intSet(request.param("levels"));
            String userId = request.param("userid");
            JsonArray rows = new JsonArray();
            for (int unitId : units) {
                if (refuseUnit(data, unitId) != null) {
                    continue;
                }
                for (JsonObject word : data.where("wordWords", "unit", unitId)) {
                    int level = wordLevel(data, userId, word.get("id").getAsInt());
                    if (levels.isEmpty() || levels.contains(level)) {
                        rows.add(row(word.get("id").getAsInt(), unitId, str(word, "word"), str(word, "meaning"),
                                str(word, "phonetic"), str(word, "audio"), url(server, str(word, "audio")),
                                str(word, "sentenceAudio"), url(server, str(word, "sentenceAudio")),
                                str(word, "image"), url(server, str(word, "image")), level));
                    }
                }
            }
            return Reply.ok(rows);
        });

        // a familiarity mark (1, 3 or 5) of one word; later word lists answer from it
        server.endpoints.put("abdc/setwordlevel", request -> {
            int wordId = request.intParam("wordid");
            if (data.find("wordWords", "id", wordId) == null) {
                return Reply.error("没有这个单词。");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", request.param("userid"));
            entry.addProperty("unitid", request.intParam("unitid"));
            entry.addProperty("wordid", wordId);
            entry.addProperty("wordlevel", request.intParam("wordlevel"));
            data.submit("wordlevel", entry);
            return Reply.ok(row(wordId, request.intParam("wordlevel")));
        });

        // ---- phonetics --------------------------------------------------------------------

        // one phonetic symbol (or the introduction, 58480) as one 24-slot row
        server.endpoints.put("bookdata/oneword", request -> {
            JsonObject symbol = data.find("phoneticSymbols", "id", request.intParam("wordid"));
            if (symbol == null) {
                return Reply.error("没有这个音标。");
            }
            if (Endpoints.intOf(symbol, "free") <= 0) {
                return Reply.error("该音标需要购买后学习。");
            }
            return Reply.ok(row(symbolRow(server, symbol)));
        });

        // the practice of one symbol: type 8 follow-reading, 4 choice, 17 tongue twister
        server.endpoints.put("exerdata/wordexercises", request -> {
            JsonObject symbol = data.find("phoneticSymbols", "id", request.intParam("wordid"));
            if (symbol == null || Endpoints.intOf(symbol, "free") <= 0) {
                return Reply.ok(new JsonArray());
            }
            Set<Integer> types = intSet(request.param("type"));
            return Reply.ok(symbolExercises(server, data, symbol, types));
        });

        // ---- letters and phonics blending -------------------------------------------------

        // the small units of a letters (509) or phonics (511) book: [id, name, title (also the
        // cover's cache name), cover URL, 1 free / 2 paid]
        server.endpoints.put("bookdata/smallunit", request -> {
            JsonArray rows = new JsonArray();
            for (JsonObject unit : data.where("letterUnits", "book", request.intParam("bookid"))) {
                rows.add(row(unit.get("id").getAsInt(), str(unit, "name"), str(unit, "title"),
                        url(server, str(unit, "image")), Endpoints.intOf(unit, "free") > 0 ? 1 : 2));
            }
            // the phonics home drops the reply's last row: its list ends with a closing row
            if (request.intParam("bookid") == 511) {
                rows.add(row(0, "", "", "", 0));
            }
            return Reply.ok(rows);
        });

        // the items of a phonics unit: [id, text, parts, ..., media file [8], its URL [9], ...]
        server.endpoints.put("bookdata/simplewords", request -> {
            int unitId = request.intParam("unitid");
            JsonObject unit = data.find("letterUnits", "id", unitId);
            if (unit != null && Endpoints.intOf(unit, "free") <= 0) {
                return Reply.error("本单元需要购买后学习。");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject item : data.where("letterSimpleWords", "unit", unitId)) {
                rows.add(row(item.get("id").getAsInt(), str(item, "text"), str(item, "parts"), "", "", "", "", "",
                        str(item, "media"), mediaBase(server), "", "", "", ""));
            }
            return Reply.ok(rows);
        });

        // ---- picture books ----------------------------------------------------------------

        // the picture books of a book: [id, name, -, cover file, cover URL]
        server.endpoints.put("bookdata/bookinbook", request -> {
            JsonArray rows = new JsonArray();
            for (JsonObject hb : data.where("hbBooks", "book", request.intParam("bookid"))) {
                if (Endpoints.intOf(hb, "group") == request.intParam("groupid")) {
                    rows.add(row(hb.get("id").getAsInt(), str(hb, "name"), "", str(hb, "cover"),
                            url(server, str(hb, "cover"))));
                }
            }
            return Reply.ok(rows);
        });

        // a picture book's pages (wordtype hb) or words (wd)
        server.endpoints.put("Transform/hbwords", request -> {
            JsonObject hb = data.find("hbBooks", "id", request.intParam("bookid"));
            if (hb == null) {
                return Reply.error("没有这本绘本。");
            }
            if (Endpoints.intOf(hb, "free") <= 0) {
                return Reply.error("该绘本需要购买后阅读。");
            }
            JsonArray rows = new JsonArray();
            int bookId = hb.get("id").getAsInt();
            if ("wd".equals(request.param("wordtype"))) {
                int order = 0;
                for (JsonObject w : data.where("hbWords", "book", bookId)) {
                    // [state, page, order, -, word, meaning, phonetic, audio, image, -, -, audio
                    // URL base, image URL]
                    rows.add(row(1, 0, order++, "", str(w, "word"), str(w, "meaning"), str(w, "phonetic"),
                            str(w, "audio"), str(w, "image"), "", "", mediaBase(server), url(server, str(w, "image"))));
                }
            } else {
                List<JsonObject> pages = data.where("hbPages", "book", bookId);
                for (JsonObject page : pages) {
                    List<String> lines = new ArrayList<>();
                    List<String> audios = new ArrayList<>();
                    List<String> bases = new ArrayList<>();
                    for (JsonElement e : page.getAsJsonArray("lines")) {
                        JsonObject line = e.getAsJsonObject();
                        lines.add(str(line, "en") + "##" + str(line, "cn"));
                        audios.add(str(line, "audio"));
                        bases.add(mediaBase(server));
                    }
                    int number = page.get("page").getAsInt();
                    // [state, page, order, -, page code, -, -, -, image, lines "en##cn" CRLF,
                    // audio names "##", -, image URL, audio URL bases "##"]
                    rows.add(row(1, number, number, "", String.valueOf(number), "", "", "", str(page, "image"),
                            String.join("\r\n", lines), String.join("##", audios), "",
                            url(server, str(page, "image")), String.join("##", bases)));
                }
            }
            return Reply.ok(rows);
        });

        // ---- games ------------------------------------------------------------------------

        // the six game settings as one row
        server.endpoints.put("game/gamepara", request -> {
            JsonArray params = new JsonArray();
            for (JsonElement e : data.array("gameParams")) {
                params.add(e);
            }
            return Reply.ok(row(params));
        });

        // per unit [open 1/0, unitId, name, best rate in basis points, its seconds]; the row with
        // unitId 0 holds the totals
        server.endpoints.put("game/gameunit", request -> {
            int bookId = request.intParam("bookid");
            int gameType = request.intParam("gametype");
            String userId = request.param("userid");
            JsonArray rows = new JsonArray();
            int rateSum = 0;
            int played = 0;
            int timeSum = 0;
            for (JsonObject unit : data.where("units", "book", bookId)) {
                int unitId = unit.get("_id").getAsInt();
                if (data.where("wordWords", "unit", unitId).isEmpty()) {
                    continue;
                }
                int bestRate = 0;
                int bestTime = 0;
                for (JsonObject result : data.submitted("gameresult")) {
                    if (result.get("userid").getAsString().equals(userId) && result.get("unitid").getAsInt() == unitId
                            && result.get("gametype").getAsInt() == gameType && result.get("endless").getAsInt() == 0) {
                        int rate = result.get("rate").getAsInt();
                        int time = result.get("times").getAsInt();
                        if (rate > bestRate || (rate == bestRate && time > 0 && (bestTime == 0 || time < bestTime))) {
                            bestRate = rate;
                            bestTime = time;
                        }
                    }
                }
                if (bestRate > 0 || bestTime > 0) {
                    played++;
                    rateSum += bestRate;
                    timeSum += bestTime;
                }
                rows.add(row(Endpoints.intOf(unit, "free") > 0 ? 1 : 0, unitId,
                        str(unit, "unitname") + " " + str(unit, "unittitle"), bestRate, bestTime));
            }
            JsonArray all = new JsonArray();
            all.add(row(1, 0, "", played == 0 ? 0 : rateSum / played, timeSum));
            all.addAll(rows);
            return Reply.ok(all);
        });

        // the pairs of the link game: [en, cn]
        server.endpoints.put("game/gamelink", request -> gamePairs(data, request));

        // the words of the cross game: [en, cn]
        server.endpoints.put("game/gamecross", request -> gamePairs(data, request));

        // a game's result (link or cross by gametype); game units answer from it
        server.endpoints.put("game/gamelinkfinish", request -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", request.param("userid"));
            entry.addProperty("bookid", request.intParam("bookid"));
            entry.addProperty("unitid", request.intParam("unitid"));
            entry.addProperty("times", request.intParam("times"));
            entry.addProperty("rate", request.intParam("rate"));
            entry.addProperty("gametype", request.intParam("gametype"));
            entry.addProperty("endless", data.find("units", "_id", request.intParam("unitid")) == null ? 1 : 0);
            data.submit("gameresult", entry);
            return Reply.ok(row(request.intParam("unitid"), request.intParam("rate")));
        });

        // ---- speech scoring ---------------------------------------------------------------

        // [score "0".."10", stars 0..5, comment] from the recording's length and loudness against
        // the reference text's length
        server.endpoints.put("Ufiles/speechscore", request -> {
            if (request.file == null || request.file.length == 0) {
                return Reply.error("没有收到录音。");
            }
            String refText = request.fileText.isEmpty() ? request.param("reftext") : request.fileText;
            double[] stats = wavStats(request.file);
            double score = speechScore(stats, refText);
            int stars = starCount(score * 10);
            String comment = stats[1] <= 0 ? "没有听到声音，请靠近麦克风再读一遍。"
                    : score >= 9 ? "读得非常好！"
                    : score >= 8 ? "读得很好，继续加油！"
                    : score >= 6 ? "不错，再读得响亮、完整一些。"
                    : stats[1] < expectedSeconds(refText) / 2 ? "读得太短了，请把整句读完。"
                    : "请跟着原音多练几遍。";
            String scoreText = String.format(Locale.US, "%.1f", score);
            JsonObject entry = new JsonObject();
            entry.addProperty("userid", request.param("userid"));
            entry.addProperty("recordkey", request.param("recordkey"));
            entry.addProperty("unitid", request.intParam("unitid"));
            entry.addProperty("reftext", refText);
            entry.addProperty("score", scoreText);
            entry.addProperty("stars", stars);
            data.submit("speechscore", entry);
            return Reply.ok(row(scoreText, stars, comment));
        });
    }

    /**
     * Word statistics for one unit of allunit (for memorise words): wordcount and the number of
     * words the user marked 1, 3 and 5 (level1word, level2word, level3word).
     */
    public static void addUnitWordStats(SampleData data, JsonObject unit, String userId) {
        int unitId = unit.get("_id").getAsInt();
        int[] counts = new int[3];
        List<JsonObject> words = data.where("wordWords", "unit", unitId);
        for (JsonObject word : words) {
            int level = wordLevel(data, userId, word.get("id").getAsInt());
            if (level == 1) {
                counts[0]++;
            } else if (level == 3) {
                counts[1]++;
            } else if (level == 5) {
                counts[2]++;
            }
        }
        unit.addProperty("wordcount", words.size());
        unit.addProperty("level1word", counts[0]);
        unit.addProperty("level2word", counts[1]);
        unit.addProperty("level3word", counts[2]);
    }

    // ---- rows ---------------------------------------------------------------------------------

    /** A word as the word list reads it: 44 slots, scores at 33..40, practice pages at 42. */
    static JsonArray wordRow(StandInServer server, JsonObject word, String userId, JsonArray pages) {
        int[] s = bestScores(server.data, userId, word.get("id").getAsInt());
        boolean noPages = pages.size() == 0;
        JsonArray r = new JsonArray();
        r.add(word.get("id").getAsInt());                                 // 0 id
        r.add(str(word, "word"));                                         // 1 word
        r.add(str(word, "meaning"));                                      // 2 meanings, "|" between
        r.add(str(word, "phonetic"));                                     // 3 phonetic
        r.add(str(word, "audio"));                                        // 4 audio
        r.add(url(server, str(word, "audio")));                           // 5 its URL
        r.add("");                                                        // 6 second audio
        r.add("");                                                        // 7 its URL
        r.add(str(word, "video"));                                        // 8 video file
        r.add(str(word, "video").isEmpty() ? "" : mediaBase(server));     // 9 video URL base
        r.add(str(word, "image"));                                        // 10 picture
        r.add(url(server, str(word, "image")));                           // 11 its URL
        r.add("");
        r.add("");
        r.add(str(word, "antonym"));                                      // 14 antonym
        r.add(similarText(server.data, word));                            // 15 synonym analysis
        r.add("");                                                        // 16 notes per meaning
        r.add("");                                                        // 17
        r.add(str(word, "sentence") + "##" + str(word, "sentenceCn"));    // 18 example sentences
        r.add(str(word, "sentenceAudio"));                                // 19 their audio, "##"
        r.add(url(server, str(word, "sentenceAudio")));                   // 20 their URLs, "##"
        r.add("");                                                        // 21
        r.add("");                                                        // 22 note audio names
        r.add("");                                                        // 23 note audio names
        r.add("");                                                        // 24 their URLs
        r.add("");
        r.add("");
        r.add("");
        r.add(groupTitles(server.data, word));                            // 28 word groups, "##"
        r.add(Endpoints.intOf(word, "similar"));                          // 29 synonym id
        r.add(Endpoints.intOf(word, "group"));                            // 30 group id
        r.add(0);
        r.add(0);
        r.add(s[0]);                                                      // 33 read score x10
        r.add(starCount(s[0]));                                           // 34 read stars
        r.add(s[1]);                                                      // 35 write score x10
        r.add(starCount(s[1] / 10.0));                                    // 36 write stars
        r.add(noPages || s[2] < 0 ? -1 : starCount(s[2] / 10.0));        // 37 practice 1 stars
        r.add(noPages ? -1 : s[2]);                                       // 38 practice 1 score x10
        r.add(pages.size() < 2 || s[3] < 0 ? -1 : starCount(s[3] / 10.0)); // 39 practice 2 stars
        r.add(pages.size() < 2 ? -1 : s[3]);                              // 40 practice 2 score x10
        r.add(0);
        r.add(pages);                                                     // 42 practice pages
        r.add("");
        return r;
    }

    /** A saved word as the word book reads it (41 slots, its own order). */
    static JsonArray wordBookRow(StandInServer server, SampleData data, JsonObject word) {
        JsonObject unit = data.find("units", "_id", word.get("unit").getAsInt());
        JsonArray r = new JsonArray();
        r.add(word.get("id").getAsInt());                                 // 0 id
        r.add(word.get("unit").getAsInt());                               // 1 unit
        r.add(str(word, "word"));                                         // 2 word
        r.add(str(word, "meaning"));                                      // 3 meanings
        r.add(str(word, "phonetic"));                                     // 4 phonetic
        r.add(str(word, "audio"));                                        // 5 audio
        r.add(url(server, str(word, "audio")));                           // 6 its URL
        r.add("");                                                        // 7 second audio
        r.add("");                                                        // 8 its URL
        r.add(str(word, "video"));                                        // 9 video
        r.add(str(word, "video").isEmpty() ? "" : mediaBase(server));     // 10 its URL base
        r.add(str(word, "image"));                                        // 11 picture
        r.add(url(server, str(word, "image")));                           // 12 its URL
        r.add("");
        r.add("");
        r.add("");                                                        // 15 tag
        r.add(str(word, "antonym"));                                      // 16 antonym
        r.add("");                                                        // 17 notes
        r.add("");                                                        // 18 note audio
        r.add("");                                                        // 19
        r.add(str(word, "sentence") + "##" + str(word, "sentenceCn"));    // 20 example sentences
        r.add("");                                                        // 21 (no URL list: see the report)
        r.add("");                                                        // 22
        r.add(str(word, "sentenceAudio"));                                // 23 example audio names
        r.add("");                                                        // 24
        r.add("");                                                        // 25
        r.add("");                                                        // 26
        r.add(groupTitles(data, word));                                   // 27 word groups
        r.add("");                                                        // 28
        r.add(unit == null ? "" : str(unit, "fullName"));                 // 29 where it comes from
        r.add(Endpoints.intOf(word, "similar"));                          // 30 synonym id
        r.add(Endpoints.intOf(word, "group"));                            // 31 group id
        for (int i = 32; i <= 40; i++) {
            r.add("");
        }
        return r;
    }

    /**
     * Practice pages made from the unit's words: type 1 = fill the blank of the example sentence
     * (choices are words of the unit, with the picture), type 2 = listen and pick the picture.
     * Page: [id, type, rowid, question "^" hint, options CRLF, option picture URLs CRLF, -,
     * audio (type 2) or picture (type 1), its URL, answer, -].
     */
    static JsonArray pages(StandInServer server, JsonObject word, List<JsonObject> unitWords, Set<Integer> types,
                           int count, boolean shuffle) {
        JsonArray pages = new JsonArray();
        int wordId = word.get("id").getAsInt();
        Random random = shuffle ? new Random() : new Random(wordId);
        List<JsonObject> choices = new ArrayList<>();
        choices.add(word);
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject other : unitWords) {
            if (other.get("id").getAsInt() != wordId) {
                others.add(other);
            }
        }
        Collections.shuffle(others, random);
        for (int i = 0; i < Math.min(3, others.size()); i++) {
            choices.add(others.get(i));
        }
        if (choices.size() < 2) {
            return pages;
        }
        int limit = count > 0 ? count : 2;
        if (types.isEmpty() || types.contains(1)) {
            List<JsonObject> options = new ArrayList<>(choices);
            Collections.shuffle(options, random);
            List<String> texts = new ArrayList<>();
            for (JsonObject o : options) {
                texts.add(str(o, "word"));
            }
            String sentence = str(word, "sentence").replaceAll("<u>.*?</u>", "___");
            pages.add(row(wordId * 10 + 1, 1, String.valueOf(wordId * 10 + 1),
                    sentence + "^" + str(word, "sentenceCn"), String.join("\r\n", texts), "", "",
                    str(word, "image"), url(server, str(word, "image")),
                    String.valueOf(options.indexOf(word)), ""));
        }
        if (pages.size() < limit && (types.isEmpty() || types.contains(2))) {
            List<JsonObject> options = new ArrayList<>(choices);
            Collections.shuffle(options, random);
            List<String> names = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            for (JsonObject o : options) {
                names.add(str(o, "image"));
                urls.add(url(server, str(o, "image")));
            }
            pages.add(row(wordId * 10 + 2, 2, String.valueOf(wordId * 10 + 2),
                    "听一听，选出正确的图片。^" + str(word, "word") + " " + str(word, "meaning"),
                    String.join("\r\n", names), String.join("\r\n", urls), "",
                    str(word, "audio"), url(server, str(word, "audio")),
                    options.indexOf(word) + "^" + str(word, "word"), ""));
        }
        return pages;
    }

    /** A phonetic symbol for PhoneticHome (24 slots). */
    static JsonArray symbolRow(StandInServer server, JsonObject symbol) {
        String audio = str(symbol, "audio");
        List<String> marks = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<String> bases = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        List<String> lineAudio = new ArrayList<>();
        List<String> lineBases = new ArrayList<>();
        JsonArray words = symbol.has("words") ? symbol.getAsJsonArray("words") : new JsonArray();
        for (JsonElement e : words) {
            JsonObject w = e.getAsJsonObject();
            // read page rows: "word##phonetic", audio name, audio URL base
            marks.add(str(w, "word") + "##" + str(w, "phonetic"));
            tags.add(str(w, "audio"));
            bases.add(mediaBase(server));
            // main page examples: a word line, then its phonetic line
            lines.add(str(w, "word"));
            lines.add(str(w, "phonetic"));
            lineAudio.add(str(w, "audio"));
            lineAudio.add(str(w, "audio"));
            lineBases.add(mediaBase(server));
            lineBases.add(mediaBase(server));
        }
        String video = str(symbol, "video");
        JsonArray r = new JsonArray();
        r.add("/" + str(symbol, "symbol") + "/");                 // 0 symbol
        r.add(str(symbol, "description").replace("|", "\r\n"));   // 1 description, CRLF lines
        r.add(str(symbol, "symbol"));                             // 2
        r.add(audio);                                             // 3 audio
        r.add(url(server, audio));                                // 4 its URL
        r.add(audio);                                             // 5 second audio
        r.add(url(server, audio));                                // 6 its URL
        r.add(video);                                             // 7 video file
        r.add(video.isEmpty() ? "" : mediaBase(server));          // 8 video URL base
        r.add(video);                                             // 9 read-page video
        r.add("");                                                // 10
        r.add(video.isEmpty() ? "" : mediaBase(server));          // 11 its URL base
        r.add(url(server, audio));                                // 12
        for (int i = 13; i <= 16; i++) {
            r.add("");
        }
        r.add(String.join("\r\n", marks));                        // 17 read rows
        r.add(String.join("##", tags));                           // 18 their audio
        r.add(String.join("##", bases));                          // 19 their URL bases
        r.add("");                                                // 20
        r.add(String.join("\r\n", lines));                        // 21 example pairs
        r.add(String.join("##", lineAudio));                      // 22
        r.add(String.join("##", lineBases));                      // 23
        return r;
    }

    /**
     * A symbol's practice rows: [id, type, -, text, options CRLF, -, answer index, audio, its
     * download URL (the app saves it under the audio's name), option values CRLF]. Type 8 = follow-reading (its words and sentence), 4 = which
     * word has the sound (choices from other symbols' words), 17 = tongue twister.
     */
    static JsonArray symbolExercises(StandInServer server, SampleData data, JsonObject symbol, Set<Integer> types) {
        JsonArray rows = new JsonArray();
        int id = symbol.get("id").getAsInt();
        JsonArray words = symbol.getAsJsonArray("words");
        int n = 0;
        if (types.isEmpty() || types.contains(8)) {
            for (JsonElement e : words) {
                JsonObject w = e.getAsJsonObject();
                rows.add(row(id * 100 + n++, 8, "", str(w, "word") + " " + str(w, "phonetic"), "", "", "",
                        str(w, "audio"), url(server, str(w, "audio")), ""));
            }
            if (symbol.has("sentence")) {
                String name = "ph_" + id + "_s.wav";
                rows.add(row(id * 100 + n++, 8, "", str(symbol, "sentence"), "", "", "", name, url(server, name), ""));
            }
        }
        if ((types.isEmpty() || types.contains(4)) && words.size() > 0) {
            List<String> options = new ArrayList<>();
            List<String> sounds = new ArrayList<>();
            for (JsonElement e : data.array("phoneticSymbols")) {
                JsonObject other = e.getAsJsonObject();
                if (other.get("id").getAsInt() != id && other.has("words") && other.getAsJsonArray("words").size() > 0) {
                    String w = str(other.getAsJsonArray("words").get(0).getAsJsonObject(), "word");
                    if (!options.contains(w) && options.size() < 2) {
                        options.add(w);
                        sounds.add(str(other.getAsJsonArray("words").get(0).getAsJsonObject(), "phonetic"));
                    }
                }
            }
            JsonObject first = words.get(0).getAsJsonObject();
            int answer = id % (options.size() + 1);
            options.add(answer, str(first, "word"));
            sounds.add(answer, str(first, "phonetic"));
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                keys.add((char) ('A' + i) + ". " + options.get(i));
            }
            rows.add(row(id * 100 + n++, 4, "", "哪个单词含有 /" + str(symbol, "symbol") + "/ 音？",
                    String.join("\r\n", keys), "", String.valueOf(answer), str(first, "audio"), url(server, str(first, "audio")),
                    String.join("\r\n", sounds)));
        }
        if ((types.isEmpty() || types.contains(17)) && symbol.has("twister")) {
            rows.add(row(id * 100 + n, 17, "", str(symbol, "twister"), "", "", "", "ph_" + id + "_t.wav",
                    url(server, "ph_" + id + "_t.wav"), ""));
        }
        return rows;
    }

    /** [en, cn] pairs of a free unit (index < 0), or of an endless level across the free units. */
    static Reply gamePairs(SampleData data, Request request) {
        int bookId = request.intParam("bookid");
        int index = request.intParam("index");
        List<JsonObject> words = new ArrayList<>();
        JsonObject unit = data.find("units", "_id", request.intParam("unitid"));
        if (index < 0 && unit != null) {
            if (Endpoints.intOf(unit, "free") <= 0) {
                return Reply.error("本单元需要购买后才能闯关。");
            }
            words.addAll(data.where("wordWords", "unit", unit.get("_id").getAsInt()));
        } else {
            // endless: level i takes 4 + i words of the free units, starting further on each level
            List<JsonObject> pool = new ArrayList<>();
            for (JsonObject u : data.where("units", "book", bookId)) {
                if (Endpoints.intOf(u, "free") > 0) {
                    pool.addAll(data.where("wordWords", "unit", u.get("_id").getAsInt()));
                }
            }
            int level = Math.max(0, index);
            int size = Math.min(pool.size(), 4 + level);
            for (int i = 0; i < size; i++) {
                words.add(pool.get((level * 3 + i) % pool.size()));
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject w : words) {
            rows.add(row(str(w, "word"), shortMeaning(str(w, "meaning"))));
        }
        return Reply.ok(rows);
    }

    // ---- what the app submitted -------------------------------------------------------------

    /** Best of the submitted scores of one word: read, write, practice 1, practice 2 (x10). */
    static int[] bestScores(SampleData data, String userId, int wordId) {
        int[] best = {0, 0, -1, -1};
        String[] keys = {"readscore", "writescore", "ex1score", "ex2score"};
        for (JsonObject entry : data.submitted("wordscore")) {
            if (entry.get("userid").getAsString().equals(userId) && entry.get("wordid").getAsInt() == wordId) {
                for (int i = 0; i < keys.length; i++) {
                    best[i] = Math.max(best[i], entry.get(keys[i]).getAsInt());
                }
            }
        }
        return best;
    }

    static List<JsonObject> wordBook(SampleData data, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject entry : data.submitted("wordbook")) {
            if (entry.get("userid").getAsString().equals(userId)) {
                list.add(entry);
            }
        }
        return list;
    }

    /** The last familiarity mark of a word, 0 when none. */
    static int wordLevel(SampleData data, String userId, int wordId) {
        int level = 0;
        for (JsonObject entry : data.submitted("wordlevel")) {
            if (entry.get("userid").getAsString().equals(userId) && entry.get("wordid").getAsInt() == wordId) {
                level = entry.get("wordlevel").getAsInt();
            }
        }
        return level;
    }

    // ---- speech scoring ---------------------------------------------------------------------

    /**
     * Reads a PCM WAV (8 or 16 bit, any channels; a headerless body counts as 16 kHz 16-bit
     * mono) in 20 ms frames: {seconds, voiced seconds, mean loudness of voiced frames in dBFS}.
     * A frame is voiced when its RMS is above -40 dBFS.
     */
    static double[] wavStats(byte[] b) {
        int rate = 16000;
        int channels = 1;
        int bits = 16;
        int start = 0;
        int length = b.length;
        if (b.length >= 12 && ascii(b, 0, 4).equals("RIFF") && ascii(b, 8, 4).equals("WAVE")) {
            int p = 12;
            start = -1;
            while (p + 8 <= b.length) {
                String id = ascii(b, p, 4);
                int size = le(b, p + 4, 4);
                if (id.equals("fmt ") && p + 24 <= b.length) {
                    channels = Math.max(1, le(b, p + 10, 2));
                    rate = Math.max(1, le(b, p + 12, 4));
                    bits = le(b, p + 22, 2);
                } else if (id.equals("data")) {
                    start = p + 8;
                    length = size < 0 ? b.length - start : Math.min(size, b.length - start);
                    break;
                }
                if (size < 0) {
                    break;
                }
                p += 8 + size + (size & 1);
            }
            if (start < 0) {
                return new double[]{0, 0, -100};
            }
        }
        int bytesPerSample = bits <= 8 ? 1 : 2;
        int frameSamples = Math.max(1, rate / 50);
        int step = bytesPerSample * channels;
        int samples = length / step;
        int frames = 0;
        int voiced = 0;
        double voicedDb = 0;
        for (int f = 0; f * frameSamples < samples; f++) {
            double sum = 0;
            int n = 0;
            for (int i = f * frameSamples; i < Math.min(samples, (f + 1) * frameSamples); i++) {
                int at = start + i * step;
                double v = bytesPerSample == 1 ? ((b[at] & 0xff) - 128) / 128.0
                        : (short) ((b[at] & 0xff) | (b[at + 1] << 8)) / 32768.0;
                sum += v * v;
                n++;
            }
            frames++;
            double db = 10 * Math.log10(Math.max(sum / n, 1e-10));
            if (db > -40) {
                voiced++;
                voicedDb += db;
            }
        }
        return new double[]{frames * 0.02, voiced * 0.02, voiced == 0 ? -100 : voicedDb / voiced};
    }

    /** How long reading the text takes, roughly: per word and per letter, at least 0.4 s. */
    static double expectedSeconds(String text) {
        int words = 0;
        int letters = 0;
        int others = 0;
        boolean inWord = false;
        for (char c : text.toCharArray()) {
            boolean letter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'';
            if (letter) {
                letters++;
                if (!inWord) {
                    words++;
                }
            } else if (!Character.isWhitespace(c) && Character.isLetterOrDigit(c)) {
                others++;
            }
            inWord = letter;
        }
        return Math.max(0.4, 0.25 + words * 0.35 + letters * 0.03 + others * 0.3);
    }

    /** 0..10, one decimal: 65 % how well the voiced time fits the text, 35 % loudness. */
    static double speechScore(double[] stats, String refText) {
        if (stats[1] <= 0) {
            return 0;
        }
        double ratio = stats[1] / expectedSeconds(refText);
        double fit = Math.min(ratio, 1 / ratio);
        double loud = Math.max(0, Math.min(1, (stats[2] + 50) / 25));
        return Math.round(100 * (0.65 * fit + 0.35 * loud)) / 10.0;
    }

    /** Stars of a 0..100 score, as the app counts them. */
    static int starCount(double score) {
        return score > 89.999 ? 5 : score > 79.999 ? 4 : score > 59.999 ? 3 : score > 49.999 ? 2
                : score > 29.999 ? 1 : 0;
    }

    private static String ascii(byte[] b, int at, int n) {
        return new String(b, at, n, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static int le(byte[] b, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[at + i] & 0xff);
        }
        return v;
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** An error reply when the unit is unknown or paid (the server never sells), else null. */
    static Reply refuseUnit(SampleData data, int unitId) {
        JsonObject unit = data.find("units", "_id", unitId);
        if (unit == null) {
            unit = data.find("letterUnits", "id", unitId);
        }
        if (unit == null) {
            return Reply.error("没有这个单元。");
        }
        if (Endpoints.intOf(unit, "free") <= 0) {
            return Reply.error("本单元需要购买后学习。");
        }
        return null;
    }

    static String similarText(SampleData data, JsonObject word) {
        JsonObject similar = data.find("wordSimilar", "id", Endpoints.intOf(word, "similar"));
        return similar == null ? "" : str(similar, "title");
    }

    static String groupTitles(SampleData data, JsonObject word) {
        JsonObject group = data.find("wordGroups", "id", Endpoints.intOf(word, "group"));
        if (group == null) {
            return "";
        }
        List<String> titles = new ArrayList<>();
        for (JsonElement e : group.getAsJsonArray("items")) {
            titles.add(str(e.getAsJsonObject(), "title"));
        }
        return String.join("##", titles);
    }

    /** "adj. 红色的|n. 红色" gives "红色的". */
    static String shortMeaning(String meaning) {
        String first = meaning.split("\\|")[0].trim();
        int space = first.indexOf(' ');
        if (space > 0 && first.substring(0, space).endsWith(".")) {
            first = first.substring(space + 1);
        }
        return first.split("[；;]")[0].trim();
    }

    /** "(101,102)" or "1,2" as a set of ints. */
    static Set<Integer> intSet(String text) {
        Set<Integer> set = new LinkedHashSet<>();
        for (String part : text.replace("(", "").replace(")", "").split(",")) {
            try {
                set.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // not a number: left out
            }
        }
        return set;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The download URL of a media file, "" for no file. */
    static String url(StandInServer server, String name) {
        return name.isEmpty() ? "" : Endpoints.fileUrl(server, name);
    }

    /** The base the app appends "&filename=NAME" to when it streams through its cache proxy. */
    static String mediaBase(StandInServer server) {
        return server.base() + "/v3/Ufiles/download?stream=1";
    }

    static JsonArray row(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement) {
                a.add((JsonElement) v);
            } else if (v instanceof Number) {
                a.add(new JsonPrimitive((Number) v));
            } else {
                a.add(String.valueOf(v));
            }
        }
        return a;
    }
}
