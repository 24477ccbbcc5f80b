package com.obvalin.customview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Restring;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.listener.CustomViewListener;
import com.obvalin.model.CustomField;
import com.obvalin.model.Task;
import com.obvalin.plugin.AudioPlayer;
import com.obvalin.plugin.RecordButton;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * An Audio custom field of a task. Holding the record button records a note (under a second is
 * refused); Save uploads it to storage and sends its url as the field's value (retried up to three
 * times); the play button plays the new recording or the saved audio (a remote one is downloaded
 * first) with a seek bar; delete asks first. When caching is required the audio is kept in the
 * local store instead. The static accessors serve this view's listeners and resolvers.
 */
public class CustomFieldAudioView extends CustomFieldSupport {

    public static final int REQUEST_CODE_RECORD_AUDIO = 534;
    private static final String LOG_TAG = CustomFieldAudioView.class.getSimpleName();

    private final RecordButton btnRecord;
    private final ImageView playButton;
    private final ProgressBar progressBar;
    private final SeekBar seekBar;
    private final TextView tvTime;
    private final View deleteButton;
    private final View saveButton;
    private final AudioPlayer audioPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!audioPlayer.isPlaying()) return;
            seekBar.setProgress(audioPlayer.getCurrentPosition());
            tvTime.setText(formatRecordTime(CustomFieldAudioView.this, audioPlayer.getCurrentPosition()));
            handler.postDelayed(this, 200);
        }
    };
    private String audioFilePath;
    private String savedAudio = "";
    private boolean editable;
    private boolean recording;
    private boolean hasRecording;
    private boolean recordingTooShort;
    private int retryCount;
    private AudioEvent audioEvent;

    /**
     * The audio being uploaded and the state of its upload.
     */
    public static class AudioEvent {
        private String audio;
        private Constants.ActionEvent event;

        AudioEvent(String audio, Constants.ActionEvent event) {
            this.audio = audio;
            this.event = event;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public Constants.ActionEvent getEvent() {
            return event;
        }

        public void setEvent(Constants.ActionEvent event) {
            this.event = event;
        }
    }

    /**
     * @param context the host activity, a {@link CustomViewListener}
     */
    @SuppressLint("ClickableViewAccessibility")
    public CustomFieldAudioView(Context context) {
        super(context, R.layout.layout_custom_field_audio);
        audioPlayer = new AudioPlayer(activity);
        btnRecord = fieldView.findViewById(R.id.btnAudioRecord);
        playButton = fieldView.findViewById(R.id.imgAudioPlay);
        progressBar = fieldView.findViewById(R.id.pbAudio);
        seekBar = fieldView.findViewById(R.id.sbAudio);
        tvTime = fieldView.findViewById(R.id.tvAudioTime);
        deleteButton = fieldView.findViewById(R.id.imgAudioDelete);
        saveButton = fieldView.findViewById(R.id.btnAudioSave);
        btnRecord.setOnRecordListener(new CustomFieldAudioViewRecordListener(this));
        // Recording needs the microphone: the first press asks for it instead of recording.
        btnRecord.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_DOWN
                && !AppManager.getInstance().askUserToGrantPermission(activity,
                new String[]{Manifest.permission.RECORD_AUDIO}, null, REQUEST_CODE_RECORD_AUDIO));
        seekBar.setOnSeekBarChangeListener(new CustomFieldAudioViewSeekListener(this));
        playButton.setOnClickListener(v -> onPlayClicked());
        saveButton.setOnClickListener(v -> {
            if (hasRecording) uploadAudio(audioFilePath);
        });
        deleteButton.setOnClickListener(v -> new OptionsDialog.Builder(activity)
                .message(R.string.delete_this_recording_text)
                .listener(new CustomFieldAudioViewOptionsListener(this))
                .build().show());
    }

    @Override
    public View render(CustomField customField) {
        bind(customField);
        savedAudio = parseAudio(getValue(customField));
        audioFilePath = new File(activity.getCacheDir(), "audio_" + task.getJob_id() + "_"
                + customField.getLabel().replaceAll("[^A-Za-z0-9_-]", "_") + ".m4a").getAbsolutePath();
        btnRecord.setOutputFile(audioFilePath);
        editable = task.isEditable(customField, isEditTask);
        updateUi();
        return fieldView;
    }

    /**
     * The saved audio's url; a JSON list gives its first entry.
     */
    private String parseAudio(String value) {
        if (value.trim().startsWith("[")) {
            try {
                List<String> list = new Gson().fromJson(value, new CustomFieldAudioViewListTypeToken(this).getType());
                return list == null || list.isEmpty() ? "" : Utils.assign(list.get(0));
            } catch (Exception e) {
                return "";
            }
        }
        return value.trim();
    }

    /**
     * Shows the controls that fit the state: play, seek and delete while there is audio, Save
     * while a new recording waits, and recording only on an editable task.
     */
    private void updateUi() {
        boolean hasAudio = hasRecording || !savedAudio.isEmpty();
        btnRecord.setVisibility(editable ? View.VISIBLE : View.GONE);
        playButton.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        seekBar.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(hasAudio && editable ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(hasRecording && editable ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);
        tvTime.setText("");
        showRequired();
    }

    private void onPlayClicked() {
        if (audioPlayer.isPlaying()) {
            stopAudioPlayer(false);
            return;
        }
        String source = hasRecording ? audioFilePath : savedAudio;
        if (Utils.isEmpty(source)) return;
        taskListener.setCurrentTaskCustomField(customField);
        audioPlayer.play(source, seekBar.getProgress(), new CustomFieldAudioViewAudioListener(this),
                mediaPlayer -> activity.runOnUiThread(() -> stopAudioPlayer(true)));
    }

    /**
     * Stops playing; reset also rewinds the seek bar.
     */
    public void stopAudioPlayer(boolean reset) {
        handler.removeCallbacks(progressRunnable);
        audioPlayer.stop();
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setTag(android.R.drawable.ic_media_play);
        playButton.setVisibility(recording || (!hasRecording && savedAudio.isEmpty()) ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (reset) {
            seekBar.setProgress(0);
            tvTime.setText("");
        }
    }

    /**
     * Uploads the recording at path to storage; the url then goes to the backend.
     */
    private void uploadAudio(String path) {
        taskListener.setCurrentTaskCustomField(customField);
        stopAudioPlayer(true);
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        audioEvent = new AudioEvent(path, Constants.ActionEvent.UPLOADING);
        AppManager.getInstance().updateImage(activity, path, "task_audio", new CustomFieldAudioViewUploadListener(this, path));
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return audioEvent == null ? Constants.ActionEvent.NONE : audioEvent.getEvent();
    }

    /* ---------- accessors for the listeners and resolvers ---------- */

    public static Activity getActivity(CustomFieldAudioView view) {
        return view.activity;
    }

    public static ProgressBar getProgressBar(CustomFieldAudioView view) {
        return view.progressBar;
    }

    public static ImageView getPlayButton(CustomFieldAudioView view) {
        return view.playButton;
    }

    public static View getSaveButton(CustomFieldAudioView view) {
        return view.saveButton;
    }

    /**
     * @return the required marker
     */
    public static View getRequiredView(CustomFieldAudioView view) {
        return view.requiredView;
    }

    /**
     * @return the show-required flag
     */
    public static boolean isEditTask(CustomFieldAudioView view) {
        return view.isEditTask;
    }

    public static Task getTask(CustomFieldAudioView view) {
        return view.task;
    }

    public static CustomField getCustomField(CustomFieldAudioView view) {
        return view.customField;
    }

    public static CustomViewListener getCustomFieldListener(CustomFieldAudioView view) {
        return view.taskListener;
    }

    public static String getAudioFilePath(CustomFieldAudioView view) {
        return view.audioFilePath;
    }

    public static String getLogTag(CustomFieldAudioView view) {
        return LOG_TAG;
    }

    public static AudioEvent getAudioEvent(CustomFieldAudioView view) {
        return view.audioEvent;
    }

    public static int getRetryCount(CustomFieldAudioView view) {
        return view.retryCount;
    }

    public static void setRetryCount(CustomFieldAudioView view, int retryCount) {
        view.retryCount = retryCount;
    }

    public static void incrementRetryCount(CustomFieldAudioView view) {
        view.retryCount++;
    }

    public static void setRecordingTooShort(CustomFieldAudioView view, boolean tooShort) {
        view.recordingTooShort = tooShort;
    }

    /**
     * The saved value (a url, a local path while offline, or "" once deleted) becomes the field's
     * fleet_data; a new recording no longer waits.
     */
    public static void setSavedAudio(CustomFieldAudioView view, String audio) {
        view.savedAudio = Utils.assign(audio);
        view.customField.setFleet_data(view.savedAudio);
        view.hasRecording = false;
        view.updateUi();
    }

    public static void updatePlayerUi(CustomFieldAudioView view) {
        view.seekBar.setMax(view.audioPlayer.getDuration());
        view.handler.post(view.progressRunnable);
    }

    /**
     * A recording started: the player stops and the controls give way to it.
     */
    public static void onRecordingStarted(CustomFieldAudioView view) {
        view.recording = true;
        view.recordingTooShort = false;
        view.stopAudioPlayer(true);
        view.playButton.setVisibility(View.GONE);
        view.seekBar.setVisibility(View.GONE);
        view.deleteButton.setVisibility(View.GONE);
        view.saveButton.setVisibility(View.GONE);
        view.tvTime.setText(R.string.recording_text);
    }

    /**
     * A recording ended without a result (cancelled or too short, the recorder dropped the file),
     * or a delete is about to start.
     */
    public static void finishRecording(CustomFieldAudioView view) {
        view.recording = false;
        view.hasRecording = view.hasRecording && new File(view.audioFilePath).exists();
        if (view.recordingTooShort) {
            view.recordingTooShort = false;
            Utils.snackBar(view.activity, Restring.getString(view.activity, R.string.recording_too_short_text), 0);
        }
        view.updateUi();
    }

    /**
     * A recording was kept (it now waits for Save), or the controls are shown again for the saved
     * audio.
     */
    public static void onRecordingFinished(CustomFieldAudioView view) {
        if (view.recording) {
            view.recording = false;
            view.hasRecording = new File(view.audioFilePath).exists();
        }
        view.updateUi();
    }

    public static void resetPlayerState(CustomFieldAudioView view) {
        view.stopAudioPlayer(true);
    }

    public static String formatRecordTime(CustomFieldAudioView view, long millis) {
        return String.format(Locale.ENGLISH, "%02d:%02d", millis / 60000, (millis / 1000) % 60);
    }

    /**
     * Deletes once the user has confirmed: a recording never saved is just dropped; a saved audio is
     * cleared on the server (its old value restored if that fails).
     */
    public static void performDelete(CustomFieldAudioView view) {
        view.stopAudioPlayer(true);
        if (view.savedAudio.isEmpty()) {
            Utils.deleteFile(new File(view.audioFilePath));
            view.hasRecording = false;
            view.updateUi();
            return;
        }
        String fleetData = view.savedAudio;
        setSavedAudio(view, "");
        save(view.activity, view.task, view.customField, "",
                new CustomFieldAudioViewDeleteResolver(view, view.activity, true, true, fleetData));
    }

    /**
     * The file is stored: its url is sent as the field's value.
     */
    public static void handleUploadedAudio(CustomFieldAudioView view, String url) {
        save(view.activity, view.task, view.customField, url,
                new CustomFieldAudioViewUploadResolver(view, view.activity, false, true, url));
    }

    /**
     * Uploads the recording again (the stored file was missing or the request was refused).
     */
    public static void retryUpload(CustomFieldAudioView view, String path) {
        view.uploadAudio(new File(path).exists() ? path : view.audioFilePath);
    }

    /**
     * Keeps the audio (its local path or stored url) as the field's value in the local store, to
     * be sent later.
     */
    public static void saveAudioOffline(CustomFieldAudioView view, String path) {
        view.retryCount = 0;
        if (view.audioEvent != null) view.audioEvent.setEvent(Constants.ActionEvent.SUCCESSFUL);
        view.customField.setNeedsUpdate(true);
        if (new File(path).exists()) {
            RealmOperations.addPendingChange(view.activity, new RealmOperations.PendingChange(RealmOperations.PendingChange.TYPE_UPLOAD,
                    "upload", view.task.getJob_id(), view.customField.getLabel(), path, "", ""));
        }
        setSavedAudio(view, path);
        view.saveButton.setEnabled(true);
        RealmOperations.updateRealmDatabase(view.activity, view.task);
    }
}
