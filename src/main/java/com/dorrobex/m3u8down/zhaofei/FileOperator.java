package com.dorrobex.m3u8down.zhaofei;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FileOperator {
	/**
	 * 复制文件夹
	 * @param oldPath   存储旧文件路径
	 * @param newPath   存储新文件路径
	 * @return boolean  复制是否成功
	 */
	public static boolean copyDir(String oldPath, String newPath) {
		//创建文件对象
		File oldFile = new File(oldPath);
		//判断文件是否存在
		if (!oldFile.exists()) {
			return false;
		}
		boolean succ = true;
        // 如果是文件夹里面还有文件  
        if (oldFile.isDirectory()) {
          // listFiles returns null when the directory cannot be read; an empty directory yields an
          // empty array and only the target folder is created.
          File[] files = oldFile.listFiles();  
          if (files == null) {
              return false;
          }
          File newDir = new File(newPath);
           //如果newDir文件夹不存在就创建它  
          if (!newDir.exists()) {
        	  newDir.mkdirs();  
          }
            //循环将文件夹中的文件复制到newDir中  
          for (int i = 0 ; i < files.length ; i++) {  
        	//判断是否还是文件夹  
            if (files[i].isDirectory()) {
             //递归调用
                succ &= copyDir(files[i].getPath()+ "/", newPath +  files[i].getName() + "/");  
            }  
            //如果不是文件夹就是文件了，直接复制到指定的路径
            else {  
             succ &= copyFile(files[i].getPath(),newPath+files[i].getName());  
            }       
          }
		//否则为文件
        } else {
			// A single file goes into newPath as a folder, keeping its own name, while files
			// inside a directory go straight to newPath plus the name.
			succ = copyFileToDir(oldPath,newPath);
		}
		return succ;
	}

	/**
	 * 复制一个文件到新的路径
	 * @param oldPath
	 * @param newPath
	 * @return 复制是否成功
	 */
	private static boolean copyFile(String oldPath, String newPath){
	    // An existing target file is overwritten, not appended to.
	    try (InputStream in = new FileInputStream(oldPath);
	         OutputStream out = new FileOutputStream(newPath)) {
	 
	        byte[] buffer = new byte[1024];
	 
	        int read;
	        // read returns -1 at end of stream; the loop copies 1024 bytes at most per pass.
	        while ((read = in.read(buffer)) > 0) {
	            out.write(buffer, 0, read);
	        }
	        return true;
	    } catch (Exception ex) {
	        return false;
	    }

	}
	/**
	 * 复制一个文件到指定的文件夹
	 * @param srcFileName
	 * @param destDirName
	 */
	public static boolean copyFileToDir(String srcFileName,String destDirName){
        File dir=new File(destDirName);
        if(!dir.exists()){
            // mkdir creates only the last level, so a missing parent folder makes the stream below
            // fail and the method returns false.
            dir.mkdir();
        }

        File srcFile=new File(srcFileName);
        // The target becomes destDirName + "/" + source name, e.g. "a/b" and "x.ts" give
        // "a/b/x.ts".
        destDirName=destDirName+"/"+srcFile.getName();

        try (InputStream in = new FileInputStream(srcFileName);
             OutputStream out = new FileOutputStream(destDirName)) {

			byte[] buffer = new byte[1024];

			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return true;
        } catch (Exception ex) {
            return false;
        }
    }

	/**
	 * 移动文件夹
	 * @param oldPath
	 * @param nowPath
	 */
	public static boolean moveFile(String oldPath, String nowPath){
		// The source is deleted only after copyDir reports that every file was copied.
		if(copyDir(oldPath, nowPath)){
			// The delete result is not checked, so a partly deleted source still returns true.
			deleteFile(new File(oldPath));
			return true;
		}
		return false;

	}

	
	/**
	 * 删除文件夹
	 * @param file
	 */
	public static void deleteFile(File file) {
		//判断文件是否是文件夹
		if (file.isDirectory()) {
			// listFiles returns null for an unreadable folder, whose contents are then left.
			File[] files = file.listFiles();
			for (File f : files != null ? files : new File[0]) {
				deleteFile(f);
			}
		}else {
			// The folder itself is deleted after its contents, since a non-empty folder cannot be
			// removed.
			file.delete();
		}
		//删除空文件夹
		file.delete();
	}

	/**
	 * 获取文件或文件夹的大小（MB）
	 * @param path
	 * @return
	 */
	public static double getDirSize(File path) {
		//判断文件夹是否存在
    	double size = 0;
		if(path.exists()) {
			//如果是文件夹就递归累加其中各项的大小
	        if (path.isDirectory()) {
	        	File[] files = path.listFiles();
	        	for(File f : files != null ? files : new File[0]) {
	        		size += getDirSize(f);
	        	}
	        	return size;
	        } else {
	        	// Bytes are converted to megabytes, e.g. 2097152 bytes give 2.0.
	        	return (double)path.length() / 1024 / 1024;
	        }
        }else {
            // A missing path counts as size 0, not as an error.
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
        }
        return 0;
	}

	/**
	 * 保存位图到本地
	 * @param inputBmp  传入位图
	 * @param strFileName  位图Filepath
	 */
	public static boolean saveBitmap(Bitmap inputBmp, String strFileName) {
		File file = new File(strFileName);
		if(file.exists()) {
			// The old file is removed first so the PNG is written from scratch.
			file.delete();
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			//第一个参数：图片压缩的格式；第二个参数：图片质量；第三个参数：输出流
			//返回压缩后的文件是否存在，若存在，则返回true，文件被清理或文件路径错误时，则返回false
			if(inputBmp.compress(Bitmap.CompressFormat.PNG, 90, fos)){
				fos.flush();
			} else {
				return false;
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

    public static boolean isHostConnectable(String host, int port) {
        Socket socket = new Socket();
        try {
            // connect is called without a timeout, so an unreachable host may block the calling
            // thread for a long time.
            socket.connect(new InetSocketAddress(host, port));
        }catch (Exception e) {
			return false;
		}finally{
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
        return true;
    }
}
