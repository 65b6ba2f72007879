/*
 * Defines lowercase extension strings and sorts them into seven category lists, which the static
 * block fills once at class load, before any check can run. Each is* method answers with
 * List.contains, so matching is exact and case-sensitive: "JPG" and ".jpg" are not images, only
 * "jpg" is. No extension appears in two lists, so a value falls in at most one category.
 * FileUtils.getFileIconResource checks these lists in a fixed order and falls back to single-value
 * comparisons for the ones left out of every list.
 */
package app.file;

import java.util.ArrayList;
import java.util.List;

public class FileExtensions {
    /**
     * GIF and BMP are declared apart from the other image constants, yet the static block adds
     * both to imageExtensions.
     */
    public static final String GIF_EXTENSION = "gif";
    public static final String BMP_EXTENSION = "bmp";

    // Document extensions
    public static final String DOC_EXTENSION = "doc";
    public static final String DOCX_EXTENSION = "docx";
    public static final String DOT_EXTENSION = "dot";
    public static final String DOTX_EXTENSION = "dotx";
    public static final String DOCM_EXTENSION = "docm";
    public static final String DOTM_EXTENSION = "dotm";

    // Spreadsheet extensions
    public static final String XLS_EXTENSION = "xls";
    public static final String XLSX_EXTENSION = "xlsx";
    public static final String XLSM_EXTENSION = "xlsm";
    public static final String XLT_EXTENSION = "xlt";
    public static final String XLTX_EXTENSION = "xltx";
    public static final String CSV_EXTENSION = "csv";

    // Presentation extensions
    public static final String PPT_EXTENSION = "ppt";
    public static final String PPTX_EXTENSION = "pptx";
    public static final String POT_EXTENSION = "pot";
    public static final String POTX_EXTENSION = "potx";
    public static final String PPS_EXTENSION = "pps";
    public static final String PPSX_EXTENSION = "ppsx";

    // Image extensions
    public static final String JPG_EXTENSION = "jpg";
    public static final String JPEG_EXTENSION = "jpeg";
    public static final String PNG_EXTENSION = "png";
    public static final String WEBP_EXTENSION = "webp";
    /**
     * Only the four-letter "tiff" is listed, so a name ending in ".tif" is not an image here.
     */
    public static final String TIFF_EXTENSION = "tiff";

    // Video extensions
    public static final String MP4_EXTENSION = "mp4";
    public static final String THREE_GP_EXTENSION = "3gp";
    public static final String AVI_EXTENSION = "avi";
    public static final String MOV_EXTENSION = "mov";
    public static final String WMV_EXTENSION = "wmv";
    public static final String FLV_EXTENSION = "flv";
    public static final String DIVX_EXTENSION = "divx";
    public static final String MPG_EXTENSION = "mpg";
    public static final String MPEG_EXTENSION = "mpeg";
    public static final String M4V_EXTENSION = "m4v";
    public static final String MKV_EXTENSION = "mkv";
    public static final String WEBM_EXTENSION = "webm";
    public static final String RM_EXTENSION = "rm";
    public static final String RMVB_EXTENSION = "rmvb";
    /**
     * "ts" counts as video here, so a file named "clip.ts" gets the video icon in
     * getFileIconResource.
     */
    public static final String TS_EXTENSION = "ts";
    public static final String VOB_EXTENSION = "vob";
    public static final String ASF_EXTENSION = "asf";

    // Audio extensions
    public static final String MP3_EXTENSION = "mp3";
    public static final String AAC_EXTENSION = "aac";
    public static final String WAV_EXTENSION = "wav";
    public static final String OGG_EXTENSION = "ogg";
    public static final String M4A_EXTENSION = "m4a";
    public static final String WMA_EXTENSION = "wma";
    public static final String AMR_EXTENSION = "amr";
    public static final String REAL_EXTENSION = "real";
    public static final String MIDI_EXTENSION = "midi";
    public static final String MID_EXTENSION = "mid";
    public static final String MOD_EXTENSION = "mod";
    public static final String FLAC_EXTENSION = "flac";
    public static final String APE_EXTENSION = "ape";
    public static final String OPUS_EXTENSION = "opus";
    public static final String AIFF_EXTENSION = "aiff";
    public static final String AIF_EXTENSION = "aif";
    public static final String THREE_GA_EXTENSION = "3ga";

    // Archive extensions
    public static final String ZIP_EXTENSION = "zip";
    /**
     * Only zip and rar count as archives here, narrower than ExtensionGroups.ARCHIVE_GROUP_A: "7z"
     * passes ExtensionGroups.isZip but fails isArchive.
     */
    public static final String RAR_EXTENSION = "rar";

    // Extensions with their own icons
    public static final String PDF_EXTENSION = "pdf";
    /**
     * These extensions are added to no category list. getFileIconResource matches them one by one
     * with Objects.equals, after every list check has failed.
     */
    public static final String TXT_EXTENSION = "txt";
    public static final String EPUB_EXTENSION = "epub";
    public static final String PDZ_EXTENSION = "pdz";
    public static final String OTHER_EXTENSION_2 = "";
    public static final String OTHER_EXTENSION_3 = "";

    // Document extensions
    public static final List<String> documentExtensions = new ArrayList<>();

    // Spreadsheet extensions
    public static final List<String> spreadsheetExtensions = new ArrayList<>();

    // Presentation extensions
    public static final List<String> presentationExtensions = new ArrayList<>();

    // Image extensions
    public static final List<String> imageExtensions = new ArrayList<>();

    // Video extensions
    public static final List<String> videoExtensions = new ArrayList<>();

    // Audio extensions
    public static final List<String> audioExtensions = new ArrayList<>();

    // Archive extensions
    public static final List<String> archiveExtensions = new ArrayList<>();


    static {
        // Documents
        documentExtensions.add(DOC_EXTENSION);

        // The lists are public and mutable, so code elsewhere can add or remove entries at run
        // time and change what the is* checks return. The static block only sets their starting
        // contents, and add order affects iteration, not contains.
        documentExtensions.add(DOT_EXTENSION);
        documentExtensions.add(DOCX_EXTENSION);
        documentExtensions.add(DOTX_EXTENSION);
        documentExtensions.add(DOCM_EXTENSION);
        documentExtensions.add(DOTM_EXTENSION);

        // Spreadsheet
        spreadsheetExtensions.add(XLS_EXTENSION);
        spreadsheetExtensions.add(XLSX_EXTENSION);
        spreadsheetExtensions.add(XLSM_EXTENSION);
        spreadsheetExtensions.add(XLT_EXTENSION);
        spreadsheetExtensions.add(XLTX_EXTENSION);
        // csv is filed as a spreadsheet, so getFileIconResource("csv") returns the spreadsheet
        // icon.
        spreadsheetExtensions.add(CSV_EXTENSION);

        // Presentations
        presentationExtensions.add(PPT_EXTENSION);
        presentationExtensions.add(PPTX_EXTENSION);
        presentationExtensions.add(POT_EXTENSION);
        presentationExtensions.add(POTX_EXTENSION);
        presentationExtensions.add(PPS_EXTENSION);
        presentationExtensions.add(PPSX_EXTENSION);

        // Images
        imageExtensions.add(JPG_EXTENSION);
        imageExtensions.add(JPEG_EXTENSION);
        imageExtensions.add(PNG_EXTENSION);
        imageExtensions.add(WEBP_EXTENSION);
        imageExtensions.add(TIFF_EXTENSION);
        // Example: extractExtension("photo.gif") gives "gif", which is found here, so isImage
        // returns true.
        imageExtensions.add(GIF_EXTENSION);
        imageExtensions.add(BMP_EXTENSION);

        // Videos
        videoExtensions.add(MP4_EXTENSION);
        videoExtensions.add(THREE_GP_EXTENSION);
        videoExtensions.add(AVI_EXTENSION);
        videoExtensions.add(MOV_EXTENSION);
        videoExtensions.add(WMV_EXTENSION);
        videoExtensions.add(FLV_EXTENSION);
        videoExtensions.add(DIVX_EXTENSION);
        videoExtensions.add(MPG_EXTENSION);
        videoExtensions.add(MPEG_EXTENSION);
        videoExtensions.add(M4V_EXTENSION);
        videoExtensions.add(MKV_EXTENSION);
        videoExtensions.add(WEBM_EXTENSION);
        videoExtensions.add(RM_EXTENSION);
        videoExtensions.add(RMVB_EXTENSION);
        videoExtensions.add(TS_EXTENSION);
        videoExtensions.add(VOB_EXTENSION);
        videoExtensions.add(ASF_EXTENSION);


        // Audios
        audioExtensions.add(MP3_EXTENSION);
        audioExtensions.add(AAC_EXTENSION);
        audioExtensions.add(WAV_EXTENSION);
        audioExtensions.add(OGG_EXTENSION);
        audioExtensions.add(M4A_EXTENSION);
        audioExtensions.add(WMA_EXTENSION);
        audioExtensions.add(AMR_EXTENSION);
        audioExtensions.add(REAL_EXTENSION);
        audioExtensions.add(MIDI_EXTENSION);
        audioExtensions.add(MID_EXTENSION);
        audioExtensions.add(MOD_EXTENSION);
        audioExtensions.add(FLAC_EXTENSION);
        audioExtensions.add(APE_EXTENSION);
        audioExtensions.add(OPUS_EXTENSION);
        audioExtensions.add(AIFF_EXTENSION);
        audioExtensions.add(AIF_EXTENSION);
        // "3ga" sits with audio, while "3gp" is in videoExtensions, so the two are told apart only
        // by the last letter.
        audioExtensions.add(THREE_GA_EXTENSION);

        // Archives
        archiveExtensions.add(ZIP_EXTENSION);
        // The block ends with the archive pair; anything not added above is in no category.
        archiveExtensions.add(RAR_EXTENSION);

    }

    /**
     * Check whether the given extensions is audio or not.
     */
    public static boolean isAudio(String extension) {
        // No list holds null, so a null extension, which extractExtension returns for a name like
        // "README", gives false here and in every other check.
        return audioExtensions.contains(extension);
    }

    /**
     * Check whether the given extensions is doc or not.
     */
    public static boolean isDocument(String extension) {
        // Covers only the Word-style set (doc, dot, docx, dotx, docm, dotm); "pdf" and "txt" are
        // not documents by this check.
        return documentExtensions.contains(extension);
    }

    /**
     * Check whether the given extensions is image or not.
     */
    public static boolean isImage(String extension) {
        // Case-sensitive: "png" is true but "PNG" is false, because contains uses String.equals.
        return imageExtensions.contains(extension);
    }

    /**
     * Check whether the given extensions is presentation or not.
     */
    public static boolean isPresentation(String extension) {
        return presentationExtensions.contains(extension);
    }

    /**
     * Check whether the given extensions is video or not.
     */
    public static boolean isVideo(String extension) {
        // Example: "mkv" and "webm" are true, but "MKV" is false.
        return videoExtensions.contains(extension);
    }

    /**
     * Check whether the given extensions is spreadsheet or not.
     */
    public static boolean isSpreadsheet(String extension) {
        return spreadsheetExtensions.contains(extension);
    }


    /**
     * Check whether the given extensions is archive or not.
     */
    public static boolean isArchive(String extension) {
        // True only for exactly "zip" or "rar".
        return archiveExtensions.contains(extension);
    }
}
