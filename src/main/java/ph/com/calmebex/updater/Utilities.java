package ph.com.calmebex.updater;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.List;

import ph.com.calmebex.updater.model.UpdateObject;

public class Utilities {

	private static final String TAG = "Utilities";
	
	public static boolean checkFileExists(String filepath) {
		File file = new File(filepath);
		return file.exists();
	}
	
	public static long checkFileSize(String filepath) {
		File file = new File(filepath);
		return file.length();
	}
	
	/**
	 * Blocks and block size are multiplied as doubles, so the product cannot overflow an int.
	 */
	public static double checkPhoneSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		double sdAvailSize = (double) stat.getAvailableBlocks()
		                   * (double) stat.getBlockSize();
		return sdAvailSize;
	}
	
	public static double checkSdSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		double sdAvailSize = (double) stat.getAvailableBlocks()
		                   * (double) stat.getBlockSize();
		return sdAvailSize;
	}
	
	/**
	 * Converts file size from server to Megabyte
	 * @param fileSize - server file size in bytes
	 * @return returns 2 digit decimal convert
	 */
	public static double convertServerFileSize(double fileSize) {
		//One binary megabyte equals 1,048,576 bytes.
		double megaSize = fileSize / 1048576;
		// Rounds half up to two decimals. Example: 5,300,000 bytes is 5.0545 MB, times 100 plus
		// 0.5 is 505.95, floored to 505, giving 5.05.
		double audDollars = Math.floor(megaSize * 100 + 0.5) / 100;
		return audDollars;
	}
	
	/**
	 * Compares the file's lowercase hex SHA-1 digest with checksum exactly, so an uppercase
	 * checksum never matches. Any exception, including a missing file, gives false.
	 */
	public static boolean isCheckSumEqual(String updateFilePath, String checksum) {
		boolean checkSumIsEqual = false;
		FileInputStream fis;
		try {
	    	fis = new FileInputStream(updateFilePath);
	    	byte[] buffer = new byte[1024];
	    	MessageDigest complete = MessageDigest.getInstance("SHA1");
	    	int numRead;
	    	do {
	    		numRead = fis.read(buffer);
	    		if (numRead > 0) {
	    			complete.update(buffer, 0, numRead);
	    		}
	    	} while (numRead != -1);
	    	fis.close();
	    	byte[] b = complete.digest(); 
	    	String result = "";
	    	for (int i = 0; i < b.length; i++) {
	    		// Adding 0x100 and dropping the first character keeps the leading zero. Example:
	    		// byte 0x0a gives "10a", then "0a".
	    		result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
	    	}
	    	if (result.equals(checksum)) checkSumIsEqual = true;    	
		} catch (Exception e) {
			checkSumIsEqual = false;
		}
		
		return checkSumIsEqual;
	}
	
	/**
	 * Requires free space of at least the summed fileSize plus a 524,288-byte margin. Example:
	 * 10,485,760 bytes free leaves 9,961,472 usable. An empty list passes whenever more than 0.5
	 * MB is free.
	 */
	public static boolean isPhoneMemoryAvailable(List<UpdateObject> updates) {
		boolean isAvailable = false;
		double downloadsSize = 0.0;
		//calculate the download files size
		for (UpdateObject update : updates) {
			downloadsSize = downloadsSize + update.fileSize;
		}
		
		//524288.00 bytes is equal to .5 MB which is additional buffer
		double minimumFreeSpace = checkPhoneSpace()-524288.00;
		Log.d(TAG, "phone space: " + checkPhoneSpace());
		Log.d(TAG, "download size: " + downloadsSize);
		if (minimumFreeSpace >= downloadsSize) 
			isAvailable = true;
		return isAvailable;
	}
	
	/**
	 * This is an overloaded method to accept update parameter instead of updates
	 */
	public static boolean isPhoneMemoryAvailable(UpdateObject update) {
		boolean isAvailable = false;
		double downloadsSize = 0.0;
		//calculate the download files size
		downloadsSize = downloadsSize + update.fileSize;
		
		//524288.00 bytes is equal to .5 MB which is additional buffer
		double minimumFreeSpace = checkPhoneSpace()-524288.00;
		Log.d(TAG, "phone space: " + checkPhoneSpace());
		Log.d(TAG, "download size: " + downloadsSize);
		if (minimumFreeSpace >= downloadsSize) 
			isAvailable = true;
		return isAvailable;
	}
	
	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Same rule, applied to external storage. The mount state is not checked here; isSdPresent
	 * does that.
	 */
	public static boolean isSDCardMemoryAvailable(List<UpdateObject> updates) {
		boolean isAvailable = true;
		double downloadsSize = 0.0;
		//calculate the download files size
		for (UpdateObject update : updates) {
			downloadsSize = downloadsSize + update.fileSize;
		}
		
		//524288.00 bytes is equal to .5 MB which is additional buffer
		double minimumFreeSpace = checkSdSpace()-524288.00;
		if (minimumFreeSpace < downloadsSize) 
			isAvailable = false;
		return isAvailable;
	}
	
	public static boolean isSDCardMemoryAvailable(UpdateObject update) {
		boolean isAvailable = true;
		double downloadsSize = 0.0;
		//calculate the download files size
		downloadsSize = downloadsSize + update.fileSize;
		
		//524288.00 bytes is equal to .5 MB which is additional buffer
		double minimumFreeSpace = checkSdSpace()-524288.00;
		if (minimumFreeSpace < downloadsSize) 
			isAvailable = false;
		return isAvailable;
	}
}
