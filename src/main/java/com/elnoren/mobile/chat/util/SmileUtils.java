/*
 * Keeps a static registry of bracketed smiley codes such as "[微笑]", each tied to a drawable and a
 * raw gif resource, and turns text containing those codes into Spannables with image spans.
 * Loading the class fills the registry once: every code goes into mapAllSmile for matching, and a
 * subset goes into listPanelSmile in panel order. The getSmiledText overloads map a size choice to
 * a dp icon size and end in getSmiledTextByIconSize, which copies the text and lets addSmiles find
 * codes with patternSmile and attach spans. Scaled bitmaps are cached per size inside each
 * SmileInfo, so all spans of one smile at one size share a bitmap.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.elnoren.mobile.chat.widget.gif.GifDatas;
import com.fanzhou.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.util.ResUtils;
import app.core.common.base.AppContext;
import app.core.module.chat.span.SmileImageSpan;
import app.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@NBSInstrumented
public class SmileUtils {

    /**
     * 全部表情数据
     */
    public static final LinkedHashMap<String, SmileInfo> mapAllSmile;

    /**
     * 表情面板表情数据
     */
    public static final List<SmileInfo> listPanelSmile;

    /**
     * 表情的正则表达式
     */
    public static final Pattern patternSmile = Pattern.compile("\\[[^\\]]{1,6}\\]");

    /**
     * 代表删除按钮的表情
     */
    public static SmileInfo delSmileData;

    /**
     * Shared by both getSmiledTextByIconSize overloads; each call makes a new Spannable from the
     * given text, so the caller's CharSequence is never given spans.
     */
    public static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    static {
        // Both collections must exist before initSmileCache runs, because every addToSmileMap call
        // writes into them. The whole block also needs AppContext to already hold a context
        // when this class first loads, since registration looks up resource entry names.
        mapAllSmile = new LinkedHashMap<String, SmileInfo>();
        listPanelSmile = new ArrayList<>();
        // Runs only after both collections exist; initSmileCache's empty check makes any later
        // explicit call do nothing.
        initSmileCache();
    }

    /**
     * Writes only into the map the caller passes in; neither mapAllSmile nor listPanelSmile is
     * touched.
     */
    public static void addPattern(Map<String, Integer> map, String smile, int resource) {
        map.put(smile, resource);
    }

    /**
     * replace existing spannable with smiles
     *
     * @param context
     * @param spannable
     * @param smileSize
     */
    public static void addSmiles(Context context, Spannable spannable, int smileSize) {
        // patternSmile matches '[' plus one to six characters other than ']' plus ']', so a code
        // whose name is longer than six characters would never be found here. For "hi [微笑]" the
        // match is "[微笑]" at 3..7, while "[abc]" matches the pattern but has no registry entry and
        // is left as plain text.
        Matcher matcher = patternSmile.matcher(spannable);
        while (matcher.find()) {
            String matcherStr = matcher.group();
            // Scans entries until one key equals the matched text exactly; the break at the end
            // stops after the first hit.
            for (Map.Entry<String, SmileInfo> entry : mapAllSmile.entrySet()) {
                if (matcherStr.equals(entry.getKey())) {
                    int start = matcher.start();
                    int end = matcher.end();
                    boolean iterate = true;
                    // Existing image spans wholly inside the match are removed so that running
                    // this again on the same Spannable replaces rather than stacks images. If any
                    // span reaches outside the match (say one covers 2..10 while the match is
                    // 3..7), iterate becomes false and the match keeps its current spans with no
                    // new image.
                    ImageSpan[] imageSpanArray = spannable.getSpans(start, end, ImageSpan.class);
                    for (ImageSpan imageSpan : imageSpanArray) {
                        int spanStart = spannable.getSpanStart(imageSpan);
                        int spanEnd = spannable.getSpanEnd(imageSpan);
                        if (spanStart >= start && spanEnd <= end) {
                            spannable.removeSpan(imageSpan);
                        } else {
                            iterate = false;
                            break;
                        }
                    }
                    if (iterate) {
                        // Exclusive-exclusive flags mean text typed right before or after the code
                        // is not pulled into the image span.
                        spannable.setSpan(getImageSpanBySize(context, entry.getValue(), smileSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Finds the gif by naming convention: the drawable's entry name plus "_gif", so drawable ee_1
     * pairs with raw resource ee_1_gif. Needs AppContext to hold a context, since both lookups go
     * through it.
     */
    public static void addToSmileMap(String text, int resId,
            boolean inPattern, boolean inPanelList) {
        String resourceName = AppContext.getInstance().getContext().getResources().getResourceEntryName(resId);
        addToSmileMap(text, resId, ResUtils.getRawId(AppContext.getInstance().getContext(), resourceName + "_gif"),
                inPattern, inPanelList);
    }

    /**
     * Only codes in mapAllSmile count, compared with their brackets: "ok[OK]" gives true, "ok OK"
     * gives false, and "[del]" gives false because the delete entry is never registered.
     */
    public static boolean endIsSmile(CharSequence text) {
        // Each registered smile is checked, in its brackets, as mapAllSmile keys it.
        for (String s : mapAllSmile.keySet()) {
            if (text.toString().endsWith(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built on first call and reused afterward. It is added to neither mapAllSmile nor
     * listPanelSmile, so addSmiles never turns "[del]" in text into an image.
     */
    public static SmileInfo getDelSmileData() {
        if (delSmileData == null) {
            SmileInfo smileInfo = new SmileInfo();
            smileInfo.text = "[del]";
            smileInfo.pattern = Pattern.compile(Pattern.quote("[del]"));
            smileInfo.resId = R.drawable.delete_expression;
            String resourceName = AppContext.getInstance().getContext().getResources().getResourceEntryName(smileInfo.resId);
            smileInfo.gifResId = ResUtils.getRawId(AppContext.getInstance().getContext(), resourceName + "_gif");
            delSmileData = smileInfo;
        }
        return delSmileData;
    }

    public static SmileImageSpan getImageSpanBySize(Context context, SmileInfo smileInfo, int
            smileSize) {
        // A positive size decodes the drawable and scales it to a square of that many dp converted
        // to pixels. Zero or a negative size hands the resource id to SmileImageSpan, which then
        // draws it at its own size.
        if (smileSize > 0) {
            // The cache key is the dp size passed in, not the pixel width; the first call for size
            // 25 decodes, and later calls for 25 get the same Bitmap object.
            Bitmap bitmap = smileInfo.bitmapCache.get(smileSize);
            if (bitmap == null) {
                Bitmap src = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), smileInfo.resId);
                int width = DensityUtils.dp2px(context, (float) smileSize);
                bitmap =  Bitmap.createScaledBitmap(src, width, width, true);
                // createScaledBitmap can return the source itself when no scaling is needed;
                // recycling it then would destroy the bitmap about to be cached, so only a
                // separate source is recycled.
                if (bitmap != src) {
                    src.recycle();
                }
                smileInfo.bitmapCache.put(smileSize, bitmap);
            }
            return new SmileImageSpan(context, bitmap);
        } else {
            return new SmileImageSpan(context, smileInfo.resId);
        }
    }

    /**
     * Same as passing false, which leads to size type 1 and a 25 dp icon.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return getSmiledText(context, text, false);
    }

    /**
     * @param context
     * @param text
     * @param isLargeSize true 对应尺寸类型2, false 对应尺寸类型1
     * @return
     */
    public static Spannable getSmiledText(Context context, CharSequence text, boolean isLargeSize) {
        // true maps to type 2 (14 dp) and false to type 1 (25 dp).
        return getSmiledText(context, text, isLargeSize ? 2 : 1);
    }

    /**
     * @param context
     * @param text
     * @param sizeType 1 对应尺寸25, 2 对应尺寸14, 其他为默认大小
     * @return
     */
    public static Spannable getSmiledText(Context context, CharSequence text, int sizeType) {
        // Type 1 gives 25, type 2 gives 14, and any other value, such as 0 or 3, gives 0, which
        // takes the unscaled drawable path in getImageSpanBySize.
        return getSmiledTextByIconSize(context, text, sizeType == 1 ? 25 : sizeType == 2 ? 14 :
                0);
    }

    /**
     * @param context
     * @param text
     * @param iconSize 具体表情尺寸, 0表示默认大小
     * @return
     */
    public static Spannable getSmiledTextByIconSize(Context context, CharSequence text, int
            iconSize) {
        Spannable spanText = spannableFactory.newSpannable(text);
        // addSmiles changes spanText in place, so the returned object is the one just created.
        addSmiles(context, spanText, iconSize);
        return spanText;
    }

    /**
     * A non-empty map means the registry is already filled. The call order below fixes the
     * iteration order of mapAllSmile and the order of listPanelSmile, which is the order of the
     * calls that pass inPanelList true.
     */
    public static void initSmileCache() {
        if (!mapAllSmile.isEmpty()) return;

        // These 35 text-face codes are registered for matching only and never appear in the panel
        // list.
        addToSmileMap("):", R.drawable.ee_1, true, false);
        addToSmileMap(":D", R.drawable.ee_2, true, false);
        addToSmileMap(";)", R.drawable.ee_3, true, false);
        addToSmileMap(":-o", R.drawable.ee_4, true, false);
        addToSmileMap(":p", R.drawable.ee_5, true, false);
        addToSmileMap("(H)", R.drawable.ee_6, true, false);
        addToSmileMap(":@", R.drawable.ee_7, true, false);
        addToSmileMap(":s", R.drawable.ee_8, true, false);
        addToSmileMap(":$", R.drawable.ee_9, true, false);
        addToSmileMap(":(", R.drawable.ee_10, true, false);
        addToSmileMap(":'(", R.drawable.ee_11, true, false);
        addToSmileMap(":|", R.drawable.ee_12, true, false);
        addToSmileMap("(a)", R.drawable.ee_13, true, false);
        addToSmileMap("8o|", R.drawable.ee_14, true, false);
        addToSmileMap("8-|", R.drawable.ee_15, true, false);
        addToSmileMap("+o(", R.drawable.ee_16, true, false);
        addToSmileMap("<o)", R.drawable.ee_17, true, false);
        addToSmileMap("|-)", R.drawable.ee_18, true, false);
        addToSmileMap("*-)", R.drawable.ee_19, true, false);
        addToSmileMap(":-#", R.drawable.ee_20, true, false);
        addToSmileMap(":-*", R.drawable.ee_21, true, false);
        addToSmileMap("^o)", R.drawable.ee_22, true, false);
        addToSmileMap("8-)", R.drawable.ee_23, true, false);
        addToSmileMap("(|)", R.drawable.ee_24, true, false);
        addToSmileMap("(u)", R.drawable.ee_25, true, false);
        addToSmileMap("(S)", R.drawable.ee_26, true, false);
        addToSmileMap("(*)", R.drawable.ee_27, true, false);
        addToSmileMap("(#)", R.drawable.ee_28, true, false);
        addToSmileMap("(R)", R.drawable.ee_29, true, false);
        addToSmileMap("({)", R.drawable.ee_30, true, false);
        addToSmileMap("(})", R.drawable.ee_31, true, false);
        addToSmileMap("(k)", R.drawable.ee_32, true, false);
        addToSmileMap("(F)", R.drawable.ee_33, true, false);
        addToSmileMap("(W)", R.drawable.ee_34, true, false);
        addToSmileMap("(D)", R.drawable.ee_35, true, false);
        // These 48 codes, through "叉号", are both matched and shown in the panel, in exactly this
        // sequence.
        addToSmileMap("嘿嘿", R.drawable.expression_120, true, true);
        addToSmileMap("微笑", R.drawable.expression_001, true, true);
        addToSmileMap("笑哭", R.drawable.expression_099, true, true);
        addToSmileMap("期待", R.drawable.expression_121, true, true);
        addToSmileMap("奋斗", R.drawable.expression_031, true, true);
        addToSmileMap("天真的微笑", R.drawable.expression_122, true, true);
        addToSmileMap("捂脸", R.drawable.expression_092, true, true);
        addToSmileMap("疑问", R.drawable.expression_033, true, true);
        addToSmileMap("社会", R.drawable.expression_123, true, true);
        addToSmileMap("擦汗", R.drawable.expression_041, true, true);
        addToSmileMap("流泪", R.drawable.expression_006, true, true);
        addToSmileMap("老干部的微笑", R.drawable.expression_124, true, true);
        addToSmileMap("doge", R.drawable.expression_110, true, true);
        addToSmileMap("大笑", R.drawable.expression_125, true, true);
        addToSmileMap("摸头", R.drawable.expression_126, true, true);
        addToSmileMap("叹气", R.drawable.expression_127, true, true);
        addToSmileMap("困", R.drawable.expression_026, true, true);
        addToSmileMap("泪奔", R.drawable.expression_111, true, true);
        addToSmileMap("皱眉", R.drawable.expression_095, true, true);
        addToSmileMap("吃瓜", R.drawable.expression_136, true, true);
        addToSmileMap("害羞", R.drawable.expression_007, true, true);
        addToSmileMap("偷笑", R.drawable.expression_021, true, true);
        addToSmileMap("发呆", R.drawable.expression_004, true, true);
        addToSmileMap("晕", R.drawable.expression_035, true, true);
        addToSmileMap("奸笑", R.drawable.expression_093, true, true);
        addToSmileMap("鄙视", R.drawable.expression_049, true, true);
        addToSmileMap("冷汗", R.drawable.expression_018, true, true);
        addToSmileMap("撇嘴", R.drawable.expression_002, true, true);
        addToSmileMap("哈欠", R.drawable.expression_048, true, true);
        addToSmileMap("折磨", R.drawable.expression_036, true, true);
        addToSmileMap("吓", R.drawable.expression_054, true, true);
        addToSmileMap("收到", R.drawable.expression_128, true, true);
        addToSmileMap("完成", R.drawable.expression_129, true, true);
        addToSmileMap("爱心", R.drawable.expression_067, true, true);
        addToSmileMap("玫瑰", R.drawable.expression_064, true, true);
        addToSmileMap("强", R.drawable.expression_080, true, true);
        addToSmileMap("OK", R.drawable.expression_090, true, true);
        addToSmileMap("抱拳", R.drawable.expression_084, true, true);
        addToSmileMap("握手", R.drawable.expression_082, true, true);
        addToSmileMap("比心", R.drawable.expression_130, true, true);
        addToSmileMap("鼓掌", R.drawable.expression_043, true, true);
        addToSmileMap("拥抱", R.drawable.expression_079, true, true);
        addToSmileMap("牛", R.drawable.expression_131, true, true);
        addToSmileMap("+1", R.drawable.expression_132, true, true);
        addToSmileMap("Yes", R.drawable.expression_133, true, true);
        addToSmileMap("NO", R.drawable.expression_089, true, true);
        addToSmileMap("勾号", R.drawable.expression_134, true, true);
        addToSmileMap("叉号", R.drawable.expression_135, true, true);
        // The remaining 88 codes render when found in text but are not in the panel list.
        addToSmileMap("色", R.drawable.expression_003, true, false);
        addToSmileMap("得意", R.drawable.expression_005, true, false);
        addToSmileMap("闭嘴", R.drawable.expression_008, true, false);
        addToSmileMap("睡觉", R.drawable.expression_009, true, false);
        addToSmileMap("大哭", R.drawable.expression_010, true, false);
        addToSmileMap("尴尬", R.drawable.expression_011, true, false);
        addToSmileMap("发怒", R.drawable.expression_012, true, false);
        addToSmileMap("调皮", R.drawable.expression_013, true, false);
        addToSmileMap("呲牙", R.drawable.expression_014, true, false);
        addToSmileMap("惊讶", R.drawable.expression_015, true, false);
        addToSmileMap("难过", R.drawable.expression_016, true, false);
        addToSmileMap("酷", R.drawable.expression_017, true, false);
        addToSmileMap("抓狂", R.drawable.expression_019, true, false);
        addToSmileMap("吐", R.drawable.expression_020, true, false);
        addToSmileMap("可爱", R.drawable.expression_022, true, false);
        addToSmileMap("白眼", R.drawable.expression_023, true, false);
        addToSmileMap("傲慢", R.drawable.expression_024, true, false);
        addToSmileMap("饥饿", R.drawable.expression_025, true, false);
        addToSmileMap("惊恐", R.drawable.expression_027, true, false);
        addToSmileMap("流汗", R.drawable.expression_028, true, false);
        addToSmileMap("憨笑", R.drawable.expression_029, true, false);
        addToSmileMap("大兵", R.drawable.expression_030, true, false);
        addToSmileMap("咒骂", R.drawable.expression_032, true, false);
        addToSmileMap("嘘...", R.drawable.expression_034, true, false);
        addToSmileMap("衰", R.drawable.expression_037, true, false);
        addToSmileMap("骷髅", R.drawable.expression_038, true, false);
        addToSmileMap("敲打", R.drawable.expression_039, true, false);
        addToSmileMap("再见", R.drawable.expression_040, true, false);
        addToSmileMap("抠鼻", R.drawable.expression_042, true, false);
        addToSmileMap("糗大了", R.drawable.expression_044, true, false);
        addToSmileMap("坏笑", R.drawable.expression_045, true, false);
        addToSmileMap("左哼哼", R.drawable.expression_046, true, false);
        addToSmileMap("右哼哼", R.drawable.expression_047, true, false);
        addToSmileMap("委屈", R.drawable.expression_050, true, false);
        addToSmileMap("快哭了", R.drawable.expression_051, true, false);
        addToSmileMap("阴险", R.drawable.expression_052, true, false);
        addToSmileMap("亲亲", R.drawable.expression_053, true, false);
        addToSmileMap("可怜", R.drawable.expression_055, true, false);
        addToSmileMap("无奈", R.drawable.expression_112, true, false);
        addToSmileMap("托腮", R.drawable.expression_113, true, false);
        addToSmileMap("惊喜", R.drawable.expression_114, true, false);
        addToSmileMap("骚扰", R.drawable.expression_115, true, false);
        addToSmileMap("我最美", R.drawable.expression_116, true, false);
        addToSmileMap("卖萌", R.drawable.expression_117, true, false);
        addToSmileMap("喷血", R.drawable.expression_118, true, false);
        addToSmileMap("红包", R.drawable.expression_119, true, false);
        addToSmileMap("嘿哈", R.drawable.expression_091, true, false);
        addToSmileMap("机智", R.drawable.expression_094, true, false);
        addToSmileMap("耶", R.drawable.expression_096, true, false);
        addToSmileMap("菜刀", R.drawable.expression_056, true, false);
        addToSmileMap("西瓜", R.drawable.expression_057, true, false);
        addToSmileMap("啤酒", R.drawable.expression_058, true, false);
        addToSmileMap("篮球", R.drawable.expression_059, true, false);
        addToSmileMap("乒乓", R.drawable.expression_060, true, false);
        addToSmileMap("咖啡", R.drawable.expression_061, true, false);
        addToSmileMap("饭", R.drawable.expression_062, true, false);
        addToSmileMap("猪头", R.drawable.expression_063, true, false);
        addToSmileMap("凋谢", R.drawable.expression_065, true, false);
        addToSmileMap("示爱", R.drawable.expression_066, true, false);
        addToSmileMap("心碎", R.drawable.expression_068, true, false);
        addToSmileMap("蛋糕", R.drawable.expression_069, true, false);
        addToSmileMap("闪电", R.drawable.expression_070, true, false);
        addToSmileMap("炸弹", R.drawable.expression_071, true, false);
        addToSmileMap("刀", R.drawable.expression_072, true, false);
        addToSmileMap("足球", R.drawable.expression_073, true, false);
        addToSmileMap("瓢虫", R.drawable.expression_074, true, false);
        addToSmileMap("便便", R.drawable.expression_075, true, false);
        addToSmileMap("月亮", R.drawable.expression_076, true, false);
        addToSmileMap("太阳", R.drawable.expression_077, true, false);
        addToSmileMap("礼物", R.drawable.expression_078, true, false);
        addToSmileMap("弱", R.drawable.expression_081, true, false);
        addToSmileMap("胜利", R.drawable.expression_083, true, false);
        addToSmileMap("勾引", R.drawable.expression_085, true, false);
        addToSmileMap("拳头", R.drawable.expression_086, true, false);
        addToSmileMap("差劲", R.drawable.expression_087, true, false);
        addToSmileMap("爱你", R.drawable.expression_088, true, false);
        addToSmileMap("开心", R.drawable.expression_097, true, false);
        addToSmileMap("生病", R.drawable.expression_098, true, false);
        addToSmileMap("吐舌头", R.drawable.expression_100, true, false);
        addToSmileMap("无辜", R.drawable.expression_101, true, false);
        addToSmileMap("惊吓", R.drawable.expression_102, true, false);
        addToSmileMap("伤心", R.drawable.expression_103, true, false);
        addToSmileMap("斜眼", R.drawable.expression_104, true, false);
        addToSmileMap("开心鬼", R.drawable.expression_105, true, false);
        addToSmileMap("祈祷", R.drawable.expression_106, true, false);
        addToSmileMap("力量", R.drawable.expression_107, true, false);
        addToSmileMap("喝彩", R.drawable.expression_108, true, false);
        addToSmileMap("钱", R.drawable.expression_109, true, false);
    }

    /**
     * Wraps the name in brackets, so "+1" becomes "[+1]". Pattern.quote makes characters such as
     * '(', '+', '*', '|' or '.' in names like "(H)" or "嘘..." match literally. A repeated text
     * replaces the earlier map value while keeping its first position, as LinkedHashMap does, but
     * would be added to the panel list a second time.
     */
    public static void addToSmileMap(String smileName, int resId,
            int gifResId, boolean inPattern, boolean inPanelList) {
        SmileInfo smileInfo = new SmileInfo();
        smileInfo.text = "[" + smileName + "]";
        smileInfo.pattern = Pattern.compile(Pattern.quote(smileInfo.text));
        smileInfo.resId = resId;
        smileInfo.gifResId = gifResId;
        if (inPattern) {
            mapAllSmile.put(smileInfo.text, smileInfo);
        }
        if (inPanelList) {
            listPanelSmile.add(smileInfo);
        }
    }


    /**
     * Size 0 leads getImageSpanBySize to use the drawable at its own size.
     */
    public static Spannable getSmiledText(Context context, SmileInfo smileInfo) {
        return getSmiledTextByIconSize(context, smileInfo, 0);
    }

    /**
     * Unlike addSmiles this does no matching: the span covers the whole of smileInfo.text, from 0
     * to its length, whatever it contains.
     */
    public static Spannable getSmiledTextByIconSize(Context context, SmileInfo smileInfo, int iconSize) {
        Spannable spannable = spannableFactory.newSpannable(smileInfo.text);
        spannable.setSpan(getImageSpanBySize(context, smileInfo, iconSize), 0, smileInfo.text
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Holds one registered smile; text carries the brackets, and resId and gifResId point to the
     * still and animated resources.
     */
    public static class SmileInfo {

        public String text;

        /**
         * Set to the quoted literal of text by both addToSmileMap and getDelSmileData.
         */
        public Pattern pattern;

        public int resId;

        public int gifResId;

        /**
         * Filled on the first getGifDatas call and then reused.
         */
        public GifDatas gifDatas;

        /**
         * Maps a dp icon size to its scaled bitmap; filled only by getImageSpanBySize for positive
         * sizes.
         */
        public Map<Integer, Bitmap> bitmapCache = new HashMap<>();

        public SmileInfo() {

        }

        /**
         * Opens the raw gif stream for gifResId and builds GifDatas at a fixed 25 dp width. The
         * result is kept, so the width argument of that first call applies to every later caller.
         */
        public GifDatas getGifDatas() {
            if (gifDatas == null) {
                int width = DensityUtils.dp2px(AppContext.getInstance().getContext(), 25f);
                gifDatas = new GifDatas(AppContext.getInstance().getContext().getResources()
                        .openRawResource(gifResId), width);
            }
            return gifDatas;
        }
    }

}
