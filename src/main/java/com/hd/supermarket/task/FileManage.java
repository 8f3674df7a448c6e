/*
 * Spring timer that empties the barcode and QR-code image folders under the application's base
 * path every two hours, starting one minute after startup. fixedDelay counts the two hours from
 * the end of the previous run.
 */
package com.hd.supermarket.task;

import com.hd.supermarket.util.BarCodeUtil;
import com.hd.supermarket.util.FileUtils;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class FileManage {
	/**
	 * 定时清理商品条形码
	 */
	@Scheduled(fixedDelay = 7200000,initialDelay = 60000)
	public void deleteBarcodeFile(){
		String barcodeUrl = FileUtils.absolutePath+"\\"+BarCodeUtil.BARCODE_FILE;
		String qrcodeUrl = FileUtils.absolutePath+"\\"+BarCodeUtil.QRCODE_FILE;
		// Every forward slash becomes a backslash, so the path uses Windows separators throughout;
		// the regex replacement string needs each backslash escaped twice.
		barcodeUrl = barcodeUrl.replaceAll("/","\\\\");
		qrcodeUrl = qrcodeUrl.replaceAll("/","\\\\");
		FileUtils.emptyDirectory(barcodeUrl);
		FileUtils.emptyDirectory(qrcodeUrl);
	}

}
