package support.lib.reader.listener;

import android.view.View;

import com.elnoren.reader.bookreader.EnumReaderButton;

/**
 * The reader screen hears its tool buttons here, with the value picked (a colour, a row).
 */
public interface ReaderButtonListener {
    void onClickButton(EnumReaderButton button, View view, int value);
}
