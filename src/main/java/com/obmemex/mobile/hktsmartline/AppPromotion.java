/*
 * Runs a repeating check that shows a promotion image in a borderless dialog. The dialog appears
 * only after a stored number of hours has passed since the last popup, and only when
 * AbstractIFMCInternetCallTabActivity.isActivityVisible() returns true. A Timer fires every five
 * minutes and posts each check to a main-thread Handler; showPromotionDialog then builds the
 * dialog and runs PopupPromotionAsyncTask, whose onPostExecute shows it once a bitmap has arrived.
 * The static dialog field is shared by all instances and acts as a one-popup-at-a-time guard, so
 * it is set back to null on close and on the failure results. Closing the dialog records the time
 * and advances the stored image index with wrap-around, so each popup shows the next image, while
 * GetPopupTimeAsyncTask is a separate fetch that only refreshes the stored interval.
 */
package com.obmemex.mobile.hktsmartline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AppPromotion
{
    private static final int retryCounter = 60;
    private static final String promotionUrl = "";
    private static final String dateFormat = "yyyyMMddHHmmss";
    /**
     * Static, so only the first startPromotionTimer call across all instances creates the Timer;
     * later calls, even on new instances, run one immediate check instead.
     */
    private static boolean hasStarted = false;
    /**
     * Bound to the main looper so that each Timer-thread tick runs the dialog work on the UI
     * thread.
     */
    private Handler handler;
    private Timer timer;
    /**
     * Holds the stored popup timing, the image lists and the current index; it stays null after
     * the no-argument constructor until GetPopupTimeAsyncTask assigns it.
     */
    private DataManipulate dataManager;
    /**
     * Spinner inside the current dialog, hidden in onPostExecute once a bitmap is ready.
     */
    private ProgressBar loadIcon;
    /**
     * Static and overwritten by each context constructor call, so the dialog, display lookup,
     * browser launch and connection checks all use whichever context was set last.
     */
    private static Context appContext;
    /**
     * Non-null from its creation in showPromotionDialog until close or a failure result, including
     * while the image is still loading and the dialog is not yet visible.
     */
    private static Dialog dialog;
    
    /**
     * Result codes passed from doInBackground to onPostExecute in both tasks, where they are
     * compared through Integer.equals against autoboxed ints.
     */
    private final int POPUP_PROMOTION_FAILED = 9001;
    private final int POPUP_PROMOTION_SUCCESS = 9002;
    private final int NO_INTERNET_CONNECTION = 9003;
    
    /**
     * Pixels subtracted from the screen's longest edge before resize fits the image.
     */
    private static final int imagePadding = 20;
    /**
     * The decoder keeps one pixel in two along each side, so a 1000x800 download decodes to
     * 500x400.
     */
    private static final int imageSampleSize = 2;
    
    public AppPromotion()
    {
    }
    
    /**
     * Only this constructor sets dataManager, and it also replaces the shared static context.
     */
    public AppPromotion(Context context)
    {
        super();
        appContext = context;
        dataManager = new DataManipulate(appContext);
    }
    
    /**
     * The first call schedules the repeating check through the handler; the else branch checks
     * directly on the calling thread instead.
     */
    public void startPromotionTimer()
    {
        if (!hasStarted)
        {
            handler = new Handler(Looper.getMainLooper());
            // timer belongs to each instance while hasStarted is static, so the schedule lives
            // with whichever instance started it first.
            if (timer == null)
            {
                timer = new Timer();
                TimerTask doAsynchronousTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Skips the check while a dialog is showing; a dialog that is
                                // still loading counts as not showing here, but
                                // showPromotionDialog then returns early on its own null check.
                                boolean isShowDialog = isAlreadyShowDialog();
                                if (!isShowDialog)
                                {
                                    checkTimeForShowPromotion();
                                }
                            }
                        });
                    }
                };
                
                // check every 5 minutes, starting after 1 second
                timer.schedule(doAsynchronousTask, 1000, 5 * 60 * 1000);
                hasStarted = true;
            }
        }
        else
        {
            boolean isShowDialog = isAlreadyShowDialog();
            if (!isShowDialog)
            {
                checkTimeForShowPromotion();
            }            
        }
    }
    
    /**
     * Shows the popup only when at least getPopupTimerInterval() hours have passed since the
     * stored time. With no stored time it stores now and compares now with itself, so the first
     * run gives a difference of 0 and waits a full interval unless the interval is 0.
     */
    private void checkTimeForShowPromotion()
    {
        if (!Constants.release)
        {
            Log.d("OneComm", "Popup Promotion -- checkTimeForShowPromotion");
        }
        
        long lastPromotionMilliSecond;
        Date lastPopupPromotionTime = getLastPopupPromotionTime();
        long currentTimeMilliseconds = Calendar.getInstance().getTime().getTime();
        
        if (lastPopupPromotionTime == null)
        {
            updateLastPopupPromotionTime();
            lastPromotionMilliSecond = currentTimeMilliseconds;
        }
        else
        {
            lastPromotionMilliSecond = getLastPopupPromotionTime().getTime();
        }
        
        if (!Constants.release)
        {
            Log.d("OneComm", "lastPromotionMilliSecond: " + lastPromotionMilliSecond);
            Log.d("OneComm", "currentTimeMilliSecond: " + currentTimeMilliseconds);
            Log.d("OneComm", "currentTimeMilliSecond - lastPromotionMilliSecond: " + (currentTimeMilliseconds - lastPromotionMilliSecond));
        }
        
        // 1000 = 1 second, 60 * 1000 = 1 min, 60 * 60 * 1000 = 1 hour
        if (currentTimeMilliseconds - lastPromotionMilliSecond >= dataManager.getPopupTimerInterval() * 60 * 60 * 1000)
        {
            // Example: an interval of 3 gives 3 * 60 * 60 * 1000 = 10,800,000 ms, so the dialog
            // comes on the first five-minute tick after three hours.
            boolean isActivityVisible = AbstractIFMCInternetCallTabActivity.isActivityVisible();
            if (isActivityVisible)
                showPromotionDialog();
        }
    }
    
    /**
     * Parses the stored yyyyMMddHHmmss stamp; it returns null on the empty-string test or on a
     * ParseException, and checkTimeForShowPromotion treats null as a first run.
     */
    public Date getLastPopupPromotionTime()
    {
        String lastPopupTime = dataManager.getLastPopupPromotionDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        
        if (lastPopupTime == "")
            return null;
        else
        {
            try
            {
                return simpleDateFormat.parse(lastPopupTime);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        
        return null;
    }
    
    /**
     * Writes the current time as a 14-digit string in the same pattern that
     * getLastPopupPromotionTime parses; this is called on the first run and whenever the dialog is
     * closed.
     */
    public void updateLastPopupPromotionTime()
    {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        String formattedDate = simpleDateFormat.format(currentTime);
        
        if (!Constants.release)
        {
            Log.d("OneComm", "Updated: Last Popup Promotion Time is = " + formattedDate);
        }
        
        dataManager.setLastPopupPromotionDate(formattedDate);
    }
    
    private void showPromotionDialog()
    {
        // prevent dialog shows up twice
        if (dialog != null)
        {
            return;
        }
        
        // Built before the task because the task's constructor looks up imgView in this dialog;
        // setCancelable(false) keeps back from dismissing it, leaving the close button as the path
        // that clears the static field.
        dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.promotion_dialog);
        dialog.setCancelable(false);
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        ImageView image = (ImageView) dialog.findViewById(R.id.imgView);
        loadIcon = (ProgressBar) dialog.findViewById(R.id.loadIcon);
        loadIcon.setVisibility(View.VISIBLE);
        
        final PopupPromotionAsyncTask task = new PopupPromotionAsyncTask();
        
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the static field lets the next check build a new dialog, and
                // cancel(true) stops a running download so onPostExecute is not called for this
                // dismissed dialog.
                dialog.dismiss();
                dialog = null;
                task.cancel(true);
                
                // Restarts the interval clock from the moment of closing, not from when the dialog
                // appeared.
                updateLastPopupPromotionTime();
                
                String imgSrcIndex = dataManager.getCurrentPromotionImg();
                // An empty stored index is left unchanged.
                if (!imgSrcIndex.equalsIgnoreCase(""))
                {
                    Integer imgInt = Integer.valueOf(Integer.parseInt(imgSrcIndex));
                    
                    // display next promotion img, next popup
                    imgInt = imgInt + 1;
                    
                    // get total promotion img count
                    JSONArray promotionImgList = dataManager.getPromotionImageSrc();
                    
                    if (!Constants.release)
                    {
                        Log.d("OneComm", "Total promotion images :" + promotionImgList.length());
                    }
                    
                    // Wrap-around example: with 3 images and index "2", 2 + 1 = 3 is not below 3,
                    // so the index returns to 0.
                    if (imgInt >= promotionImgList.length())
                    {
                        imgInt = 0;
                    }
                    
                    dataManager.setCurrentPromotionImg(Integer.toString(imgInt));
                }
            }
        });
        
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Uses the same current index as the displayed image, relying on the URL list
                    // lining up position by position with the image source list.
                    String imgSrcIndex = dataManager.getCurrentPromotionImg();
                    int imgInt = Integer.parseInt(imgSrcIndex);
                    
                    // get url
                    JSONArray promotionImgUrlList = dataManager.getPromotionImageUrl();
                    String urlString = promotionImgUrlList.getString(imgInt);
                    
                    // The case-insensitive prefix test lets both http and https links open through
                    // ACTION_VIEW; anything else is ignored, and any lookup or parse error is only
                    // printed.
                    if (urlString.toLowerCase().startsWith("http"))
                    {
                        Uri webpage = Uri.parse(urlString);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        appContext.startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        
        // ColorDrawable(0) is fully transparent, removing the default window background around the
        // layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        task.execute(promotionUrl);
    }
    
    private boolean isAlreadyShowDialog()
    {
        boolean isShow = false;
        
        if (dialog != null)
        {
            if (dialog.isShowing())
                isShow = true;
        }
        else
        {
            isShow = false;
        }
        return isShow;
    }
    
    /**
     * Fetches the promotion page off the UI thread, refreshes the stored image lists when the page
     * changed, and decodes the current image; then, back on the UI thread, it shows the dialog or
     * abandons it.
     */
    private class PopupPromotionAsyncTask extends AsyncTask<String, Integer, Integer>
    {
        ImageView image;
        InputStream inputStream;
        Bitmap resizeBitmap;
        Bitmap promotionBitmap;
        
        public PopupPromotionAsyncTask()
        {
            image = (ImageView) dialog.findViewById(R.id.imgView);
            inputStream = null;
            resizeBitmap = null;
            promotionBitmap = null;
        }
        
        @Override
        protected void onPreExecute()
        {
        }
        
        @Override
        protected Integer doInBackground(String... query)
        {
            String url = query[0];
            
            // With no connection it returns before any request, and onPostExecute then clears
            // dialog.
            if (!AppUtil.hasDataConnection(appContext))
            {
                return NO_INTERNET_CONNECTION;
            }
            
            HttpGet get = new HttpGet(url);
            Log.d("OneComm", "Http get path: " + url);
            
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpClient client = new DefaultHttpClient(params);
            
            try
            {
                HttpResponse response = client.execute(get);
                
                // Any non-200 status stores the fixed var element through setPopupTimerInterval
                // and gives up, leaving the stored image data as it was.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                {
                    if (!Constants.release)
                    {
                        Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
                    }
                    
                    String body = EntityUtils.toString(response.getEntity());
                    
                    if (!Constants.release)
                    {
                        Log.d("OneComm", "Body: " + "\n" + body);
                    }
                    
                    // get retryCounter from hardcode
                    Document document = Jsoup.parse("<var>Counter:60</var>");
                    Elements vars = document.getElementsByTag("var");
                    
                    dataManager.setPopupTimerInterval(vars);
                    return POPUP_PROMOTION_FAILED;
                }
                
                Log.d("OneComm", "Call OK, with 200 responseCode, message: " + response.getStatusLine().getReasonPhrase());
                
                // The first Last-Modified header serves as the page's version; if the header is
                // absent, the array access throws into the catch and the run fails.
                String promotionHtmlLastModified = response.getHeaders("last-modified")[0].getValue();  // 1st header is what we want
                String storedPromotionHtmlLastModified = dataManager.getPromotionHTMLModifiedDate();
                
                if (!Constants.release)
                {
                    Log.d("OneComm", "(Server) Promotion Html LastModified : " + promotionHtmlLastModified);
                }
                if (!Constants.release)
                {
                    Log.d("OneComm", "(Local) Promotion Html LastModified : " + storedPromotionHtmlLastModified);
                }
                
                boolean isModified = false;
                
                // Any text difference counts as modified; equal stamps skip reading the body and
                // reuse the stored lists.
                if (!promotionHtmlLastModified.equalsIgnoreCase(storedPromotionHtmlLastModified))
                {
                    isModified = true;
                    
                    if (!Constants.release)
                    {
                        Log.d("OneComm", "The promotion html had modified.");
                    }
                }
                
                if (isModified)
                {
                    String bodyStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                    Document document = Jsoup.parse(bodyStr, url);
                    Elements anchors = document.select("a");
                    Elements vars = document.select("var");
                    
                    // A page without anchors fails and leaves the stored modified date untouched,
                    // so the next run parses it again; var elements are optional and update the
                    // interval only when present.
                    if (anchors.size() > 0)
                    {
                        if (vars.size() > 0)
                        {
                            dataManager.setPopupTimerInterval(vars);
                        }
                        
                        dataManager.setPromotionImageSRCAndURL(anchors);
                        // The index resets to the first image whenever the page changes, since the
                        // old index may not fit the new list.
                        dataManager.setCurrentPromotionImg("0");  // display the first promotion img
                        dataManager.setPromotionHTMLModifiedDate(promotionHtmlLastModified);  // update promotion html last modified date
                    }
                    else
                    {
                        return POPUP_PROMOTION_FAILED;
                    }
                }
                
                Integer imgInt = Integer.parseInt(dataManager.getCurrentPromotionImg());
                JSONArray promotionImgList = dataManager.getPromotionImageSrc();
                
                // An empty list fails, and an index past the end makes getString throw, which the
                // catch also turns into failure.
                if (promotionImgList.length() > 0)
                {
                    String imageSrc = promotionImgList.getString(imgInt);
                
                    if (!Constants.release)
                    {
                        Log.d("OneComm", "Image source: " + imageSrc);
                    }
                    
                    // The image is read over a plain URL stream, outside the HttpClient timeouts
                    // set above.
                    inputStream = new URL(imageSrc).openStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = imageSampleSize;
                    promotionBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                }
                else
                    return POPUP_PROMOTION_FAILED;
            }
            catch (Exception e)
            {
                if (!Constants.release)
                {
                    Log.d("OneComm", e.getMessage());
                }
                e.printStackTrace();
                return POPUP_PROMOTION_FAILED;
            }
            finally
            {
                // Runs on every exit, including the early returns, and releases the client's
                // connections.
                client.getConnectionManager().shutdown();
            }
            
            // Success here means only that decoding ran; decodeStream can still give null, which
            // onPostExecute checks.
            return POPUP_PROMOTION_SUCCESS;
        }
        
        @Override
        protected void onPostExecute(Integer integer)
        {
            // This is not an else-if chain: NO_INTERNET_CONNECTION matches neither later branch,
            // so it only clears dialog.
            if (integer.equals(NO_INTERNET_CONNECTION))
            {
                if (!Constants.release)
                {
                    Log.d("OneComm", "Popup promotion asynctask fail, no internet connection.");
                }
                
                dialog = null;
            }
            
            if (integer.equals(POPUP_PROMOTION_FAILED))
            {
                if (!Constants.release)
                {
                    Log.d("OneComm", "Popup promotion asynctask fail.");
                }
                
                dialog = null;
            }
            else if (integer.equals(POPUP_PROMOTION_SUCCESS))
            {
                if (!Constants.release)
                {
                    Log.d("OneComm", "Popup promotion asynctask successful.");
                }
                
                // to check the bitmap is null or not
                if (promotionBitmap != null)
                {
                    loadIcon.setVisibility(View.GONE);
                    // The dialog is shown only here, after scaling, which is why it stays
                    // invisible while the image loads.
                    resizeBitmap = resize(promotionBitmap);
                    image.setImageBitmap(resizeBitmap);
                    
                    // display image (show dialog)
                    if (image.getDrawable() != null)
                    {
                        dialog.show();
                    }
                }
                else
                {
                    if (!Constants.release)
                    {
                        Log.d("OneComm", "Popup promotion asynctask, bitmap is null");
                    }
                    
                    // Clearing dialog lets the next timer tick start over.
                    dialog = null;
                }
            }
        }
        
        /**
         * Nothing to undo here, because the close handler has already cleared dialog before
         * cancelling.
         */
        @Override
        protected void onCancelled(Integer integer)
        {
        }
    }

    /**
     * Scales the image to keep its aspect ratio while making its diagonal equal the longest screen
     * edge minus imagePadding. With r = width/height, the new width is L*r/sqrt(r²+1) and the new
     * height is L/sqrt(r²+1), so their squares sum to L². Example: a 400x300 bitmap on a
     * 1280-pixel edge gives L = 1260, r = 4/3 and sqrt(r²+1) = 5/3, hence 1008x756, whose diagonal
     * is 1260.
     */
    private Bitmap resize(Bitmap image)
    {
        int bitmapWidth = image.getWidth();
        int bitmapHeight = image.getHeight();
        int imageLongestEdge = longestEdge() - imagePadding;  // image padding is 20
        
        double imageNewWidth = imageLongestEdge * ((double) bitmapWidth / (double) bitmapHeight) / Math.sqrt(Math.pow(((double) bitmapWidth / (double) bitmapHeight), 2) + 1);
        double imageNewHeight = imageLongestEdge * (1 / Math.sqrt(Math.pow(((double) bitmapWidth / (double) bitmapHeight), 2) + 1));
        
        // get matrix after define matrix
        Matrix mtx = new Matrix();
        mtx.postScale((float) (imageNewWidth / bitmapWidth), (float) (imageNewHeight / bitmapHeight));
        
        // Passing true smooths the scaled copy with filtering.
        return Bitmap.createBitmap(image, 0, 0, bitmapWidth, bitmapHeight, mtx, true);
    }
    
    /**
     * Returns the larger of the default display's width and height, so the result is the same in
     * portrait and landscape.
     */
    private int longestEdge()
    {
        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int imageDisplayWidth = display.getWidth();
        int imageDisplayHeight = display.getHeight();
        
        int longestEdge;
        if (imageDisplayWidth > imageDisplayHeight)
        {
            longestEdge = imageDisplayWidth;
        }
        else
        {
            longestEdge = imageDisplayHeight;
        }
        
        return longestEdge;
    }
    
    /**
     * Requests the same promotionUrl only to refresh the stored popup interval, without touching
     * images or the dialog. It replaces the outer dataManager with one built from the passed
     * context, which lets it work after the no-argument constructor.
     */
    public class GetPopupTimeAsyncTask extends AsyncTask<Context, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
        }
        
        @Override
        protected Integer doInBackground(Context... contextList)
        {
            Context context = contextList[0];
            
            // get dataManipulate
            dataManager = new DataManipulate(context);
            
            if (!AppUtil.hasDataConnection(context))
            {
                return NO_INTERNET_CONNECTION;
            }
            
            HttpGet get = new HttpGet(promotionUrl);
            Log.d("OneComm", "Http get path: " + promotionUrl);
            
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpClient client = new DefaultHttpClient(params);
            
            try
            {
                HttpResponse response = client.execute(get);
                
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                {
                    if (!Constants.release)
                    {
                        Log.d("OneComm", "Call Fail, with " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());
                    }
                    
                    String body = EntityUtils.toString(response.getEntity());
                    
                    if (!Constants.release)
                    {
                        Log.d("OneComm", "Body: " + "\n" + body);
                    }
                    
                    // get retryCounter from hardcode
                    Document document = Jsoup.parse("<var>Counter:60</var>");
                    Elements vars = document.getElementsByTag("var");
                    
                    dataManager.setPopupTimerInterval(vars);
                    
                    return POPUP_PROMOTION_FAILED;
                }
                
                Log.d("OneComm", "Call OK, with 200 responseCode, message: " + response.getStatusLine().getReasonPhrase());
                String bodyStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                // Only var elements are read here; anchors are ignored.
                Document document = Jsoup.parse(bodyStr, "");
                Elements els = document.select("var");
                
                // With no var elements, the stored interval is left as it was.
                if (els.size() > 0)
                {
                    dataManager.setPopupTimerInterval(els);
                }
            }
            catch (Exception e)
            {
                // The catch leaves the result as success, so only a missing connection or a
                // non-200 status reports failure.
                if (!Constants.release)
                {
                    Log.d("OneComm", e.getMessage());
                }
                e.printStackTrace();
            }
            finally
            {
                client.getConnectionManager().shutdown();
            }
            
            return POPUP_PROMOTION_SUCCESS;
        }
        
        @Override
        protected void onPostExecute(Integer integer)
        {
            // Results are only logged here.
            if (integer.equals(NO_INTERNET_CONNECTION))
            {
                if (!Constants.release)
                {
                    Log.d("OneComm", "Get popup time asynctask fail, no internet connection.");
                }
            }
            
            if (integer.equals(POPUP_PROMOTION_FAILED))
            {
                if (!Constants.release)
                {
                    Log.d("OneComm", "Get popup time asynctask fail.");
                }
            }
            else if (integer.equals(POPUP_PROMOTION_SUCCESS))
            {
                if (!Constants.release)
                {
                    Log.d("OneComm", "Get popup time asynctask successful.");
                }
            }
        }
        
        @Override
        protected void onCancelled(Integer integer)
        {
        }
    }
}
