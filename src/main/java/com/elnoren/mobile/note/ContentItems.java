/*
 * Pulls the images out of a note's text. setContentText stores the text, and getAllNoteImages then
 * scans it for img tags in order of appearance, reading src, code, width and height from each tag
 * into a NoteImage.
 */
package com.elnoren.mobile.note;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a note's text: its images are written inline as &lt;img src="..." code="..." width=".." height=".."/&gt;.
 */
public class ContentItems {
    private static final Pattern IMAGE = Pattern.compile("<img\\s[^>]*>");
    private String contentText;

    public ContentItems(Context context) {
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    /**
     * Returns an empty list when no text was set. For a tag whose src is a.png, code 7, width 40
     * and height x, it yields code 7, local path a.png, no URL, width 40 and height 0.
     */
    public List<NoteImage> getAllNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        if (contentText == null) {
            return images;
        }
        Matcher matcher = IMAGE.matcher(contentText);
        while (matcher.find()) {
            String tag = matcher.group();
            String src = attr(tag, "src");
            // A src that begins with http becomes the remote URL with no local path; any other
            // src, even an empty one, becomes the local path.
            images.add(new NoteImage(attr(tag, "code"), src.startsWith("http") ? null : src, src.startsWith("http") ? src : null,
                    toInt(attr(tag, "width")), toInt(attr(tag, "height"))));
        }
        return images;
    }

    private static String attr(String tag, String name) {
        // The whitespace required before the name stops an attribute that merely ends in the same
        // letters from matching.
        Matcher matcher = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        // A missing attribute gives an empty string, which toInt turns into 0.
        return matcher.find() ? matcher.group(1) : "";
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
