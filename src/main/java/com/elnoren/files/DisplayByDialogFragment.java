/*
 * A bottom-anchored dialog offering two views, position 0 for by category and 1 for by file path,
 * with the current one highlighted. newInstance stores a Params in the arguments and onCreate
 * reads it back. onViewCreated binds the two rows and highlights the initial position. Tapping a
 * row calls selectPosition, which notifies the listener only when the position changes and
 * dismisses in both cases. Lifecycle overrides wrap the superclass calls with tracing hooks keyed
 * by the class name.
 */
package com.elnoren.files;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 按类别或目录查看
 */
@NBSInstrumented
public class DisplayByDialogFragment extends AppCompatDialogFragment {
    /**
     * Argument key under which newInstance stores Params and onCreate reads them back.
     */
    public static final String PARAMS_KEY = "params";

    public Params params;

    public View categoryView;

    public TextView categoryText;

    public ImageView categoryChecked;

    public View filePathView;

    public TextView filePathText;

    public ImageView filePathChecked;

    public NBSTraceUnit traceUnit;

    /**
     * Maps the category row to position 0 and the file path row to position 1; any other id does
     * nothing. The enter and exit tracing calls bracket the handling.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.by_category_view) {
                DisplayByDialogFragment.this.selectPosition(0);
            } else if (id == R.id.by_file_path_view) {
                DisplayByDialogFragment.this.selectPosition(1);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Optional: when null, selecting a new position only updates the highlight and dismisses. As a
     * plain field it is not kept in the arguments, so the caller must set it through setListener.
     */
    public OnPositionSelectedListener listener;

    /**
     * Makes the dialog window span the full width at the bottom with content height, no decor
     * padding and a fully transparent background. It runs from onActivityCreated because the
     * dialog's window must already exist.
     */
    private void configureWindow() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);

        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Needs the inflated view from onCreateView, so it is called only from onViewCreated. Both
     * rows share the one click listener.
     */
    private void bindViews() {
        categoryView = getView().findViewById(R.id.by_category_view);
        categoryView.setOnClickListener(clickListener);

        categoryText = getView().findViewById(R.id.tv_by_category);
        categoryChecked = getView().findViewById(R.id.iv_by_category_checked);

        filePathView = getView().findViewById(R.id.by_file_path_view);
        filePathView.setOnClickListener(clickListener);

        filePathText = getView().findViewById(R.id.tv_by_file_path);
        filePathChecked = getView().findViewById(R.id.iv_by_file_path_checked);
    }

    /**
     * Choosing the already active position dismisses without calling the listener; otherwise the
     * steps are highlight, notify, then dismiss. Example: with params.position 0, a tap on the
     * file path row gives position 1, which reaches the listener.
     */
    private void selectPosition(int position) {
        if (position == params.position) {
            dismiss();
            return;
        }

        updateHighlight(position);

        if (listener != null) {
            listener.onPositionSelected(position);
        }

        dismiss();
    }

    private void highlightInitialPosition() {
        updateHighlight(params.position);
    }


    /**
     * For position 0 or 1, the chosen row gets the accent text color and a visible check, and the
     * other row gets the default color with its check gone. Any other position leaves both rows
     * unhighlighted.
     */
    private void updateHighlight(int position) {
        categoryText.setTextColor(position == 0 ? 0xFF0099FF : 0xFF333333);
        categoryChecked.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        filePathText.setTextColor(position == 1 ? 0xFF0099FF : 0xFF333333);
        filePathChecked.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        configureWindow();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DisplayByDialogFragment.class.getName());
        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstance. params is read here, before onViewCreated uses
        // it for the initial highlight.
        params = getArguments().getParcelable(PARAMS_KEY);
        NBSFragmentSession.fragmentOnCreateEnd(DisplayByDialogFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment", container);
        View contentView = inflater.inflate(R.layout.cx_files_dialog_fragment_category, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment");
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();

        highlightInitialPosition();
    }

    public void setListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Parcelable holder for the selected position. writeToParcel and the Parcel constructor must
     * write and read the single int in the same order.
     */
    public static class Params implements Parcelable {
        public int position;

        public static Params create(int pos) {
            Params params = new Params();
            params.position = pos;
            return params;

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.position);
        }

        public Params() {
        }

        public Params(Parcel in) {
            this.position = in.readInt();
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    public interface OnPositionSelectedListener {
        void onPositionSelected(int position);
    }

    /**
     * The factory to use, because the arguments survive fragment recreation and let onCreate
     * restore params from them.
     */
    public static DisplayByDialogFragment newInstance(@NonNull Params params) {
        DisplayByDialogFragment fragment = new DisplayByDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DisplayByDialogFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DisplayByDialogFragment.class.getName(), "com.elnoren.files.DisplayByDialogFragment");
    }

     @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
         NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DisplayByDialogFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
