/*
 * Holds fixed arrays of bare extensions (no leading dot) and answers whether a value is in one of
 * them. Every check goes through containsValue, which matches case-insensitively. isApk and isZip
 * reuse GROUP_F and ARCHIVE_GROUP_A, the same arrays that APK_EXTENSIONS and ZIP_EXTENSIONS point
 * to.
 */
package app.file;

import android.support.annotation.Nullable;

public class ExtensionGroups {
    public static final String[] ARCHIVE_GROUP_A = new String[]{"zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz", "jar"};

    public static final String[] GROUP_B = new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"};

    public static final String[] GROUP_C = new String[]{"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "m4v", "webm"};

    public static final String[] GROUP_D = new String[]{"", "", "", ""};

    public static final String[] GROUP_E = new String[]{"", ""};

    public static final String[] GROUP_F = new String[]{"apk"};

    // The file picker's categories (CategoryFiles): documents, and the groups F and A as apks and zips.
    public static final String[] DOCUMENT_EXTENSIONS = new String[]{"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "epub"};
    /**
     * These are aliases of the same array objects, not copies, so writing into one array shows
     * through the other name.
     */
    public static final String[] APK_EXTENSIONS = GROUP_F;
    public static final String[] ZIP_EXTENSIONS = ARCHIVE_GROUP_A;

    /**
     * This list differs from FileExtensions.isDocument: "pdf" or "XLSX" is a document here but not
     * there.
     */
    public static boolean isDocument(@Nullable String value) {
        return containsValue(value, DOCUMENT_EXTENSIONS);
    }

    public static boolean isApk(@Nullable String value) {
        return isInGroupF(value);
    }

    public static boolean isZip(@Nullable String value) {
        return isInGroupA(value);
    }

    /**
     * A null value or null array gives false. Elements are dereferenced, so the array must hold no
     * null. Example: "JPG" matches "jpg" in GROUP_B because equalsIgnoreCase ignores case.
     */
    public static boolean containsValue(@Nullable String value, @Nullable String[] array) {
        if (value == null || array == null) {
            return false;
        }
        for (String item : array) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInGroupD(@Nullable String value) {
        return containsValue(value, GROUP_D);
    }


    public static boolean isInGroupA(@Nullable String value) {
        return containsValue(value, ARCHIVE_GROUP_A);
    }

    public static boolean isInGroupB(@Nullable String value) {
        return containsValue(value, GROUP_B);
    }

    public static boolean isInGroupC(@Nullable String value) {
        return containsValue(value, GROUP_C);
    }

    public static boolean isInGroupE(@Nullable String value) {
        return containsValue(value, GROUP_E);
    }

    public static boolean isInGroupF(@Nullable String value) {
        return containsValue(value, GROUP_F);
    }
}
