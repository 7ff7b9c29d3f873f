/*
 * Pairs a ProgressBar with a file's URL, name and size, which starts at 0.
 */
package com.jalridor.hmsh.model;

import android.widget.ProgressBar;

/**
 * 下载文件Bean
 * 
 */
public class DownloadFile {
	public ProgressBar progressBar;
	public String fileUrl;
	public int fileSize = 0;
	public String fileName;
}
