/*
 * Formats a byte count as KB, MB or GB with two decimals.
 */
package com.android.filebrowser.util;

import java.text.DecimalFormat;

public class SizeFormatter {

	static DecimalFormat formatter = new DecimalFormat("#0.00");
	
	
	public static String formatSize(long size)
	{
		String result = "0KB";
		
		// Picks the first unit that keeps the value under 1024. For example, 1536 gives 1.50KB,
		// while 1048576 is exactly 1024 KB and so becomes 1.00MB.
		if ( ((1.0*size)/1024.0) < 1024 )
		{
			result = formatter.format((1.0*size)/1024.0)+"KB";
		}else{
			if (  ((1.0*size)/1024.0/1024.0) < 1024){
				result = formatter.format((1.0*size)/1024.0/1024.0)+"MB";
			}else{
				result = formatter.format((1.0*size)/1024.0/1024.0/1024.0)+"GB";
			}
		}
		
		return result;
	}
	
}
