/*
 * Builds either a gradient Shader or a ColorStateList from an XML color resource, and also acts as
 * a permission callback that starts or stops recording for one row of a phonetic follow list. The
 * fields target, source and position are untyped slots whose meaning depends on the constructor
 * used. After inflate they hold a shader, a color state list and a fallback color. The recording
 * constructor fills them with a unit adapter, a row ImageView and an item index, and the
 * dispatcher constructor with a dispatcher, a unit info and a position. Methods cast these slots,
 * so each method only works on objects built by the matching constructor.
 */
package app.dictation;

import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.ImageView;
import android.widget.Toast;

import adapter.ItemClickDispatcher;
import adapter.UnitAdapter;
import app.data.DownloadTask;
import app.listeners.AppUtils;
import app.reveal.LoginDialog;
import androidx.core.content.res.ColorStateListInflaterCompat;
import androidx.core.content.res.TypedArrayUtils;

import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.Constants;
import com.cysaren.app.utilitis.PermissionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ComplexColorParser implements PermissionListener {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * A {@link Shader}, an {@link ImageView} or a unit info, depending on the constructor.
     */
    public final Object target;
    /**
     * Holds the color state list, unit adapter or item dispatcher, paired with target by whichever
     * constructor ran.
     */
    public final Object source;
    /**
     * Holds the fallback color for inflated colors, or the follow-list index used by the recording
     * callback.
     */
    public int position;

    /**
     * Holds the given shader or color state list together with a fallback color.
     */
    public ComplexColorParser(Shader shader, ColorStateList colorStateList, int color) {
        target = shader;
        source = colorStateList;
        position=color;
    }

    /**
     * Returns whether this holds no shader but a stateful {@link ColorStateList}.
     */
    public boolean isStateful() {
        // Casting a non-null slot of the wrong type throws ClassCastException, so this only suits
        // objects built by the shader constructor.
        return ((Shader)target) == null
                && ((ColorStateList)source) != null
                && ((ColorStateList)source).isStateful();
    }

    /**
     * Reads the resource's root element and dispatches on its tag name; once the XML is open,
     * resourcesId is reused to hold the current parser event. Throws XmlPullParserException for a
     * missing root, an unknown tag, an item without color or offset, or a radial gradient without
     * a positive radius. The parser is closed on every path.
     */
    public static ComplexColorParser inflate(Resources resources, int resourcesId, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Inflate a ColorStateList when the resource contains <selector>.
        XmlResourceParser parser = resources.getXml(resourcesId);
        try {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        // Skips the prolog until the first start tag or the end of the document.
        while ((resourcesId = parser.next()) != XmlPullParser.START_TAG
                && resourcesId != XmlPullParser.END_DOCUMENT) {
            // Seek parser to start tag.
        }
        if (resourcesId != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        final String name = parser.getName();
        switch (name) {
            case "gradient": {
                // Build a gradient shader from the <gradient> attributes and its <item> stops.
                final String tagName = parser.getName();
                if (!tagName.equals("gradient")) {
                    throw new XmlPullParserException(parser.getPositionDescription()
                            + ": invalid gradient color tag " + tagName);
                }
                final TypedArray array = TypedArrayUtils.obtainAttributes(resources, theme, attrs,
                        androidx.core.R.styleable.GradientColor);
                // Each attribute is taken from the styled array only when it appears in the raw
                // XML, so absent ones become 0; the numeric indices are positions within the
                // GradientColor styleable.
                final float startX = parser.getAttributeValue(ANDROID_NS, "startX") != null
                        ? array.getFloat(8, 0.0F) : 0.0F;
                final float startY = parser.getAttributeValue(ANDROID_NS, "startY") != null
                        ? array.getFloat(9, 0.0F) : 0.0F;
                final float endX = parser.getAttributeValue(ANDROID_NS, "endX") != null
                        ? array.getFloat(10, 0.0F) : 0.0F;
                final float endY = parser.getAttributeValue(ANDROID_NS, "endY") != null
                        ? array.getFloat(11, 0.0F) : 0.0F;
                final float centerX = parser.getAttributeValue(ANDROID_NS, "centerX") != null
                        ? array.getFloat(3, 0.0F) : 0.0F;
                final float centerY = parser.getAttributeValue(ANDROID_NS, "centerY") != null
                        ? array.getFloat(4, 0.0F) : 0.0F;
                final int gradientType = parser.getAttributeValue(ANDROID_NS, "type") != null
                        ? array.getInt(2, 0) : 0;
                final int startColor = parser.getAttributeValue(ANDROID_NS, "startColor") != null
                        ? array.getColor(0, 0) : 0;
                // Records presence separately so that a center color of 0 still selects the
                // three-stop fallback below.
                final boolean hasCenterColor = parser.getAttributeValue(ANDROID_NS, "centerColor") != null;
                final int centerColor = parser.getAttributeValue(ANDROID_NS, "centerColor") != null
                        ? array.getColor(7, 0) : 0;
                final int endColor = parser.getAttributeValue(ANDROID_NS, "endColor") != null
                        ? array.getColor(1, 0) : 0;
                final int tileMode = parser.getAttributeValue(ANDROID_NS, "tileMode") != null
                        ? array.getInt(6, 0) : 0;
                final float gradientRadius = parser.getAttributeValue(ANDROID_NS, "gradientRadius") != null
                        ? array.getFloat(5, 0.0F) : 0.0F;
                array.recycle();

                // Only direct children count as stops: innerDepth is one level deeper than
                // <gradient>, and the loop ends at the end tag that closes the gradient.
                final int innerDepth = parser.getDepth() + 1;
                final ArrayList<Float> offsets = new ArrayList<>(20);
                final ArrayList<Integer> colors = new ArrayList<>(20);
                while (true) {
                    final int eventType = parser.next();
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    final int depth = parser.getDepth();
                    if (depth < innerDepth && eventType == XmlPullParser.END_TAG) {
                        break;
                    }
                    if (eventType == XmlPullParser.START_TAG && depth <= innerDepth
                            && parser.getName().equals("item")) {
                        final TypedArray itemArray = TypedArrayUtils.obtainAttributes(resources, theme, attrs,
                                androidx.core.R.styleable.GradientColorItem);
                        final boolean hasColor = itemArray.hasValue(0);
                        final boolean hasOffset = itemArray.hasValue(1);
                        if (!hasColor || !hasOffset) {
                            throw new XmlPullParserException(parser.getPositionDescription()
                                    + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                        }
                        final int itemColor = itemArray.getColor(0, 0);
                        final float itemOffset = itemArray.getFloat(1, 0.0F);
                        itemArray.recycle();
                        colors.add(Integer.valueOf(itemColor));
                        offsets.add(Float.valueOf(itemOffset));
                    }
                }

                int[] stopColors;
                float[] stopOffsets;
                // Explicit <item> stops take precedence over the start, center and end colors. For
                // example, with no items but a centerColor, the stops are start, center and end at
                // offsets 0, 0.5 and 1.
                if (colors.size() > 0) {
                    stopColors = new int[colors.size()];
                    stopOffsets = new float[offsets.size()];
                    for (int i = 0; i < stopColors.length; i++) {
                        stopColors[i] = colors.get(i);
                        stopOffsets[i] = offsets.get(i);
                    }
                } else if (hasCenterColor) {
                    stopColors = new int[] {startColor, centerColor, endColor};
                    stopOffsets = new float[] {0.0F, 0.5F, 1.0F};
                } else {
                    stopColors = new int[] {startColor, endColor};
                    stopOffsets = new float[] {0.0F, 1.0F};
                }

                final Shader shader;
                // Type 1 builds a radial gradient, 2 a sweep and any other value a linear
                // gradient; the sweep gradient uses neither tileMode nor the radius.
                if (gradientType == 1) {
                    if (gradientRadius <= 0.0F) {
                        throw new XmlPullParserException(
                                "<gradient> tag requires 'gradientRadius' attribute with radial type");
                    }
                    shader = new RadialGradient(centerX, centerY, gradientRadius,
                            stopColors, stopOffsets, parseTileMode(tileMode));
                } else if (gradientType == 2) {
                    shader = new SweepGradient(centerX, centerY, stopColors, stopOffsets);
                } else {
                    shader = new LinearGradient(startX, startY, endX, endY,
                            stopColors, stopOffsets, parseTileMode(tileMode));
                }
                // A gradient has no single fallback color, so position is 0.
                return new ComplexColorParser(shader, null, 0);
            }
            case "selector":
                final ColorStateList colorStateList =
                        ColorStateListInflaterCompat.createFromXmlInner(resources, parser, attrs, theme);
                // The list's default color becomes the fallback stored in position.
                return new ComplexColorParser(null, colorStateList,colorStateList.getDefaultColor());
            default:
                throw new XmlPullParserException(parser.getPositionDescription()
                        + ": unsupported complex color tag " + name);
        }
        } finally {
            parser.close();
        }
    }

    /**
     * Maps 1 to REPEAT, 2 to MIRROR and every other value, including 0, to CLAMP.
     */
    private static Shader.TileMode parseTileMode(int tileMode) {
        switch (tileMode) {
            case 1:
                return Shader.TileMode.REPEAT;
            case 2:
                return Shader.TileMode.MIRROR;
        }
        return Shader.TileMode.CLAMP;
    }

    /**
     * Any other request code is ignored. Expects source to be a UnitAdapter whose owner is a
     * PhoneticFollow, and target to be the row ImageView, as set by the (UnitAdapter, int,
     * ImageView) constructor. If the item's resumable flag is clear, the flag is set and recording
     * starts. If it is already set, the recorder is stopped.
     */
    @Override
    public void onResult(int[] grantedPermissions,int requestCode){
        // Request code 9 asks for the recording permission.
        if (requestCode == 9){
            final int permissionCount = grantedPermissions.length;
            UnitAdapter unitAdapter = (UnitAdapter) source;
            PhoneticFollow phoneticFollow = (PhoneticFollow)unitAdapter.owner;
            // An empty result counts as denial; the toast reports it and nothing else changes.
            if (permissionCount <= 0 || grantedPermissions[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(phoneticFollow.getContext(), "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                return;
            }
            // currentIndex is stored before the bounds check, so an out-of-range position is kept
            // even though nothing is recorded.
            phoneticFollow.currentIndex = position;
            if (phoneticFollow.currentIndex >= phoneticFollow.followItems.size()){
                return;
            }


            // Pauses any playback so it does not run during the recording.
            if (phoneticFollow.mediaPlayer != null && phoneticFollow.mediaPlayer.isPlaying()) {
                phoneticFollow.mediaPlayer.pause();
            }
            DownloadTask task = (DownloadTask) phoneticFollow.followItems.get(phoneticFollow.currentIndex);
            // resumable serves as this row's recording flag; notifyDataSetChanged redraws the rows
            // after it changes.
            if (!task.resumable){
                task.resumable = true;
                unitAdapter.notifyDataSetChanged();

                // The output path is recordPath followed by the current epoch milliseconds, and
                // the same timestamp goes to the callback.
                String currentDateStr = String.valueOf(new Date().getTime());
                String resultPath = AppUtils.appendTwo(new StringBuilder(), phoneticFollow.recordPath, currentDateStr);
                // Integer division gives one second per 8 characters plus 2; for example, a
                // 20-character name gives 20/8 + 2 = 4 seconds.
                int recordTime = task.fileName.length() / 8 + 2;
                if (phoneticFollow.recorder == null) phoneticFollow.recorder = Constants.shared;
                // record receives the path and a callback holding the adapter, path, item,
                // timestamp and row image; start is called only after the countdown has begun.
                phoneticFollow.recorder.record(resultPath, new LoginDialog(unitAdapter,resultPath,task,currentDateStr,(ImageView)target));

                // The countdown lasts recordTime seconds, converted to milliseconds, e.g. 4
                // becomes 4000.
                phoneticFollow.countDownTimer = new ExerciseTimer((Object) phoneticFollow, (long) (recordTime * 1000), 27);
                phoneticFollow.countDownTimer.start();
                phoneticFollow.recorder.start();
            }else {
                // stop may throw IllegalStateException, which is only logged; the recorder is
                // cleared either way, so the next start falls back to the shared one.
                if (phoneticFollow.recorder != null) {
                    try {
                        phoneticFollow.recorder.stop();
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }

                    phoneticFollow.recorder = null;
                }
            }
        }
    }

    /**
     * Stores the dispatcher in source and the unit info in target, leaving position as given.
     */
    public ComplexColorParser(ItemClickDispatcher dispatcher, BookInfo.UnitInfo info, int position) {
        source = dispatcher;
        target = info;
        this.position = position;
    }

    /**
     * Recording variant used by onResult: position is the follow-list index to toggle, and view is
     * handed to the recording callback.
     */
    public ComplexColorParser(UnitAdapter unitAdapter, int position, ImageView view) {
        source = unitAdapter;
        this.position = position;
        target = view;
    }
}
