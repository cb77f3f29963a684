/*
 * Collects contact details for a recorded file picked in ReporterFragment, shows a preview and its
 * size, and sends the file with the form values as a signed multipart upload. onCreateView binds
 * the views and restores saved inputs, and onViewCreated builds the preview from
 * ReporterFragment's static path and type. A click on submit validates the form, shows the
 * disclaimer, and on acceptance starts a MultipartUploadTask that reports back through the
 * UploadListener callbacks. A failed upload can be retried automatically, and after a success the
 * user is asked once whether to keep the contact fields, which are stored in PreferenceStore as
 * one delimited string.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.TextsDataObject;
import com.pelrivo.android.rbb.tv.library.fragment.ReporterFragment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class UploadFormFragment extends Fragment implements View.OnClickListener,
		View.OnFocusChangeListener, MultipartUploadTask.UploadListener {

	public static final String TAG = "UploadFormFragment";
	public ImageView thumbnailView;
	public TextView fileSizeView = null;
	public Button submitButton, disclaimerButton;
	public EditText nameField = null, lastNameField = null,
			phoneField = null, emailField = null, cityField = null,
			commentField = null;
	/**
	 * Holds the five fields whose values are saved and restored, in save order; the comment field
	 * is not among them, and the array stays null until the end of onCreateView.
	 */
	public EditText[] formFields = null;
	public Bitmap thumbnail;
	public TextsDataObject disclaimer = null;
	/**
	 * The latest task started by upload(); the lifecycle methods attach this fragment as its
	 * listener and detach it again.
	 */
	public MultipartUploadTask uploadTask = null;
	/**
	 * Counts the upload() calls since the last submit click, and onFailure uses it to limit
	 * automatic retries.
	 */
	public int uploadAttempts = 0;
	/**
	 * Copied from ReporterFragment.currentFilePath in loadPreview, then used for the preview, the
	 * size text and the upload source.
	 */
	public String filePath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutRes.fragment_upload_form, container, false);

		thumbnailView = (ImageView) v.findViewById(IdRes.upload_thumbnail);

		fileSizeView = (TextView) v.findViewById(IdRes.upload_file_size);

		submitButton = (Button) v.findViewById(IdRes.upload_button);
		submitButton.setOnClickListener(this);

		disclaimerButton = (Button) v.findViewById(IdRes.disclaimer_button);
		disclaimerButton.setOnClickListener(this);

		nameField = (EditText) v.findViewById(IdRes.upload_name);
		lastNameField = (EditText) v.findViewById(IdRes.upload_lastname);
		phoneField = (EditText) v.findViewById(IdRes.upload_phone);
		emailField = (EditText) v.findViewById(IdRes.upload_email);
		cityField = (EditText) v.findViewById(IdRes.upload_city);
		commentField = (EditText) v.findViewById(IdRes.upload_comment);

		if(getActivity() != null)
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nameField.setText("");
				lastNameField.setText("");
				phoneField.setText("");
				emailField.setText("");
				cityField.setText("");
				commentField.setText("");
			}
		});

		nameField.setOnFocusChangeListener(this);
		lastNameField.setOnFocusChangeListener(this);
		phoneField.setOnFocusChangeListener(this);
		emailField.setOnFocusChangeListener(this);
		cityField.setOnFocusChangeListener(this);

		// Tag is used when saving to a shared preference
		nameField.setTag("name");
		lastNameField.setTag("sname");
		phoneField.setTag("phone");
		emailField.setTag("mail");
		cityField.setTag("city");

		disclaimer = Application.getDataManager().getTextsObject("texts",
				"disclaimer", null, TextsDataObject.class);

		// formFields is still null at this point, so if clearFields is reached here it only
		// empties the comment field. onViewStateRestored calls restoreInputs again once the array
		// exists and the fields got their saved view state back; not onStart, which would
		// overwrite what the user typed before leaving.
		restoreInputs();

		// Built after the first restoreInputs call, so that call's clearFields can reach only the
		// comment field.
		formFields = new EditText[5];
		formFields[0] = nameField;
		formFields[1] = lastNameField;
		formFields[2] = phoneField;
		formFields[3] = emailField;
		formFields[4] = cityField;

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("path", String.valueOf(ReporterFragment.currentFileType));
		// Reads static state from ReporterFragment, so the file path and type must be set there
		// before this view is created.
		loadPreview(ReporterFragment.currentFileType);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		restoreInputs();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (uploadTask != null)
			uploadTask.addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (uploadTask != null)
			uploadTask.removeListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.upload_button) {
			// A manual submit starts a fresh retry budget for onFailure.
			uploadAttempts = 0;
			validateAndUpload();
		}

		if (id == IdRes.disclaimer_button) {
			// The cast assumes the host is a MainActivity, and the disclaimer text loaded in
			// onCreateView is passed on as the tab details.
			if (getActivity() != null) {
				((MainActivity) getActivity()).showTabDetails(0,
						disclaimer);
			}
		}
	}

	

	/**
	 * Validates form input values to enforce preset validation rules.
	 *
	 * Shows a dialog if validation fails or continues the upload if the input
	 * is valid.
	 */
	public void validateAndUpload() {
		StringBuilder fieldMessage = new StringBuilder();
		boolean showDialog = false;

		String name = nameField.getText().toString();
		String lastname = lastNameField.getText().toString();
		String phone = phoneField.getText().toString();
		String email = emailField.getText().toString();
		String city = cityField.getText().toString();
		String comment = commentField.getText().toString();

		// Display a dialog when required input fields are missing
		if (StringUtils.isEmpty(name)) {
			fieldMessage.append(getString(StringRes.error_missing_name));
			showDialog = true;
		} else if (StringUtils.isEmpty(lastname)) {
			fieldMessage.append(getString(StringRes.error_missing_lastname));
			showDialog = true;
		} else if (StringUtils.isEmpty(phone)) {
			fieldMessage.append(getString(StringRes.error_missing_phone));
			showDialog = true;
		} else if (StringUtils.isEmpty(email)) {
			fieldMessage.append(getString(StringRes.error_missing_email));
			showDialog = true;
		}

		// User has to enter the required field information
		if (showDialog) {

			AlertDialog.Builder alert = new AlertDialog.Builder(
					getActivity());
			alert.setTitle(StringRes.missing_fields_title);
			alert.setMessage(fieldMessage);
			alert.setPositiveButton(getString(StringRes.dialog_ok), null);
			alert.show();
		} else {
			// Detaches from the previous task so its late callbacks no longer reach this fragment,
			// because upload() replaces uploadTask.
			if (uploadTask != null)
				uploadTask.removeListener(this);
			AlertDialog.Builder alert = new AlertDialog.Builder(
					getActivity());

			alert.setTitle(disclaimer.getTitle());
			// The disclaimer description is rendered as HTML, so markup in the stored text appears
			// formatted in the dialog.
			alert.setMessage(Html.fromHtml(disclaimer.getDescription()));

			alert.setPositiveButton(getString(StringRes.disclaimer_accept),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UploadFormFragment.this.upload();

						}
					});

			alert.setNegativeButton(getString(StringRes.disclaimer_decline), null);
			alert.show();
		}
	}

	/**
	 * Submit the content to the backend.
	 */
	public void upload() {
		String name = nameField.getText().toString();
		String lastname = lastNameField.getText().toString();
		String phone = phoneField.getText().toString();
		String email = emailField.getText().toString();
		String city = cityField.getText().toString();
		String comment = commentField.getText().toString();

		// Create post parameter map.
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("name", name);
		postParams.put("lastname", lastname);
		postParams.put("phone", phone);
		postParams.put("email", email);
		// The city field is sent under the key recordingLocation, not under its tag "city".
		postParams.put("recordingLocation", city);
		postParams.put("comment", comment);

		// Get upload URL from config
		ConfigDataObject config = Application.getDataManager()
				.getConfigObject("config", "config_uploadurl",
						null, ConfigDataObject.class);
		// Looks up key "k2" in the config object, with the default_upload_url string resource as
		// the fallback value.
		String uploadUrl = ConfigUtils.getValue(config, "k2",
				getString(StringRes.default_upload_url));
		Log.d("Java", "Java " + uploadUrl);

		// timestamp in seconds and its signature
		String timestamp = String.valueOf((System.currentTimeMillis() / 1000L - 1));
		postParams.put("t", timestamp);

		// The signature is computed from the same timestamp string, so "t" and "s" must come from
		// one call.
		String signature = RequestSigner.sign(timestamp,
				"SIGNING_SECRET_PLACEHOLDER");
        postParams.put("s", signature);
        uploadTask = new MultipartUploadTask(getActivity(), null, postParams, uploadUrl);
        uploadTask.addListener(this);

		// The count rises before execute, so the first attempt already counts as 1 when onFailure
		// checks it.
		uploadAttempts++;
		uploadTask.execute(new MultipartUploadTask.UploadSource(filePath));
	}

	@SuppressLint("NewApi")
	public final void setPreviewBackground(Drawable fileType) {
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		l.setMargins(40, 60, 40, 60);
		thumbnailView.setLayoutParams(l);
		thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
		thumbnailView.setBackground(fileType);
	}

	public final void loadPreview(int fileType) {
		filePath = ReporterFragment.currentFilePath;
		Log.d("path", filePath);

		// Types 2 and 5 always take a frame thumbnail. On Q and above the File and Size overload
		// may throw IOException, which is logged and leaves thumbnail null, so setImageBitmap
		// later clears the image.
		if (fileType == 2
				|| fileType == 5) {
			thumbnail = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				thumbnail = ThumbnailUtils.createVideoThumbnail(
						filePath, 0);
			else
				try {
					thumbnail = ThumbnailUtils.createVideoThumbnail(new File(filePath), new Size(96, 96), null);
				} catch (IOException e) {
					Log.e(TAG, "setPic: " + e.getMessage());
				}
		} else if (fileType == 1
				|| fileType == 4) {
			thumbnail = null;
			// Under types 1 and 4 a path containing ".mp4" anywhere goes through the
			// frame-thumbnail path instead of BitmapFactory.
			if (!filePath.contains(".mp4"))
				thumbnail = BitmapFactory.decodeFile(filePath);
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				thumbnail = ThumbnailUtils.createVideoThumbnail(
						filePath, 0);
			else
				try {
					thumbnail = ThumbnailUtils.createVideoThumbnail(new File(filePath), new Size(96, 96), null);
				} catch (IOException e) {
					Log.e(TAG, "setPic: " + e.getMessage());
				}
		} else if (fileType == 3
				|| fileType == 6) {
			// no preview image for these types, show a placeholder drawable
			setPreviewBackground(getResources()
					.getDrawable(DrawableRes.file_placeholder));
			thumbnailView.setVisibility(View.VISIBLE);
			fileSizeView.setText(getFileSizeText());
			return;
		} else {
			thumbnailView.setVisibility(View.VISIBLE);
			fileSizeView.setText(getFileSizeText());
			return;
		}
		thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbnailView.setImageBitmap(thumbnail);
		thumbnailView.setVisibility(View.VISIBLE);
		fileSizeView.setText(getFileSizeText());

	}

	public final String getFileSizeText() {
		String fSize = "";
		long size = getFileSize(filePath);
		// Bytes are divided by 1024 twice, so 1572864 bytes gives 1.5, shown as "1.5 MB"; "#.##"
		// keeps at most two decimals and drops trailing zeros.
		float filesize = size / 1024f / 1024f;
		DecimalFormat df = new DecimalFormat("#.##");
		fSize = df.format(filesize);
		fSize = fSize + " MB";
		return fSize;
	}

	/**
	 * A missing file is logged and counted as zero bytes, so the size text then reads "0 MB".
	 */
	public final long getFileSize(String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			return f.length();
		}
		Log.w(TAG, "file does not exist: " + filePath);
		return 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the bitmap pixels when the view goes away; the next loadPreview assigns a new
		// thumbnail.
		if (thumbnail != null) {
			thumbnail.recycle();
		}
		System.gc();
	}

	@Override
	public void onSuccess(String url, String response) {
		// Nothing is shown if the fragment has already left its activity, so in that case the save
		// prompt and the field reset are both skipped.
		if (getActivity() != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					getActivity());

			alert.setTitle("Success");
			alert.setMessage("Upload erfolgreich");
			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {

							// The save question appears only until SAVE_INPUT_ASKED_KEY is stored;
							// after that the stored SAVE_INPUTS answer decides on its own.
							if (getActivity() != null
									&& !PreferenceStore.contains(
											getActivity(),
											"SAVE_INPUT_ASKED_KEY")) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										getActivity());
								alert.setTitle(getString(StringRes.save_inputs_title));
								alert.setMessage(getString(StringRes.save_inputs_message));
								alert.setPositiveButton(
										getString(StringRes.save_inputs_yes),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												PreferenceStore.putBoolean(
														getActivity(),
														"SAVE_INPUTS",
														true);
												PreferenceStore.putBoolean(
														getActivity(),
														"SAVE_INPUT_ASKED_KEY",
														true);
												// saveInputs must run before clearFields because it
												// reads the current field texts.
												saveInputs();
												clearFields();
											}
										});
								alert.setNegativeButton(
										getString(StringRes.save_inputs_no),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												PreferenceStore.putBoolean(
														getActivity(),
														"SAVE_INPUTS",
														false);
												PreferenceStore.putBoolean(
														getActivity(),
														"SAVE_INPUT_ASKED_KEY",
														true);
												clearFields();
											}
										});

								alert.show();
							} else {
								if (PreferenceStore.getBoolean(
										getActivity(),
										"SAVE_INPUTS")) {
									saveInputs();
								}
								clearFields();
							}
						}
					});
			alert.show();
		}
	}

	public final void clearFields() {
		// Clears the five saved fields when formFields exists, then the comment field; any
		// exception is only logged.
		try {
			if (formFields != null && formFields.length > 0) {
				for (EditText field : formFields) {
					field.setText("");
				}
			}
			commentField.setText("");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onCancelled(String url) {
	}

	@Override
	public void onFailure(String url, String details) {
		// Only the "neq 200" detail triggers a retry. Tracing from a click, the attempts run 1, 2,
		// 3, and a third failure fails 3 < 3, so at most three uploads run before the error
		// dialog.
		if ("neq 200".equals(details) && uploadAttempts < 3) {
			upload();
		} else {
			if (getActivity() != null) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setTitle("Upload fehlgeschlagen.");
				alert.setMessage("Bitte versuche es noch einmal. (" + details
						+ ")");
				alert.setPositiveButton("OK", null);
				alert.show();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tracked on every start, so returning to this screen records it again.
		Application.getTrackingHelper().trackScreen("Reporter",
				"Reporter_UploadFormular");
	}

	/**
	 * Updates the input fields with input values from a previous session.
	 */
	public final void restoreInputs() {
		// If user wants to store the input values (see privacy dialogue on
		// success)
		if (getActivity() != null
				&& PreferenceStore.getBoolean(getActivity(),
				"SAVE_INPUTS")) {
			String settingsValues = PreferenceStore.getString(getActivity(),
					"SETTING_UPLOAD_INPUT");

			if (StringUtils.isNotEmpty(settingsValues)) {
				// The stored format is tag-#=#-value entries joined by -#|#-, as in
				// "name-#=#-A-#|#-city-#=#-B"; the pipe is escaped because split takes a regex.
				String[] inputValues = settingsValues.split("-#\\|#-");
				for (String inputValue : inputValues) {
					String[] nav = inputValue.split("-#=#-");
					// An empty value such as "phone-#=#-" splits to one element, because split
					// drops trailing empty strings, so that field keeps its current text.
					if (nav.length > 1) {
						if ("name".equals(nav[0])) {
							nameField.setText(nav[1]);
						}
						if ("sname".equals(nav[0])) {
							lastNameField.setText(nav[1]);
						}
						if ("phone".equals(nav[0])) {
							phoneField.setText(nav[1]);
						}
						if ("mail".equals(nav[0])) {
							emailField.setText(nav[1]);
						}
						if ("city".equals(nav[0])) {
							cityField.setText(nav[1]);
						}
					}
				}
			}
		} else {
			clearFields();
		}
	}

	/**
	 * Saves the current values of the input fields into a shared preference.
	 */
	public final void saveInputs() {
		StringBuilder s = new StringBuilder();
		// Needs formFields to exist, so it can only run after onCreateView; the tags set there
		// become the keys that restoreInputs matches.
		for (EditText formField : formFields) {
			if (s.length() != 0) {
				s.append("-#|#-");
			}
			s.append(formField.getTag());
			s.append("-#=#-");
			s.append(formField.getText());
		}

		if (getActivity() != null) {
			PreferenceStore.putString(getActivity(),
					"SETTING_UPLOAD_INPUT", s.toString());
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

}
