/*
 * Pushes product records to a weighing scale by writing a tab-separated data file and an INI file
 * of target IP addresses, then running an external executable from the same resource folder.
 * doDownloadData sets the order: the data file first, then the IP file, then execute. The three
 * file locations are fixed under Config.USER_DIR and are shared by every call. execute starts the
 * process and copies its standard output and error into the log on two threads. It waits up to
 * TIMEOUT seconds and counts success only when the exit code is 0 and the INI file then contains
 * "Result=0".
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.config.Config;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.hd.supermarket.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("balanceElectronicScaleDataFactory")
class BalanceElectronicScaleDataFactory extends AbstractElectronicScaleDataFactory {

    private static final String exe = Config.USER_DIR.concat("\\resources\\BLSSDK\\MUABLS.exe");
    private static final String ipAddressPath = Config.USER_DIR.concat("\\resources\\BLSSDK\\BLSConfig.ini");
    private static final String dataPath = Config.USER_DIR.concat("\\resources\\BLSSDK\\BLSPLUFile\\PLUData.txt");

    private static final Logger log = LoggerFactory.getLogger(BalanceElectronicScaleDataFactory.class);

    /**
     * Builds a single [SETTING] section whose IPAddress value joins, with commas, only the entries
     * that pass Utils.validateIPAddress; invalid entries are dropped without notice. Returns false
     * for a null or empty list, when no entry is valid, or when the write fails.
     */
    private boolean writeIpAddress(List<String> ipAddress) {
        if(ipAddress == null || ipAddress.isEmpty()) {
            return false;
        }

        File file = new File(ipAddressPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        StringBuilder stringBuilder = new StringBuilder("[SETTING]\r\n");
        stringBuilder.append("IPAddress").append("=");
        for (String ip : ipAddress) {
            if(Utils.validateIPAddress(ip)){
                stringBuilder.append(ip).append(",");
            }
        }
        // If no address was appended, the text still ends at "IPAddress=", so ["bad"] yields false
        // and nothing is written.
        if (stringBuilder.charAt(stringBuilder.length() - 1) == '=') {
            return false;
        }
        try {
            FileUtils.writeStringToFile(file, stringBuilder.substring(0,stringBuilder.length() - 1).toString(), charset);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes one tab-separated line per record in a fixed column order; each line ends with a tab
     * before CRLF. The whole file is rewritten once with every record; an empty list leaves it
     * empty.
     */
    private void writeData (List<ElectronicScaleDataDto> datas) throws Exception {
        File file = new File(dataPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        StringBuilder builder = new StringBuilder("");
        for (ElectronicScaleDataDto data : datas) {
            builder.append(data.getPluNo()).append(tab)                     // plu码（编号）
                   .append(data.getBarCode()).append(tab)                   // 条码
                   .append(data.getDeptNo()).append(tab)                    // 部门编号
                   .append(data.getName()).append(tab)                      //商品名
                   .append(data.getRetailPrice()).append(tab)               //商品单价
                   .append(data.getBarCodeNo()).append(tab)                 //商品条码编号
                   .append(data.getShelfLife()).append(tab)                 //保质期
                   .append(data.getLabelNo()).append(tab)                   //标签编号
                   .append(data.getWeighingType()).append(tab)              //判断计件和计重
                   .append(data.getTare()).append(tab)                      //皮重
                   .append(endLine);
        }
        FileUtils.writeStringToFile(file, builder.toString(), charset);
    }

    @Override
    protected boolean doDownloadData(ElectronicScale electronicScale, List<ElectronicScaleDataDto> electronicScaleData) {
        try {
            writeData(electronicScaleData);
            // The data file has already been replaced at this point, even if every address then
            // turns out to be invalid. A null address string throws here and is caught below,
            // returning false.
            if (!writeIpAddress(Arrays.asList(electronicScale.getIpAddress().split(",")))) {
                return false;
            }
            return execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean execute() throws Exception {
        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec(exe);

        // Each output stream is read on its own thread so the child process cannot stall on a full
        // pipe while this thread blocks in waitFor.
        new Thread(){
            @Override
            public void run() {
                // 用一个读输出流类去读
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // 逐行读取进程输出
                String line = null;
                try {
                    while ((line = in.readLine()) != null) {
                        log.info(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
        new Thread(){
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
                }finally {
                    try {
                        err.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
        // waitFor returns false if the process is still running after TIMEOUT seconds.
        boolean finished = process.waitFor(TIMEOUT, TimeUnit.SECONDS);
        if (finished) {
            int exitValue = process.exitValue();
            process.destroy();
            if (exitValue == 0) {
                log.info("exit:" + exitValue);
                // A zero exit code alone is not enough; the result is judged from the INI file's
                // text after the process ends.
                File file = new File(ipAddressPath);
                String result = FileUtils.readFileToString(file, charset);

                if (result.contains("Result=0")) {
                    return true;
                }
            }
            return false;
        } else {
            // The process is killed on timeout, and the exception is caught in doDownloadData,
            // which then returns false.
            process.destroyForcibly();
            throw new RuntimeException(AbstractElectronicScaleDataFactory.MSG_TIMEOUT);
        }
    }
}
