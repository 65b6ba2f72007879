package app.file;

import java.util.ArrayList;
import java.util.List;

public class FileExtensions {
    public static final String GIF_EXTENSION = "gif";
    public static final String BMP_EXTENSION = "bmp";

    // Document extensions
    public static final String DOC_EXTENSION = "doc";
    public static final String DOCUMENT_EXTENSION_1 = "docx";
    public static final String DOT_EXTENSION = "dot";
    public static final String DOTX_EXTENSION = "dotx";
    public static final String DOCUMENT_EXTENSION_2 = "docm";
    public static final String DOCUMENT_EXTENSION_3 = "dotm";

    // Spreadsheet extensions
    public static final String SPREADSHEET_EXTENSION_1 = "xls";
    public static final String SPREADSHEET_EXTENSION_2 = "xlsx";
    public static final String SPREADSHEET_EXTENSION_3 = "xlsm";
    public static final String SPREADSHEET_EXTENSION_4 = "xlt";
    public static final String SPREADSHEET_EXTENSION_5 = "xltx";
    public static final String SPREADSHEET_EXTENSION_6 = "csv";

    // Presentation extensions
    public static final String PRESENTATION_EXTENSION_1 = "ppt";
    public static final String PRESENTATION_EXTENSION_2 = "pptx";
    public static final String PRESENTATION_EXTENSION_3 = "pot";
    public static final String POTX_EXTENSION = "potx";
    public static final String PRESENTATION_EXTENSION_4 = "pps";
    public static final String PRESENTATION_EXTENSION_5 = "ppsx";

    // Image extensions
    public static final String JPG_EXTENSION = "jpg";
    public static final String JPEG_EXTENSION = "jpeg";
    public static final String PNG_EXTENSION = "png";
    public static final String IMAGE_EXTENSION_1 = "webp";
    public static final String TIFF_EXTENSION = "tiff";

    // Video extensions
    public static final String VIDEO_EXTENSION_1 = "mp4";
    public static final String VIDEO_EXTENSION_2 = "3gp";
    public static final String AVI_EXTENSION = "avi";
    public static final String VIDEO_EXTENSION_3 = "mov";
    public static final String VIDEO_EXTENSION_4 = "wmv";
    public static final String VIDEO_EXTENSION_5 = "flv";
    public static final String DIVX_EXTENSION = "divx";
    public static final String VIDEO_EXTENSION_6 = "mpg";
    public static final String MPEG_EXTENSION = "mpeg";
    public static final String VIDEO_EXTENSION_7 = "m4v";
    public static final String MKV_EXTENSION = "mkv";
    public static final String VIDEO_EXTENSION_8 = "webm";
    public static final String VIDEO_EXTENSION_9 = "rm";
    public static final String VIDEO_EXTENSION_10 = "rmvb";
    public static final String VIDEO_EXTENSION_11 = "ts";
    public static final String VIDEO_EXTENSION_12 = "vob";
    public static final String VIDEO_EXTENSION_13 = "asf";

    // Audio extensions
    public static final String AUDIO_EXTENSION_1 = "mp3";
    public static final String AUDIO_EXTENSION_2 = "aac";
    public static final String WAV_EXTENSION = "wav";
    public static final String OGG_EXTENSION = "ogg";
    public static final String AUDIO_EXTENSION_3 = "m4a";
    public static final String AUDIO_EXTENSION_4 = "wma";
    public static final String AUDIO_EXTENSION_5 = "amr";
    public static final String REAL_EXTENSION = "real";
    public static final String MIDI_EXTENSION = "midi";
    public static final String MID_EXTENSION = "mid";
    public static final String MOD_EXTENSION = "mod";
    public static final String FLAC_EXTENSION = "flac";
    public static final String AUDIO_EXTENSION_6 = "ape";
    public static final String AUDIO_EXTENSION_7 = "opus";
    public static final String AIFF_EXTENSION = "aiff";
    public static final String AUDIO_EXTENSION_8 = "aif";
    public static final String AUDIO_EXTENSION_9 = "3ga";

    // Archive extensions
    public static final String ZIP_EXTENSION = "zip";
    public static final String ARCHIVE_EXTENSION_1 = "rar";

    // Extensions with their own icons
    public static final String PDF_EXTENSION = "pdf";
    public static final String TXT_EXTENSION = "txt";
    public static final String EPUB_EXTENSION = "epub";
    public static final String OTHER_EXTENSION_1 = "pdz";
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

        documentExtensions.add(DOT_EXTENSION);
        documentExtensions.add(DOCUMENT_EXTENSION_1);
        documentExtensions.add(DOTX_EXTENSION);
        documentExtensions.add(DOCUMENT_EXTENSION_2);
        documentExtensions.add(DOCUMENT_EXTENSION_3);

        // Spreadsheet
        spreadsheetExtensions.add(SPREADSHEET_EXTENSION_1);
        spreadsheetExtensions.add(SPREADSHEET_EXTENSION_2);
        spreadsheetExtensions.add(SPREADSHEET_EXTENSION_3);
        spreadsheetExtensions.add(SPREADSHEET_EXTENSION_4);
        spreadsheetExtensions.add(SPREADSHEET_EXTENSION_5);
        spreadsheetExtensions.add(SPREADSHEET_EXTENSION_6);

        // Presentations
        presentationExtensions.add(PRESENTATION_EXTENSION_1);
        presentationExtensions.add(PRESENTATION_EXTENSION_2);
        presentationExtensions.add(PRESENTATION_EXTENSION_3);
        presentationExtensions.add(POTX_EXTENSION);
        presentationExtensions.add(PRESENTATION_EXTENSION_4);
        presentationExtensions.add(PRESENTATION_EXTENSION_5);

        // Images
        imageExtensions.add(JPG_EXTENSION);
        imageExtensions.add(JPEG_EXTENSION);
        imageExtensions.add(PNG_EXTENSION);
        imageExtensions.add(IMAGE_EXTENSION_1);
        imageExtensions.add(TIFF_EXTENSION);
        imageExtensions.add(GIF_EXTENSION);
        imageExtensions.add(BMP_EXTENSION);

        // Videos
        videoExtensions.add(VIDEO_EXTENSION_1);
        videoExtensions.add(VIDEO_EXTENSION_2);
        videoExtensions.add(AVI_EXTENSION);
        videoExtensions.add(VIDEO_EXTENSION_3);
        videoExtensions.add(VIDEO_EXTENSION_4);
        videoExtensions.add(VIDEO_EXTENSION_5);
        videoExtensions.add(DIVX_EXTENSION);
        videoExtensions.add(VIDEO_EXTENSION_6);
        videoExtensions.add(MPEG_EXTENSION);
        videoExtensions.add(VIDEO_EXTENSION_7);
        videoExtensions.add(MKV_EXTENSION);
        videoExtensions.add(VIDEO_EXTENSION_8);
        videoExtensions.add(VIDEO_EXTENSION_9);
        videoExtensions.add(VIDEO_EXTENSION_10);
        videoExtensions.add(VIDEO_EXTENSION_11);
        videoExtensions.add(VIDEO_EXTENSION_12);
        videoExtensions.add(VIDEO_EXTENSION_13);


        // Audios
        audioExtensions.add(AUDIO_EXTENSION_1);
        audioExtensions.add(AUDIO_EXTENSION_2);
        audioExtensions.add(WAV_EXTENSION);
        audioExtensions.add(OGG_EXTENSION);
        audioExtensions.add(AUDIO_EXTENSION_3);
        audioExtensions.add(AUDIO_EXTENSION_4);
        audioExtensions.add(AUDIO_EXTENSION_5);
        audioExtensions.add(REAL_EXTENSION);
        audioExtensions.add(MIDI_EXTENSION);
        audioExtensions.add(MID_EXTENSION);
        audioExtensions.add(MOD_EXTENSION);
        audioExtensions.add(FLAC_EXTENSION);
        audioExtensions.add(AUDIO_EXTENSION_6);
        audioExtensions.add(AUDIO_EXTENSION_7);
        audioExtensions.add(AIFF_EXTENSION);
        audioExtensions.add(AUDIO_EXTENSION_8);
        audioExtensions.add(AUDIO_EXTENSION_9);

        // Archives
        archiveExtensions.add(ZIP_EXTENSION);
        archiveExtensions.add(ARCHIVE_EXTENSION_1);

    }

    /**
     * Check whether the given extensions is audio or not.
     */
    public static boolean isAudio(String extension) {
        return audioExtensions.contains(extension);
    }

    /**
     * Check whether the given extensions is doc or not.
     */
    public static boolean isDocument(String extension) {
        return documentExtensions.contains(extension);
    }

    /**
     * Check whether the given extensions is image or not.
     */
    public static boolean isImage(String extension) {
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
        return archiveExtensions.contains(extension);
    }
}
