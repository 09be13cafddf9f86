/*
 * Turns a dictionary lookup reply into display sections for a Dictionary screen, and also serves
 * as its bitmap and failure callback. onResult resets the single shared TranslationResult in
 * MainApp.adManager.pageStyle and reads the first JSON entry. It starts speech synthesis and adds
 * a meaning section, plus an optional synonym section, for each translation. It also sends one
 * example request per back-translation that matches the source word, counting these in
 * dictionary.maxResponses. When the reply is empty or has no translations it sends a
 * translatePicture request instead and shows nothing. onResult and onFailure do nothing once
 * dictionary.stopped is set; onBitmap does not check it.
 */
package com.cysaren.cz.columns;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cysaren.cz.application.MainApp;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.HttpTask;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.ResultCallback;
import com.cysaren.app.utilitis.TypedHolder;
import com.cysaren.app.utilitis.VoidCallback;
import adapter.DialogCallbackHolder;
import app.data.ReaderState;
import app.listeners.AppUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TranslateResultHandler implements VoidCallback, BitmapCallback, ResultCallback {
    public final Dictionary dictionary;

    public TranslateResultHandler(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        this.dictionary.imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onResult(TypedHolder item) {
        // Replies that arrive after the dictionary has stopped are dropped, leaving the shared
        // result untouched.
        if (!this.dictionary.stopped) {
            ReaderState context = MainApp.adManager;
            // The result object is created on first use and reset afterwards, so sections from the
            // previous lookup never mix into this one.
            if (context.pageStyle == null) {
                context.pageStyle = new TranslationResult();
            } else {
                context.pageStyle.reset();
            }

            String json;
            // A null holder is handled like an empty payload and goes to the fallback branch at
            // the end.
            if (item != null) {
                json = item.path;
            } else {
                json = null;
            }

            if (!TextUtils.isEmpty(json)) {
                JSONArray array;
                try {
                    array = new JSONArray(item.path);
                } catch (JSONException e) {
                    TranslationResult result = MainApp.adManager.pageStyle;
                    result.displaySource = "解析数据错误，请重试。";
                    this.dictionary.showSections(result);
                    return;
                }

                // Only the first object of the array is read; normalizedSource and displaySource
                // fall back to the query when absent, and text is later compared against each
                // back-translation.
                JSONObject data = array.optJSONObject(0);
                String text = data.optString("normalizedSource", this.dictionary.query);
                String text2 = data.optString("displaySource", this.dictionary.query);
                MainApp.adManager.pageStyle.displaySource = text2;
                String uuid;
                // A non-Chinese lookup gets one audio file for the source word, named by eight
                // random characters plus .mp3 in audioDir; Chinese lookups get one file per
                // translation below instead.
                if (!this.dictionary.chinese) {
                    uuid = MiscUtils.generateRandomString(8) + ".mp3";
                    MainApp.adManager.pageStyle.audioFile = uuid;
                    Dictionary.synthesizeSpeech(this.dictionary, this.dictionary.langFrom, this.dictionary.langTo, AppUtils.appendTwo(new StringBuilder(), this.dictionary.audioDir, uuid), text2);
                }

                JSONArray items = data.optJSONArray("translations");
                // With no translations the result keeps displaySource and, for non-Chinese
                // lookups, audioFile, but nothing is shown here; the query goes to
                // translatePicture with "zh" or "en" depending on chinese, and the request's nonce
                // is stored in lookupResult.
                if (items == null || items.length() <= 0) {
                    if (this.dictionary.chinese) {
                        ErrorBookRequest request = new ErrorBookRequest(this.dictionary.activity);
                        this.dictionary.lookupResult = request.nonce;
                        request.translatePicture(String.valueOf(104), this.dictionary.query, "zh");
                    } else {
                        ErrorBookRequest request = new ErrorBookRequest(this.dictionary.activity);
                        this.dictionary.lookupResult = request.nonce;
                        request.translatePicture(String.valueOf(104), this.dictionary.query, "en");
                    }

                    return;
                }

                // The counters restart once per lookup; maxResponses grows by one per example
                // request sent, for all translations together.
                this.dictionary.maxResponses = 0;
                this.dictionary.responseCount = 0;
                for(int i = 0; i < items.length(); ++i) {
                    JSONObject translation = items.optJSONObject(i);
                    String result = translation.optString("normalizedTarget");
                    String text3 = translation.optString("displayTarget");
                    String tag = translation.optString("posTag");

                    String prefix;
                    // Part-of-speech tags map to short prefixes, and an unknown or missing tag
                    // gives none; a NOUN target 书 becomes the line "n. 书".
                    switch (tag) {
                        case "ADJ":
                            prefix = "adj. ";
                            break;
                        case "ADV":
                            prefix = "adv. ";
                            break;
                        case "DET":
                            prefix = "det. ";
                            break;
                        case "CONJ":
                            prefix = "conj. ";
                            break;
                        case "NOUN":
                            prefix = "n. ";
                            break;
                        case "PREP":
                            prefix = "prep. ";
                            break;
                        case "PRON":
                            prefix = "pron. ";
                            break;
                        case "VERB":
                            prefix = "v. ";
                            break;
                        case "MODAL":
                            prefix = "modal v. ";
                            break;
                        default:
                            prefix = "";
                    }
                    // Each translation gets its own meaning section whose index is the loop
                    // position i, the same number handed to DialogCallbackHolder for this
                    // translation's example requests.
                    TextSection meaningSection = new TextSection("【释义】", false);
                    meaningSection.index = i;
                    MainApp.adManager.pageStyle.items.add(meaningSection);
                    meaningSection.addLine(prefix + text3);
                    if (this.dictionary.chinese) {
                        uuid = MiscUtils.generateRandomString(8) + ".mp3";
                        // For Chinese lookups the section gets a second line, "##" plus the file
                        // name, and the target text is synthesized into that file.
                        meaningSection.addLine("##" + uuid);
                        Dictionary.synthesizeSpeech(this.dictionary, this.dictionary.langFrom, this.dictionary.langTo, AppUtils.appendTwo(new StringBuilder(), this.dictionary.audioDir, uuid), text3);
                    }

                    StringBuilder result2 = new StringBuilder();
                    JSONArray e = translation.optJSONArray("backTranslations");
                    if (e != null) {
                        for(int j = 0; j < e.length(); ++j) {
                            JSONObject translation2 = e.optJSONObject(j);
                            String result3 = translation2.optString("normalizedText");
                            // A back-translation equal to the source word requests usage examples; the others are listed as synonyms
                            if (!text.equals(result3)) {
                                result2.append(translation2.optString("displayText")).append(";");
                            } else {
                                // The example request follows the lookup direction: English to
                                // simplified Chinese by default, the reverse when chinese is set.
                                String url = "https://api.cognitive.microsofttranslator.com/dictionary/examples?api-version=3.0&from=en&to=zh-Hans";
                                if (this.dictionary.chinese) {
                                    url = "https://api.cognitive.microsofttranslator.com/dictionary/examples?api-version=3.0&from=zh-Hans&to=en";
                                }

                                // Headers carry gzip and JSON content types plus the dictionary's
                                // subscription key and region.
                                HashMap sampleRequest = AppUtils.mapOfPairs("Content-Encoding", "gzip", "Content-Type", "application/json");
                                sampleRequest.put("Ocp-Apim-Subscription-Key", this.dictionary.subscriptionKey);
                                sampleRequest.put("Ocp-Apim-Subscription-Region", this.dictionary.subscriptionRegion);
                                JSONArray sampleArray = new JSONArray();
                                JSONObject sampleItem = new JSONObject();

                                // The body is a one-element array pairing the back-translation
                                // with this translation's normalizedTarget; a failed put is only
                                // printed, and the request is still sent.
                                try {
                                    sampleItem.put("Text", result3);
                                    sampleItem.put("Translation", result);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                                sampleArray.put(sampleItem);
                                String sampleJson = sampleArray.toString();
                                HttpTask task = new HttpTask(url, sampleRequest, sampleJson, new DialogCallbackHolder(i, this.dictionary));
                                // The request runs asynchronously, so its reply may arrive after
                                // the sections are already shown.
                                task.execute(new String[0]);
                                ++this.dictionary.maxResponses;
                            }
                        }
                    }

                    // A synonym section is added only when some non-matching back-translation
                    // exists, and the trailing semicolon is kept; back-translations book and
                    // volume for the source word book give one example request and the line
                    // "volume;".
                    if (result2.toString().trim().length() > 0) {
                        TextSection synonymSection = new TextSection("【近义词】", false);
                        synonymSection.index = i;
                        MainApp.adManager.pageStyle.items.add(synonymSection);
                        synonymSection.addLine(result2.toString());
                    }
                }

                // Shown right after the loop, before any example reply has come back.
                this.dictionary.showSections(MainApp.adManager.pageStyle);
            } else {
                // Empty or null payloads fall back to translatePicture exactly as a reply without
                // translations does.
                if (this.dictionary.chinese) {
                    ErrorBookRequest request = new ErrorBookRequest(this.dictionary.activity);
                        this.dictionary.lookupResult = request.nonce;
                        request.translatePicture(String.valueOf(104), this.dictionary.query, "zh");
                } else {
                    ErrorBookRequest request = new ErrorBookRequest(this.dictionary.activity);
                        this.dictionary.lookupResult = request.nonce;
                        request.translatePicture(String.valueOf(104), this.dictionary.query, "en");
                }

            }
        }
    }

    @Override
    public void execute2() {
        // Failure path of the request callback; it only delegates to onFailure.
        onFailure();
    }

    public void onFailure() {
        // Shows the shared result as it currently stands, unless the dictionary has stopped.
        if (!this.dictionary.stopped) {
            this.dictionary.showSections(MainApp.adManager.pageStyle);
        }

    }
}
