/*
 * Root of a parsed VAST response, holding the top-level Error URL and the Ad elements. getAdUrl
 * reads only the first ad's first creative. It takes the highest-bitrate .mp4 file, finds the
 * lowest-bitrate one through selectLowestBitrateFile, and returns one of the two URLs by network
 * type. Any exception on the way, such as an empty list or a bitrate that is not an integer,
 * yields an empty string.
 */
package com.cyleren.android.ads.common.vast.dto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import com.cyleren.android.ads.util.Utility;

import java.util.List;

@Root(name = "VAST", strict = false)
public class VastDto {

    @Element(name = "Error", required = false)
    public String errorUrl = "";

    /**
     * With inline = true, the Ad elements sit directly under VAST without a wrapper element.
     */
    @ElementList(inline = true, required = false)
    public List<VastAd> vastAds;

    // Picks the .mp4 media file whose bitrate is lower than the given one
    private MediaFiles selectLowestBitrateFile(MediaFiles selectedFile) {

        // Starting from the given file, only .mp4 files with a lower bitrate replace it. If none
        // is lower, the input itself comes back.
        MediaFiles selectedFileSecond = selectedFile;

        for(MediaFiles file : vastAds.get(0).inline.creatieves.get(0).linear.mediaFiles) {
            if(file.url.contains(".mp4") && Integer.parseInt(selectedFileSecond.bitrate) > Integer.parseInt(file.bitrate))
                selectedFileSecond = file;
        }
        Log.d("FIRST",""+selectedFileSecond.bitrate);
        return selectedFileSecond;
    }

    public String getAdUrl(Context context) {
        MediaFiles selectedFile = null;
        String url="";
        try {
            Utility.getHeight(context);
            Utility.getWidth(context);
            // Only the first Ad and the first Creative are read; calling get(0) on an empty list
            // throws and ends in the empty string.
            if((vastAds!=null)
                    && (vastAds.get(0)!=null)
                    && (vastAds.get(0).inline!=null)
                    && (vastAds.get(0).inline.creatieves!=null)
                    && (vastAds.get(0).inline.creatieves.get(0)!=null)
                    && (vastAds.get(0).inline.creatieves.get(0).linear!=null)
                    && (vastAds.get(0).inline.creatieves.get(0).linear.mediaFiles!=null)){

            // The first file seeds the search even if it is not .mp4. For example, bitrates 500
            // (first), 1200 and 800 give 1200 here and 500 from selectLowestBitrateFile.
            selectedFile = vastAds.get(0).inline.creatieves.get(0).linear.mediaFiles.get(0);

            for(MediaFiles file : vastAds.get(0).inline.creatieves.get(0).linear.mediaFiles) {
                if(file.url.contains(".mp4")) {
                    if(Integer.parseInt(selectedFile.bitrate) < Integer.parseInt(file.bitrate))
                        selectedFile = file;
                }
            }
                Log.d("FIRST",""+selectedFile.bitrate);
            // A type without "video" or "Video" swaps in a new file with an empty URL and no
            // bitrate.
            if(!(selectedFile.type.contains("video") || selectedFile.type.contains("Video"))){
                selectedFile = new MediaFiles();
                selectedFile.url = "";
            }
                MediaFiles selectedFileSecond = selectLowestBitrateFile(selectedFile);
                Log.e("LOG VIDEO","FIRST:"+selectedFile.bitrate+" Second:"+selectedFileSecond.bitrate);
                String connection = Utility.getNetworkState(context);
                // Wi-Fi gets the highest-bitrate file; any other connection gets the
                // lower-bitrate one.
                if(Integer.parseInt(connection)==ConnectivityManager.TYPE_WIFI) {
                    Log.e("Cyleren", "Connection:" + ((Integer.parseInt(connection) == ConnectivityManager.TYPE_WIFI) ? "Wifi" : "2G") + " URL:" + selectedFile.url);
                    return selectedFile.url;
                }
                Log.e("Cyleren","Connection:"+((Integer.parseInt(connection)==ConnectivityManager.TYPE_WIFI)?"Wifi":"2G") + " URL:"+selectedFileSecond.url);
                return selectedFileSecond.url;

            }
        } catch(Exception e) {
        }
        return url;
    }
}
