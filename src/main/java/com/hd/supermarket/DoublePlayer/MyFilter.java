/*
 * Finds files in a directory by the ending of their names. filterImage collects names ending in
 * .jpg, .png or .jpeg regardless of case, and returns quietly when the directory lists nothing.
 * isImage runs it on the images folder under FileUtils.absolutePath to decide whether image mode
 * can be used. The instance form is a FilenameFilter that matches one fixed suffix
 * case-sensitively.
 */
package com.hd.supermarket.DoublePlayer;

import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MyFilter implements FilenameFilter{
	private String type = "";
	public MyFilter(String type){
		this.type = type;
	}
	
	/**
	 * Matches the suffix case-sensitively and adds bare names, not full paths.
	 */
	public static void filterfile(String dir, String suffix,ArrayList<String> fileList){
		File f = new File(dir);
		String[] list = f.list();
		for(String d : list){
			if(d.endsWith(suffix)){
				fileList.add(d);
			}
		}
	}
	
	public static void filterImage(String dir,List<String> fileList){
		File file = new File(dir);
		String[] list = file.list();
		if(Utils.isEmpty(list)){
			return;
		}
		for(String children : list){
			String lowerCase = children.toLowerCase();
			if(lowerCase.endsWith(".jpg") || lowerCase.endsWith(".png") || lowerCase.endsWith(".jpeg")){
				// Adds the name as listed, so callers must join it with the directory themselves,
				// as MyJPanel does.
				fileList.add(children);
			}
		}

	}
	
	public boolean accept(File dir, String name) {
		return name.endsWith(type);
	}
	protected static boolean isImage(){
		String isFile = FileUtils.absolutePath;
		ArrayList<String> fileList = new ArrayList<>();
		MyFilter.filterImage(isFile+"\\images",fileList);
		if(fileList.size() > 0){
			return true;
		}
		return false;
	}
}
