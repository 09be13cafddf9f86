/*
 * Binds each BookDetail in a list to one reusable item_textbook row for a list view. getView
 * creates or reuses a cached view holder, highlights the selected row, and renders the title line
 * with up to three marked substrings and a speaker icon. It then shows up to three optional text
 * rows and up to three nested word blocks, each with its own audio button and meaning, mnemonic
 * and word-form sections built at bind time. Audio buttons are enabled only when the expected file
 * exists on disk and is non-empty. Clicks go to listeners owned by textbookMain, and the expand
 * arrow appears only when at least one collapsible row has content.
 */
package com.cysaren.cz.columns.textbook;

import app.data.BookDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.cz.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter over a raw ArrayList whose entries are cast to BookDetail when bound. selectedPosition
 * starts at -1, so no row is highlighted until it is set to a valid position. The value is read on
 * every bind, so a change shows only once the affected rows are bound again.
 */
public final class TextbookAdapter extends BaseAdapter {
    /**
     * Items shown by this adapter.
     */
    public final ArrayList items;

    /**
     * The layout inflater.
     */
    public final LayoutInflater inflater;

    /**
     * UI-reference to the textbookmain.
     */
    public final TextbookMain textbookMain;

    /**
     * the selected position.
     */
    public int selectedPosition = -1;


    /**
     * Keeps the caller's list reference as it is, so later changes to that list are seen by
     * getCount and getView the next time they run. The inflater is taken from the given context,
     * while views built at bind time use textbookMain.activity.
     */
    public TextbookAdapter(TextbookMain textbookMain, Context context, ArrayList items) {
        this.textbookMain = textbookMain;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Fills one row in a single pass: selection background, title line, three optional text rows,
     * then the nested word blocks and the expand arrow. Every visibility, text, tag and child list
     * that can differ between items is written on every call, because a recycled row still holds
     * the last item's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // We need to inflate the view as it doesn't exist yet.
        UnitItemViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row layout params from the parent
            // without adding it, since the list adds the returned view itself.
            convertView = inflater.inflate(R.layout.item_textbook, parent, false);
            holder = new UnitItemViewHolder();
            // Each child is looked up once per inflated row and cached in the holder. Holder field
            // names do not follow the ids: tvPattern goes to playButtonLabel and tvSentanceExample
            // goes to dateView. Check the id, not the field name, before changing either.
            holder.nameView = convertView.findViewById(R.id.tven);
            holder.wordView = convertView.findViewById(R.id.tvcn);
            holder.bottomLayout = convertView.findViewById(R.id.llPattern);
            holder.playButtonLabel = convertView.findViewById(R.id.tvPattern);
            holder.itemLayout = convertView.findViewById(R.id.llSentanceExample);
            holder.dateView = convertView.findViewById(R.id.tvSentanceExample);
            holder.contentLayout = convertView.findViewById(R.id.llAnalysis);
            holder.indexView = convertView.findViewById(R.id.tvAnalysis);
            holder.checkLayout = convertView.findViewById(R.id.llDetail);
            holder.recordLayout = convertView.findViewById(R.id.llWord);
            holder.progressLayout = convertView.findViewById(R.id.llWord2);
            holder.actionLayout = convertView.findViewById(R.id.llWord3);
            holder.playIcon = convertView.findViewById(R.id.ivDetail);
            holder.pinyinView = convertView.findViewById(R.id.tvWorden1);
            holder.lengthView = convertView.findViewById(R.id.tvPhonetic1);
            holder.expandIcon = convertView.findViewById(R.id.ivAudio1);
            holder.layoutTop = convertView.findViewById(R.id.llExplain1);
            holder.statusView = convertView.findViewById(R.id.tvWordDetail1);
            holder.titleView = convertView.findViewById(R.id.tvWorden2);
            holder.durationView = convertView.findViewById(R.id.tvPhonetic2);
            holder.playIconButton = convertView.findViewById(R.id.ivAudio2);
            holder.extraLayout = convertView.findViewById(R.id.llExplain2);
            holder.countView = convertView.findViewById(R.id.tvWordDetail2);
            holder.translationView = convertView.findViewById(R.id.tvWorden3);
            holder.scoreView = convertView.findViewById(R.id.tvPhonetic3);
            holder.thumbIcon = convertView.findViewById(R.id.ivAudio3);
            holder.rootLayout = convertView.findViewById(R.id.llExplain3);
            holder.sameWordView = convertView.findViewById(R.id.tvWordDetail3);
            // The holder is stored as the tag because the recycled branch reads it back with
            // getTag. Without this, a recycled row would yield a null holder and the first field
            // access would throw.
            convertView.setTag(holder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag.
            holder = (UnitItemViewHolder) convertView.getTag();
        }
        // 设置选中背景
        if (selectedPosition == position) {
            // The highlight drawable is applied only to the row whose position equals
            // selectedPosition.
            convertView.setBackgroundResource(R.drawable.shape_wordquestion);
        } else {
            // Resource id 0 clears the background. This is needed because a recycled view may
            // still carry the highlight from another position.
            convertView.setBackgroundResource(0);
        }
        // items must hold only BookDetail, or this cast throws ClassCastException.
        // The string fields read below are trimmed or searched, so they must be non-null, except
        // the ones checked with TextUtils.isEmpty.
        BookDetail item = (BookDetail) items.get(position);
        String titleHtml = item.source;
        if (item.tag.trim().length() > 0) {
            // String.replace matches literally, not as a regex, and wraps every occurrence of the
            // text.
            titleHtml = titleHtml.replace(item.tag, "<u><font color=\"#FF6702\">" + item.tag + "</font></u>");
            if (item.subtitle.trim().length() > 0) {
                titleHtml = titleHtml.replace(item.subtitle, "<u><font color=\"#FF6702\">" + item.subtitle + "</font></u>");
                if (item.category.trim().length() > 0) {
                    titleHtml = titleHtml.replace(item.category, "<u><font color=\"#FF6702\">" + item.category + "</font></u>");
                }
            }
        }
        // The title is parsed as HTML, so markup already in source is rendered along with the
        // added highlight tags.
        holder.nameView.setText(Html.fromHtml(titleHtml));

        // 第一行左侧图标
        Drawable dwble;
        // Whether the audio file exists decides the left icon. The file must exist, be a regular
        // file and have non-zero length; a directory or an empty file counts as absent.
        String textbookAudioName = textbookMain.resolveAudioPath(item);
        File audio = new File(textbookAudioName);
        if (audio.exists() && audio.isFile() && audio.length() > 0) {
            // When a file is present, item.free picks which of the two indicator drawables is
            // shown.
            if (item.free) {
                dwble = textbookMain.activity.getDrawable(R.drawable.ic_icon_indicator_d);
            } else {
                dwble = textbookMain.activity.getDrawable(R.drawable.ic_icon_indicator);
            }
            // The resolved path is kept as the title view's tag only in the branch where the file
            // was found.
            holder.nameView.setTag(textbookAudioName);
        } else {
            // The shape_none drawable fills the left slot when there is no audio file.
            dwble = textbookMain.activity.getDrawable(R.drawable.shape_none);
        }
        // Activity.getDrawable can return null. The bounds, drawable and padding are applied only
        // when one was obtained.
        if (dwble != null) {
            // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws a drawable only
            // if its bounds are set. Here they make a square of the dp24 dimension on each side.
            dwble.setBounds(0, 0, textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            holder.nameView.setCompoundDrawables(dwble, null, null, null);
            // Gap between the left icon and the title text, taken from the dp2 dimension.
            holder.nameView.setCompoundDrawablePadding(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
        }
        // 第一行右侧内容
        holder.wordView.setText(Html.fromHtml(item.ownerName));

        // rank selects the first-line content: 1 shows only the title, 2 shows only the ownerName
        // view, and any other value shows both. Each branch sets both views, so a recycled row
        // cannot keep a GONE from an earlier item.
        if (item.rank == 1) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.wordView.setVisibility(View.GONE);
        } else if (item.rank == 2) {
            holder.nameView.setVisibility(View.GONE);
            holder.wordView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.wordView.setVisibility(View.VISIBLE);
        }

        // 第二行布局
        boolean valid = false;
        // valid becomes true if any of rows two to five has content. The arrow toggle at the end
        // is shown only in that case. Each of these rows is shown when its field is non-blank
        // after trimming, and hidden otherwise.
        if (item.author.trim().length() > 0) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            if (!item.author.contains("<")) {
                // Text with no '<' is set as it is stored, so it skips HTML parsing. Only text
                // containing '<' is passed through Html.fromHtml.
                holder.playButtonLabel.setText(item.author);
            } else {
                holder.playButtonLabel.setText(Html.fromHtml(item.author));
            }
            valid = true;
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        // 第三行布局
        if (item.summary.trim().length() > 0) {
            // The third row follows the same rule as the second, using summary: hidden when blank,
            // plain when there is no '<', parsed as HTML otherwise.
            holder.itemLayout.setVisibility(View.VISIBLE);
            if (!item.summary.contains("<")) {
                holder.dateView.setText(item.summary);
            } else {
                holder.dateView.setText(Html.fromHtml(item.summary));
            }
            valid = true;
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }

        // 第四行布局
        if (item.region.trim().length() > 0) {
            // The fourth row follows the same pattern again, using region.
            holder.contentLayout.setVisibility(View.VISIBLE);
            if (!item.region.contains("<")) {
                holder.indexView.setText(item.region);
            } else {
                holder.indexView.setText(Html.fromHtml(item.region));
            }
            valid = true;
        } else {
            holder.contentLayout.setVisibility(View.GONE);
        }

        // 第五行布局
        if (item.nickname2.trim().length() > 0) {
            // 第一个单词及音标
            holder.recordLayout.setVisibility(View.VISIBLE);
            // The fifth row is the word block. The first word is nickname2 with cover beside it,
            // and it appears only when nickname2 is non-blank. The second and third words are
            // nested inside this branch.
            holder.pinyinView.setText(item.nickname2);
            holder.lengthView.setText(item.cover);
            // The colour is set on every bind, together with the text.
            holder.lengthView.setTextColor(textbookMain.getResources().getColor(R.color.colorAndroidText));
            // 第一个单词音频
            textbookAudioName = textbookMain.audioBaseDir + item.coverUrl;
            // The path is plain string concatenation of audioBaseDir and coverUrl. Any path
            // separator must already be part of one of the two values.
            audio = new File(textbookAudioName);
            // Image level 1 or 0 picks the drawn state of the level-aware icon. The file path goes
            // into the tag, and the shared playListener is attached only when the file exists.
            // Otherwise the button is disabled, and a disabled view does not deliver clicks, even
            // if a listener from an earlier bind is still attached.
            if (audio.exists() && audio.isFile() && audio.length() > 0) {
                holder.expandIcon.setTag(textbookAudioName);
                holder.expandIcon.setImageLevel(1);
                holder.expandIcon.setOnClickListener(textbookMain.playListener);
                holder.expandIcon.setEnabled(true);
            } else {
                holder.expandIcon.setImageLevel(0);
                holder.expandIcon.setEnabled(false);
            }
            // These working variables are reassigned for every view added below. Each added view
            // gets a fresh LayoutParams, except the section headers.
            LinearLayout.LayoutParams lps;
            TextView aTV;
            View splitView;
            // 标签的布局参数
            final LinearLayout.LayoutParams headerLps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A single headerLps instance, with a dp2 top margin, is shared by every section
            // header built during this call across all three word blocks. Changing it after a
            // header is added would change all of them.
            headerLps.setMargins(0, textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0, 0);
            // 上半部分释义
            // Clears views built for a previously bound row before the meanings are rebuilt.
            holder.layoutTop.removeAllViews();
            // The meanings section is built only when thumbnail is non-blank. The header, the
            // meanings, their examples and the dividers all go into layoutTop, which was emptied
            // just above.
            if (item.thumbnail.trim().length() > 0) {
                // 添加释义标签
                aTV = new TextView(textbookMain.activity);
                aTV.setLayoutParams(headerLps);
                aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                aTV.setText("【释义】");
                // Section header in 14sp text, laid out with the shared headerLps.
                holder.layoutTop.addView(aTV);
                // 添加释义具体内容
                final String[] expArr = item.thumbnail.split("\\|");
                // Meanings and example groups are paired by index: meaning j in thumbnail uses
                // group j in location. String.split drops trailing empty strings, so location
                // "x|y||" gives only two groups. That is why escArr can be shorter than expArr,
                // and the j bound check below is needed.
                final String[] escArr = item.location.split("\\|");
                // One pass per meaning, in stored order. exp is reused inside the pass to hold
                // example text, so the meaning text must be added before the examples are parsed.
                for (int j = 0; j < expArr.length; j++) {
                    String exp = expArr[j];
                    // 如果有释义
                    if (exp.length() > 0) {
                        // 添加释义文本
                        aTV = new TextView(textbookMain.activity);
                        lps = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Meanings, examples and translations are indented by the dp8 dimension,
                        // while headers are not.
                        lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        aTV.setLayoutParams(lps);
                        // An empty meaning adds no text and no examples, but the divider after it
                        // is still decided by its index.
                        aTV.setText(Html.fromHtml(exp));
                        aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                        holder.layoutTop.addView(aTV);
                        // 添加例句文本（最多三条）
                        String esc = "";
                        // Meanings with no matching group, because location has fewer entries, get
                        // no examples.
                        if (j < escArr.length) {
                            esc = escArr[j].trim();
                            // A group that is blank after trimming, or consists of a single
                            // backslash, means "no examples" and adds nothing.
                            if (esc.length() > 0 && !esc.equals("\\")) {
                                // Example lines are split on CRLF only. A group separated by bare
                                // "\n" stays one line.
                                final String[] escSubArr = esc.split("\r\n");
                                // k <= 2 caps each meaning at three examples, indices 0 to 2. For
                                // example, a group of five lines shows the first three, and lines
                                // four and five are dropped.
                                for (int k = 0; k < escSubArr.length && k <= 2; k++) {
                                    String subItem = escSubArr[k];
                                    if (subItem.length() > 0) {
                                        // Only the first "##" splits a line into example and
                                        // translation. For "He runs.##translation", exp is "He
                                        // runs." and trns is "translation". A separator at index 0
                                        // does not split, so "##text" is shown whole, markers
                                        // included, as the example.
                                        int sepIndex = subItem.indexOf("##");
                                        String trns = "";
                                        if (sepIndex > 0) {
                                            exp = subItem.substring(0, sepIndex);
                                            trns = subItem.substring(sepIndex + 2);
                                        } else {
                                            exp = subItem;
                                        }
                                        // 添加例句
                                        exp = exp
                                                .replace("<u>", "<u><font color=\"#FF6702\">")
                                                .replace("</u>", "</font></u>");
                                        // Before this check, every <u>…</u> in the example was
                                        // wrapped in the same highlight font tag used for the
                                        // title, so underlined words match the title colour.
                                        if (exp.length() > 0) {
                                            // 例句
                                            aTV = new TextView(textbookMain.activity);
                                            lps = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                            lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                            aTV.setLayoutParams(lps);
                                            aTV.setText(Html.fromHtml(exp));
                                            aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                                            holder.layoutTop.addView(aTV);
                                        }
                                        // 添加翻译
                                        if (trns.length() > 0) {
                                            aTV = new TextView(textbookMain.activity);
                                            lps = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                                            lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                            aTV.setLayoutParams(lps);
                                            // Translations are set in smaller 10sp text and in the
                                            // colorAndroidText colour, so they stand apart from
                                            // the example above them.
                                            aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                            aTV.setText(Html.fromHtml(trns));
                                            aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorAndroidText));
                                            holder.layoutTop.addView(aTV);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Dividers go only between meanings, not after the last one. Three meanings
                    // give two dividers, whether or not a meaning was empty.
                    if (j < (expArr.length - 1)) {
                        // 添加分割线
                        splitView = new View(textbookMain.activity);
                        lps = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        // Each divider is dp1 tall and full width, inset by dp8 on the left and
                        // right.
                        lps.setMargins(
                                textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                0,
                                textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                0);
                        splitView.setLayoutParams(lps);
                        splitView.setBackgroundColor(textbookMain.getResources().getColor(R.color.colorSplitGray));
                        holder.layoutTop.addView(splitView);
                    }
                }
            }
            // 显示助记
            if (!TextUtils.isEmpty(item.altTitle)) {
                // 添加助记标签
                aTV = new TextView(textbookMain.activity);
                // Mnemonic and word-form sections use TextUtils.isEmpty, so a null field is
                // skipped here. Unlike the trimmed fields, a whitespace-only value still shows its
                // header.
                aTV.setLayoutParams(headerLps);
                aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                aTV.setText("【助记】");
                holder.layoutTop.addView(aTV);

                aTV = new TextView(textbookMain.activity);
                lps = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                aTV.setLayoutParams(lps);
                aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // The mnemonic body is parsed as HTML and follows the meanings in layoutTop.
                aTV.setText(Html.fromHtml(item.altTitle));
                holder.layoutTop.addView(aTV);
            }

            // 显示词形
            if (!TextUtils.isEmpty(item.language)) {
                // 添加词形标签
                aTV = new TextView(textbookMain.activity);
                // The word-form section follows the same pattern, using item.language, and is
                // appended last in layoutTop.
                aTV.setLayoutParams(headerLps);
                aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                aTV.setText("【词形】");
                holder.layoutTop.addView(aTV);
                // 添加词形数据
                aTV = new TextView(textbookMain.activity);
                lps = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                aTV.setLayoutParams(lps);
                aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                aTV.setText(Html.fromHtml(item.language));
                holder.layoutTop.addView(aTV);
            }

            // 第一个单词的详情点击
            holder.statusView.setTag(item.duration);
            // The tag is rewritten on every bind, so a recycled row carries this item's duration,
            // not a previous item's, when seekListener is called.
            holder.statusView.setOnClickListener(textbookMain.seekListener);
            // The second word appears only when format is non-blank. If it is blank, the else
            // branch hides the second and third blocks.
            if (item.format.trim().length() > 0) {
                // 第二个单词
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.titleView.setText(item.format);
                holder.durationView.setText(item.label2);
                // Same layout as the first word: format is the word and label2 is shown beside it
                // in colorAndroidText.
                holder.durationView.setTextColor(textbookMain.getResources().getColor(R.color.colorAndroidText));

                // Same file test as the first word, here on audioBaseDir plus series, driving
                // playIconButton's level, tag, listener and enabled state.
                textbookAudioName = textbookMain.audioBaseDir + item.series;
                audio = new File(textbookAudioName);
                if (audio.exists() && audio.isFile() && audio.length() > 0) {
                    holder.playIconButton.setTag(textbookAudioName);
                    holder.playIconButton.setImageLevel(1);
                    holder.playIconButton.setOnClickListener(textbookMain.playListener);
                    holder.playIconButton.setEnabled(true);
                } else {
                    holder.playIconButton.setImageLevel(0);
                    holder.playIconButton.setEnabled(false);
                }

                // 添加释义
                holder.extraLayout.removeAllViews();
                // extraLayout is emptied just before this check, so a recycled row never keeps the
                // previous item's second-word views.
                if (item.shelf.trim().length() > 0) {
                    // The second word's meanings come from shelf and publisher. They use the same
                    // pairing, three-example cap and dividers as the first word's.
                    // 添加释义标签
                    aTV = new TextView(textbookMain.activity);
                    aTV.setLayoutParams(headerLps);
                    aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                    aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    aTV.setText("【释义】");
                    holder.extraLayout.addView(aTV);
                    // 添加释义及例句数据
                    String[] expArr = item.shelf.split("\\|");
                    // publisher groups pair with shelf meanings by index. A shorter array is
                    // covered by the bound check below.
                    final String[] escArr = item.publisher.split("\\|");
                    for (int j = 0; j < expArr.length; j++) {
                        String exp = expArr[j];
                        if (exp.length() > 0) {
                            aTV = new TextView(textbookMain.activity);
                            lps = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                            aTV.setLayoutParams(lps);
                            aTV.setText(Html.fromHtml(exp));
                            aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                            holder.extraLayout.addView(aTV);
                            // 添加例句文本（最多三条）
                            String esc = "";
                            if (j < escArr.length) {
                                esc = escArr[j].trim();
                                // As for the first word, a blank or single-backslash group adds no
                                // examples.
                                if (esc.length() > 0 && !esc.equals("\\")) {
                                    final String[] escSubArr = esc.split("\r\n");
                                    // At most three examples per meaning, indices 0 to 2.
                                    for (int k = 0; k < escSubArr.length && k <= 2; k++) {
                                        String subItem = escSubArr[k];
                                        if (subItem.length() > 0) {
                                            // Same rule as the first word: "##" splits only at an
                                            // index above 0.
                                            int sepIndex = subItem.indexOf("##");
                                            String trns = "";
                                            if (sepIndex > 0) {
                                                exp = subItem.substring(0, sepIndex);
                                                trns = subItem.substring(sepIndex + 2);
                                            } else {
                                                exp = subItem;
                                            }
                                            // 添加例句
                                            exp = exp
                                                    .replace("<u>", "<u><font color=\"#FF6702\">")
                                                    .replace("</u>", "</font></u>");
                                            if (exp.length() > 0) {
                                                // 例句
                                                aTV = new TextView(textbookMain.activity);
                                                lps = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                                lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                                aTV.setLayoutParams(lps);
                                                aTV.setText(Html.fromHtml(exp));
                                                aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                                                holder.extraLayout.addView(aTV);
                                            }
                                            // 添加翻译
                                            if (trns.length() > 0) {
                                                aTV = new TextView(textbookMain.activity);
                                                lps = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                                lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                                aTV.setLayoutParams(lps);
                                                // Translation style matches the first word's: 10sp
                                                // in colorAndroidText.
                                                aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                                aTV.setText(Html.fromHtml(trns));
                                                aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorAndroidText));
                                                holder.extraLayout.addView(aTV);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Dividers go only between the second word's meanings, with the same dp1
                        // height and dp8 insets.
                        if (j < (expArr.length - 1)) {
                            // 添加分割线
                            splitView = new View(textbookMain.activity);
                            lps = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                            lps.setMargins(
                                    textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                    0,
                                    textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                    0);
                            splitView.setLayoutParams(lps);
                            splitView.setBackgroundColor(textbookMain.getResources().getColor(R.color.colorSplitGray));
                            holder.extraLayout.addView(splitView);
                        }
                    }
                }
                // 显示助记
                if (!TextUtils.isEmpty(item.note)) {
                    // 添加助记标签
                    aTV = new TextView(textbookMain.activity);
                    // The second word's mnemonic comes from note and is skipped when note is null
                    // or empty.
                    aTV.setLayoutParams(headerLps);
                    aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                    aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    aTV.setText("【助记】");
                    holder.extraLayout.addView(aTV);

                    aTV = new TextView(textbookMain.activity);
                    lps = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    aTV.setLayoutParams(lps);
                    aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                    aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    aTV.setText(Html.fromHtml(item.note));
                    holder.extraLayout.addView(aTV);
                }

                // 显示词形
                if (!TextUtils.isEmpty(item.rawTitle)) {
                    // 添加词形标签
                    aTV = new TextView(textbookMain.activity);
                    // The second word's word-form section comes from rawTitle and is added last to
                    // extraLayout.
                    aTV.setLayoutParams(headerLps);
                    aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                    aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    aTV.setText("【词形】");
                    holder.extraLayout.addView(aTV);
                    // 添加词形数据
                    aTV = new TextView(textbookMain.activity);
                    lps = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    aTV.setLayoutParams(lps);
                    aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                    aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    aTV.setText(Html.fromHtml(item.rawTitle));
                    holder.extraLayout.addView(aTV);
                }

                // countView's tag is reset to item.priority on each bind, before seekListener is
                // attached.
                holder.countView.setTag(item.priority);
                holder.countView.setOnClickListener(textbookMain.seekListener);

                // 第三个单词
                if (item.ownerId.trim().length() > 0) {
                    // The third word appears only when ownerId is non-blank. It sits inside the
                    // second-word branch, so it also needs a non-blank format.
                    holder.actionLayout.setVisibility(View.VISIBLE);
                    holder.translationView.setText(item.ownerId);
                    holder.scoreView.setText(item.translator);
                    holder.scoreView.setTextColor(textbookMain.getResources().getColor(R.color.colorAndroidText));

                    // The third word's audio path is audioBaseDir plus edition, with the same
                    // exists/file/non-empty test driving thumbIcon.
                    textbookAudioName = textbookMain.audioBaseDir + item.edition;
                    audio = new File(textbookAudioName);
                    if (audio.exists() && audio.isFile() && audio.length() > 0) {
                        holder.thumbIcon.setTag(textbookAudioName);
                        holder.thumbIcon.setImageLevel(1);
                        holder.thumbIcon.setOnClickListener(textbookMain.playListener);
                        holder.thumbIcon.setEnabled(true);
                    } else {
                        holder.thumbIcon.setImageLevel(0);
                        holder.thumbIcon.setEnabled(false);
                    }
                    // 添加释义
                    holder.rootLayout.removeAllViews();
                    if (item.isbn.trim().length() > 0) {
                        // The third word's meanings come from isbn and version2 and are built the
                        // same way as the first word's.
                        // 添加释义标签
                        aTV = new TextView(textbookMain.activity);
                        aTV.setLayoutParams(headerLps);
                        aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                        aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        aTV.setText("【释义】");
                        holder.rootLayout.addView(aTV);
                        // 添加释义及例句数据
                        String[] expArr = item.isbn.split("\\|");
                        // version2 groups pair with isbn meanings by index, and the bound check
                        // covers a shorter array.
                        final String[] escArr = item.version2.split("\\|");
                        for (int j = 0; j < expArr.length; j++) {
                            String exp = expArr[j];
                            if (exp.length() > 0) {
                                aTV = new TextView(textbookMain.activity);
                                lps = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                aTV.setLayoutParams(lps);
                                aTV.setText(Html.fromHtml(exp));
                                aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                                holder.rootLayout.addView(aTV);
                                // 添加例句文本（最多三条）
                                String esc = "";
                                if (j < escArr.length) {
                                    esc = escArr[j].trim();
                                    if (esc.length() > 0 && !esc.equals("\\")) {
                                        final String[] escSubArr = esc.split("\r\n");
                                        // The three-example cap applies to the third word as well.
                                        for (int k = 0; k < escSubArr.length && k <= 2; k++) {
                                            String subItem = escSubArr[k];
                                            if (subItem.length() > 0) {
                                                int sepIndex = subItem.indexOf("##");
                                                String trns = "";
                                                if (sepIndex > 0) {
                                                    exp = subItem.substring(0, sepIndex);
                                                    trns = subItem.substring(sepIndex + 2);
                                                } else {
                                                    exp = subItem;
                                                }
                                                // 添加例句
                                                exp = exp
                                                        .replace("<u>", "<u><font color=\"#FF6702\">")
                                                        .replace("</u>", "</font></u>");
                                                if (exp.length() > 0) {
                                                    // 例句
                                                    aTV = new TextView(textbookMain.activity);
                                                    lps = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                                    aTV.setLayoutParams(lps);
                                                    aTV.setText(Html.fromHtml(exp));
                                                    aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                                                    holder.rootLayout.addView(aTV);
                                                }
                                                // 添加翻译
                                                if (trns.length() > 0) {
                                                    aTV = new TextView(textbookMain.activity);
                                                    lps = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                                                    aTV.setLayoutParams(lps);
                                                    aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                                    aTV.setText(Html.fromHtml(trns));
                                                    aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorAndroidText));
                                                    holder.rootLayout.addView(aTV);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // A divider follows each of the third word's meanings except the last.
                            if (j < (expArr.length - 1)) {
                                // 添加分割线
                                splitView = new View(textbookMain.activity);
                                lps = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                                lps.setMargins(
                                        textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                        0,
                                        textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                        0);
                                splitView.setLayoutParams(lps);
                                splitView.setBackgroundColor(textbookMain.getResources().getColor(R.color.colorSplitGray));
                                holder.rootLayout.addView(splitView);
                            }
                        }
                    }
                    // 显示助记
                    if (!TextUtils.isEmpty(item.hash)) {
                        // 添加助记标签
                        aTV = new TextView(textbookMain.activity);
                        // The third word's mnemonic comes from hash and is skipped when hash is
                        // null or empty.
                        aTV.setLayoutParams(headerLps);
                        aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                        aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        aTV.setText("【助记】");
                        holder.rootLayout.addView(aTV);

                        aTV = new TextView(textbookMain.activity);
                        lps = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        aTV.setLayoutParams(lps);
                        aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                        aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        aTV.setText(Html.fromHtml(item.hash));
                        holder.rootLayout.addView(aTV);
                    }

                    // 显示词形
                    if (!TextUtils.isEmpty(item.code)) {
                        // 添加词形标签
                        aTV = new TextView(textbookMain.activity);
                        // The third word's word-form section comes from code and is appended last
                        // in rootLayout.
                        aTV.setLayoutParams(headerLps);
                        aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                        aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        aTV.setText("【词形】");
                        holder.rootLayout.addView(aTV);
                        // 添加词形数据
                        aTV = new TextView(textbookMain.activity);
                        lps = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        lps.setMarginStart(textbookMain.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        aTV.setLayoutParams(lps);
                        aTV.setTextColor(textbookMain.getResources().getColor(R.color.colorLightBlack));
                        aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        aTV.setText(Html.fromHtml(item.code));
                        holder.rootLayout.addView(aTV);
                    }

                    // sameWordView's tag holds pageCount for this item and is rewritten on every
                    // bind.
                    holder.sameWordView.setTag(item.pageCount);
                    holder.sameWordView.setOnClickListener(textbookMain.seekListener);
                } else {
                    // Hiding the block when ownerId is blank stops a recycled row from showing a
                    // previous item's third word.
                    holder.actionLayout.setVisibility(View.GONE);
                }
            } else {
                // Both blocks are hidden here because each has its own visibility. Without the
                // second call, a recycled row could show a stale third word.
                holder.progressLayout.setVisibility(View.GONE);
                holder.actionLayout.setVisibility(View.GONE);
            }
            // Any visible word block makes the row expandable, regardless of the earlier rows.
            valid = true;
        } else {
            holder.recordLayout.setVisibility(View.GONE);
        }
        // 图标的显示与隐藏
        if (valid) {
            // item.hidden set to true shows the detail area with the up arrow; false collapses it
            // and shows the down arrow.
            if (item.hidden) {
                holder.playIcon.setImageResource(R.drawable.ic_arrow_up);
                holder.checkLayout.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setImageResource(R.drawable.ic_arrow_down);
                holder.checkLayout.setVisibility(View.GONE);
            }
            holder.playIcon.setVisibility(View.VISIBLE);
            // The row position, boxed to an Integer, is stored as the arrow's tag on each bind,
            // then recordHelper is attached as its click listener.
            holder.playIcon.setTag(position);
            holder.playIcon.setOnClickListener(textbookMain.recordHelper);
        } else {
            // With no collapsible content, the arrow is hidden and the detail area stays
            // collapsed, whatever item.hidden holds.
            holder.playIcon.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
        }

        // The same view that was inflated or recycled is returned, now fully bound for this
        // position.
        return convertView;
    }

    @Override
    public int getCount() {
        // The size is read from the shared list on each call, so it follows any changes made to
        // that list.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. getView reads row data straight from items instead.
        return null;
    }

}
