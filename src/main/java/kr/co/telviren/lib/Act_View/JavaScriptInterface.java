/*
 * Saves a file that a page in the WebView offers as a blob URL. getBase64StringFromBlobUrl builds
 * a script that the viewer runs in the page. The script fetches the blob, turns it into a data URL
 * and passes it back through getBase64FromBlobData on the bridge registered as "download". The
 * data is decoded on the main thread into a CSV in the public Downloads folder, named with the
 * current time. A notification then opens the file through a FileProvider, and a toast reports
 * success or failure.
 */
package kr.co.telviren.lib.Act_View;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import kr.co.telviren.lib.R;

public class JavaScriptInterface {

    private Context context;

    /**
     * Tied to the thread that builds this object. The viewer builds it in initWebView on the main
     * thread, so posted work runs there.
     */
    private Handler mUIHandler = new Handler();

    public JavaScriptInterface(Context activityContext) {
        context = activityContext;
    }

    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) throws IOException {
        convertBase64StringToCsvAndStoreIt(base64Data);
    }

    public static String getBase64StringFromBlobUrl(String blobUrl) {
        // Only URLs starting with "blob" get the fetch script. The URL is placed inside single
        // quotes in that script.
        if(blobUrl.startsWith("blob")){
            return "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '"+ blobUrl +"', true);" +
                    "xhr.setRequestHeader('Content-type','text/csv');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobCsv = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobCsv);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            download.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();";
        }
        return "javascript: console.log('It is not a Blob URL');";
    }

    private void convertBase64StringToCsvAndStoreIt(final String base64Csv) throws IOException {
        // A fixed ID means each new download notification replaces the previous one.
        final int notificationId = 1;
        // Read before posting, so the name reflects the time of the bridge call.
        final String currentDateTime = getTime();

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // The time part uses hyphens instead of colons, following the pattern in
                    // getTime.
                    File CSVfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/LPR_LIST " + currentDateTime + ".csv");

                    // Only the exact text/csv data-URL prefix is stripped before decoding.
                    final byte[] csvAsBytes = Base64.decode(base64Csv.replaceFirst("^data:text/csv;base64,", ""), Base64.DEFAULT);

                    // append=false, so a file with the same name is overwritten.
                    FileOutputStream os = new FileOutputStream(CSVfile, false);
                    os.write(csvAsBytes);
                    os.flush();
                    os.close();

                    if (CSVfile.exists()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The authority is the package name plus ".provider" and must match a
                        // FileProvider declared under that name.
                        Uri csvURI = FileProvider.getUriForFile(
                                context,
                                context.getApplicationContext()
                                        .getPackageName() + ".provider", CSVfile);
                        intent.setDataAndType(csvURI, "text/csv");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The pending intent is immutable because nothing is filled in when it is
                        // sent.
                        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                        NotificationManager notifManager;

                        // Android 8.0 and later need a channel, so "MYCHANNEL" is created before
                        // each notify. Creating an existing channel again leaves it as it is.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = NotificationManager.IMPORTANCE_LOW;
                            NotificationChannel notificationChannel = new NotificationChannel("MYCHANNEL", "name", importance);

                            Notification notification = new Notification.Builder(context,"MYCHANNEL")
                                    .setContentText("File downloaded")
                                    .setContentTitle("LPR_LIST "+ currentDateTime)
                                    .setContentIntent(pIntent)
                                    .setChannelId("MYCHANNEL")
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setAutoCancel(true)
                                    .build();

                            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (null != notifManager) {
                                notifManager.createNotificationChannel(notificationChannel);
                                notifManager.notify(notificationId, notification);
                            }
                        } else {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                    .setContentText("File downloaded")
                                    .setContentTitle("LPR_LIST "+ currentDateTime)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentIntent(pIntent)
                                    .setAutoCancel(true);
                            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            if (null != notifManager) {
                                notifManager.notify(notificationId, builder.build());

                                // On older versions the notification is removed again after one
                                // second.
                                new Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                notifManager.cancel(notificationId);
                                            }
                                        },
                                        1000);
                            }
                        }
                    }
                    // Shown whenever no exception was thrown, whether or not the exists check
                    // passed.
                    Toast.makeText(context, "FILE DOWNLOADED!", Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    Toast.makeText(context, "FILE DOWNLOAD FAILED!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Uses android.icu SimpleDateFormat with the default time zone and locale.
     */
    private String getTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }
}
