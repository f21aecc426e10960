/*
 * Gathers the file and device helpers used across the app, all centred on the app's external
 * Downloads folder: issue text under "Issues/<id>/<id>.txt" and covers under "Covers/<id>.jpg".
 * loadIssues crosses what is on disk with IssueRepository records. updateShelf and refreshTrash
 * copy the results into the shared static lists in ItemRegistry and NameLists, then notify the
 * adapters of the grid fragment or the trash screen. Those two methods cast the Context to
 * FragmentActivity or TrashActivity, so callers must pass such a screen. writeBytes keeps its file
 * and stream in instance fields reset on each call, so one instance should not be used by
 * concurrent writers.
 */
package com.eldarex.appmodel;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.eldarex.appmodel.cache.ItemRegistry;
import com.eldarex.appmodel.cache.NameLists;
import com.eldarex.cache.IssueRepository;
import com.eldarex.model.DownloadInfo;
import com.eldarex.screens.TrashActivity;
import com.eldarex.uicomponents.detail.CompleteIssueFragment;
import com.cyleren.ffy.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManager {
	
	FileOutputStream outStream;
	CompleteIssueFragment shelfView;
	
	File sourceFile, parentDir;		
	
	FragmentNavigator navigator;
	
	public String cleanedKey(){		

		// Removes every occurrence of each listed character from AppConstants.cachedKey and writes
		// the result back. A second call finds nothing left to remove and returns the same value.
		char[] keyChars="aipoflhj687".toCharArray();
		for(char ch:keyChars){
			AppConstants.cachedKey=AppConstants.cachedKey.replace(ch+"", "");
		}
		
		return AppConstants.cachedKey;
		
	}
	/**
	 * Writes the issue text only if the file is not there yet; an existing file is left untouched
	 * and is never overwritten.
	 */
	public void writeIssueFile(String fileName, String textContent,Context context) throws IOException {

		File folder = new File(getIssuesDir(context)+fileName+"/");
		File file = new File(getIssuesDir(context)+fileName+"/"+fileName+".txt");
		if(folder.exists()){
			
		}else{
			folder.mkdirs();
		}
		if (file.exists()) {

		} else {
			FileOutputStream fileStream = null;
			try {
				fileStream = new FileOutputStream(file);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(
						fileStream);

				myOutWriter.write(textContent);

				myOutWriter.flush();
				myOutWriter.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A failing FileOutputStream constructor would have raised FileNotFoundException,
				// which is handled above, so fileStream is set by here. The partial file is
				// removed before the error is rethrown.
				fileStream.close();
				file.delete();
				throw e;
			}
		}
	}

	public String getIssuesDir(Context context) {

		return getDownloadDir(context) + "Issues/";
	}
	public static String getDownloadDir(Context context) {

		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()+"/";
	}

	public void ensureDir(String dirName) {
		File file = new File(dirName);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED, and false when the service or its
	 * list is missing.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Decodes with the platform default charset. On an error it returns whatever was read so far,
	 * which is an empty string if the file could not be opened.
	 */
	public String readFileText(String fileName) {
		FileInputStream fin = null;
		StringBuffer sb = new StringBuffer("");
		try {
			fin = new FileInputStream(fileName);
			InputStreamReader reader = new InputStreamReader(fin);
			int length = -1;
			char[] buf = new char[1024];
			while ((length = reader.read(buf)) != -1) {
				sb.append(buf, 0, length);
			}
			fin.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * A path containing a dot anywhere counts as a file and passes only if it exists; any other
	 * path passes only if it is an existing directory.
	 */
	public boolean isValidPath(String path) {
		File file = new File(path);

		if (file != null && path.indexOf(".") != -1) {
			return file.exists();
		} else if (file != null && file.isDirectory()) {
			return true;
		} else
			return false;
	}

	/**
	 * Uses the first line of /proc/meminfo, for example "MemTotal: 2048000 kB". Splitting on
	 * whitespace puts the number at index 1, which becomes 2048000 x 1024 bytes. It returns -1 if
	 * the file cannot be read.
	 */
	public long getMemoryTotal() {
		long totalKb, totalBytes;
		try {
			String tag = null;
			FileReader fstream = new FileReader("/proc/meminfo");
			BufferedReader in = new BufferedReader(fstream, 8192);
			tag = in.readLine();
			String[] memInfo = tag.split("\\s+");
			for (String b : memInfo)
				Log.i(tag, b + "\t");
			totalKb = Integer.valueOf(memInfo[1]);
			totalBytes = totalKb * 1024;

			in.close();
		} catch (IOException e) {
			totalBytes = -1;
		}
		return totalBytes;
	}

	/**
	 * Converts bytes to MiB (1048576 = 1024 x 1024); for example, 524288000 free bytes gives 500.
	 */
	public long getFreeSpaceMb(Context context) {

		if (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getFreeSpace() != 0)
			return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getFreeSpace() / 1048576;
		else
			return 0;
	}

	/**
	 * Writes only when the parent directory already exists. Otherwise it does nothing, creates no
	 * directory and raises no error. On a write failure it closes the stream, deletes the partial
	 * file and rethrows.
	 */
	public void writeBytes(String path, byte[] bytes) throws IOException {

		sourceFile = null;
		parentDir = null;
		outStream = null;

		sourceFile = new File(path);
		if (sourceFile != null) {
			parentDir = new File(sourceFile.getParent());
			if (parentDir != null) {
				if (parentDir.exists()) {
					try {
						outStream = new FileOutputStream(sourceFile);
						outStream.write(bytes);
						outStream.flush();
						outStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						if (outStream != null) {
							outStream.close();
							sourceFile.delete();
						}
						throw e;
					}
					System.gc();
				}
			}
		}
	}

	/**
	 * The Context must be an Activity, or the cast throws ClassCastException.
	 */
	public int getScreenHeight(Context context) {
		DisplayMetrics dMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dMetrics);
		return dMetrics.heightPixels;
	}

	public int getScreenWidth(Context context) {
		DisplayMetrics dMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dMetrics);
		return dMetrics.widthPixels;
	}

	public String getNoMediaPath(Context context) {
		return getDownloadDir(context) + ".nomedia";
	}

	/**
	 * Deletes children depth-first, then the directory itself. For a plain file listFiles returns
	 * null, so that file is deleted directly. The result reflects only the last delete, and is
	 * false for a path that does not exist.
	 */
	public boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			File[] files = fileOrDirectory.listFiles();
			if (files == null) {
				return fileOrDirectory.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory())
						deleteRecursive(files[i]);
					else
						files[i].delete();
				}
			}
		}
		return fileOrDirectory.delete();
	}
	/**
	 * Keeps only the folder entries whose name equals a stored issue id, whether the entry is a
	 * directory or a file. It loads each match again through getIssueById. The comparator puts rhs
	 * before lhs, so the list comes out newest fromDate first.
	 */
	public ArrayList<DownloadInfo> loadIssues(Context context){

		IssueRepository db = new IssueRepository(context);


		Comparator<DownloadInfo> comparator;
		comparator = new Comparator<DownloadInfo>() {
			@Override
			public int compare(DownloadInfo lhs, DownloadInfo rhs) {

				return compareFromDates(lhs, rhs);
			}

			private int compareFromDates(DownloadInfo lhs, DownloadInfo rhs) {
				return rhs.getFromDate().compareTo(lhs.getFromDate());
			}
		};

		ArrayList<DownloadInfo> storedIssues = db.getAllIssues();

		File folder = new File(getIssuesDir(context));

		ArrayList<DownloadInfo> issueDetails = new ArrayList<DownloadInfo>();

		for(File file: folder.listFiles()) {
			if (file.isDirectory()) {
				String filePath = getFileName(file.toString());
				for (int i = 0; i < storedIssues.size(); i++) {
					if (storedIssues.get(i).getIssueId().equals(filePath)) {

						DownloadInfo issue = db.getIssueById(filePath);
						issueDetails.add(issue);
						break;
					}
				}
			} else if (file.isFile()) {
				String filePath = getFileName(file.toString());
				for (int i = 0; i < storedIssues.size(); i++) {
					if (storedIssues.get(i).getIssueId().equals(filePath)) {

						DownloadInfo issue = db.getIssueById(filePath);
						issueDetails.add(issue);
						break;
					}
				}
			}
		}

		if (issueDetails != null){
			if(issueDetails.size()!=0)
				Collections.sort(issueDetails, comparator);
		}
		return issueDetails;
	}
	/**
	 * Renames the issue folder to a name in the same parent before deleting it, for example
	 * ".../Issues/abc" becomes ".../Issues/abc123456trash", so the original name is free at once.
	 * If the rename fails, the delete targets a missing path and returns false.
	 */
	public boolean moveToTrash(String fileName,Context context){

		String name=getIssuesDir(context)+fileName;
		File dir = new File(name);
		String destPath=dir.getAbsolutePath()+System.currentTimeMillis()+"trash";
		File destDir=new File(destPath);
		dir.renameTo(destDir);
		return deleteRecursive(destDir);
	}
	/**
	 * Clears the shared ItemRegistry list first, so a null list leaves the shelf empty and skips
	 * the adapter refresh.
	 */
	public void updateShelf(List<DownloadInfo> issues,Context context) {

		navigator=new FragmentNavigator();
		ItemRegistry.items.clear();
		if(issues!=null) {
			for (int i = 0; i < issues.size(); i++) {
				ItemRegistry.items.add(issues.get(i));
			}


			shelfView = (CompleteIssueFragment) navigator.findFragment((FragmentActivity) context, AppConstants.SettingKeys.gridKey);

			if (shelfView != null) {
				shelfView.adapter.notifyDataSetChanged();

			}
		}

	}
	/**
	 * issueIds and issueNames are parallel lists: entry i in each belongs to the same issue.
	 */
	private void refreshTrash(List<DownloadInfo> issues,Context context) {
		navigator = new FragmentNavigator();
		NameLists.issueIds.clear();
		NameLists.issueNames.clear();
		if(issues!=null) {
			for (int i = 0; i < issues.size(); i++) {
				NameLists.issueIds.add(issues.get(i).getIssueId());
				NameLists.issueNames.add(issues.get(i).getIssueName());
			}

			((TrashActivity)context).adapter.notifyDataSetChanged();



		}

	}
	/**
	 * The trash lists are rebuilt only when at least one issue is found. An empty result leaves
	 * the old contents in place.
	 */
	public void refreshIssues(Context context){
		ArrayList<DownloadInfo> issueDetails=loadIssues(context);
		if(issueDetails.size()!=0)
			refreshTrash(issueDetails,context);
	}
	
	/**
	 * Returns the text after the last '/'. With no slash, lastIndexOf gives -1, so the whole
	 * string comes back.
	 */
	public String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	/**
	 * Expects exactly "YYYY-MM-DD". Code 1 gives the day, 2 the month digits, 3 the year, and 4
	 * the month abbreviation, so a month part of "03" gives "Mar". Any other code gives "NA", and
	 * a null or wrong-length input gives "INVALID".
	 */
	public String extractDatePart(String strISODate, int requiredRange) {
		if (strISODate == null)
			return "INVALID";
		else if (strISODate.length() != 10)
			return "INVALID";
		else {
			switch (requiredRange) {
			case 2:
				return strISODate.substring(5, 7);
			case 1:
				return strISODate.substring(8, 10);
			case 3:
				return strISODate.substring(0, 4);
			case 4:
				return getMonthAbbreviation(Integer.parseInt(strISODate.substring(5, 7)));
			default:
				return "NA";
			}
		}

	}
	
	/**
	 * Any number outside 1 to 12 leaves the default "Month".
	 */
	public String getMonthAbbreviation(int month) {
		String monthName = "Month";
		switch (month) {
		case 1:
			monthName = "Jan";
			break;
		case 2:
			monthName = "Feb";
			break;
		case 3:
			monthName = "Mar";
			break;
		case 4:
			monthName = "Apr";
			break;
		case 5:
			monthName = "May";
			break;
		case 6:
			monthName = "Jun";
			break;
		case 7:
			monthName = "Jul";
			break;
		case 8:
			monthName = "Aug";
			break;
		case 9:
			monthName = "Sep";
			break;
		case 10:
			monthName = "Oct";
			break;
		case 11:
			monthName = "Nov";
			break;
		case 12:
			monthName = "Dec";
			break;
		default:

		}
		return monthName;
	}
	/**
	 * Falls back to the bundled cover drawable when the JPEG is not on disk.
	 */
	public Drawable getCoverDrawable(String fileName,Context context){
		String imagePath=getCoversDir(context)+fileName+".jpg";
		File imgFile = new  File(getCoversDir(context)+fileName+".jpg");
		Drawable drawable=Drawable.createFromPath(imagePath);
		if(!imgFile.exists())
			drawable = context.getResources().getDrawable(R.drawable.cover);
		
		return drawable;

	}
	public String getCoversDir(Context context) {

		return getDownloadDir(context)+"Covers/";
	}		
	
}
