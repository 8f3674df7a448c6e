/*
 * Converts scale item records into one of three fixed-width text formats and has an external
 * Windows program send them to the scales. doDownloadData picks the format from the scale type,
 * writes the data file, then small files holding the format version, the data file path and the
 * target IP addresses, and finally runs the program through execute. The version number 1 to 3
 * indexes dataPath and is written into all three files so that they agree. Every path is fixed
 * under Config.USER_DIR, so each call overwrites the files of the previous call.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.config.Config;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.model.type.ElectronicScaleType;
import com.hd.supermarket.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("shdahuaElectronicScaleDataFactory")
class ShdahuaElectronicScaleDataFactory extends AbstractElectronicScaleDataFactory {
	private static final String exe = Config.USER_DIR.concat("\\resources\\shdahua\\Release\\DhScalePluNet.exe");

	private static final String ipAddressPath = Config.USER_DIR.concat("\\dhip.ini");

	private static final String dhpluversion = Config.USER_DIR.concat("\\dhpluversion.ini");

	private static final String dhplupathname = Config.USER_DIR.concat("\\dhplupathname.ini");
	private static final Logger log = LoggerFactory.getLogger(ShdahuaElectronicScaleDataFactory.class);
	/**
	 * Tare keeps three decimals before the point is stripped: 1.5 becomes "1.500", then "1500",
	 * then "01500" at width 5.
	 */
	DecimalFormat formatNumber = new DecimalFormat("#.000");
	/**
	 * Price keeps two decimals before the point is stripped: 12.5 becomes "12.50", then "1250",
	 * then "01250" at width 5.
	 */
	DecimalFormat formatMoney = new DecimalFormat("#.00");
	/**
	 * Index 0 is unused, so the version numbers 1, 2 and 3 index their data files directly.
	 */
	private static final String[] dataPath = {
			"",
//			1,tmbz5
			Config.USER_DIR.concat("\\resources\\shdahua\\dhBZ5.txt"),
//			2,tmbz6
			Config.USER_DIR.concat("\\resources\\shdahua\\dhbz6.txt"),
//			3,tma07
			Config.USER_DIR.concat("\\resources\\shdahua\\tma07.txt")
	};

//	写入电子秤IP地址文件
	private boolean writeIpAddress(List<String> ipAddress, int version) {
		// A null or empty list writes nothing and returns false, which makes doDownloadData fail.
		if (ipAddress != null && !ipAddress.isEmpty()) {
			File file = new File(ipAddressPath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			StringBuilder builder = new StringBuilder();
			for (String ip : ipAddress) {
				// Addresses that fail validation are skipped. If none pass, the builder is empty
				// and substring throws, which doDownloadData's catch turns into false.
				if (Utils.validateIPAddress(ip)) {
					// Each line holds the IP, two tabs and the format version.
					builder.append(ip).append("\t").append("\t").append(String.valueOf(version)).append("\r\n");
				}
			}
			try {
				FileUtils.writeStringToFile(file, builder.substring(0, builder.length() - 1).toString(), charset);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Left-pads with "0" up to length, or cuts to the first length characters; null becomes "0"
	 * first. ("12", 4) gives "0012", and ("123456", 4) gives "1234". Cutting keeps the leftmost
	 * digits, so a price of 1234.56 ("123456") at width 5 becomes "12345".
	 */
	private String fixLength(String str, int length) {
		String zero = "0";
		if (str == null) {
			str = zero;
		}
		if (str.length() < length) {
			while (str.length() < length) {
				str = zero + str;
			}
			return str;
		}
		return str.substring(0, length);
	}

	private void writeDataTMBZ5(List<ElectronicScaleDataDto> datas) throws Exception {
//		每行：PLU号4位 条码6位 单价5位(去小数点) 计重方式1位 保质期3位 部门号2位 皮重5位(去小数点)
//		之后固定"0"，"A"+名称+"B"，再加两个空格
		File file = new File(dataPath[1]);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		StringBuilder builder = new StringBuilder("");
		for (ElectronicScaleDataDto data : datas) {
			// The price field is 5 digits wide, so prices up to 999.99 fit; a null price, weighing
			// type or shelf life throws before anything is written.
			builder.append(fixLength(data.getPluNo(), 4))
					.append(fixLength(data.getBarCode(), 6))
					.append(fixLength(formatMoney.format(data.getRetailPrice()).replaceAll("\\.", ""), 5))
					.append(fixLength(data.getWeighingType().toString(), 1))
					.append(fixLength(data.getShelfLife().toString(), 3))
					.append(fixLength(data.getDeptNo(), 2))
					.append(fixLength(formatNumber.format(data.getTare()).replaceAll("\\.", ""),5))
					.append("0")
					.append("A")
					.append(data.getName())
					.append("B")
					.append(" ")
					.append(" ")
					.append("\r\n");
			;
		}
		// The whole file is rewritten once with every line; an empty list leaves it empty.
		FileUtils.writeStringToFile(file, builder.toString(), charset);
	}

	private void writeDataTMBZ6(List<ElectronicScaleDataDto> datas) throws Exception {
//		每行：PLU号4位 条码6位 单价6位(去小数点) 计重方式1位 保质期3位 部门号2位 皮重5位(去小数点)
//		之后固定"0"，"A"+名称+"B"，再加两个空格
		File file = new File(dataPath[2]);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		StringBuilder builder = new StringBuilder("");
		for (ElectronicScaleDataDto data : datas) {
			// Same layout as TMBZ5 except that the price field is 6 digits wide.
			builder.append(fixLength(data.getPluNo(), 4))
					.append(fixLength(data.getBarCode(), 6))
					.append(fixLength(formatMoney.format(data.getRetailPrice()).replaceAll("\\.", ""), 6))
					.append(fixLength(data.getWeighingType().toString(), 1))
					.append(fixLength(data.getShelfLife().toString(), 3))
					.append(fixLength(data.getDeptNo(), 2))
					.append(fixLength(formatNumber.format(data.getTare()).replaceAll("\\.", ""),5))
					.append("0")
					.append("A")
					.append(data.getName())
					.append("B")
					.append(" ")
					.append(" ")
					.append("\r\n");
			;
		}
		FileUtils.writeStringToFile(file, builder.toString(), charset);
	}

	private void writeDataTMA07(List<ElectronicScaleDataDto> datas) throws Exception {
//		每行："1P"+PLU号4位，"A"+条码7位，单价6位(去小数点)，计重方式1位，三组"00"，
//		保质期3位，部门号2位两次，产地"000000000000"，皮重5位(去小数点)，
//		其余指标补0，最后"##"+名称+"##"+"##"
		File file = new File(dataPath[3]);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		StringBuilder builder = new StringBuilder("");
		for (ElectronicScaleDataDto data : datas) {
			// The barcode field here is 7 digits wide, and the department number is written twice.
			builder.append("1P")
					.append(fixLength(data.getPluNo(), 4))
					.append("A")
					.append(fixLength(data.getBarCode(), 7))
					.append(fixLength(formatMoney.format(data.getRetailPrice()).replaceAll("\\.", ""), 6))
					.append(fixLength(data.getWeighingType().toString(), 1))
					.append("00")
					.append("00")
					.append("00")
					.append(fixLength(data.getShelfLife().toString(), 3))
					.append(fixLength(data.getDeptNo(), 2))
					.append(fixLength(data.getDeptNo(), 2))
					.append("000000000000")
					.append(fixLength(formatNumber.format(data.getTare()).replaceAll("\\.", ""),5))
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("00")
					.append("0")
					.append("##")
					.append(data.getName())
					.append("##")
					.append("##")
					.append("\r\n");
			;
		}
		FileUtils.writeStringToFile(file, builder.toString(), charset);
	}


	@Override
	protected boolean doDownloadData(ElectronicScale electronicScale, List<ElectronicScaleDataDto> electronicScaleDatas) {
		try {
			int version=1;
			// An unknown type name makes valueOf throw, and the catch below returns false. A type
			// that matches none of the cases keeps version 1 and writes no data file.
			switch (ElectronicScaleType.valueOf(electronicScale.getElectronicScaleType())){
				case SHDAHUA_TMBZ_5:
					version=1;
					writeDataTMBZ5(electronicScaleDatas);
					break;
				case SHDAHUA_TMBZ_6:
					version=2;
					writeDataTMBZ6(electronicScaleDatas);
					break;
				case SHDAHUA_TMA_07:
					version=3;
					writeDataTMA07(electronicScaleDatas);
					break;
			}
			// The return values of the version and path writers are ignored, so a failed write of
			// those does not stop execute(); a failed IP write returns false.
			writeVersion(version);
			writePathname(version);
			// The scale's address field is a comma-separated list, and each part is checked in
			// writeIpAddress.
			if (!writeIpAddress(Arrays.asList(electronicScale.getIpAddress().split(",")), version)) {
				return false;
			}
			// Succeeds only when the program exits with 0; a timeout throws and ends up as false
			// below.
			return execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean writePathname(int version) {
		File file = new File(dhplupathname);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		StringBuilder builder = new StringBuilder();
		// version must be 1 to 3, otherwise indexing dataPath throws.
		builder.append("_PLU_PATH_").append("\t").append(dataPath[version]).append("\r\n");
		try {
			FileUtils.writeStringToFile(file, builder.substring(0, builder.length() - 1).toString(), charset);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean writeVersion(int version) {
		File file = new File(dhpluversion);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		StringBuilder builder = new StringBuilder();
		// The version number tells the external program which of the three layouts the data file
		// uses.
		builder.append("PLU_VERSION").append("\t").append(String.valueOf(version)).append("\r\n");
		try {
			FileUtils.writeStringToFile(file, builder.substring(0, builder.length() - 1).toString(), charset);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

//	调用下传程序，最多等待180秒
	private boolean execute() throws Exception {
		Runtime runtime = Runtime.getRuntime();
		Process process = runtime.exec(exe);
		// Both output streams are drained on their own threads so that the program cannot block on
		// a full pipe while waitFor is waiting; stdout goes to the info log.
		new Thread() {
			@Override
			public void run() {
				BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = null;
				try {
					while ((line = in.readLine()) != null) {
						log.info(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// stderr lines go to the error log.
		new Thread() {
			@Override
			public void run() {
				BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				String line = null;
				try {
					while ((line = err.readLine()) != null) {
						log.error(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						err.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// Returns as soon as the process exits, or false after 180 seconds.
		if (process.waitFor(180, TimeUnit.SECONDS)) {
			int exitValue = process.exitValue();
			process.destroy();
			log.info("exit:" + exitValue);
			return exitValue == 0;
		}
		// On timeout the process is killed before throwing, so that it does not keep running.
		process.destroyForcibly();
		throw new RuntimeException("下传超时");
	}


}
