/*
 * Sends commodity data to Dingjian scales by writing files for an external Windows program and
 * running it. doDownloadData writes the tab-separated PLU file, then the IP list, then starts
 * Dingjian.exe. It reports success only when the program exits with code 0 within 180 seconds. The
 * file locations are fixed backslash paths under Config.USER_DIR, shared by all calls.
 */
package com.hd.supermarket.service.impl;

import com.hd.supermarket.config.Config;
import com.hd.supermarket.model.Commodity;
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

/**
 * 鼎健电子秤数据工厂
 */
@Service("dingjianElectronicScaleDataFactory")
class DingjianElectronicScaleDataFactory extends AbstractElectronicScaleDataFactory {

  private static final String path = Config.USER_DIR.concat("\\resources\\dingjian");
  private static final String ip = path.concat("\\IPaddress.txt");
  private static final String exe = path.concat("\\Dingjian.exe");
  private static final String dataPath = path.concat("\\PLUDATA.txt");
  private static final Logger log = LoggerFactory.getLogger(DingjianElectronicScaleDataFactory.class);

  /**
   * 将有效的IP地址写入IP文件
   *
   * @param ipAddress
   * @return
   */
  private boolean writeIpAddress(List<String> ipAddress) {
    // Returns false, so the program is never started, when no address is given or none passes
    // Utils.validateIPAddress.
    if (ipAddress == null || ipAddress.isEmpty()) {
      return false;
    }
    File file = new File(ip);
    if (!file.getParentFile().exists()) {
      //noinspection ResultOfMethodCallIgnored
      file.getParentFile().mkdirs();
    }
    StringBuilder builder = new StringBuilder();
    for (String ip : ipAddress) {
      if (Utils.validateIPAddress(ip)) {
        builder.append(ip).append("\r\n");
      }
    }
    if (builder.length() == 0) {
      return false;
    }
    try {
      // Drops the final "\r\n" so the file ends on the last address; e.g. "a\r\nb\r\n" is written
      // as "a\r\nb". The charset comes from the parent factory.
      FileUtils.writeStringToFile(file, builder.substring(0, builder.length() - 2), charset);
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;
  }

  //计重单位值：未设置或为0时为4，否则为10
  private int getWeightUnitValue(Integer weightType) {
    return weightType == null || weightType == 0 ? 4 : 10;
  }

  @Override
  protected ElectronicScaleDataDto commodityToScaleData(Commodity commodity, ElectronicScale electronicScale) {
    ElectronicScaleDataDto dataDto = super.commodityToScaleData(commodity, electronicScale);
    // Weighing type 1 gets the unit label "PCS(KG)"; other types keep the label the parent built.
    if (dataDto.getWeighingType() == 1) {
      dataDto.setWeighUnit("PCS(KG)");
    }
    return dataDto;
  }

  private void writeData(List<ElectronicScaleDataDto> datas) throws Exception {
    File file = new File(dataPath);
    if (!file.getParentFile().exists()) {
      //noinspection ResultOfMethodCallIgnored
      file.getParentFile().mkdirs();
    }
    StringBuilder builder = new StringBuilder("");
    for (ElectronicScaleDataDto data : datas) {
      // 每行以制表符分隔：商品名称、plu编号、plu编号减1、条码、条码编号、单价、计重单位值、部门号、皮重……
      builder.append(data.getName()).append("\t").append(data.getPluNo()).append
              ("\t").append(Integer.parseInt(data.getPluNo()) - 1).append("\t").append(data.getBarCode()).append("\t").
              append(data.getBarCodeNo()).append("\t").
              append(Utils.formatMoney(data.getRetailPrice()).replaceAll("\\.", "").replaceAll(",", "")).append("\t").
              append(getWeightUnitValue(data.getWeighingType())).append("\t")
              .append(data.getDeptNo()).append("\t").append(data.getTare()).append("\t").append("0").append("\t").append(data.getWeighingType())
              .append("\t").append("0").append("\t")
              .append("0").append("\t").append("0").append("\t").append("0").append("\t").append("0").append("\t").append("0").append("\t").append("0").append("\t")
              .append(data.getLabelNo()).append("\t").append("0").append("\t").append("0").append("\t").append("\r\n");
    }
    // The whole file is rewritten once with every row; an empty list leaves it empty.
    FileUtils.writeStringToFile(file, builder.toString(), charset);
  }

  @Override
  protected boolean doDownloadData(ElectronicScale electronicScale, List<ElectronicScaleDataDto> electronicScaleDatas) {
    try {
      // The data file is written before the IP list is checked, so it is rewritten even when the
      // download stops for lack of valid addresses.
      writeData(electronicScaleDatas);
      // The scale's address field may hold several comma-separated addresses, each written on its
      // own line.
      if (!writeIpAddress(Arrays.asList(electronicScale.getIpAddress().split(",")))) {
        return false;
      }
      return execute();
    } catch (Exception e) {
      log.error(e.getMessage());
      e.printStackTrace();
    }
    return false;
  }

  private static boolean execute() throws Exception {
    Runtime runtime = Runtime.getRuntime();
    final Process process = runtime.exec(exe);
    // Both output streams are drained on separate threads so the child process cannot stall on a
    // full pipe while waitFor is blocking.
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
    // On timeout the process is killed and a RuntimeException is thrown; doDownloadData catches it
    // and returns false.
    if (process.waitFor(180, TimeUnit.SECONDS)) {
      int exitValue = process.exitValue();
      log.info("exit:" + exitValue);
      process.destroy();
      return exitValue == 0;
    } else {
      process.destroyForcibly();
      throw new RuntimeException("下传超时");
    }
  }

  /**
   * Runs the program against whatever data and IP files already exist, without writing them first.
   */
  public static void main(String[] args) {
    try {
      System.err.println(execute());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
