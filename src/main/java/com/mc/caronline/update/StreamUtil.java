/*
 * Reads an InputStream to its end in 1 KB chunks and returns the bytes decoded with the platform
 * default charset, or null if reading fails.
 */
package com.mc.caronline.update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 工具类 把一个inputstream转成字符串
 */
public class StreamUtil {

	
	public static String streamToString(InputStream is){
		
		/**
		 * 边读边写边拼接
		 */
		//1.在读取过程中，将读取到的数据写在ByteArrayOutputStream
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		byte[] buffer=new byte[1024];
		int temp=-1;
		String result=null;
		
		try {
			//2.读流操作，读多少，写多少.
			while((temp=is.read(buffer))!=-1){
				bos.write(buffer, 0, temp);
			}
			result=bos.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			//3.关闭流
			try {
				// The input stream is closed here whether or not reading succeeded, so callers
				// must not reuse it afterwards.
				is.close();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		//4.返回数据
		return result;
	}
}
