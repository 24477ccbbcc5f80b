/*
 * Shows one task on a map and in a bottom sheet, and drives its status changes, media uploads and
 * custom fields against the backend or, while caching is required, the local store. onCreate takes
 * the task from saved state, the intent or the local store and then reloads it; refreshTaskDetails
 * and refreshTaskViews redraw the page from the task field, which the other paths read. A status
 * change runs through performChangeTaskStatus, an optional confirmation, performStatusChange, an
 * OTP check when needed, and then onStatusChanged, which stores the change offline, fetches the
 * invoice, or shows the next step. The updating and otpPending flags and the pendingUploads set
 * disable the action buttons, and updating or pending uploads also hold back a back press while
 * work runs. Resolver, listener, timer and runnable classes call back into the package-private
 * methods.
 */
package com.obvalin.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obvalin.R;
import com.obvalin.adapter.AddedImagesAdapter;
import com.obvalin.adapter.RefrenceImagesAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Constants.TaskStatus;
import com.obvalin.appdata.Restring;
import com.obvalin.customview.AddBarcodeView;
import com.obvalin.customview.AddNotesView;
import com.obvalin.customview.CustomFieldDocumentView;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.ConfirmationDialog;
import com.obvalin.dialog.NotificationDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.dialog.OtpDialog;
import com.obvalin.listener.OtpListener;
import com.obvalin.location.LocationUtils;
import com.obvalin.mapfiles.MapStateListener;
import com.obvalin.model.AddImageItem;
import com.obvalin.model.AppNotification;
import com.obvalin.model.CustomField;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.JobEarningsReport;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.services.DownloadService;
import com.obvalin.structure.CustomFieldActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.PicassoUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;
import com.obvalin.utility.apis.GAPIDirections;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * One task: its place on the map with the route to it, and a bottom sheet with its status
 * actions, images, signature, custom fields, barcodes and notes. Opened with the job id under
 * {@link #EXTRA_JOB_ID} and, when the opener has it, the Task under Task.class.getName() (an
 * AppNotification as JSON under its class name is shown once the page is up). Changes go to the
 * backend, or stay in the local store while caching is required.
 */
public class TaskDetailsActivity extends CustomFieldActivity implements View.OnClickListener {

    public static final String EXTRA_JOB_ID = "job_id";
    /** Request of the barcode field: scans and typed codes go to it. */
    static final int REQUEST_BARCODE = 525;
    /**
     * These are the request codes for the file pickers and for the location permission;
     * onActivityResult and onRequestPermissionsResult dispatch on them.
     */
    private static final int REQUEST_IMAGE = 530, REQUEST_SIGNATURE = 531,
            REQUEST_JOB_FILE = 536, REQUEST_LOCATION = 537;
    /**
     * nextTaskTries is raised before it is compared, so if shouldRetry is called after each
     * failure, a value of 2 allows the first send plus one retry.
     */
    private static final int MAX_NEXT_TASK_TRIES = 2;

    final String logTag = TaskDetailsActivity.class.getSimpleName();
    /** Type and folder of the transaction PDF download. */
    final Constants.FileType downloadType = Constants.FileType.DOCUMENTS;
    /**
     * This is computed once, when the activity is built, from the fixed DOCUMENTS type.
     */
    final String downloadFolder = DownloadService.getDownloadFolder(downloadType);

    private String jobId;
    private Task task;
    /** The tasks loaded on this page (the task and the linked ones seen). */
    final List<Task> taskList = new ArrayList<>();
    private FleetInfo fleetInfo;

    GoogleMap map;
    private MapView mapView;
    View rootView, headerView, overlayView;
    ImageView signatureView;
    private View progressView, contentView;
    private ImageView imgTask, imgHeader;
    private TextView tvTitle, tvStatus, tvAddress, tvLinkedTask;
    private Button btnAction, btnNegative;
    private LinearLayout llFields;
    BottomSheetBehavior<View> bottomSheetBehavior;
    Snackbar snackbar;
    /**
     * The list is shared with imageAdapter, so it is changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
     */
    final List<AddImageItem> imageList = new ArrayList<>();
    AddedImagesAdapter imageAdapter;
    CustomFieldDocumentView customFieldDocumentView;
    private AddBarcodeView barcodeField;
    OtpDialog otpDialog;
    /**
     * One dialog instance serves the page for its whole life; other classes reach it through
     * getNotificationDialog.
     */
    private final PageNotificationDialog notificationDialog = new PageNotificationDialog();
    private AppNotification notification;
    /**
     * The receiver is registered in onCreate and unregistered in onDestroy. The two calls must
     * stay paired, because unregistering a receiver that is not registered throws.
     */
    private final DownloadReceiver downloadReceiver = new DownloadReceiver(this);

    /** The status the pending action sets. */
    private int intendedStatus = -1;
    /**
     * The reason for the pending negative change. resetPendingAction clears it together with
     * intendedStatus.
     */
    String failureReason;
    /**
     * The id of the task's current signature history entry. While it is null, onSignatureUploaded
     * inserts a signature; otherwise it updates the existing one.
     */
    String signatureId;
    /**
     * signatureFile and attachmentFile hold the local path until the file is stored and its URL
     * afterwards, so cacheUpload keeps whichever value is current. attachmentJobId is the job that
     * a file upload belongs to, which can differ from the page's task.
     */
    private String signatureUrl, signatureFile, attachmentFile, attachmentJobId;
    /** Uploads under way, by their unique id. */
    private final Set<String> pendingUploads = new HashSet<>();
    private JobEarningsReport earningsReport;
    /** A task whose status change is kept on the device until it can be sent. */
    private Task offlineTask;
    /**
     * The next task whose status request has been sent. performStatusChange(int, Task) compares
     * against it to tell a first call from the call that applies the change.
     */
    private Task nextTaskSent;
    /**
     * Counts the failed sends for the current next task; handleNextTask resets it to 0.
     */
    private int nextTaskTries;

    /**
     * The helper classes read and set these flags as well. isPendingBack makes showNextStep close
     * the page once a running status update ends.
     */
    boolean isCameraReady, permissionDialogShowing, taskChanged, taskEditable, isJobUpdated, isPendingBack, shouldFinishActivity;
    /**
     * updating and otpPending join pendingUploads in isBlocked. Change them through setUpdating
     * and setOtpPending so the buttons' enabled state follows.
     */
    private boolean otpPending, updating, taskDeleted, refreshed, notificationShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        rootView = findViewById(R.id.clTaskDetails);
        headerView = findViewById(R.id.llTaskHeader);
        overlayView = findViewById(R.id.vTaskOverlay);
        progressView = findViewById(R.id.pbTaskDetails);
        contentView = findViewById(R.id.svTaskContent);
        signatureView = findViewById(R.id.imgTaskSignature);
        imgTask = findViewById(R.id.imgTask);
        imgHeader = findViewById(R.id.imgTaskHeader);
        tvTitle = findViewById(R.id.tvTaskTitle);
        tvStatus = findViewById(R.id.tvTaskStatus);
        tvAddress = findViewById(R.id.tvTaskAddress);
        tvLinkedTask = findViewById(R.id.tvLinkedTask);
        btnAction = findViewById(R.id.btnTaskAction);
        btnNegative = findViewById(R.id.btnTaskNegative);
        llFields = findViewById(R.id.llTaskFields);
        RecyclerView rvImages = findViewById(R.id.rvTaskImages);
        rvImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new AddedImagesAdapter(this, imageList);
        rvImages.setAdapter(imageAdapter);
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.llTaskSheet));
        bottomSheetBehavior.addBottomSheetCallback(new SlideRotationCallback(this, findViewById(R.id.imgTaskSlide)));
        Utils.setOnClickListener(this, btnAction, btnNegative, tvStatus, tvLinkedTask, overlayView, signatureView,
                findViewById(R.id.tvTaskBack), findViewById(R.id.btnTaskAddImage), findViewById(R.id.btnTaskSignature),
                findViewById(R.id.btnTaskTransaction));
        mapView = findViewById(R.id.mvTaskMap);
        // MapView needs its lifecycle calls forwarded to it; this onCreate is matched by the calls
        // in onResume, onPause and onDestroy.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this::onMapReady);
        fleetInfo = getAppManager().getFleetInfo(this);
        // API 33 added the registerReceiver overload that takes an export flag; older versions
        // only have the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        // Starts a 3000 ms countdown with 1000 ms ticks for the overlay that covers the page at
        // first. A tap on the overlay hides it sooner.
        new OverlayVisibilityTimer(this, 3000, 1000).start();
        getAppManager().askUserToGrantPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, null, REQUEST_LOCATION);

        jobId = getIntent().getStringExtra(EXTRA_JOB_ID);
        // After a restart the task comes back from the JSON written in onSaveInstanceState. On a
        // fresh start it is the parcel the opener passed, which may be absent.
        Task opened = savedInstanceState != null
                ? new Gson().fromJson(savedInstanceState.getString(Task.class.getName()), new TaskDetailsTypeToken(this).getType())
                : getIntent().getParcelableExtra(Task.class.getName());
        boolean offline = getAppManager().isCachingRequiredForTask(this);
        // Offline, with no task passed, the locally stored copy for the job id is used.
        if (opened == null && offline) opened = RealmOperations.getTask(this, jobId);
        // With a task in hand the page is drawn at once; without one it stays empty until the
        // reload answers.
        if (opened != null) {
            setTask(opened);
            refreshTaskDetails();
        }
        // Offline there is no reload, only the snackbar. Online the task is fetched again, with a
        // loader only when nothing is shown yet; for example, a null opened task gives
        // reloadTask(true).
        if (offline) runOnUiThread(new SnackbarRunnable(this));
        else reloadTask(opened == null);
        String pushed = getIntent().getStringExtra(AppNotification.class.getName());
        if (pushed != null) {
            notification = new Gson().fromJson(pushed, AppNotification.class);
            // The notification dialog waits 1500 ms. ShowNotificationTimer skips it if it was
            // shown in the meantime.
            new ShowNotificationTimer(this, 1500, 500).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // A status change kept offline is sent once the device is online again.
        if (offlineTask != null && !getAppManager().isCachingRequiredForTask(this)) {
            Task changed = offlineTask;
            // offlineTask is cleared before the request, so a second onResume during the call does
            // not send the same change again.
            offlineTask = null;
            RestClient.getApiInterface(this).updateTask(params(changed.getJob_id()).add("job_status", changed.getJob_status()).build().getMap())
                    .enqueue(new TaskUpdateResolver(this, this, true, true));
        }
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own onPause runs, the reverse of the order in
        // onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The task is saved as JSON and read back in onCreate with the TaskDetailsTypeToken type.
        // A null task is written as JSON null and restores as null.
        outState.putString(Task.class.getName(), new Gson().toJson(task));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTaskBack:
                onBackPressed();
                break;
            case R.id.btnTaskAction:
                // Whether the device is online is judged at the moment of the press. The
                // location-error flag is set when no agent position is known yet.
                performChangeTaskStatus(!getAppManager().isCachingRequiredForTask(this), "", agentLocation() == null);
                break;
            case R.id.btnTaskNegative:
                // The negative button goes through the failure-reason choice, with the task's next
                // negative status.
                showFailureReasons(true, task.getNextNegativeStatus().value);
                break;
            case R.id.tvTaskStatus:
                showStatusSelection();
                break;
            case R.id.tvLinkedTask:
                // The linked-task link sends the page's jobId to getTaskDetails with
                // TaskRefreshResolver instead of CurrentTaskRefreshResolver.
                RestClient.getApiInterface(this).getTaskDetails(params(jobId).build().getMap())
                        .enqueue(new TaskRefreshResolver(this, this, true, true));
                break;
            case R.id.vTaskOverlay:
                hideOverlay();
                break;
            case R.id.btnTaskAddImage:
                pickFile("image/*", REQUEST_IMAGE);
                break;
            case R.id.btnTaskSignature:
            // The signature button and the shown signature image both open the image picker, so
            // tapping a signature replaces it.
            case R.id.imgTaskSignature:
                pickFile("image/*", REQUEST_SIGNATURE);
                break;
            case R.id.btnTaskTransaction:
                RestClient.getApiInterface(this).getTransactionPdf(params(jobId).build().getMap())
                        .enqueue(new TransactionResolver(this, this, true, true));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While a status request or an upload runs, back only shows a wait message. isPendingBack
        // is set only when a status request runs, so showNextStep closes the page after it. When
        // only uploads were running, back must be pressed again.
        if (updating || !pendingUploads.isEmpty()) {
            isPendingBack = updating;
            Utils.snackBar(this, getString(R.string.please_wait_saving_text));
            return;
        }
        // The opener is asked to refresh when an item was added or a status was changed.
        performBackAction(taskChanged || isJobUpdated);
    }

    /**
     * @return the agent's last known place, or null when none is known yet
     */
    private LatLng agentLocation() {
        LatLng latLng = LocationUtils.getLastLatLng(this);
        // A position of exactly 0,0 counts as unknown.
        return latLng.latitude == 0 && latLng.longitude == 0 ? null : latLng;
    }

    private void pickFile(String type, int requestCode) {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE), requestCode);
    }

    /* ---------- the task and its names ---------- */

    public Task getTask() {
        return task;
    }

    /**
     * Makes the task the page's task and the app's current one.
     */
    public void setTask(Task task) {
        this.task = task;
        // Only a non-null task becomes the app's current task; a null one still clears the page's
        // own field.
        if (task != null) getAppManager().setCurrentTask(task);
    }

    @Override
    public Task getCurrentTask() {
        return task;
    }

    List<Task> getTasks() {
        return taskList;
    }

    String getTag() {
        return logTag;
    }

    View getProgressView() {
        return progressView;
    }

    View getContentView() {
        return contentView;
    }

    View getActionButton() {
        return btnAction;
    }

    AddBarcodeView getBarcodeField() {
        return barcodeField;
    }

    int getRequestCode() {
        // Barcode results use REQUEST_BARCODE only once the barcode field exists, which is after
        // the first refreshTaskViews. Before that the method returns 0.
        return barcodeField != null ? REQUEST_BARCODE : 0;
    }

    /* The fleet's settings: sequential tasks, on demand, its word for a task. */

    FleetInfo getFleetInfo() {
        return fleetInfo;
    }

    /* ---------- loading and showing ---------- */

    /**
     * Loads the current task again from the backend (CurrentTaskRefreshResolver).
     */
    private void reloadTask(boolean showLoader) {
        // The loader flag is passed through; the resolver's second flag is always true here.
        RestClient.getApiInterface(this).getTaskDetails(params(jobId).build().getMap())
                .enqueue(new CurrentTaskRefreshResolver(this, this, showLoader, true));
    }

    /**
     * Shows the current task: its editability, views, route and content.
     */
    void refreshTaskDetails() {
        // Does nothing before a task is loaded.
        if (task == null) return;
        getAppManager().setCurrentTask(task);
        refreshTaskViews();
        // runOnUiThread runs the runnable at once when already on the main thread, so the
        // visibility change comes before the timer starts.
        runOnUiThread(new VisibilityRunnable(this));
        // BottomSheetExpandTimer expands the sheet after 800 ms. The 400 ms interval has no
        // visible effect, because its ticks do nothing.
        new BottomSheetExpandTimer(this, 800, 400).start();
    }

    /**
     * Fills the views from the current task.
     */
    void refreshTaskViews() {
        // jobId follows the shown task, so after a move to a next task, reloads and requests use
        // the new id.
        jobId = task.getJob_id();
        // taskList keeps one entry per job id: a reloaded task replaces its entry, and a new one
        // is added at the end.
        int index = indexOf(jobId);
        if (index >= 0) taskList.set(index, task);
        else taskList.add(task);
        tvTitle.setText(task.getCustomer_username());
        tvAddress.setText(task.getJob_address());
        resetStatusSelection();
        TaskStatus next = task.getNextPositiveStatus();
        // The action button needs both a next positive status and an editable task; its label is
        // set whenever a next status exists.
        btnAction.setVisibility(next != null && task.isEditable() ? View.VISIBLE : View.GONE);
        if (next != null) btnAction.setText(getString(R.string.mark_as_text, Restring.getString(this, next.passiveResourceId)));
        btnNegative.setVisibility(task.isEditable() ? View.VISIBLE : View.GONE);
        btnNegative.setText(getString(R.string.mark_as_text, Restring.getString(this, task.getNextNegativeStatus().passiveResourceId)));
        // && binds tighter than ||, so the link shows for a pickup that has a delivery, or for any
        // delivery.
        tvLinkedTask.setVisibility(task.getJob_type() == Constants.TaskType.PICK_UP && task.hasDelivery()
                || task.getJob_type() == Constants.TaskType.DELIVERY ? View.VISIBLE : View.GONE);
        updateActionState();

        // Images and the signature are rebuilt from the task history on each refresh. Each
        // image_added entry becomes a list item, and the loop keeps the last signature_image_added
        // entry it finds.
        imageList.clear();
        signatureId = null;
        signatureUrl = null;
        for (TaskHistory history : task.getTask_history()) {
            if ("image_added".equals(history.getType())) {
                AddImageItem item = new AddImageItem(history.getDescription(), history.getCaption());
                item.setId(history.getId());
                imageList.add(item);
            } else if ("signature_image_added".equals(history.getType())) {
                signatureId = history.getId();
                signatureUrl = history.getDescription();
            }
        }
        imageAdapter.notifyDataSetChanged();
        signatureView.setVisibility(signatureUrl != null ? View.VISIBLE : View.GONE);
        if (signatureUrl != null) PicassoUtils.picasso(this).load(signatureUrl).into(signatureView, new ButtonStateCallback(this));
        // Only the first reference image is shown in the card; the whole list goes to the
        // reference images adapter.
        String image = task.getRef_images().isEmpty() ? null : task.getRef_images().get(0);
        imgTask.setVisibility(image != null ? View.VISIBLE : View.GONE);
        if (image != null) PicassoUtils.picasso(this).load(image).into(imgTask, new ImageLoadCallback(this, image));
        ((RecyclerView) findViewById(R.id.rvRefImages)).setAdapter(new RefrenceImagesAdapter(this, task.getRef_images()));

        // The field rows are rebuilt from scratch, and the barcode field is created again here, so
        // barcodeField always refers to the one on screen.
        llFields.removeAllViews();
        for (CustomField customField : task.getFields().getCustom_field()) {
            // app_side 2: hidden from the agent.
            if (customField.getApp_side() != 2) llFields.addView(createFieldView(customField));
        }
        barcodeField = new AddBarcodeView(this);
        llFields.addView(barcodeField.render(task));
        llFields.addView(new AddNotesView(this).render(task));
        // drawRoute does nothing until the map exists; onMapReady calls it again once the map is
        // ready.
        drawRoute();
    }

    private int indexOf(String id) {
        // A linear scan by job id; returns -1 when the id is absent.
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).getJob_id().equals(id)) return i;
        }
        return -1;
    }

    /**
     * Action buttons work while the task may be changed and nothing else is under way (a locked
     * sequential task offers its pickup when pressed).
     */
    private void updateActionState() {
        // The sequential-task lock is not checked here. A locked task keeps its button enabled,
        // and performChangeTaskStatus handles the lock when the button is pressed.
        boolean enabled = task != null && task.isEditable() && !isBlocked();
        btnAction.setEnabled(enabled);
        btnNegative.setEnabled(enabled);
    }

    /**
     * A sequential task may be changed once the loaded pickups it follows are finished.
     */
    boolean isTaskEditable(Task task, List<Task> tasks) {
        // A pickup is never held back. Any other type waits while some loaded pickup is not
        // completed, and only tasks in the list count; for example, one loaded delivery with no
        // pickup loaded is editable.
        return task.isEditable() && (task.getJob_type() == Constants.TaskType.PICK_UP || pendingPickup(tasks) == null);
    }

    /**
     * @return the first loaded pickup that is not finished, or null
     */
    private static Task pendingPickup(List<Task> tasks) {
        for (Task t : tasks) {
            if (t.getJob_type() == Constants.TaskType.PICK_UP && !t.isCompleted()) return t;
        }
        return null;
    }

    boolean isTaskLocked(Task task) {
        // The lock applies only when the fleet uses sequential tasks.
        return getFleetInfo().isSequentialTask() && !isTaskEditable(task, taskList);
    }

    /**
     * A status request, an OTP or an upload is under way.
     */
    boolean isBlocked() {
        return updating || otpPending || !pendingUploads.isEmpty();
    }

    /* ---------- status ---------- */

    /**
     * Starts the change to the task's next status; marking it successful asks for confirmation.
     */
    void performChangeTaskStatus(boolean isOnline, String reason, boolean errorInLocationUpdate) {
        TaskStatus next = task.getNextPositiveStatus();
        // Nothing happens when there is no next status or while other work runs.
        if (next == null || isBlocked()) return;
        // A locked task does not change; PickupTaskListener is given the first unfinished loaded
        // pickup instead.
        if (isTaskLocked(task)) {
            new OptionsDialog.Builder(this).message(R.string.complete_earlier_task_text)
                    .listener(new PickupTaskListener(this, pendingPickup(taskList))).build().show();
            return;
        }
        // The status and reason are kept on the page, so a later submitStatus call can send them
        // after the confirmation.
        intendedStatus = next.value;
        failureReason = reason;
        // Only SUCCESSFUL asks for confirmation first; any other next status is sent at once.
        if (next == TaskStatus.SUCCESSFUL) {
            new ConfirmationDialog.Builder(this)
                    .message(getString(R.string.confirm_status_text, Restring.getString(this, next.passiveResourceId)))
                    .listener(new ConfirmationListener(this, isOnline)).build().show();
        } else {
            performStatusChange(isOnline, reason, errorInLocationUpdate);
        }
    }

    void submitStatus(boolean isOnline) {
        // The location-error flag is worked out again when the change is submitted; it is not kept
        // from the first press.
        performStatusChange(isOnline, failureReason, agentLocation() == null);
    }

    /**
     * The task's next status (the negative one unless positive) with its reason, confirmed first
     * (ReasonDialogListener).
     */
    void updateTaskStatus(boolean positive, String reason) {
        TaskStatus status = positive ? task.getNextPositiveStatus() : task.getNextNegativeStatus();
        // With no such status, the pending state is left unchanged.
        if (status == null) return;
        intendedStatus = status.value;
        new OptionsDialog.Builder(this)
                .message(getString(R.string.confirm_reason_text, Restring.getString(this, status.passiveResourceId), reason))
                .listener(new ReasonDialogListener(this, !getAppManager().isCachingRequiredForTask(this), reason)).build().show();
    }

    /**
     * Sends the pending status change (a success first asks for the OTP until it is verified), or
     * keeps it on the device when offline.
     */
    void performStatusChange(boolean isOnline, String reason, boolean errorInLocationUpdate) {
        // A success whose OTP is not verified stops here and opens the OTP dialog. With otpPending
        // set, the buttons stay disabled until the OTP path clears it.
        if (intendedStatus == TaskStatus.SUCCESSFUL.value && task.getOtpVerified() == 0) {
            setOtpPending(true);
            otpDialog = new OtpDialog.Builder(this)
                    .listener(new OtpDialogListener(this, null, isOnline, reason, errorInLocationUpdate)).build();
            otpDialog.show();
            return;
        }
        // Reaching this line ends any OTP wait. Both branches below lead to updateActionState,
        // which then picks up the cleared flag.
        otpPending = false;
        // Offline, the change is applied on the device at once; with isOnline false,
        // onStatusChanged stores it locally.
        if (!isOnline) {
            onStatusChanged(intendedStatus, false);
            return;
        }
        // updating disables the buttons and holds back a back press until StatusChangeResolver
        // answers. location_error is sent as 1 when no agent position was known, otherwise 0.
        setUpdating(true);
        RestClient.getApiInterface(this).changeTaskStatus(params(task.getJob_id())
                .add("job_status", intendedStatus)
                .add("reason", Utils.assign(reason))
                .add("location_error", errorInLocationUpdate ? 1 : 0)
                .build().getMap()).enqueue(new StatusChangeResolver(this, this, intendedStatus, true));
    }

    void performOtp(String message, boolean isOnline, String reason, boolean errorInLocationUpdate) {
        // The same OTP check, with no listener for its outcome.
        performOtpWithListener(message, isOnline, reason, errorInLocationUpdate, null);
    }

    /**
     * Checks the OTP; the change goes on when it is right (OtpVerificationResolver).
     */
    void performOtpWithListener(String message, boolean isOnline, String reason, boolean errorInLocationUpdate, OtpListener otpListener) {
        RestClient.getApiInterface(this).verifyOtp(params(task.getJob_id()).add("otp", message).build().getMap())
                .enqueue(new OtpVerificationResolver(this, this, true, true, otpListener, isOnline, reason, errorInLocationUpdate));
    }

    /**
     * The status is set: it is kept on the device when offline; a successful task fetches its
     * invoice, others show the next step.
     */
    void onStatusChanged(int intendedStatus, boolean isOnline) {
        // The status is set on the local task before anything is stored or fetched, so both the
        // redraw and the stored copy show it.
        task.setJob_status(String.valueOf(intendedStatus));
        isJobUpdated = true;
        resetPendingAction();
        // The change is stored on the device when offline, or when caching has become required
        // since. A successful change online fetches the invoice and passes along the next
        // unfinished loaded task.
        if (!isOnline || getAppManager().isCachingRequiredForTask(this)) {
            keepOffline(task);
            showNextStep();
        } else if (intendedStatus == TaskStatus.SUCCESSFUL.value) {
            RestClient.getApiInterface(this).getInvoice(params(task.getJob_id()).build().getMap())
                    .enqueue(new InvoiceResolver(this, this, true, false, getNextTask()));
        } else {
            showNextStep();
        }
    }

    private void keepOffline(Task changed) {
        // A deep copy made by a Gson round trip, so later edits to the shown task do not change
        // what onResume sends.
        offlineTask = new Gson().fromJson(new Gson().toJson(changed), new TaskRefreshTypeToken(this).getType());
        RealmOperations.updateRealmDatabase(this, changed);
        runOnUiThread(new SnackbarRunnable(this));
    }

    /**
     * @return the first other loaded task that is not finished, or null
     */
    private Task getNextTask() {
        // Checks in list order and returns null when every other loaded task is completed.
        for (Task t : taskList) {
            if (!t.getJob_id().equals(task.getJob_id()) && !t.isCompleted()) return t;
        }
        return null;
    }

    /**
     * The page closes once the task is finished (or a back press waits); otherwise it shows
     * what comes next.
     */
    void showNextStep() {
        // isPendingBack lets a back press made during the request close the page now that the
        // request has ended.
        if (task == null || task.isCompleted() || isPendingBack) performBackAction(true);
        else refreshTaskDetails();
    }

    /**
     * Shows the invoice, then moves on to the next task, or closes the page when there is none.
     */
    void handleNextTask(Task nextTask) {
        // The invoice dialog cannot be cancelled, so leaving it always goes through its OK button.
        new AlertDialog.Builder(this).setTitle(R.string.invoice_text)
                .setMessage(Html.fromHtml(task.getFields().getExtras().getInvoice_html()))
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, (d, which) -> {
                    // With no next task, or no step left for it, the page closes; otherwise the
                    // next task's change starts with the try count at 0.
                    if (nextTask == null || nextTask.getNextPositiveStatus() == null) {
                        performBackAction(true);
                    } else {
                        nextTaskTries = 0;
                        performStatusChange(nextTask.getNextPositiveStatus().value, nextTask);
                    }
                }).show();
    }

    /**
     * Sends the next task's status change; once it is answered (NextTaskStatusResolver) the next
     * task takes the status and becomes the page's task.
     */
    void performStatusChange(int intendedStatus, Task nextTask) {
        // The method is called twice per change. With a new task it sends the request and records
        // nextTaskSent. Called again with that same task, it applies the status locally and shows
        // the task.
        if (nextTaskSent != nextTask) {
            nextTaskSent = nextTask;
            this.intendedStatus = intendedStatus;
            RestClient.getApiInterface(this).changeTaskStatus(params(nextTask.getJob_id()).add("job_status", intendedStatus).build().getMap())
                    .enqueue(new NextTaskStatusResolver(this, this, true, intendedStatus, nextTask));
            return;
        }
        // Clearing nextTaskSent means a later change for the same task sends a request again.
        nextTaskSent = null;
        nextTask.setJob_status(String.valueOf(intendedStatus));
        RealmOperations.updateTaskIfExist(this, nextTask);
        setTask(nextTask);
        refreshTaskDetails();
    }

    /**
     * A failed next-task change is sent again while the device is online and tries remain.
     */
    boolean shouldRetry(int intendedStatus, Task nextTask) {
        // The prefix increment counts this failure before the comparison, and no retry happens
        // while caching is required. Clearing nextTaskSent makes the next performStatusChange call
        // send a request instead of applying the status.
        if (nextTask == null || ++nextTaskTries >= MAX_NEXT_TASK_TRIES || getAppManager().isCachingRequiredForTask(this)) return false;
        nextTaskSent = null;
        return true;
    }

    /**
     * The next task's change stays on the device; the next task becomes the page's task.
     */
    void onTaskSavedOffline(Task nextTask) {
        nextTaskSent = null;
        if (nextTask == null) {
            performBackAction(true);
            return;
        }
        // Uses the intendedStatus set when the next-task request was sent.
        nextTask.setJob_status(String.valueOf(intendedStatus));
        keepOffline(nextTask);
        setTask(nextTask);
        refreshTaskDetails();
    }

    /**
     * The statuses the task can take next, to pick from.
     */
    private void showStatusSelection() {
        if (task == null || !task.isEditable()) return;
        List<TaskStatus> choices = new ArrayList<>();
        // The positive choice is listed only when one exists. The negative choice is always
        // listed, so the dialog shows one or two items.
        if (task.getNextPositiveStatus() != null) choices.add(task.getNextPositiveStatus());
        choices.add(task.getNextNegativeStatus());
        String[] names = new String[choices.size()];
        for (int i = 0; i < names.length; i++) names[i] = Restring.getString(this, choices.get(i).passiveResourceId);
        // A pick goes to changeTaskStatus with reasonGiven false.
        new AlertDialog.Builder(this).setTitle(R.string.change_status_text)
                .setItems(names, (d, which) -> changeTaskStatus(false, choices.get(which).value))
                .setNegativeButton(R.string.dialog_cancel, new EmptyDialogClickListener(this))
                .show();
    }

    /**
     * Sets a picked status (TaskStatusResolver); a negative one asks for its reason first.
     */
    void changeTaskStatus(boolean reasonGiven, int selectedTaskStatus) {
        // Picking the next negative status without a reason opens the reason choice first.
        if (!reasonGiven && selectedTaskStatus == task.getNextNegativeStatus().value) {
            showFailureReasons(false, selectedTaskStatus);
            return;
        }
        TaskStatus status = TaskStatus.get(selectedTaskStatus);
        // The picked status shows before the backend answers; resetStatusSelection puts back the
        // task's own status.
        if (status != null) tvStatus.setText(Restring.getString(this, status.passiveResourceId));
        RestClient.getApiInterface(this).changeTaskStatus(params(task.getJob_id())
                .add("job_status", selectedTaskStatus)
                .add("reason", Utils.assign(failureReason))
                .build().getMap()).enqueue(new TaskStatusResolver(this, this, true, selectedTaskStatus));
    }

    /**
     * The fleet's failure reasons to pick from, and "Other" to type one; without a list the
     * reason is typed.
     */
    private void showFailureReasons(boolean isSlider, int status) {
        List<String> reasons = getFleetInfo().getFailureReasons();
        if (reasons.isEmpty()) {
            showReasonInput(isSlider, status);
            return;
        }
        FailureReasonListener listener = new FailureReasonListener(this, isSlider, status);
        // toArray into an array one longer than the list leaves a last slot for Other. For
        // example, three reasons give four items, with Other at index 3.
        String[] items = reasons.toArray(new String[reasons.size() + 1]);
        items[reasons.size()] = getString(R.string.other_reason_text);
        new AlertDialog.Builder(this).setTitle(R.string.failure_reason_title)
                .setItems(items, (d, which) -> {
                    // Indexes below the list size are the fleet's reasons; the last index opens
                    // the typed input.
                    if (which < reasons.size()) listener.onItemChecked(which, items[which]);
                    else showReasonInput(isSlider, status);
                })
                .setOnCancelListener(d -> listener.onCancel())
                .show();
    }

    /**
     * A typed reason; an empty one keeps the dialog open (FailureReasonSubmitListener).
     */
    private void showReasonInput(boolean isSlider, int status) {
        EditText input = new EditText(this);
        input.setText(Utils.assign(failureReason));
        // The positive button is created with a null listener, and its real listener is attached
        // after show.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.failure_reason_title).setView(input)
                .setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, new KeyboardHideClickListener(this, input))
                .setOnCancelListener(d -> resetStatusSelection())
                .create();
        dialog.show();
        // getButton returns the button only after show. A listener set this way replaces the
        // default one that always dismisses, so FailureReasonSubmitListener can keep the dialog
        // open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new FailureReasonSubmitListener(this, input, isSlider, status, dialog));
    }

    /**
     * The reason is asked again, as typed text holding the last one.
     */
    void showReasonDialog(boolean isOnline, String reason) {
        // The earlier reason is stored so the input opens prefilled with it.
        failureReason = reason;
        showReasonInput(true, task.getNextNegativeStatus().value);
    }

    void resetStatusSelection() {
        // Shows the task's own status, or empty text when the task has none.
        TaskStatus status = task.getTaskStatus();
        tvStatus.setText(status == null ? "" : Restring.getString(this, status.passiveResourceId));
    }

    /**
     * Drops the pending status change.
     */
    void resetPendingAction() {
        // -1 means no status change is pending.
        intendedStatus = -1;
        failureReason = null;
        updateActionState();
    }

    void setOtpPending(boolean otpPending) {
        this.otpPending = otpPending;
        updateActionState();
    }

    void setUpdating(boolean updating) {
        this.updating = updating;
        updateActionState();
    }

    void setTaskDeleted(boolean taskDeleted) {
        this.taskDeleted = taskDeleted;
    }

    void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    void setEarningsReport(JobEarningsReport earningsReport) {
        this.earningsReport = earningsReport;
    }

    /**
     * The backend asked for the pickup's file: one is picked and uploaded for that job.
     */
    void uploadJobFile(String jobId) {
        // The job id is held until the picker returns; onAttachmentUploaded and cacheUpload use
        // it.
        attachmentJobId = jobId;
        pickFile("*/*", REQUEST_JOB_FILE);
    }

    void performBackAction(boolean refresh) {
        performBackAction(refresh, null, false);
    }

    /**
     * Closes the page; the opener gets the task and whether its list must be loaded again.
     */
    void performBackAction(boolean refresh, String message, boolean showMessage) {
        if (showMessage && !Utils.isEmpty(message)) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // taskChanged and isJobUpdated also force refresh, so a page that changed anything always
        // asks the opener to reload.
        Intent result = new Intent()
                .putExtra("refresh", refresh || taskChanged || isJobUpdated)
                .putExtra("task_deleted", taskDeleted)
                .putExtra("refreshed", refreshed)
                .putExtra("finished", shouldFinishActivity)
                .putExtra(Task.class.getName(), task);
        // The earnings extra is added only after a report has been set.
        if (earningsReport != null) result.putExtra(JobEarningsReport.class.getName(), earningsReport.getEarning());
        setResult(RESULT_OK, result);
        Transition.INSTANCE.exit(this);
    }

    /* ---------- media ---------- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner result is checked first. A non-null result means the request was a scan, so
        // handling ends here, and the code is added when the barcode field exists.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null) {
            if (scan.getContents() != null && barcodeField != null) barcodeField.addBarcode(scan.getContents());
            return;
        }
        // Cancelled picks and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case CustomFieldDocumentView.REQUEST_CODE_DOCUMENT:
                Object view = getCurrentFieldView();
                // The document view is kept in a field for DocumentPickTask; it is null when the
                // current field view is of another type.
                customFieldDocumentView = view instanceof CustomFieldDocumentView ? (CustomFieldDocumentView) view : null;
                new DocumentPickTask(this, data).execute(data.getData());
                break;
            case REQUEST_IMAGE:
                withPickedPath(data, this::addImage);
                break;
            case REQUEST_SIGNATURE:
                withPickedPath(data, this::uploadSignature);
                break;
            case REQUEST_JOB_FILE:
                withPickedPath(data, this::uploadAttachment);
                break;
        }
    }

    /**
     * Adds the image to the list and the task's history and uploads it to storage.
     */
    private void addImage(String path) {
        if (Utils.isEmpty(path)) return;
        // The item starts with the local path and the UPLOADING event, and a matching entry is
        // added to the task history.
        AddImageItem item = new AddImageItem(path, "");
        item.setEvent(Constants.ActionEvent.UPLOADING);
        imageList.add(item);
        task.getTask_history().add(item.toTaskHistory());
        imageAdapter.notifyDataSetChanged();
        // The positions passed along are the last indexes, taken right after the adds. For
        // example, with two images already listed the new one is at 2. The callbacks find the item
        // by these positions later.
        getAppManager().updateImage(this, path, "task_images",
                new ImageUploadListener(this, imageList.size() - 1, task.getTask_history().size() - 1, "", path));
    }

    /**
     * The image is stored: it is added to the task on the backend (ImageUploadResolver).
     */
    void onImageUploaded(int position, int historyPosition, String url, String caption) {
        AddImageItem item = new AddImageItem(url, caption);
        item.setEvent(Constants.ActionEvent.UPLOADING);
        // The item is replaced at the position recorded in addImage, now holding the stored URL.
        imageList.set(position, item);
        RestClient.getApiInterface(this).addImage(params(task.getJob_id()).add("image", url).add("caption", caption).build().getMap())
                .enqueue(new ImageUploadResolver(this, this, false, false, position, historyPosition, url, caption));
    }

    /**
     * The image stays in the list and the task's history and is kept on the device.
     */
    void cacheImageUpload(int position, int historyPosition, String path, String caption) {
        AddImageItem item = new AddImageItem(path, caption);
        // An id made from "offline" and the current time marks an image that exists only on the
        // device.
        item.setId("offline" + System.currentTimeMillis());
        imageList.set(position, item);
        task.getTask_history().set(historyPosition, item.toTaskHistory());
        imageAdapter.notifyDataSetChanged();
        cacheUpload("image", path);
    }

    private void uploadSignature(String path) {
        if (Utils.isEmpty(path)) return;
        signatureFile = path;
        // The signature counts as a pending upload, which blocks the buttons and back until its id
        // is removed with decreaseHitCount.
        String uniqueId = startUpload();
        signatureView.setVisibility(View.VISIBLE);
        // The signature view is disabled during the upload so it cannot start another pick;
        // updateSignatureImage enables it again.
        signatureView.setEnabled(false);
        signatureView.setClickable(false);
        getAppManager().updateImage(this, path, "task_images", new SignatureUploadListener(this, uniqueId));
    }

    /**
     * The signature is stored: it is added to the task, or replaces the one it has.
     */
    void onSignatureUploaded(String url, String uniqueId) {
        signatureFile = url;
        signatureUrl = url;
        CommonParams.Builder builder = params(task.getJob_id()).add("image", url);
        // With no known signature entry a new one is inserted; otherwise the existing id is
        // updated.
        if (signatureId == null) {
            RestClient.getApiInterface(this).insertSignature(builder.build().getMap())
                    .enqueue(new SignatureInsertResolver(this, this, false, true, uniqueId));
        } else {
            RestClient.getApiInterface(this).updateSignature(builder.add("id", signatureId).build().getMap())
                    .enqueue(new SignatureUpdateResolver(this, this, false, true, uniqueId));
        }
    }

    /**
     * Shows the signature stored under this id and keeps it in the task's history.
     */
    void updateSignatureImage(String signatureId) {
        List<TaskHistory> history = task.getTask_history();
        // The loop walks backwards so that removals do not shift entries it has not checked yet.
        // Afterwards the history holds exactly one signature entry.
        for (int i = history.size() - 1; i >= 0; i--) {
            if ("signature_image_added".equals(history.get(i).getType())) history.remove(i);
        }
        // The entry uses the signatureUrl set in onSignatureUploaded.
        history.add(new TaskHistory(signatureId, "signature_image_added", signatureUrl, null));
        progressView.setVisibility(View.GONE);
        signatureView.setVisibility(View.VISIBLE);
        signatureView.setEnabled(true);
        signatureView.setClickable(true);
        PicassoUtils.picasso(this).load(signatureUrl).into(signatureView, new ButtonStateCallback(this));
    }

    void cacheSignatureUpload() {
        cacheUpload("signature", signatureFile);
    }

    private void uploadAttachment(String path) {
        if (Utils.isEmpty(path)) return;
        attachmentFile = path;
        // Job files go to the task_docs folder; images and signatures go to task_images.
        getAppManager().updateImage(this, path, "task_docs", new AttachmentUploadListener(this, startUpload()));
    }

    /**
     * The job file is stored: it is added to its job.
     */
    void onAttachmentUploaded(String url, String uniqueId) {
        attachmentFile = url;
        // The upload leaves the pending set as soon as the file is stored. The addAttachment
        // request that follows is not counted as pending.
        decreaseHitCount(uniqueId);
        progressView.setVisibility(View.GONE);
        RestClient.getApiInterface(this).addAttachment(params(attachmentJobId).add("attachment", url).build().getMap())
                .enqueue(new EmptyCommonResolver(this, this, true, true));
        new com.obvalin.dialog.AlertDialog.Builder(this).message(getString(R.string.file_uploaded_text))
                .button(R.string.dialog_ok).listener(new EmptyAlertListener(this)).build().show();
        // Ends the OTP wait and drops the pending status change, so the buttons are enabled again
        // once nothing else is running.
        setOtpPending(false);
        resetPendingAction();
    }

    void cacheAttachmentUpload() {
        cacheUpload("attachment", attachmentFile);
    }

    /**
     * Keeps an upload that could not be sent on the device, with the task as it stands.
     */
    private void cacheUpload(String action, String file) {
        progressView.setVisibility(View.GONE);
        // A null file records no pending change, but the task itself is still stored.
        if (file != null) {
            // An attachment is recorded under attachmentJobId; every other upload is recorded
            // under the page's task.
            RealmOperations.addPendingChange(this, new RealmOperations.PendingChange(RealmOperations.PendingChange.TYPE_UPLOAD,
                    action, "attachment".equals(action) ? attachmentJobId : task.getJob_id(), "", file, "", ""));
        }
        RealmOperations.updateRealmDatabase(this, task);
        runOnUiThread(new SnackbarRunnable(this));
    }

    /**
     * Counts an upload as under way.
     *
     * @return its unique id
     */
    private String startUpload() {
        // Random UUIDs keep uploads that run at the same time apart in the set.
        String uniqueId = UUID.randomUUID().toString();
        pendingUploads.add(uniqueId);
        progressView.setVisibility(View.VISIBLE);
        updateActionState();
        return uniqueId;
    }

    void decreaseHitCount(String uniqueId) {
        pendingUploads.remove(uniqueId);
        updateActionState();
    }

    /**
     * Shows the task image, decoded off the main thread, in the header.
     */
    void setBitmap(Bitmap bitmap) {
        // An ImageView may only be changed on the main thread.
        runOnUiThread(() -> imgHeader.setImageBitmap(bitmap));
    }

    /* ---------- custom field host ---------- */

    @Override
    protected void onTableReturned(CustomField table) {
        // A returned table is only redrawn from the task as it stands; this page sends nothing for
        // it.
        refreshTaskViews();
    }

    @Override
    public void onTaskDeleted(String message) {
        setTaskDeleted(true);
        // Shows the backend's message as a toast and closes with refresh set; task_deleted in the
        // result tells the opener.
        performBackAction(true, message, true);
    }

    @Override
    public void itemAdded(String message) {
        // taskChanged makes the back action ask the opener to refresh.
        taskChanged = true;
        getAppManager().logFirebaseEvent(message);
    }

    /* ---------- map and sheet ---------- */

    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The listener is not kept in a field; it only logs where the camera stops.
        new MapStateListener(map, this) {
            @Override
            public void onCameraStopped() {
                Log.v(logTag, "camera stopped at " + map.getCameraPosition().target);
            }
        };
        // The route is drawn here as well, because refreshTaskViews may have run before the map
        // existed.
        drawRoute();
    }

    /**
     * Moves the camera to the task and draws the route from the agent to it in place of the one drawn before.
     */
    private void drawRoute() {
        if (map == null || task == null) return;
        // Clearing the map removes the earlier route before the new one is asked for.
        map.clear();
        LatLng destination = new LatLng(task.getJob_latitude(), task.getJob_longitude());
        // Zooms to level 15 on the task; which callback is used depends on isCameraReady.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(destination, 15),
                isCameraReady ? new CameraScrollLogCallback(this) : new CameraScrollCallback(this));
        LatLng origin = agentLocation();
        // No route is requested while the agent's position is unknown.
        if (origin != null) GAPIDirections.getInstance().getPolyLineOptionsFromDirection(this, origin, destination, new RouteCallback(this));
    }

    void onSheetStateChanged(int newState) {
        // When expanded, the overlay goes and the bottom padding uses the sheet's full height.
        // When collapsed, the padding uses the peek height.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            hideOverlay();
            updateMapPadding(false);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            updateMapPadding(true);
            // The task is centred in the part of the map that the header and sheet leave free.
            if (map != null && task != null) {
                map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(task.getJob_latitude(), task.getJob_longitude())), new CameraOffsetCallback(this));
            }
        }
    }

    /**
     * Keeps the map's content clear of the header and of the sheet (its peek when collapsed).
     */
    void updateMapPadding(boolean sheetCollapsed) {
        if (map == null) return;
        View sheet = findViewById(R.id.llTaskSheet);
        // The top padding is the header's height and the bottom is the sheet's peek or full
        // height; for example, a 120 px header and a 200 px peek give padding 0, 120, 0, 200.
        map.setPadding(0, headerView.getHeight(), 0, sheetCollapsed ? bottomSheetBehavior.getPeekHeight() : sheet.getHeight());
    }

    void hideOverlay() {
        overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result counts as denied.
        boolean denied = grantResults.length == 0 || grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED;
        // The settings prompt appears only for a denied location request, and only one prompt at a
        // time.
        if (requestCode != REQUEST_LOCATION || !denied || permissionDialogShowing) return;
        permissionDialogShowing = true;
        new AlertDialog.Builder(this).setMessage(R.string.location_permission_text).setCancelable(false)
                .setPositiveButton(R.string.settings_text, new OpenSettingsListener(this))
                .setNegativeButton(R.string.dialog_cancel, new PermissionDismissListener(this)).show();
    }

    /* ---------- notification ---------- */

    boolean isNotificationShown() {
        return notificationShown;
    }

    /**
     * Shows the notification the page was opened with; one that closes by itself also closes
     * the page (NotificationTimer).
     */
    void showNotificationDialog() {
        if (notification == null) return;
        // The dialog is marked as shown first, so ShowNotificationTimer does not open it a second
        // time.
        notificationShown = true;
        notificationDialog.showDialog(this, notification);
        // Flag 16 starts no timer; every other flag starts the 5000 ms NotificationTimer.
        if (notification.getFlag() != 16) new NotificationTimer(this, 5000, 1000).start();
    }

    PageNotificationDialog getNotificationDialog() {
        return notificationDialog;
    }

    /**
     * The page's notification dialog.
     */
    static class PageNotificationDialog extends NotificationDialog {
        /**
         * Lets the classes of this package dismiss the dialog through dismissDialog.
         */
        void dismissNotificationDialog() {
            dismissDialog();
        }
    }
}
