/*
 * Shows migration progress in a dialog whose views are driven by callbacks from a bound service.
 * The fields service and bound, together with the two progress views, are the state shared by the
 * lifecycle methods, the connection and the listener. initViews must run before the binding is
 * requested, because the listener writes to the views it looks up. Progress arrives as a float and
 * is shown as an integer percent against a bar whose maximum is 100. Most lifecycle overrides are
 * wrapped in tracing session hooks that take the class name.
 */
package app.dramemex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.android.LiveHandler;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dramemex.DrameMexService;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Dialog that shows migration progress. It binds to DrameMexService once its view exists,
 * starts the migration when the binder arrives, and finishes the host activity one second after
 * completion.
 */
@NBSInstrumented
public class DrameMexFragment extends AppCompatDialogFragment {

    /**
     * Null until onServiceConnected assigns it and reset to null in onDestroyView, so it holds a
     * binder only while a connection is live.
     */
    public DrameMexService.DrameMexBinder service;
    public TextView progressText;
    public ProgressBar progressBar;
    public NBSTraceUnit _nbs_trace;
    /**
     * Records that bindService was called, not that a connection arrived, so onDestroyView unbinds
     * even before onServiceConnected runs.
     */
    private boolean bound;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The tracing begin and end hooks bracket only the inflation, so the trace measures just
        // that work.
        NBSFragmentSession.fragmentOnCreateViewBegin(DrameMexFragment.class.getName(), "com.elnoren.mobile.dramemex.DrameMexFragment", container);
        View v = inflater.inflate(R.layout.fragment_data_migrate, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(DrameMexFragment.class.getName(), "com.elnoren.mobile.dramemex.DrameMexFragment");
        return v;
    }

    @Override
    public void onDestroyView() {
        // The binding is released whenever one was requested, even if no connection was
        // delivered yet.
        if (bound) {
            getContext().unbindService(serviceConnection);
            bound = false;
            // Clearing the binder stops a later call such as startMigration from reaching a
            // service that is no longer bound.
            service = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DrameMexFragment.class.getName(), "com.elnoren.mobile.dramemex.DrameMexFragment");
        //transparent dialog background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DrameMexFragment.class.getName(), "com.elnoren.mobile.dramemex.DrameMexFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be found first, because the listener registered in connectService updates
        // progressText and progressBar.
        initViews();
        connectService();
    }

    private void initViews() {
        progressText = (TextView) getView().findViewById(com.fanzhou.R.id.tv_progress);
        // The progress string takes an integer percent and starts at 0 before any report arrives.
        progressText.setText(getString(R.string.data_migrate_progress, 0));
        progressBar = (ProgressBar) getView().findViewById(com.fanzhou.R.id.progress_bar);
        // A maximum of 100 lets the percent from onProgress be passed to setProgress unchanged.
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    private void connectService() {
        bindMigrateService();
    }

    private void bindMigrateService() {
        final Intent service = new Intent(getContext(), DrameMexService.class);
        getContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        // Set without checking the boolean that bindService returns, so a failed bind still counts
        // as bound.
        bound = true;
    }

    private void startMigration() {
        // Requires the binder field to be set, and it is called only from onServiceConnected after
        // that assignment.
        service.startMigration();
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is registered before startMigration so that progress reports from the
            // run have somewhere to go.
            DrameMexFragment.this.service = (DrameMexService.DrameMexBinder) service;
            DrameMexFragment.this.service.setProgressListener(migrateListener);
            startMigration();
        }

        // Leaves service and bound untouched, so the reference stays until onDestroyView clears
        // it.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public DrameMexService.ProgressListener migrateListener = new DrameMexService.ProgressListener() {
        @Override
        public void onProgress(float progress, MigrateResult result) {
            // Rounds up, so 42.1 becomes 43 and 99.2 becomes 100, which means the bar can show
            // full before onComplete fires.
            int current = (int) Math.ceil(progress);
            progressText.setText(getString(R.string.data_migrate_progress, current));
            progressBar.setProgress(current);
        }

        @Override
        public void onComplete() {
            progressText.setText(R.string.data_migrate_complete);
            // Shows the completion text first, then finishes the host activity 1000 ms later,
            // which gives the user time to read it.
            new LiveHandler(DrameMexFragment.this)
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    }, 1000);
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(DrameMexFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(DrameMexFragment.class.getName());
    }
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DrameMexFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DrameMexFragment.class.getName(), "com.elnoren.mobile.dramemex.DrameMexFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DrameMexFragment.class.getName(), "com.elnoren.mobile.dramemex.DrameMexFragment");
    }
    @Override
    public void setUserVisibleHint(boolean visible) {
        NBSFragmentSession.setUserVisibleHint(visible, DrameMexFragment.class.getName());
        super.setUserVisibleHint(visible);
    }
}
