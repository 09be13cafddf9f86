/*
 * Feeds rows to a ListView for seven different screens from one adapter, with viewType choosing
 * the host fragment class, the element class of items and the row layout. getView casts host and
 * each list element to the classes its branch expects, inflates a layout only when no recycled row
 * is given, and keeps the looked-up child views in a holder stored as the row's tag. Binding sets
 * text (often parsed as HTML), images, listener tags and, for chat rows, voice playback. Images
 * are decoded from a local file when a non-empty one exists; otherwise ImageLoadTask runs on the
 * shared cached executor with the source name and the destination path. The constructor's host and
 * list must match viewType, or the first getView throws ClassCastException.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.AppMarket;
import com.cysaren.cz.columns.BigImageClickListener;
import com.cysaren.cz.columns.OpenMarketListener;
import com.cysaren.cz.columns.PageChangeHandler;
import com.cysaren.cz.columns.SourcePagerAdapter;
import com.cysaren.cz.columns.WordInfo;
import com.cysaren.cz.columns.danci.WordBook;
import com.cysaren.cz.columns.diandu.DianduPageViewHolder;
import com.cysaren.cz.columns.diandu.dianduPagesFragment;
import com.cysaren.cz.columns.letter.LetterWords;
import com.cysaren.cz.columns.translate.TranslateFragment;
import com.cysaren.cz.columns.word.ItemViewHolder;
import com.cysaren.cz.columns.word.WordList;
import com.cysaren.cz.columns.wordvideo.WordItemHolder;
import com.cysaren.cz.columns.wordvideo.WordvideoList;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.MiscUtils;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.PagerIndicator;

import app.translate.listeners.AnimationCompletionListener;
import app.translate.listeners.ChatMessage;
import app.data.ApiResponse;
import app.data.ReadingProgress;
import app.data.TaskEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The list is raw because each view type stores a different element class; every getView branch
 * casts elements to its own class.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ItemListAdapter extends BaseAdapter {

    // Picks the branch in every method: 0 LetterWords with ReadingProgress, 1 WordBook with
    // ReadingProgress, 2 AppMarket with WordInfo, 3 dianduPagesFragment with TaskEntry, 4 WordList
    // with ReadingProgress, 5 WordvideoList with ApiResponse, any other value TranslateFragment
    // with ChatMessage.
    public final int viewType;
    // Cast in getView to the fragment class for viewType; it supplies the inflater, the cache
    // directories, shared listeners and, for chat rows, the MediaPlayer.
    public final BaseMainFragment host;
    // Stored by reference, not copied, so changes the host makes to this list show up the next
    // time rows are counted and bound.
    public final ArrayList items;

    public ItemListAdapter(BaseMainFragment host, ArrayList items, int viewType) {
        super();
        this.viewType = viewType;
        this.host = host;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // Types 0, 1, 3, 4 and 5 count a null list as zero rows; type 2 and the default call
        // size() directly, so those hosts have to pass a real list.
        switch (viewType) {
            case 0: {
                return items != null ? items.size() : 0;
            }
            case 1: {
                return items != null ? items.size() : 0;
            }
            case 2: {
                return items.size();
            }

            case 3: {
                return items != null ? items.size() : 0;
            }
            case 4: {
                return items != null ? items.size() : 0;
            }
            case 5: {
                return items != null ? items.size() : 0;
            }
            default: {
                return items.size();
            }
        }

    }

    @Override
    public final Object getItem(int position) {
        // Types 1, 2 and the default return null here, so callers on those screens get no row
        // object through getItem.
        switch (viewType) {
            case 0: {
                return items.get(position);
            }
            case 1: {
                return null;
            }
            case 2: {
                return null;
            }

            case 3: {
                return items.get(position);
            }
            case 4: {
                return items.get(position);
            }
            case 5: {
                return items.get(position);
            }
            default: {
                return null;
            }
        }

    }

    @Override
    public final long getItemId(int position) {
        // Every type returns the position itself, so an id follows the slot, not the item: an item
        // that moves in the list gets a new id.
        switch (viewType) {
            case 0: {
                return position;
            }
            case 1: {
                return position;
            }
            case 2: {
                return position;
            }
            case 3: {
                return position;
            }
            case 4: {
                return position;
            }
            case 5: {
                return position;
            }
            default: {
                return position;
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ArrayList xlist = this.items;
        BaseMainFragment thost = this.host;
        switch (viewType) {
            case 0: {
                // From here on, this branch depends on host being a LetterWords and on every
                // element being a ReadingProgress.
                LetterWords target4 = (LetterWords) thost;
                LetterWordHolder letterViewHolder;
                // Child views are looked up only for a new row; a recycled row reuses the holder
                // from its tag, which works because only this branch builds rows for this adapter
                // instance.
                if (convertView == null) {
                    convertView = target4.inflater.inflate(R.layout.item_letterwords, parent, false);
                    letterViewHolder = new LetterWordHolder();
                    letterViewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                    letterViewHolder.subtitleView = (TextView) convertView.findViewById(R.id.tvcn);
                    letterViewHolder.iconView = (ImageView) convertView.findViewById(R.id.ivWordface);
                    convertView.setTag(letterViewHolder);
                } else {
                    letterViewHolder = (LetterWordHolder) convertView.getTag();
                }
                ReadingProgress wordListItem = (ReadingProgress) xlist.get(position);
                letterViewHolder.titleView.setText(wordListItem.bookKey);
                // replace <br> to a space
                String textContent = wordListItem.bookTitle.replace("|", " ").replace("<br>", " ");
                // Unlike types 1 and 4, the title text comes first and syncState is appended after
                // it; the whole string is parsed as HTML, so markup left in either part is
                // rendered, e.g. bookTitle "a|b<br>c" becomes "a b c".
                String infoHtml = textContent + wordListItem.syncState;
                letterViewHolder.subtitleView.setText(Html.fromHtml(infoHtml));

                // A recycled row drops the last item's picture and its pending download.
                letterViewHolder.iconView.setImageDrawable(null);
                // Clearing the tag as well as the drawable keeps a recycled row from showing the
                // previous item's picture while nothing new has been set.
                letterViewHolder.iconView.setTag(null);
                // Both the cache key (hash) and the download source (fileName) are needed; if
                // either is empty, the row stays without a picture.
                if (!TextUtils.isEmpty(wordListItem.hash) && !TextUtils.isEmpty(wordListItem.fileName)) {
                    // The hash is appended to imageDir exactly as given, with no separator added,
                    // to form both the cache lookup and the download destination.
                    String imagePath = target4.imageDir + wordListItem.hash;
                    File taskPic1 = new File(imagePath);
                    // Only an existing, non-empty regular file counts as cached; a zero-length
                    // file is treated like a missing one and downloaded again.
                    if (taskPic1.exists() && taskPic1.isFile() && taskPic1.length() > 0) {
                        Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath);
                        letterViewHolder.iconView.setImageBitmap(bitmap1);
                    } else {
                        // The target gets the image view and this view type; the task receives the
                        // source name first and the destination path second.
                        BitmapImageTarget target2 = new BitmapImageTarget(letterViewHolder.iconView, 0);
                        new ImageLoadTask(target2).executeOnExecutor(ErrorBookRequest.cachedExecutor, wordListItem.fileName, imagePath);
                    }
                }
                return convertView;
            }

            case 1: {
                // Same binding as type 0 over ReadingProgress, but with the WordBook host, its
                // mediaPath directory, stars and an audio button.
                WordBook wordPage2 = (WordBook)thost;
                BookItemHolder holder4;
                if (convertView == null) {
                    convertView = wordPage2.inflater.inflate(R.layout.item_wordlist, parent, false);
                    holder4 = new BookItemHolder();
                    holder4.playButton = (ImageView) convertView.findViewById(R.id.ivclickplay);
                    holder4.wordText = (TextView) convertView.findViewById(R.id.tvWord);
                    holder4.meaningText = (TextView) convertView.findViewById(R.id.tvWordcn);
                    holder4.starLayout = (LinearLayout) convertView.findViewById(R.id.llStar);
                    holder4.wordImage = (ImageView) convertView.findViewById(R.id.ivWord);
                    convertView.setTag(holder4);
                } else {
                    holder4 = (BookItemHolder) convertView.getTag();
                }

                ReadingProgress typedItem2 = (ReadingProgress)xlist.get(position);

                holder4.wordText.setText(typedItem2.bookKey);
                // replace <br> to a space
                String textContent2 = typedItem2.bookTitle.replace("|", " ");
                // Here syncState is placed before the title text, the reverse of type 0, and the
                // result is parsed as HTML after "|" and "<br>" become spaces.
                String infoText2 = typedItem2.syncState + textContent2.replace("<br>", " ");
                holder4.meaningText.setText(Html.fromHtml(infoText2));

                holder4.wordImage.setImageDrawable(null);
                holder4.wordImage.setTag(null);
                if (!TextUtils.isEmpty(typedItem2.hash) && !TextUtils.isEmpty(typedItem2.fileName)) {
                    String imagePath = wordPage2.mediaPath + typedItem2.hash;
                    File taskPic2 = new File(imagePath);
                    if (taskPic2.exists() && taskPic2.isFile() && taskPic2.length() > 0) {
                        Bitmap bitmap2 = BitmapFactory.decodeFile(wordPage2.mediaPath + typedItem2.hash);
                        holder4.wordImage.setImageBitmap(bitmap2);
                    } else {
                        BitmapImageTarget target3 = new BitmapImageTarget(holder4.wordImage, 1);
                        new ImageLoadTask(target3).executeOnExecutor(ErrorBookRequest.cachedExecutor, typedItem2.fileName, imagePath);
                    }
                }

                // When lastUnit._id equals -100 the star row is hidden; this branch never sets it
                // visible, so a recycled row keeps the visibility it already had.
                if (MainApp.adManager.lastUnit._id == -100) {
                    holder4.starLayout.setVisibility(View.GONE);
                }

                // audio matter...
                holder4.playButton.setOnClickListener(wordPage2.audioHelper);
                // One click listener serves every row, so the full audio path stored in the tag is
                // the only per-row data on the button.
                holder4.playButton.setTag(wordPage2.audioPath + typedItem2.source);
                // Runs after the tag is updated, so anything it reads from the view's tag belongs
                // to this row rather than to the recycled one.
                BaseMainFragment.setImageLevelIfCached(holder4.playButton);
                return convertView;
            }
            case 2: {
                // Market rows: a pager of screenshots with a dot indicator, three action buttons
                // and a QR image, all rebuilt on every bind.
                AppMarket res2 = (AppMarket)thost;
                AppViewHolder viewHolder2;
                if (convertView == null) {
                    convertView = res2.inflater.inflate(R.layout.item_marketapp, parent, false);
                    viewHolder2 = new AppViewHolder();
                    viewHolder2.title = (TextView) convertView.findViewById(R.id.tvAppTitle);
                    viewHolder2.pager = (ViewPager) convertView.findViewById(R.id.vpAppImg);
                    viewHolder2.indicator = (PagerIndicator) convertView.findViewById(R.id.piAppImg);
                    viewHolder2.rightButton = (Button) convertView.findViewById(R.id.btBrowser);
                    viewHolder2.moreButton = (Button) convertView.findViewById(R.id.btLocal);
                    viewHolder2.marketButton = (Button) convertView.findViewById(R.id.btMarket);
                    viewHolder2.subtitle = (TextView) convertView.findViewById(R.id.tvQcode);
                    convertView.setTag(viewHolder2);
                } else {
                    viewHolder2 = (AppViewHolder) convertView.getTag();
                }

                // Each string in tags is a file name under iconBaseUrl; a new ImageView is created
                // and decoded synchronously for each one on every bind, recycled rows included.
                WordInfo wordInfoItem2 = (WordInfo) xlist.get(position);
                ArrayList<ImageView> imageList = new ArrayList();
                for (String imageUri : wordInfoItem2.tags) {
                    ImageView imageView = new ImageView(res2.activity);
                    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imgParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(BitmapFactory.decodeFile(res2.iconBaseUrl + imageUri));
                    imageList.add(imageView);
                }
                viewHolder2.pager.setAdapter(new SourcePagerAdapter(imageList));
                // The pager lives on in recycled rows, so old page-change handlers are removed
                // first; without this each bind would add another handler to the same pager.
                viewHolder2.pager.clearOnPageChangeListeners();
                viewHolder2.pager.addOnPageChangeListener(new PageChangeHandler(0, viewHolder2.indicator));
                // Recycled rows would otherwise open on whatever page the previous item was
                // showing.
                viewHolder2.pager.setCurrentItem(0);

                // The indicator's count and spacing are plain fields, so invalidate is needed for
                // it to redraw with the new dot count.
                viewHolder2.indicator.count = wordInfoItem2.tags.length;
                viewHolder2.indicator.dotSpacing = 30;
                viewHolder2.indicator.invalidate();

                viewHolder2.title.setText(wordInfoItem2.path);

                // One listener serves both the "more" and the right button; only their tags differ
                // (author for one, summary for the other).
                MarketActionListener actionListener2 = new MarketActionListener(this);
                viewHolder2.moreButton.setTag(wordInfoItem2.author);
                viewHolder2.moreButton.setOnClickListener(actionListener2);

                viewHolder2.marketButton.setTag(wordInfoItem2.word);
                viewHolder2.marketButton.setOnClickListener(new OpenMarketListener(this));

                viewHolder2.rightButton.setTag(wordInfoItem2.summary);
                viewHolder2.rightButton.setOnClickListener(actionListener2);

                // A fixed caption; the QR drawable set below is placed under this text, and
                // tapping the text opens the enlarged image.
                viewHolder2.subtitle.setText("扫码下载（点击放大）");
                // The query carries a 6-character random nonce, the current time in whole seconds,
                // the user id, this app's id and the item's url as the requested file name.
                String nonce0 = MiscUtils.generateRandomString(6);
                HashMap params2 = AppUtils.singletonMap("appid", "YOUR_APP_ID");
                params2.put("userid", String.valueOf(MainApp.settings.userId));
                params2.put("filename", wordInfoItem2.url);
                params2.put("nonce", nonce0);
                params2.put("appversion", MainApp.appId);
                params2.put("api", "3");
                params2.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
                params2.put("funcid", String.valueOf(97));
                // If signing throws, the query stays empty and the QR code encodes the bare
                // download address with nothing appended.
                String query0 = "";
                try {
                    query0 = MiscUtils.buildSignedQuery(params2, 1);
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                Bitmap logoBitmap2 = BitmapFactory.decodeResource(res2.getResources(), R.drawable.ic_app_boy);
                // The QR bitmap is 400 by 400 pixels, drawn in the primary dark color on a
                // transparent background with the app icon passed as logo.
                Bitmap qrBitmap2 = MiscUtils.createQrCodeBitmap(AppUtils.concat2("https://app.appserver.example/v3/Ufiles/download", query0), 400, 400,
                        "1", res2.getResources().getColor(R.color.colorPrimaryDark),
                        res2.getResources().getColor(android.R.color.transparent), logoBitmap2);

                BitmapDrawable drawable2 = new BitmapDrawable(res2.getResources(), qrBitmap2);
                // The 400 px bitmap is shown scaled into a 72dp square; the bounds are needed
                // because setCompoundDrawables uses the drawable's bounds as set.
                drawable2.setBounds(0, 0, res2.getResources().getDimensionPixelSize(R.dimen.App_size_dp72), res2.getResources().getDimensionPixelSize(R.dimen.App_size_dp72));
                viewHolder2.subtitle.setCompoundDrawables(null, null, null, drawable2);
                // The listener gets the same drawable object that is shown under the caption.
                viewHolder2.subtitle.setOnClickListener(new BigImageClickListener(this, drawable2));

                return convertView;
            }

            case 3: {
                dianduPagesFragment installApkFragment = (dianduPagesFragment)thost;
                DianduPageViewHolder viewHolder2;
                if (convertView == null) {
                    convertView = installApkFragment.layoutInflater.inflate(R.layout.item_pages, parent, false);
                    viewHolder2 = new DianduPageViewHolder();
                    viewHolder2.icon = (ImageView) convertView.findViewById(R.id.imgPage);
                    viewHolder2.title = (TextView) convertView.findViewById(R.id.tvPageName);
                    convertView.setTag(viewHolder2);
                } else {
                    viewHolder2 = (DianduPageViewHolder) convertView.getTag();
                }

                // For this type, message is the page image file name, taskName is the download
                // source, status is the page number in the label and priority above zero adds a
                // done stamp.
                TaskEntry item4 = (TaskEntry) xlist.get(position);
                ImageView image5 = viewHolder2.icon;
                String pageFileName = item4.message;

                // Unlike the other types, a "/" is inserted between pagesPath and the file name.
                String pagePath = installApkFragment.pagesPath + "/" + pageFileName;
                File pageImageFile = new File(pagePath);
                image5.setImageDrawable(null);
                image5.setTag(null);
                if (pageImageFile.exists() && pageImageFile.isFile() && pageImageFile.length() > 0) {
                    Bitmap fileBitmap = BitmapFactory.decodeFile(pagePath);
                    // A file that fails to decode leaves the image view blank.
                    if (fileBitmap != null) {
                        int bitmapWidth = fileBitmap.getWidth();
                        int bitmapHeight = fileBitmap.getHeight();

                        // a third of the screen width minus margins, page aspect ratio 1.3875
                        int expectedWidth = (int) Math.round(MainApp.reserved / 3.0 - 36.0);
                        // Example: with MainApp.reserved 1080, 1080 / 3 - 36 = 324, so width is
                        // 324 and height is round(324 × 1.3875) = round(449.55) = 450.
                        int expectedHeight = (int) Math.round(expectedWidth * 1.3875);

                        Matrix scalingMatrix = new Matrix();
                        // The two axes scale independently, so the page is stretched to the target
                        // box whatever its own ratio: a 648 by 900 bitmap gets factors 0.5 and
                        // 0.5.
                        scalingMatrix.postScale((float) expectedWidth / bitmapWidth, (float) expectedHeight / bitmapHeight);
                        Bitmap scaledBitmap = Bitmap.createBitmap(fileBitmap, 0, 0, bitmapWidth, bitmapHeight, scalingMatrix, true);

                        // The stamp is an eighth of the target width, so 324 gives 40 by 40 pixels
                        // with integer division.
                        if (item4.priority > 0) {
                            MainActivity activity = installApkFragment.activity;
                            Bitmap stampBit = MiscUtils.drawableToBitmap(activity, R.drawable.ic_done_d,
                                    expectedWidth / 8, expectedWidth / 8, false);
                            if (stampBit != null) {
                                // Canvas can only draw into a mutable bitmap and createBitmap may
                                // return an immutable one, so an ARGB_8888 copy is made first.
                                if (!scaledBitmap.isMutable()) {
                                    scaledBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                Canvas canvas = new Canvas(scaledBitmap);
                                Paint paint = new Paint();
                                // The stamp goes 4 px in from the top-left corner of the scaled
                                // page.
                                canvas.drawBitmap(stampBit, 4, 4, paint);
                            }
                        }
                        image5.setImageBitmap(scaledBitmap);
                    }
                } else {
                    // The target is also kept as the image view's tag; the earlier setTag(null)
                    // means a cached row never keeps an older target.
                    TaskHolder listener5 = new TaskHolder(this, item4, image5, 9);
                    image5.setTag(listener5);
                    new ImageLoadTask(listener5).executeOnExecutor(ErrorBookRequest.cachedExecutor, item4.taskName, pagePath);
                }

                // The page label wraps item4.status in fixed text on every bind, whether the image
                // came from cache or is still loading.
                viewHolder2.title.setText("第" + item4.status + "页");
                return convertView;
            }

            case 4: {
                WordList wordList3 = (WordList)thost;
                // reuse views
                ItemViewHolder viewHolder3;
                if (convertView == null) {
                    // Reuses the item_wordlist layout of type 1, but looks up each of the three
                    // star views instead of the star row.
                    convertView = wordList3.layoutInflater.inflate(R.layout.item_wordlist, parent, false);

                    // configure view holder
                    viewHolder3 = new ItemViewHolder();
                    viewHolder3.iconView2 = (ImageView) convertView.findViewById(R.id.ivclickplay);
                    viewHolder3.textView1 = (TextView) convertView.findViewById(R.id.tvWord);
                    viewHolder3.textView2 = (TextView) convertView.findViewById(R.id.tvWordcn);
                    viewHolder3.iconView1 = (ImageView) convertView.findViewById(R.id.ivStar1);
                    viewHolder3.iconView4 = (ImageView) convertView.findViewById(R.id.ivStar2);
                    viewHolder3.iconView5 = (ImageView) convertView.findViewById(R.id.ivStar3);
                    viewHolder3.iconView3 = (ImageView) convertView.findViewById(R.id.ivWord);
                    convertView.setTag(viewHolder3);
                } else {
                    // recycle existing view
                    viewHolder3 = (ItemViewHolder) convertView.getTag();
                }

                ReadingProgress typedItem = (ReadingProgress) xlist.get(position);


                viewHolder3.textView1.setText(typedItem.bookKey);
                // replace <br> to a space
                String textContent = typedItem.bookTitle.replace("|", " ");
                String infoText = typedItem.syncState + textContent.replace("<br>", " ");
                viewHolder3.textView2.setText(Html.fromHtml(infoText));

                viewHolder3.iconView3.setImageDrawable(null);
                viewHolder3.iconView3.setTag(null);
                if (!TextUtils.isEmpty(typedItem.hash) && !TextUtils.isEmpty(typedItem.fileName)) {
                    // Same cache-or-download rule as types 0 and 1, keyed by hash under
                    // imagePath4.
                    String imagePath = wordList3.imagePath4 + typedItem.hash;
                    File taskPic3 = new File(imagePath);
                    if (taskPic3.exists() && taskPic3.isFile() && taskPic3.length() > 0) {
                        Bitmap bitmap3 = BitmapFactory.decodeFile(imagePath);
                        viewHolder3.iconView3.setImageBitmap(bitmap3);
                    } else {
                        BitmapImageTarget target3 = new BitmapImageTarget(viewHolder3.iconView3, 4);
                        new ImageLoadTask(target3).executeOnExecutor(ErrorBookRequest.cachedExecutor, typedItem.fileName, imagePath);
                    }
                }

                // The first star is lit by totalRead alone and the second by streak alone, each at
                // a value of 3 or more.
                if (typedItem.totalRead >= 3) {
                    viewHolder3.iconView1.setImageResource(R.drawable.ic_star_on);
                } else {
                    viewHolder3.iconView1.setImageResource(R.drawable.ic_star_off);
                }
                if (typedItem.streak >= 3) {
                    viewHolder3.iconView4.setImageResource(R.drawable.ic_star_on);
                } else {
                    viewHolder3.iconView4.setImageResource(R.drawable.ic_star_off);
                }
                // The third star follows the first two when startPos and anchor are both -1;
                // otherwise it needs both values to be negative or at least 3. Examples: startPos
                // 5 with anchor -1 is on; startPos 2 is off; startPos -1 with anchor 1 is off.
                if (typedItem.startPos == -1 && typedItem.anchor == -1) {
                    if (typedItem.totalRead >= 3 && typedItem.streak >= 3) {
                        viewHolder3.iconView5.setImageResource(R.drawable.ic_star_on);
                    } else {
                        viewHolder3.iconView5.setImageResource(R.drawable.ic_star_off);
                    }
                } else if (typedItem.startPos < 0 || typedItem.startPos >= 3) {
                    if (typedItem.anchor < 0 || typedItem.anchor >= 3) {
                        viewHolder3.iconView5.setImageResource(R.drawable.ic_star_on);
                    } else {
                        viewHolder3.iconView5.setImageResource(R.drawable.ic_star_off);
                    }
                } else {
                    viewHolder3.iconView5.setImageResource(R.drawable.ic_star_off);
                }

                // audio matter...
                viewHolder3.iconView2.setOnClickListener(wordList3.dataLoader);
                viewHolder3.iconView2.setTag(wordList3.audioPath + typedItem.source);
                BaseMainFragment.setImageLevelIfCached(viewHolder3.iconView2);
                return convertView;
            }
            case 5: {
                WordvideoList target = (WordvideoList)thost;
                WordItemHolder viewHolder;
                if (convertView == null) {
                    convertView = target.inflater.inflate(R.layout.item_wordvideolist, parent, false);
                    viewHolder = new WordItemHolder();
                    viewHolder.titleText = (TextView) convertView.findViewById(R.id.tvWord);
                    viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.tvWordcn);
                    viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.ivWord);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (WordItemHolder) convertView.getTag();
                }

                // For this type, message is the title, token precedes the description in data,
                // timestamp is the cache key and url the download source.
                ApiResponse listItem1 = (ApiResponse) xlist.get(position);

                viewHolder.titleText.setText(listItem1.message);
                // replace <br> to a space
                String textContent1 = listItem1.data.replace("|", " ");
                String infoText1 = listItem1.token + textContent1.replace("<br>", " ");
                viewHolder.subtitleText.setText(Html.fromHtml(infoText1));

                viewHolder.coverImage.setImageDrawable(null);
                viewHolder.coverImage.setTag(null);
                // The picture needs both a cache key and a source; with either empty the cleared
                // image view stays blank.
                if (!TextUtils.isEmpty(listItem1.timestamp) && !TextUtils.isEmpty(listItem1.url)) {
                    String imagePath = target.imgDir + listItem1.timestamp;
                    File taskPic = new File(imagePath);
                    if (taskPic.exists() && taskPic.isFile() && taskPic.length() > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        viewHolder.coverImage.setImageBitmap(bitmap);
                    } else {
                        BitmapImageTarget target1 = new BitmapImageTarget(viewHolder.coverImage, 5);
                        new ImageLoadTask(target1).executeOnExecutor(ErrorBookRequest.cachedExecutor, listItem1.url, imagePath);
                    }
                }
                return convertView;
            }
            default: {

                // Chat rows: type 0 is drawn as a user message, any other type as a system
                // message, and status picks text, voice or image content.
                ChatMessage listItem = (ChatMessage) xlist.get(position);

                TranslateFragment target3 = (TranslateFragment)thost;

                app.translate.listeners.ItemViewHolder viewHolder1;
                if (convertView == null) {
                    convertView = target3.inflater.inflate(R.layout.item_translate, parent, false);

                    viewHolder1 = new app.translate.listeners.ItemViewHolder();
                    viewHolder1.container = convertView.findViewById(R.id.llTranslate);
                    viewHolder1.icon = convertView.findViewById(R.id.ivSystem);
                    viewHolder1.divider = convertView.findViewById(R.id.spSystem);
                    viewHolder1.textView = convertView.findViewById(R.id.tvInput);
                    viewHolder1.spacer = convertView.findViewById(R.id.spUser);
                    viewHolder1.actionIcon = convertView.findViewById(R.id.ivUser);
                    convertView.setTag(viewHolder1);
                } else {
                    viewHolder1 = (app.translate.listeners.ItemViewHolder) convertView.getTag();
                }

                // User rows align right and show the user avatar; the 36dp spacer goes on the
                // system side and the 12dp one on the user side, the reverse of system rows.
                if (listItem.type == 0) {//user
                    viewHolder1.icon.setVisibility(View.INVISIBLE);
                    viewHolder1.actionIcon.setVisibility(View.VISIBLE);

                    viewHolder1.container.setGravity(Gravity.RIGHT);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp36),
                            0);
                    viewHolder1.divider.setLayoutParams(params);

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                            0);
                    viewHolder1.spacer.setLayoutParams(params2);

                    viewHolder1.textView.setBackgroundResource(R.drawable.shape_useritem);

                    // A voice message (status 1) gets the sound animation on the right of the
                    // text; other statuses clear it, since a recycled row may still carry one.
                    if (listItem.status == 1) {
                        Drawable drawableRight = target3.getResources().getDrawable(R.drawable.animation_sound_left, null);

                        // Bounds must be set by hand because setCompoundDrawables draws the
                        // drawable with whatever bounds it already has.
                        drawableRight.setBounds(0, 0,
                                target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));

                        viewHolder1.textView.setCompoundDrawablePadding(
                                target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        viewHolder1.textView.setCompoundDrawables(null, null, drawableRight, null);
                    } else {
                        viewHolder1.textView.setCompoundDrawables(null, null, null, null);
                    }

                    viewHolder1.actionIcon.setImageResource(R.drawable.head_neutral);

                } else {//system
                    viewHolder1.icon.setVisibility(View.VISIBLE);
                    viewHolder1.actionIcon.setVisibility(View.INVISIBLE);
                    viewHolder1.container.setGravity(Gravity.LEFT);

                    LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(
                            target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp36),
                            0);
                    viewHolder1.spacer.setLayoutParams(params22);

                    LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
                            target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                            0);
                    viewHolder1.divider.setLayoutParams(params11);

                    viewHolder1.textView.setBackgroundResource(R.drawable.shape_systemitem);

                    // Statuses 1 and 3 both show the sound animation on the left of the text; only
                    // status 3 may start playback below.
                    if (listItem.status == 1) {
                        Drawable drawableLeft = target3.getResources().getDrawable(R.drawable.animation_sound_right, null);

                        drawableLeft.setBounds(0, 0,
                                target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        viewHolder1.textView.setCompoundDrawablePadding(
                                target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        viewHolder1.textView.setCompoundDrawables(drawableLeft, null, null, null);
                    } else if (listItem.status == 3) {
                        Drawable drawableLeft = target3.getResources().getDrawable(R.drawable.animation_sound_right, null);

                        drawableLeft.setBounds(0, 0,
                                target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                                target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        viewHolder1.textView.setCompoundDrawablePadding(
                                target3.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        viewHolder1.textView.setCompoundDrawables(drawableLeft, null, null, null);

                        // play the audio once when the item is first shown
                        if (listItem.enabled) {
                            // The flag is cleared before playing, so later rebinds of the same
                            // message, such as after scrolling, do not play it again.
                            listItem.enabled = false;
                            File file1 = new File(listItem.filePath);
                            if (file1.exists()) {
                                TextView textView = viewHolder1.textView;
                                String filePath = listItem.filePath;
                                AnimationDrawable animation = null;
                                if (textView != null) {
                                    // Index 0 is the left drawable, which is the animation set
                                    // just above for this status.
                                    animation = (AnimationDrawable) textView.getCompoundDrawables()[0];
                                    animation.start();
                                }
                                MediaPlayer mediaPlayer = target3.mediaPlayer;
                                if (mediaPlayer != null) {
                                    // The fragment's one MediaPlayer is shared by all rows; reset
                                    // returns it to the idle state, which setDataSource requires.
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                    }
                                    mediaPlayer.reset();
                                    try {
                                        mediaPlayer.setOnCompletionListener(
                                                new AnimationCompletionListener(animation, 0));
                                        mediaPlayer.setDataSource(filePath);
                                        // prepare runs synchronously, so the file is loaded on the
                                        // thread that binds the row.
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                    } catch (IOException e) {
                                        // On failure the animation is put back on its first frame
                                        // and stopped, so the row does not appear to be playing.
                                        if (animation != null) {
                                            animation.selectDrawable(0);
                                            animation.stop();
                                        }
                                        Log.e("TranslateFragment", "IOException", e);
                                    }
                                }
                            }
                        }

                    } else {
                        viewHolder1.textView.setCompoundDrawables(null, null, null, null);
                    }

                    viewHolder1.icon.setImageResource(R.drawable.ic_app_boy);
                }
                // The text color is set on every bind so recycled rows all end up with the same
                // color.
                viewHolder1.textView.setTextColor(target3.getResources().getColor(R.color.colorLightBlack));
                if (listItem.status == 0 ||
                        listItem.status == 3) {
                    viewHolder1.textView.setText(listItem.text);
                } else if (listItem.status == 1) {
                    // Milliseconds are rounded up to whole seconds, plus one at exact multiples:
                    // 2500 gives 3, 999 gives 1, 1000 gives 2 and 0 gives 1.
                    int audioLength = (listItem.duration + 1000) / 1000;
                    String lengthText = String.format(Locale.CHINESE, "%d\"", audioLength);
                    viewHolder1.textView.setText(lengthText);
                } else if (listItem.status == 2) {
                    int width1 = listItem.image.getWidth();
                    double height1 = listItem.image.getHeight();
                    // Both sides are divided by height / 400, so the image ends up 400 px high:
                    // 800 px gives ratio 2 and halves the width, 200 px gives 0.5 and doubles it.
                    double ratio1 = height1 / 400.0; // scale to a height of 400 px
                    // Images shorter than 80 px (ratio below 0.2) keep their original size instead
                    // of being scaled up.
                    if (ratio1 < 0.2) {
                        ratio1 = 1.0;
                    }
                    Bitmap scaledImage = Bitmap.createScaledBitmap(listItem.image,
                            (int) (width1 / ratio1), (int) (height1 / ratio1), false);
                    BitmapDrawable drawableImage = new BitmapDrawable(target3.getResources(), scaledImage);
                    // The picture is shown as the text view's background and the text is emptied;
                    // a status other than 0 to 3 leaves the recycled row's text as it was.
                    viewHolder1.textView.setBackground(drawableImage);
                    viewHolder1.textView.setText("");
                }

                return convertView;
            }
        }

    }
}
