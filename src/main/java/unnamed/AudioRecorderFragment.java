/*
 * Records audio into a per-flavor folder under the app's external music directory and lists the
 * saved recordings, newest first. Tapping the record icon checks the microphone permission,
 * creates a timestamped file and starts an AudioRecorder. Its start and stop callbacks drive a
 * once-per-second timer and blinking icon, and the stop callback rebuilds the list. Pausing the
 * fragment stops both recording and playback in the list items. A chosen recording is handed to
 * the shared static listener as a local audio selection.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.MediaSelectDataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AudioRecorderFragment extends Fragment implements  OnClickListener, RecorderCallback, OnBackPressedListener
{
	public final static String TAG = AudioRecorderFragment.class.getSimpleName();

	/**
	 * Static and set only in onCreateView for the two known flavors; for any other flavor it keeps
	 * whatever value it already had, which is null until some instance set it.
	 */
	public static String recordingSubdir;
	/**
	 * Shared by all instances and assigned elsewhere; publishSelection silently skips notification
	 * while it is null.
	 */
	public static MediaSelectListener mediaSelectListener;

	public ImageView recordIcon = null;
	public TextView timeView = null;
	public Button closeButton = null;

	public AudioRecorder recorder = null;
	public Handler handler = null;

	public FileListAdapter adapter = null;
	public List<ListItem> items = null;

	public LayoutInflater inflater;
	public ListView listView = null;

	// Updates the elapsed time and blinks the record icon once per second
	public Runnable timerTask = new Runnable()
	{
		@Override
		public void run()
		{
			String text = AudioRecorder.formatDuration(recorder.getDuration());
			timeView.setText(text);

			recordIcon.setSelected(!recordIcon.isSelected());

			// Reposts itself, so the tick repeats until onRecordingStopped removes it; each tick
			// flips the icon's selected state to make it blink.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		this.inflater = inflater;

		// Must run before refreshList below, because the listing reads recordingSubdir.
		if (BuildFlavor.isAbendschau())
		{
			recordingSubdir = "Abendschau/Reporter/Audiorecorder";
		} else
		{
			if (BuildFlavor.isBrandenburg())
			{
				recordingSubdir = "Brandenburg/Reporter/Audiorecorder";
			}
		}

		View view = inflater.inflate(LayoutRes.audioRecorder, container, false);

		recordIcon = (ImageView) view.findViewById(IdRes.recordIcon);
		timeView = (TextView) view.findViewById(IdRes.recordTime);
		closeButton = (Button) view.findViewById(IdRes.closeButton);

		recordIcon.setOnClickListener(this);
		recordIcon.setContentDescription(getString(StringRes.startRecording));
		closeButton.setOnClickListener(this);

		// Created before refreshList, which clears and refills this same list that the adapter
		// displays.
		items = new ArrayList<ListItem>();
		adapter = new FileListAdapter(1, items);

		listView = (ListView) view.findViewById(IdRes.recordingList);
		listView.setAdapter(adapter);

		refreshList();

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Application.getTrackingHelper().trackPageView("AudioRecorder", "AudioRecorder_index");
	}

	@Override
	public void onPause()
	{
		Log.d(TAG, "onPause start");

		super.onPause();

		// The recorder stays null until the first recording starts, so a pause before then only
		// stops playback.
		if (recorder != null)
		{
			recorder.stop();
		}
		stopPlayback();

		Log.d(TAG, "onPause end");
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();

		if (id == IdRes.recordIcon)
		{
			// With no recorder or an idle one a tap starts recording, and while recording it stops
			// it; in any other recorder state the tap does nothing.
			if (recorder == null || recorder.getState() == AudioRecorder.RecorderState.None)
			{
				// Runtime permission applies from Android M on; a detached fragment (null
				// activity) is treated as lacking permission and goes through the request, whose
				// code 999 is matched in onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (getActivity() == null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED))
				{
					requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 999);
				} else
				{
					startRecording();
				}
			} else if (recorder.getState() == AudioRecorder.RecorderState.Recording)
			{
				recorder.stop();
			}
		} else
		{
			if (id == IdRes.closeButton)
			{
				if (getActivity() != null)
				{
					((MainActivity) getActivity()).showTabDetails(0, null);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		if (requestCode == 999)
		{
			// An empty result array, as when the request is interrupted, counts as a denial and
			// shows the explanation dialog.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				startRecording();
			} else
			{
				Log.d(TAG, "Permission Microphone Failed");

				if (getActivity() != null)
				{
					DialogUtils.show(getActivity(), getString(StringRes.microphonePermissionTitle), getString(StringRes.microphonePermissionMessage));
				}
			}
		}
	}

	@Override
	public boolean onBackPressed()
	{
		if (getActivity() != null)
		{
			((MainActivity) getActivity()).showTabDetails(0, null);
		}

		// Always consumes the back press and switches the activity to tab 0 instead.
		return true;
	}

	@Override
	public void onRecordingStarted()
	{
		// Any playing list item is stopped first, so playback and recording never overlap from
		// this screen.
		stopPlayback();

		Log.d(TAG, "audio recorder started");
		// A fresh Handler is made for each recording, and the first timer tick comes one second
		// after start.
		handler = new Handler();
		handler.postDelayed(timerTask, 1000);

		recordIcon.setSelected(true);
		recordIcon.setContentDescription(getString(StringRes.stopRecording));
	}

	@Override
	public void onRecordingStopped()
	{
		Log.d(TAG, "audio recorder stopped");
		// Guards against a stop callback arriving when no recording ever started the timer.
		if (handler != null)
		{
			handler.removeCallbacks(timerTask);
		}
		refreshList();
		timeView.setText("00:00");

		recordIcon.setSelected(false);
		recordIcon.setContentDescription(getString(StringRes.startRecording));
	}

	@Override
	public void onRecordingReset() {}

	@Override
	public void onRecordingReleased() {}

	public void startRecording()
	{
		// An empty prefix makes the file name just the timestamp; a null file (no context, no
		// storage or creation failure) leaves the screen unchanged.
		File file = createRecordingFile(recordingSubdir, "");
		if (file != null)
		{
			recorder = new AudioRecorder(file.getAbsolutePath());
			recorder.setListener(this);

			recorder.start();
		}
	}

	public final File createRecordingFile(String subdir, String prefix)
	{
		if (getContext() == null)
		{
			return null;
		}
		// Fourteen digits, precise to the second, so names sort chronologically as plain strings.
		String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		if (prefix != null && !prefix.isEmpty())
		{
			name = prefix + "_" + name;
		}

		File dir = getRecordingDir(requireContext(), subdir);
		if (dir != null)
		{
			try
			{
				// createTempFile inserts generated characters between the name and ".mpg4", so two
				// recordings started in the same second still get distinct files.
				File file = File.createTempFile(name, ".mpg4", dir);
				Log.d(TAG, "use audio file: " + file.getAbsolutePath());

				return file;
			} catch (Exception e)
			{
				Log.i(TAG, "cannot create temp file in: " + dir + "/" + name);
			}
		}

		return null;
	}

	public final File getRecordingDir(Context context, String subdir)
	{
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		// Null while the app's external storage is unavailable.
		if (dir == null)
		{
			return null;
		}
		dir = new File(dir.getAbsolutePath() + "/" + subdir);
		// The result is ignored; mkdirs returns false when the folder already exists, and that
		// case is normal here.
		dir.mkdirs();

		return dir;
	}

	public void refreshList()
	{
		stopPlayback();

		items.clear();

		List<File> files = new ArrayList<>();
		if (getContext() != null)
		{
			File dir = getRecordingDir(requireContext(), recordingSubdir);
			File[] children = dir == null ? null : dir.listFiles();
			if (children != null)
			{
				for (File child : children)
				{
					if (!child.isDirectory())
					{
						// Only ".mpg4" files are listed; ".3gp" files are handed to the recorder
						// below and are not added to this pass's list.
						if (child.getName().endsWith(".mpg4"))
						{
							files.add(child);
						} else
						{
							// Older recordings in .3gp format are passed to the recorder
							if (child.getName().endsWith(".3gp"))
							{
								AudioRecorder tmpRecorder = new AudioRecorder(child.getAbsolutePath());
								tmpRecorder.handleLegacyFile();
							}
						}
					}
				}
			}
		}

		// Every listed file shares one folder and a timestamp-first name, so descending path order
		// puts the newest recording first.
		Collections.sort(files, new PathDescendingComparator());

		// Alternates per row starting with false, so rows 1, 2, 3 get false, true, false.
		boolean odd = false;
		for (File file : files)
		{
			items.add(new RecordingItem(this, inflater, file, odd));

			odd = !odd;
		}

		// Needed because the adapter holds this same list, which was changed in place.
		adapter.notifyDataSetChanged();
	}

	public void publishSelection(String pathToFile)
	{
		stopPlayback();

		MediaSelectDataObject mediaSelectData = new MediaSelectDataObject();
		mediaSelectData.setMediaType(MediaSelectDataObject.MediaType.AUDIO);
		mediaSelectData.setRemote(false);
		mediaSelectData.setPath(pathToFile);

		if (mediaSelectListener != null)
		{
			mediaSelectListener.onMediaSelected(mediaSelectData);
		}
	}

	public void stopPlayback()
	{
		if (items != null)
		{
			for (ListItem item : items)
			{
				if (item instanceof RecordingItem)
				{
					((RecordingItem) item).stopPlayback();
				}
			}
		}
	}

	public class PathDescendingComparator implements Comparator<File>
	{
		@Override
		public int compare(File lhs, File rhs)
		{
			// Swapping the operands reverses the natural String order, giving descending paths.
			return rhs.getAbsolutePath().compareTo(lhs.getAbsolutePath());
		}
	}
}
