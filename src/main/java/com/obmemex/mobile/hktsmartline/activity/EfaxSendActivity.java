/*
 * Lets the user choose a recipient number and a JPEG or PDF file, either from a file picker or
 * from a new camera photo, and sends that file as a fax through two HTTP calls. Button listeners
 * start the picker, camera or contact screens, and their results come back through
 * onActivityResult, which validates a file, stores its path through dm and shows a preview. The
 * send button runs SendFaxAsyncTask, which checks the input, turns landscape JPEGs upright,
 * uploads the file and then asks the server to send the stored file name. The selected path lives
 * in dm and is shared by all these steps. latestCameraImageName links a camera launch to its
 * result, and mSendFaxDialog links the task to its dismissal.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.mobile.hktsmartline.ContactActivity;
import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;
import com.obmemex.mobile.hktsmartline.util.FileUtils;
import com.obmemex.mobile.hktsmartline.util.HttpEfaxAPIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * email fax sending activity
 */
public class EfaxSendActivity extends CustomActivity {

    // the request of camera
    private static final int REQUEST_CAMERA = 1;

    /**
     * View references, all assigned in onCreate before any listener can fire; they stay null until
     * then.
     */
    EditText recipient = null;
    Button btnBrowseFile = null;
    Button btnCaptureCamera = null;
    TextView textFilePath = null;
    ImageView previewImage = null;
    Button btnConfirmSendEfax = null;
    Button btnCancelSendEfax = null;
    ImageButton btnContact = null;


    /**
     * Holds the bitmap most recently decoded for the preview, replaced on each displayImage call.
     */
    Bitmap decodedImg = null;

    DataManipulate dm = null;

    /**
     * Extensions accepted when a file is chosen, compared case-insensitively; only the jpg and
     * jpeg entries also trigger an image preview through validImageExtension.
     */
    String[] validExtension = {"jpg", "jpeg", "pdf"};
    String[] validImageExtension = {"jpg", "jpeg"};
    /**
     * Both are compared with case-sensitive equals in doInBackground, so a name ending in ".JPEG"
     * is not renamed there.
     */
    String JPEG_EXT = "jpeg";
    String JPG_EXT = "jpg";      // extension used for the uploaded file name

    /**
     * Both are set in onCreate; SAVEDIR holds camera captures and rotated copies written by
     * rotateImage.
     */
    File DCIMDIR = null;
    File SAVEDIR = null;
    String faxMailFoderName = "OneCommFaxMail";
    /**
     * Set each time the camera is launched and read back in onActivityResult to find the captured
     * file; empty until the first launch.
     */
    String latestCameraImageName = "";

    // RESULT
    private final int TAKE_PHOTO = 1501;
    /**
     * TAKE_PHOTO, SELECT_FILE and INTENT_SELECT_CONTACT are activity request codes; most of the
     * others serve both as dialog ids for showDialog/onCreateDialog and as SendFaxAsyncTask
     * results, while SEND_FAX_CANCEL is only a task result.
     */
    private final int SELECT_FILE = 1502;
    private final int GOOGLE_FILE_NOT_SUPPORT = 1503;
    private final int FILE_TYPE_NOT_SUPPORT = 1504;

    private final int SEND_FAX_SUCCESS = 1505;
    private final int SEND_FAX_FAIL = 1506;
    private final int NO_INTERNET_CONNECTION = 1507;
    private final int EMPTY_FILE_SELECT = 1508;
    private final int INVALID_RECIPIENT = 1509;
    private final int INTENT_SELECT_CONTACT = 1510;
    private final int SEND_FAX_CANCEL = 1511;

    protected static final int CREATE_DIRECTORY_FAILED = 44;
    protected static final int CREATE_DIRECTORY_SUCCESS = 45;

    // Progress Dialog
    private ProgressDialog mSendFaxDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before listeners are attached, because each listener factory
        // captures this activity and the click handlers read the view fields.
        super.onCreate(savedInstanceState);

        // Layout
        setContentView(R.layout.efax_send);

        // Item In Layout
        recipient = (EditText) findViewById(R.id.efax_send_recipient);
        btnBrowseFile = (Button) findViewById(R.id.efax_send_option_file_source_browse);
        btnCaptureCamera = (Button) findViewById(R.id.efax_send_option_file_source_camera);
        textFilePath = (TextView) findViewById(R.id.efax_send_selected_file_path);
        previewImage = (ImageView) findViewById(R.id.efax_send_preview_img);
        btnConfirmSendEfax = (Button) findViewById(R.id.efax_send_btn_send);
        btnCancelSendEfax = (Button) findViewById(R.id.efax_send_btn_cancel);
        btnContact = (ImageButton) findViewById(R.id.efax_send_recipient_contact);

        // Function of button
        btnBrowseFile.setOnClickListener(browserFile());
        btnCaptureCamera.setOnClickListener(startCamera());
        btnConfirmSendEfax.setOnClickListener(doSendEfax());
        btnCancelSendEfax.setOnClickListener(cancelSendEfax());
        btnContact.setOnClickListener(selectFromContact());

        // Hide ImageView before select the file
        previewImage.setVisibility(View.GONE);

        // Data Manipulate
        dm = new DataManipulate(this);

        //Create the storage folder path
        DCIMDIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        SAVEDIR = new File(DCIMDIR.getAbsolutePath() + "/" + faxMailFoderName);
        // Creates DCIM/OneCommFaxMail and any missing parents; when the folder already exists this
        // changes nothing.
        SAVEDIR.mkdirs();
    }

    private View.OnClickListener browserFile() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Constants.release)
                    Log.d("OneComm", "Efax Send - Browse File");

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);

                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(i, SELECT_FILE);
            }
        };
    }

    private View.OnClickListener startCamera() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Constants.release)
                    Log.d("OneComm", "Efax Send - Start Camera");
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The timestamp has one-second resolution and becomes part of the capture file
                // name, e.g. "FAX_<timestamp>.jpg".
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                latestCameraImageName = "FAX_" + timeStamp.trim() + ".jpg";
                File f = new File(SAVEDIR, latestCameraImageName);

                if (!Constants.release)
                    Log.d("OneComm", "latestCameraImageName = " + latestCameraImageName);

                // From API 23 the camera permission is granted at runtime. With it, a MediaStore
                // row whose DATA column points at the target file is inserted and its content URI
                // becomes EXTRA_OUTPUT, with read/write grant flags for the camera app. Without
                // it, permission is requested and onRequestPermissionsResult repeats these steps.
                // Older versions pass a plain file URI.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkPermission()) {
                        Toast.makeText(getApplicationContext(), "Permission already granted!", Toast.LENGTH_LONG).show();
                        ContentValues values = new ContentValues(1);

                        values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
                        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                        grantUriPermission("com.obmemex.mobile.onecomm", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(i, TAKE_PHOTO);

                    } else {
                        // The camera is not started here; if the user grants the permission,
                        // onRequestPermissionsResult launches it.
                        requestPermission(); // Code for permission
                    }

                } else {
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    startActivityForResult(i, TAKE_PHOTO);
                }


            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only REQUEST_CAMERA is handled. An empty grantResults array, as when the request is
        // interrupted, leaves the camera unstarted and shows no message.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length > 0) {

                    // Only CAMERA was requested, so the first entry is its result.
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted) {
                        Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show();

                        if (!Constants.release)
                            Log.d("OneComm", "Efax Send - Start Camera");
                        // Repeats the launch sequence from startCamera, including a fresh file
                        // name, so both copies must be changed together to keep captures in the
                        // same folder.
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                        latestCameraImageName = "FAX_" + timeStamp.trim() + ".jpg";
                        File f = new File(SAVEDIR, latestCameraImageName);

                        ContentValues values = new ContentValues(1);

                        values.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
                        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                        grantUriPermission("com.obmemex.mobile.onecomm", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(i, TAKE_PHOTO);

                    } else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }


    /**
     * Checks the CAMERA permission against the application context.
     */
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        // The REQUEST_CAMERA code routes the answer to the matching case in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }


    private View.OnClickListener doSendEfax() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The raw text is passed on unchanged; removing spaces and checking the number
                // both happen in the background task.
                String phoneNumber = recipient.getText().toString();
                new SendFaxAsyncTask().execute(phoneNumber);
            }
        };
    }

    private View.OnClickListener cancelSendEfax() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Constants.release)
                    Log.d("OneComm", "Efax Send - Cancel Send eFax");

                // Closes the screen; the path stored in dm is left as it is.
                finish();
            }
        };
    }

    private View.OnClickListener selectFromContact() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Constants.release)
                    Log.d("OneComm", "Efax Send - Select from Contact");

                Intent intent = new Intent(EfaxSendActivity.this, ContactActivity.class);
                // The chosen number returns through onActivityResult under INTENT_SELECT_CONTACT
                // as the "CONTACT_RESULT_NUMBER" extra.
                startActivityForResult(intent, INTENT_SELECT_CONTACT);
            }
        };
    }

    /**
     * Resolves a content URI to a filesystem path by reading its DATA column; used below API 19.
     */
    private String getPath(Uri uri) {
        String result = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            // A null cursor, a missing column or an empty cursor throws inside this block, and the
            // catch turns any of these into a null result, which the caller reports as an
            // unsupported file.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } catch (Exception e) {
            // ignore, return what has been read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * A relative path is resolved against the process working directory; an absolute path comes
     * back unchanged.
     */
    private String getAbsolutePath(String relPath) {
        File file = new File(relPath);
        return file.getAbsolutePath();
    }

    /**
     * Decodes in two passes. The first reads only the bounds to choose a sample size that keeps
     * the preview near 250,000 pixels, and the second decodes the bitmap. Example: a 4000x3000
     * photo gives a sample size of 8 and a 500x375 preview.
     */
    private void displayImage(File selectPhoto) {
        InputStream fis = null;
        try {
            fis = new FileInputStream(selectPhoto.getAbsolutePath());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, opts);
            opts.inSampleSize = computeSampleSize(opts, -1, 250000);
            opts.inJustDecodeBounds = false;
            Log.d("TEST", "inSampleSize = " + opts.inSampleSize);
            fis.close();

            // The first decode consumed the stream, so the file is opened again for the real
            // decode.
            fis = new FileInputStream(selectPhoto.getAbsolutePath());
            decodedImg = BitmapFactory.decodeStream(fis, null, opts);

            previewImage.setImageBitmap(decodedImg);

            ExifInterface exif = new ExifInterface(selectPhoto.getAbsolutePath());
            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // EXIF orientation 6 maps to 90 degrees, 3 to 180 and 8 to 270; 4 adds a vertical
            // flip, and any other value leaves the angle at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1012);
            if (!Constants.release)
                Log.d("OneComm", "Orientation -- " + orientation + " Str: " + orientString);

            int rotationAngle = 0;
            if (orientation == 6) {
                rotationAngle = 90;
            } else if (orientation == 3) {
                rotationAngle = 180;
            } else if (orientation == 8) {
                rotationAngle = 270;
            }


            Matrix matrix = new Matrix();
            previewImage.setScaleType(ImageView.ScaleType.MATRIX);
            // Rotation pivots on the centre of the drawable's bounds, and the MATRIX scale type
            // set above is what makes the view apply this matrix.
            matrix.postRotate(rotationAngle, previewImage.getDrawable().getBounds().width() / 2, previewImage.getDrawable().getBounds().height() / 2);
            if (orientation == 4) {
                matrix.postScale(1, -1, previewImage.getDrawable().getBounds().width() / 2, previewImage.getDrawable().getBounds().height() / 2);
            }
            previewImage.setImageMatrix(matrix);


        } catch (FileNotFoundException e) {
            // File and EXIF errors are only printed, so the preview can stay visible with whatever
            // it last showed.
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * calculate the sample size, rounded to a power of two up to 8 and to a multiple of 8 above
     *
     * @param options        options holding the decoded bounds
     * @param minSideLength  minimum side length, or -1 for none
     * @param maxNumOfPixels maximum number of pixels, or -1 for none
     * @return the sample size
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {

        // Example: an initial size of 7 doubles 1, 2, 4, 8 and returns 8; an initial size of 13
        // becomes (13+7)/8*8 = 16.
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;

    }


    /**
     * calculate the initial sample size
     *
     * @param options        options holding the decoded bounds
     * @param minSideLength  minimum side length, or -1 for none
     * @param maxNumOfPixels maximum number of pixels, or -1 for none
     * @return the unrounded sample size
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {
        // Example with maxNumOfPixels 250000 and minSideLength -1 on 4000x3000:
        // sqrt(12,000,000/250,000) = 6.93, so ceil gives a lowerBound of 7. upperBound is 128, and
        // since only the pixel limit is set, 7 is returned.
        double w = options.outWidth;
        double h = options.outHeight;

        // When the bounds decode failed and the sizes are 0, this gives 0, and computeSampleSize
        // then turns 0 into 1.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // upperBound is the most downsampling allowed by the minimum side, and lowerBound is the
        // least needed to meet the pixel limit; if they conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Returns the text after the last dot, null when there is no dot and "" for a trailing dot.
     * The whole path is searched, so "/a.b/file" yields "b/file", which matches no valid
     * extension.
     */
    public static String getFileExtension(final String path) {
        final int dot = path.lastIndexOf(".");
        if (dot < 0)
            return null;

        String str = path.substring(dot + 1);
        if (!Constants.release)
            Log.d("OneComm", "Efax Send - fileExt: " + str);

        return str;
    }

    /**
     * Validates a picked file and returns its absolute path, or shows a dialog and returns null.
     * It accepts file URIs, and content URIs whose MIME type maps to jpg or jpeg and that resolve
     * to a filesystem path. The final extension check accepts jpg, jpeg or pdf, so a PDF can pass
     * only through a file URI. dm is updated only on success.
     */
    private String checkAndStoreSelectedFile(Intent data) {

        // The scheme comes from the intent's data URI.
        String fileScheme = data.getScheme();
        String relPath = "";

        if (fileScheme.equals("file"))  //Local
            relPath = data.getData().getPath();
        else if (fileScheme.equals("content")) { //Online

            // Google Drive files are not supported
            if (data.getData().toString().contains("com.google.android.apps.docs.files") || data.getData().toString().contains("com.google.android.apps.docs.storage")) {

                // Rejected by matching substrings of the URI string, before any query is made to
                // that provider.
                showDialog(GOOGLE_FILE_NOT_SUPPORT);
                return null;


            } else {
                boolean aboveKitKat = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    aboveKitKat = true;
                }

                if (!Constants.release)
                    Log.d("OneComm", "Efax Send - aboveKitKat(sdk19): " + aboveKitKat);

                if (!Constants.release)
                    Log.d("OneComm", "Efax Send - data.getData(): " + data.getData());

                ContentResolver cR = getContentResolver();
                MimeTypeMap mime = MimeTypeMap.getSingleton();

                // Only JPEG content is accepted
                if (!Objects.equals(mime.getExtensionFromMimeType(cR.getType(data.getData())), "jpg") && !Objects.equals(mime.getExtensionFromMimeType(cR.getType(data.getData())), "jpeg")) {
                    showDialog(FILE_TYPE_NOT_SUPPORT);
                    return null;
                }

                // On API 19 and above, FileUtils resolves the URI; below it, the DATA-column query
                // in getPath does.
                if (aboveKitKat)
                    relPath = FileUtils.getPath(EfaxSendActivity.this, data.getData());
                else
                    relPath = getPath(data.getData());
            }
        } else {
            // other schemes are not supported
            showDialog(FILE_TYPE_NOT_SUPPORT);
            return null;
        }

        if (!Constants.release)
            Log.d("OneComm", "Efax Send - relPath: " + relPath);

        // A null path means the provider could not map the URI to a file.
        if (relPath == null) {
            showDialog(FILE_TYPE_NOT_SUPPORT);
            return null;
        }

        String absPath = getAbsolutePath(relPath);

        if (!Constants.release)
            Log.d("OneComm", "Efax Send - absPath: " + absPath);

        String fileExt = getFileExtension(absPath);

        // An empty extension comes from a name ending in a dot.
        if (fileExt == null || fileExt.equals("")) {

            showDialog(FILE_TYPE_NOT_SUPPORT);
            return null;
        }

        boolean isExtensionValid = false;
        // The loop stops at the first case-insensitive match, so "PDF" and "Jpg" are accepted.
        for (String ext : validExtension) {
            if (ext.equalsIgnoreCase(fileExt)) {
                isExtensionValid = true; //file is valid
                break;
            }
        }

        if (!isExtensionValid) {
            showDialog(FILE_TYPE_NOT_SUPPORT);
            return null;
        }

        if (!Constants.release)
            Log.d("OneComm", "Efax Send - file is valid, save path");

        // Save the selected file path
        dm.setEfaxSendSelectedFilePath(absPath);
        return absPath;
    }

    /**
     * Shows the path text and, for jpg/jpeg paths only, makes the preview visible and schedules
     * its decode.
     */
    private void updateUIDisplay(String uri) {


        // A null extension makes equalsIgnoreCase return false, so files without an extension hide
        // the preview.
        String fileExt = getFileExtension(uri);
        boolean isExtensionForImage = false;
        for (String ext : validImageExtension) {
            if (ext.equalsIgnoreCase(fileExt)) {
                isExtensionForImage = true;
                break;
            }
        }

        if (isExtensionForImage) {
            previewImage.setVisibility(View.VISIBLE);

            final File selectPhoto = new File(uri);
            // A background thread sleeps 500 ms and then posts displayImage to the UI thread, so
            // the decode itself runs on the UI thread after that delay.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                displayImage(selectPhoto);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else
            previewImage.setVisibility(View.GONE);

        textFilePath.setText(uri);
    }

    /**
     * Accepts only digits, '+' and ',', where a comma separates several numbers.
     * "+85212345678,23456789" passes and "1234-5678" fails. An empty string returns true, so
     * callers test for emptiness separately.
     */
    private boolean checkDestinationIsFaxNumber(String phoneNumber) {

        char[] chars = phoneNumber.toCharArray();
        for (char c : chars) {
            if (!Character.isDigit(c) && !String.valueOf(c).equals("+") && !String.valueOf(c).equals(","))
                return false;
        }
        return true;
    }

    /**
     * Runs the checks and the two network calls off the UI thread and returns one of the result
     * constants. errorCode and errorMsg carry server details to onPostExecute on failure.
     */
    private class SendFaxAsyncTask extends AsyncTask<Object, Void, Integer> {

        int errorCode = 0;
        String errorMsg = "";

        public SendFaxAsyncTask() {

            // The constructor replaces the shared mSendFaxDialog, so each click builds a new
            // progress dialog; dismissSendFaxDialog later nulls it.
            mSendFaxDialog = new ProgressDialog(EfaxSendActivity.this);
            mSendFaxDialog.setCancelable(false);
            mSendFaxDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mSendFaxDialog.setMessage(getString(R.string.efax_send_uploading_prompt));
            mSendFaxDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel(true) marks the task cancelled, so AsyncTask hands the result
                            // to onCancelled instead of onPostExecute. Clearing running makes the
                            // background thread skip the send request once the upload returns.
                            cancel(true);
                            running = false;
                            onCancelled();
                        }
                    });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSendFaxDialog.show();
        }

        /**
         * Written on the UI thread and read on the background thread, hence volatile; it is
         * checked only after the upload call.
         */
        private volatile boolean running = true;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (!Constants.release) Log.d("OneComm", "======Download cancel======");
            running = false;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // Checks run in a fixed order: recipient, then selected file, then connection. The
            // first failure is returned.
            String phoneNumber = (String) params[0];

            if (!Constants.release)
                Log.d("OneComm", "SendFaxAsyncTask - phoneNumber " + phoneNumber);
            // Only spaces are removed, so "2345 6789" becomes "23456789"; dashes still fail the
            // check.
            phoneNumber = phoneNumber.replace(" ", "");
            if (!Constants.release)
                Log.d("OneComm", "SendFaxAsyncTask - phoneNumber " + phoneNumber);
            if (phoneNumber == null || phoneNumber.equals("") || !checkDestinationIsFaxNumber(phoneNumber)) {
                return INVALID_RECIPIENT;
            }

            if (dm.getEfaxSendSelectedFilePath() == null || dm.getEfaxSendSelectedFilePath().equals("")) {
                return EMPTY_FILE_SELECT;
            }

            if (!AppUtil.hasDataConnection(EfaxSendActivity.this)) {
                return NO_INTERNET_CONNECTION;
            }

            if (!Constants.release)
                Log.d("OneComm", "Efax Send - Send eFax");

            if (!Constants.release)
                Log.d("OneComm", "Selected File: " + dm.getEfaxSendSelectedFilePath());

            // The last "/" segment is taken as the upload file name.
            String[] tempArr = dm.getEfaxSendSelectedFilePath().split("/");
            String fileName = tempArr[tempArr.length - 1];

            if (!Constants.release)
                Log.d("OneComm", "Selected FileName: " + fileName);

            //Change file ext. (.jpeg -> .jpg)
            String fileExt = getFileExtension(fileName);
            if (fileExt != null) {
                if (fileExt.equals(JPEG_EXT)) {
                    // Example: "scan.jpeg" loses its last four characters and gains "jpg", giving
                    // "scan.jpg".
                    fileName = fileName.substring(0, fileName.length() - JPEG_EXT.length()) + JPG_EXT;
                }

            }

            //Rotate the image if horizontal
            String rotatedImg = rotateImage(dm.getEfaxSendSelectedFilePath(), fileName);
            if (rotatedImg != null) {
                // The stored path now points at the upright copy, so the preview and any later
                // send use that copy.
                dm.setEfaxSendSelectedFilePath(rotatedImg);
                String[] rotatedArr = dm.getEfaxSendSelectedFilePath().split("/");
                fileName = rotatedArr[rotatedArr.length - 1];
                if (!Constants.release)
                    Log.d("OneComm", "Selected Rotated FilePath: " + fileName + " in: " + dm.getEfaxSendSelectedFilePath());
            }


            String userloginId = dm.getLoginID();
            String password = dm.getPwd();

            // Credentials go in a semicolon-separated "key:value;" header string; the log line
            // below masks the password.
            String header = "userLoginId:" + userloginId + ";" + "password:" + password + ";";
            if (!Constants.release)
                Log.d("OneComm", "header: " + "userLoginId:" + userloginId + ";" + "password:***;");

            String[] path = {Constants.URL_EFAX_UPLOAD};

            if (!Constants.release)
                Log.d("OneComm", "http url path=" + path[0]);

            HttpEfaxAPIUtil httpEfaxAPIUtil = new HttpEfaxAPIUtil(path[0], header);
            // The server-side name returned here is what the send request refers to; null or empty
            // means the upload failed.
            String fileNameInTheServer = httpEfaxAPIUtil.runUploadFile(dm.getEfaxSendSelectedFilePath(), fileName);

            if (running) {
                // Posted to the UI thread to disable the Cancel button and switch the message, so
                // the send step itself cannot be cancelled.
                runOnUiThread(changeMessage);
                if (!Constants.release)
                    Log.d("OneComm", "filenameInServer: " + fileNameInTheServer);

                if (fileNameInTheServer != null && !fileNameInTheServer.equals("")) {
                    String[] path2 = {Constants.URL_EFAX_SEND};
                    String faxBrand = dm.getEfaxNumber();

                    // The job id is the username prefixed with "0000".
                    String jobID = "0000" + dm.getBwUsername();

                    // fax-DNs carries the cleaned recipient string, which may hold several
                    // comma-separated numbers.
                    String header2 = "userLoginId:" + userloginId + ";" + "password:" + password + ";" + "efax-num:" + faxBrand + ";" + "fax-DNs:" + phoneNumber + ";" + "file-list:" + fileNameInTheServer + ";" + "fax-job-id:" + jobID + ";";
                    if (!Constants.release)
                        Log.d("OneComm", "header: " + "userLoginId:" + userloginId + ";" + "password:***;" + "efax-num:" + faxBrand + ";" + "fax-DNs:" + phoneNumber + ";" + "file-list:" + fileNameInTheServer + ";" + "fax-job-id:" + jobID + ";");

                    HttpEfaxAPIUtil httpEfaxAPIUtil2 = new HttpEfaxAPIUtil(path2[0], header2, "");
                    int resultCode = httpEfaxAPIUtil2.runSendFile();

                    // runSendFile returning 1103 is the only result treated as success; any other
                    // code is kept for the failure dialog.
                    if (resultCode == 1103) {
                        if (!Constants.release)
                            Log.d("OneComm", "ResultCode = " + resultCode);
                        return SEND_FAX_SUCCESS;
                    } else {
                        errorCode = resultCode;
                        errorMsg = httpEfaxAPIUtil2.getErrorMsg();
                        return SEND_FAX_FAIL;
                    }
                } else {
                    // An upload failure leaves errorCode 0 and errorMsg empty, so the failure
                    // dialog shows only the generic text.
                    return SEND_FAX_FAIL;
                }
            } else {
                return SEND_FAX_CANCEL;
            }

        }

        private Runnable changeMessage = new Runnable() {
            @Override
            public void run() {
                // getButton works here because the dialog was shown in onPreExecute.
                mSendFaxDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setClickable(false);
                mSendFaxDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
                mSendFaxDialog.setMessage(getString(R.string.efax_send_sending_prompt));
            }
        };

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before any result dialog so the two never overlap.
            dismissSendFaxDialog();

            // Re-renders the preview from the stored path, which after a rotation is the upright
            // copy.
            updateUIDisplay(dm.getEfaxSendSelectedFilePath());

            if (result.equals(NO_INTERNET_CONNECTION)) {
                showDialog(NO_INTERNET_CONNECTION);
            } else if (result.equals(EMPTY_FILE_SELECT)) {
                showDialog(EMPTY_FILE_SELECT);
            } else if (result.equals(INVALID_RECIPIENT)) {
                showDialog(INVALID_RECIPIENT);

            } else if (result.equals(SEND_FAX_FAIL)) {
                // Failures use a dialog built on the spot rather than the cached SEND_FAX_FAIL
                // dialog, so the server's code or message can be included.
                showDialogSendFaxFail(errorCode, errorMsg);
            } else if (result.equals(SEND_FAX_SUCCESS)) {
                showDialog(SEND_FAX_SUCCESS);
            } else if (result.equals(SEND_FAX_CANCEL)) {
                if (!Constants.release) Log.d("OneComm", "Send Fax Cancelled");
            }

        }
    }

    private void showSendFaxDialog() {
        if ((mSendFaxDialog == null) || (((mSendFaxDialog != null) && !(((mSendFaxDialog.isShowing()))))))
            mSendFaxDialog = ProgressDialog.show(EfaxSendActivity.this, null, getString(R.string.efax_send_sending_prompt));
    }

    private void dismissSendFaxDialog() {
        // Nulling the field after dismissal keeps the isShowing checks from reaching a stale
        // dialog.
        if ((mSendFaxDialog != null) && mSendFaxDialog.isShowing()) {
            mSendFaxDialog.dismiss();
            mSendFaxDialog = null;
        }
    }

    /**
     * Returns a path to an upright JPEG for src. Portrait images, with width less than or equal to
     * height and squares included, keep their own path. Landscape images are rotated and written
     * to SAVEDIR under srcFileName. Example: EXIF 4000x3000 with orientation 6 is rotated 90
     * degrees into a 3000x4000 file.
     */
    private String rotateImage(String src, String srcFileName) {

        boolean outBool = false;
        File path = new File(src);
        Bitmap bmp;
        int angle = 0;

        //Check exif's image size
        try {
            // EXIF width and length tags are read instead of decoding the image; a missing tag
            // makes trim throw, and the catch below returns null.
            ExifInterface exif = new ExifInterface(path.getAbsolutePath());
            String tW = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String tH = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);

            String orient = tW.trim();
            String orient2 = tH.trim();

            int ww = Integer.parseInt(orient);
            int hh = Integer.parseInt(orient2);

            if (ww <= hh) {
                if (!Constants.release)
                    Log.d("OneComm", "FILE IS VERTICLE, NO NEED ROTATE");
                return path.getAbsolutePath();
            } else {
                if (!Constants.release)
                    Log.d("OneComm", "FILE IS HORIZONTAL, NEED ROTATE");
            }

            //Get the rotated angle
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            // Orientation 8 or 3 rotates by 270 degrees, and every other value, including the
            // default 0, rotates by 90.
            if (orientation == 8 || orientation == 3) {
                angle = 270;
            } else {
                angle = 90;
            }


        } catch (Exception ex) {
            if (!Constants.release)
                Log.d("OneComm", "exif reading failed");
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, halving the memory needed for the
        // decode.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The output keeps srcFileName inside SAVEDIR, so a camera capture already stored there
        // under that name is overwritten by its rotated copy.
        File f = new File(SAVEDIR, srcFileName);

        Matrix mat = new Matrix();
        mat.postRotate(angle);
        int newSample = 1;

        // retry with a doubled sample size while decoding runs out of memory
        while (!outBool) {

            try {

                // The sample size starts at 1 and doubles after each OutOfMemoryError (1, 2, 4,
                // ...), trading resolution for a decode that fits.
                options.inSampleSize = newSample;
                InputStream in = new FileInputStream(src);

                try {
                    bmp = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                // A failed decode leaves bmp null; the resulting exception is caught below, ends
                // the loop and makes the method return null.
                int myWidth = bmp.getWidth();
                int myHeight = bmp.getHeight();


                if (!Constants.release)
                    Log.d("OneComm", "Original Width: " + myWidth + " height: " + myHeight + " sampleSize: " + newSample);
                Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, myWidth, myHeight, mat, true);

                FileOutputStream out = new FileOutputStream(f);
                // The rotated bitmap is written as JPEG at quality 90.
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);

                out.flush();
                out.close();


                // Both bitmaps are recycled to release pixel memory before the method returns.
                bmp.recycle();
                rotated.recycle();

                outBool = true;
            } catch (OutOfMemoryError e) {
                if (!Constants.release)
                    Log.w("OneComm", "OutOfMemoryError in sampleSize: " + newSample);
                newSample *= 2;
                if (!Constants.release)
                    Log.w("OneComm", "OutOfMemoryError in sampleSize increased to: " + newSample);
            } catch (Exception e) {
                if (!Constants.release)
                    Log.w("OneComm", "Exception: " + e.getLocalizedMessage());
                // Any error other than running out of memory stops the retries, and the method
                // returns null.
                break;
            }
        }

        if (outBool) {

            if (!Constants.release)
                Log.d("OneComm", "Successfully rotate the image, " + f.getAbsolutePath());
            return f.getAbsolutePath();
        } else {

            if (!Constants.release)
                Log.d("OneComm", "Fail rotate the image, " + f.getAbsolutePath());
            return null;
        }

    }

    /**
     * Builds the alert for each id passed to showDialog. The activity caches a created dialog per
     * id, so each message is built once. Unknown ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;

        switch (id) {
            case GOOGLE_FILE_NOT_SUPPORT:
                d = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.efax_send_google_file_not_support)
                        .setPositiveButton(
                                R.string.common_ok,
                                null
                        )
                        .create();
                break;
            case FILE_TYPE_NOT_SUPPORT:
                d = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.efax_send_file_not_support)
                        .setPositiveButton(
                                R.string.common_ok,
                                null
                        )
                        .create();
                break;
            case SEND_FAX_SUCCESS:
                d = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.efax_send_success)
                        .setPositiveButton(
                                R.string.common_ok,
                                null
                        )
                        .create();
                break;
            case SEND_FAX_FAIL:
                d = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.efax_send_fail)
                        .setPositiveButton(
                                R.string.common_ok,
                                null
                        )
                        .create();
                break;
            case NO_INTERNET_CONNECTION:
                d = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.efax_send_no_connection)
                        .setPositiveButton(
                                R.string.common_ok,
                                null
                        )
                        .create();
                break;
            case EMPTY_FILE_SELECT:
                d = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.efax_send_empty_file_select)
                        .setPositiveButton(
                                R.string.common_ok,
                                null
                        )
                        .create();
                break;
            case INVALID_RECIPIENT:
                d = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                        .setMessage(R.string.efax_send_invalid_recipient)
                        .setPositiveButton(
                                R.string.common_ok,
                                null
                        )
                        .create();
                break;
            default:
                d = null;
                break;
        }
        return d;
    }

    /**
     * Appends the server's message in parentheses when there is one, or " - <code>" when the code
     * is positive; for example, code 500 with no message gives "<fail text> - 500". Code 0 leaves
     * the base text.
     */
    private void showDialogSendFaxFail(int errCode, String errorMsg) {

        String errString = getString(R.string.efax_send_fail);

        if (errorMsg != null && !errorMsg.equals(""))
            errString += "(" + errorMsg + ")";
        else if (errCode > 0)
            errString += " - " + errCode;

        // Built and shown directly instead of through showDialog, so a new dialog carrying the
        // current details appears on each failure.
        Dialog d = new AlertDialog.Builder(this, R.style.SmartlineAlertDialogStyle)
                .setMessage(errString)
                .setPositiveButton(
                        R.string.common_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                )
                .create();

        d.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch runs only when the launched screen returned RESULT_OK.
        switch (requestCode) {
            case SELECT_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    if (!Constants.release)
                        Log.d("OneComm", "Efax Send - Data Return getPath: " + data.getData().getPath());
                    if (!Constants.release)
                        Log.d("OneComm", "Efax Send - Data Return toString: " + data.getData().toString());
                    if (!Constants.release)
                        Log.d("OneComm", "Efax Send - Data Return getScheme: " + data.getScheme());
                    if (!Constants.release)
                        Log.d("OneComm", "Efax Send - Data Return getLastPathSegment: " + data.getData().getLastPathSegment());

                    // A null or empty result means validation failed and a dialog has already been
                    // shown, so the display is left unchanged.
                    String filePath = checkAndStoreSelectedFile(data);

                    if (filePath != null && !filePath.equals(""))
                        updateUIDisplay(filePath);
                }
                break;
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // With EXTRA_OUTPUT set, the camera writes to the prepared file, which is
                    // located again by name. The exists check skips captures that produced no
                    // file.
                    File f = new File(SAVEDIR, latestCameraImageName);
                    if (f.exists()) {
                        Uri localUri = Uri.fromFile(f);
                        // The media scanner broadcast makes the new photo visible to gallery apps.
                        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                        sendBroadcast(localIntent);
                        // Camera files skip the picker's type checks because their name always
                        // ends in ".jpg".
                        dm.setEfaxSendSelectedFilePath(f.getAbsolutePath());
                        updateUIDisplay(f.getAbsolutePath());
                    }
                }
                break;
            case INTENT_SELECT_CONTACT:
                if (resultCode == RESULT_OK) {

                    if (data == null) {
                        return;
                    }

                    String result_data = data.getStringExtra("CONTACT_RESULT_NUMBER");
                    if (!Constants.release)
                        Log.d("OneComm", "result data String = " + result_data);

                    // A further number is added after a comma, the separator that
                    // checkDestinationIsFaxNumber accepts.
                    if (recipient.getText().toString().equals("")) {
                        recipient.append(result_data);
                    } else {
                        recipient.append("," + result_data);
                    }
                }
                break;
        }
    }


}
