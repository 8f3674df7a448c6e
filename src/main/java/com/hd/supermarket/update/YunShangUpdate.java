/*
 * Downloads a replacement client executable and copies it over the one in the application
 * directory. updateExe reads the update flag, the configured domain and the last update time, and
 * decides from them whether to run. It then picks a remote file name from the domain and downloads
 * it into the upgrades folder. It copies the download over the target only if it is large enough.
 * After a successful copy it writes the flag, the version read from the local database and the
 * current time back to the configuration. Any exception is caught and printed.
 */
package com.hd.supermarket.update;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YunShangUpdate {

	private static Logger log = LoggerFactory.getLogger(YunShangUpdate.class);

	/**
	 * updateExe appends the chosen file name to this base with concat, which is why it ends with
	 * the open query parameter.
	 */
	private static String url = App.Server.SERVER_URL+"update/fileDownLoad?fileName=update/";

	/**
	 * 检查更新
	 */
	public static void updateExe() {
		Boolean isUpdate =  Boolean.valueOf(ConfigProperties.getString(ConfigProperties.VERSION_UPDATE, Boolean.FALSE.toString()));
		String oemDomain = ConfigProperties.getString(ConfigProperties.DOMAIN_NAME_URL,"");
		String lastUpdateTime = ConfigProperties.getString(ConfigProperties.LAST_UPDATE_TIME,"2020-08-08 08:08:08");

		// The update runs when the flag is false or when the recorded last update time is earlier
		// than this value; with the default last time of 2020-08-08 it always runs.
		String updateTime = "2020-10-27 16:06:12";
		// Minimum size in bytes the downloaded file must reach before it is copied over the
		// target; a smaller file is left unused.
		Long fileSize = 6000000L;

		Date updateDate = DateUtils.dateStrToDate(updateTime, DateUtils.DATE_FORMAT);
		Date lastUpdateDate = DateUtils.dateStrToDate(lastUpdateTime, DateUtils.DATE_FORMAT);
		if(!isUpdate || lastUpdateDate.before(updateDate)){
			try {
				String downExe = "yunshang.exe";

				// An empty domain keeps the default file; a non-empty domain that matches none of
				// the listed strings gets the last file name.
				if(Utils.isEmpty(oemDomain)){
					downExe = "yunshang.exe";
				}else if(Utils.isNotEmpty(oemDomain)){
					if (oemDomain.contains("oem-a.partner.example")){
						downExe = "yunshang_jicheng.exe";
					}else if(oemDomain.contains("oem-b.partner.example")){
						downExe = "yunshang_junrong.exe";
					}else if(oemDomain.contains("pos-vendor.example")){
						downExe = "yunshang.exe";
					}else if(oemDomain.contains("oem-c.partner.example")){
						downExe = "yunshang_yg.exe";
					}else{
						downExe = "yunshang_desheng.exe";
					}
				}
				log.info("updateExe begin:"+ DateUtils.nowDateTime());
				// Whichever remote file is chosen, it is saved under this one local name and then
				// copied to targetFilePath.
				String downFilePath = FileUtils.absolutePath+"/upgrades/exe/yunshang.exe";
				String targetFilePath = FileUtils.absolutePath+"/yunshang.exe";

				Integer download = HttpRequestUtils.downloadFile(url.concat(downExe),downFilePath);
				log.info("updateExe end:"+ DateUtils.nowDateTime());
				if(Utils.ONE.equals(download)){
					File downFile = new File(downFilePath);
					long length = downFile.length();
					log.info("下载成功:"+length);
					if(length >= fileSize){
						File targetFile = new File(targetFilePath);
						boolean copyFile = FileUtils.copyFile(downFile, targetFile);
						if(copyFile){
							log.info("复制成功");
							// These settings are written only after the copy succeeds, so a failed
							// download, short file or failed copy leaves the settings unchanged
							// for the next call.
							ConfigProperties.setString(ConfigProperties.VERSION_UPDATE,Boolean.TRUE.toString());

							String version = GetSqlite.getInstance().getDatebaseMapper().selectBDPropByName(DBProps.CURRENT_YPYUN_VERSION.toString());
							ConfigProperties.setString(ConfigProperties.VERSION_NAME,version);
							ConfigProperties.setString(ConfigProperties.LAST_UPDATE_TIME, DateUtils.nowDateTime());

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
