/* Stand-in for the wheel picker library's options (app.main.widget.wheel.WheelOptions, part of the picker-view
   library the app links): the listener of its three wheels. */
package app.main.widget.wheel;

public class WheelOptions {
    public interface OnItemSelectedListener {
        void onFirstItemSelected(int position);

        void onSecondItemSelected(int position);

        void onThirdItemSelected(int position);
    }
}
