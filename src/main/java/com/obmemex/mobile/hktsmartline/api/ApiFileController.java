/*
 * Downloads a file with a GET to the map's "EndPoint" and saves the bytes as FileName.wav in
 * OneComm/Voicemail under the app's private files directory. run() builds the Retrofit client and
 * enqueues the request. On a 2xx response it calls writeResponseBodyToDisk before telling the
 * ApiFileCallback the outcome. basicparams needs "BaseUrl", "HTTP" and "EndPoint", and "FileName"
 * is read when saving. Failures come back through showMsg, with the response code or with 404 when
 * no response arrived.
 */
package com.obmemex.mobile.hktsmartline.api;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.obmemex.mobile.hktsmartline.service.APIService;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiFileController {

    private Context context;
    private HashMap<String, String> basicparams;
    private ApiFileCallback mCallback;

    ApiFileController(Context context, HashMap<String, String> basicparams, ApiFileCallback callback) {
        this.context = context;
        this.basicparams = basicparams;
        this.mCallback = callback;
    }

    /**
     * Only the non-release build installs a body-level logging interceptor. The release build
     * gives Retrofit no client, so Retrofit creates its own default OkHttpClient, and no timeouts
     * are set here.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void run() {
        Retrofit retrofit;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        if(!Constants.release) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(basicparams.get("BaseUrl"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(client)
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(basicparams.get("BaseUrl"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        APIService apiService = retrofit.create(APIService.class);

        Call<ResponseBody> call = null;

        // GET is the only method this controller issues.
        if (basicparams.get("HTTP").equals("GET")) {
            call = apiService.downloadFileWithDynamicUrlSync(basicparams.get("EndPoint"));
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("iFMC", "server contacted and has file");

                    // The file is written before the callback. onSucessResult fires only when
                    // writing returned true, and the body it receives has already been read
                    // through.
                    boolean writtenToDisk = writeResponseBodyToDisk(response.body(), basicparams.get("FileName"));
                    Log.d("iFMC", "file download was a success? " + writtenToDisk);

                    if (writtenToDisk) {
                        mCallback.onSucessResult(response.code(), response.body());
                    } else {
                        mCallback.showMsg(response.code(), "APICall - file could not be saved");
                    }
                } else {
                    // Non-2xx responses skip the disk write entirely.
                    mCallback.showMsg(response.code(), "APICall - fail with response code: " + response.code());
                    Log.d("iFMC", "server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Connection errors and timeouts have no response code, so all of them are
                // reported as 404.
                mCallback.showMsg(404, "APICall - fail without response");
            }
        });
    }

    /**
     * Returns true only when every byte was copied and flushed and both streams closed without an
     * IOException. Any such exception yields false, including one thrown by close() in the finally
     * block, because it replaces the pending return and reaches the outer catch.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String name) {
        try {

            // Creates filesDir/OneComm/Voicemail, including OneComm if it is missing, so the
            // FileOutputStream below has a parent directory to write into.
            String path = context.getFilesDir().getAbsolutePath() + "/OneComm" + File.separator + "Voicemail";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            // The same directory path is rebuilt here with '/' literals. A null name gives a file
            // called null.wav, and an existing file of that name is overwritten because
            // FileOutputStream opens without append.
            final File futureStudioIconFile = new File(context.getFilesDir().getAbsolutePath() + "/OneComm/Voicemail/" +  name + ".wav");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the server sends no length; the value is used only in
                // the progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                // Copies in chunks of up to 4096 bytes until read returns -1. For example, a
                // 10000-byte body could arrive as 4096, 4096 and 1808, leaving fileSizeDownloaded
                // at 10000.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("iFMC", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Streams are closed even when the copy failed, input first, and a stream that was
                // never opened stays null and is skipped.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
