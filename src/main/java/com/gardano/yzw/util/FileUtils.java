/*
 * Copies one file to another through NIO channels, and resolves the app's image and video folders
 * on external storage, creating both folders on every lookup.
 */
package com.gardano.yzw.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
	//文件复制
	public static void copyFile(File sourceFile,File targetFile){
		FileInputStream input = null;
		FileOutputStream output = null;
		FileChannel inc=null;
		FileChannel outc=null;
		try {
			input = new FileInputStream(sourceFile);
			output=new FileOutputStream(targetFile);
			inc=input.getChannel();//创建文件输入文件内容通道
			outc=output.getChannel();
			inc.transferTo(0, inc.size(), outc);//拷贝
		} catch (IOException e) {
			// Failures are only printed and the method returns normally, so callers cannot tell a
			// failed copy from a successful one.
			e.printStackTrace();
		}finally {//关闭流
			try {
				if (input != null)
					input.close();
				if (inc != null)
					inc.close();
				if (output != null)
					output.close();
				if (outc != null)
					outc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getMediaDirectory(int type){ //type为0返回图片目录，否则返回视频目录
		String path = Environment.getExternalStorageDirectory().getPath();
		String videoPath = path+"/yzw/video";
		String imagePath = path+"/yzw/image";
		File fileVideo = new File(videoPath);
		if(!fileVideo.exists()) {
			fileVideo.mkdirs();
		}
		File fileImage = new File(imagePath);
		if(!fileImage.exists()) {
			fileImage.mkdirs();
		}
		
		// Any type other than 0 yields the video folder; for example, type 1 returns the storage
		// root plus '/yzw/video'.
		if(type==0) {
			return imagePath;
		} else {
			return videoPath;
		}
	}
	
}
