/*
 * Turns packed image resources into files in a hidden folder on external storage and reopens them
 * as streams. createCacheDir must run first, because it sets cacheDir and currentFile, which the
 * other methods read. openDecoded hands the stream to decodeToFile. That method reads a type byte,
 * unmasks the first block, copies the rest and records the written path in currentFile, so
 * deleteCurrentFile can remove it later. Only one path is tracked, so each decode replaces the one
 * before.
 */
package com.lorrorel.game.devil2_cave.logic;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class ImageCache {
    private static String currentFile;
    private static String folderName = new String(".lorrorel");
    private static String cacheDir;


    /**
     * Returns null when decoding fails or the written file cannot be opened. On success the caller
     * reads the decoded copy, not the input stream.
     */
    public static InputStream openDecoded(String binFileName, InputStream fis) {
		FileInputStream decodedFis = null;
		String destFileName = decodeToFile(binFileName, fis);
		if(!destFileName.equals("")) {	
			try {
				File destFile = new File(destFileName);				
				decodedFis = new FileInputStream(destFile);
			}catch(Exception e){
				Log.v("decode", "decodeToStream(): binFileName=" +binFileName+ ",destFileName=" +destFileName);
			}		
		}
		
		return decodedFis;
	}
    /**
     * Strips everything up to each '/' in turn; for example "img/a/b.bin" becomes "a/b.bin" and
     * then "b.bin".
     */
    private static String baseName(String binFileName) {
		String bn = new String(binFileName);
		while(true){
			int i = bn.indexOf("/");
			
			if( i < 0) break;
					
			String x = bn.substring(0, i+1);
			bn = bn.substring(x.length());
		}
		return bn;
	}
    public static void createCacheDir() { 
		cacheDir = new String(""); 
		currentFile = new String(""); 

		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();    
	    if (sdPath != null && sdPath.compareTo("") != 0) {
            cacheDir = sdPath + File.separator + folderName + File.separator; 
            Log.v("GameAd", "createPath(): mGameAdPath=" +cacheDir);            
            
            File dir = new File(cacheDir);
            if(!dir.exists()) {
            	if(!dir.mkdirs())
            		Log.v("GameAd", "dir.mkdirs() ....error!");	            		            
            }
	    }else {
		   Log.v("GameAd", "createPath():sdPath = null");
	    }
	}
    private static String decodeToFile(String binFileName, InputStream fis) {
		byte[] hdr = { 0 };
		String destFileName = new String(""); 
		if(fis == null) { //fail to open binFile
			destFileName = "";
			return destFileName;
		}
		
		String basefname = baseName(binFileName);

		try {
			// If this read fails or the stream is empty, hdr keeps its 0 and the file is named
			// with ".png".
			fis.read(hdr);
		}catch(Exception e) {
			Log.v("decode", "fis.read() error" );
		}

		// first byte selects the image file extension
		String prefix = ".none";
		// Any type byte other than 0-3 keeps the ".none" extension.
		if(hdr[0] == 0) {
			prefix = ".png";
		}
		else if(hdr[0] == 1) {
			prefix = ".bmp";
		}
		else if(hdr[0] == 2) {
			prefix = ".jpg";
		}
		else if(hdr[0] == 3) {
			prefix = ".jpeg";
		}		
		
		currentFile = "";
		// For example, "img/tile.bin" with type byte 2 becomes cacheDir + "tile.jpg". replace
		// changes every ".bin" in the name, not just the ending.
		currentFile = cacheDir + basefname.replace(".bin", prefix);
		File destFile = new File(currentFile);

		try (FileOutputStream fos = new FileOutputStream(destFile)) { //store to destFileName
			byte[] three = new byte[1024];
			int x = fis.read(three);
			// When nothing follows the type byte, the result is "", although the output file has
			// already been created and currentFile still names it.
			if(x == -1) {
				destFileName = "";
				return destFileName;				
			}else {
				// only the first block is XOR-masked
				for(int i=0; i<x; i++) {
					// The mask covers only the bytes this one read returned, at most 1024. A
					// shorter read leaves the bytes after it unmasked. XOR with the same value
					// both masks and unmasks.
					byte b = (byte) (three[i] ^ 0x99);
					fos.write(b);
				}
				byte[] buffer = new byte[8192];				
				while((x = fis.read(buffer)) != -1)  {					
					fos.write(buffer, 0, x);
				}				
				fos.flush();
				fos.close();
			}
						
		}catch(Exception e) {
			Log.v("decode", "decode():destFile =" + destFile);			
			return "";
		}
		
		destFileName = currentFile;
		return destFileName;
	}
    /**
     * Deletes only the most recently decoded file. It needs createCacheDir to have run, because
     * before that currentFile is null.
     */
    public static void deleteCurrentFile() {
		if(currentFile.equals("")) 
			return;

		File cf = new File(currentFile);			
		if(cf.isFile()) {
			cf.delete();				
		}
		currentFile = "";		
	}
}
