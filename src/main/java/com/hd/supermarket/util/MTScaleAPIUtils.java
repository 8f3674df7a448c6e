/*
 * Sends product records and preset-key layouts to networked electronic scales through a native
 * scale library reached by JNA. When the class loads, a static block loads a fixed list of DLLs in
 * order, and any DLL that cannot be loaded clears the ready flag. executeData and executePlu
 * follow the same sequence. Each builds JSON trees with its private helpers and turns them into
 * XML files in a shared Input folder under resources\MTScaleAPI. It then writes a task file that
 * points at the device list and calls ExecuteTaskInFile synchronously. Finally it reads
 * TaskResult.xml back to turn an Error status into a message. The generated files stay on disk
 * between calls, and when isUpdate is false both methods reuse any existing command and data
 * files.
 */
package com.hd.supermarket.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.Config;
import com.hd.supermarket.model.ElectronicScale;
import com.hd.supermarket.model.dto.ElectronicScaleDataDto;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MTScaleAPIUtils {

    private static final Logger logger = LoggerFactory.getLogger(MTScaleAPIUtils.class);

    /**
     * 是否加载成功
     */
    private static boolean ready = true;

    static {
        // Loaded left to right, so each DLL's position in this list is the order it enters the
        // process; the native entry library comes last.
        String dlls = "mfc100.dll,msvcp100.dll,msvcr100.dll,Platform.dll,MTEncrypt.dll," +
                "MTXML.dll,MTZip.dll,MTLogger.dll,MTSTDData.dll,MTConfiguration.dll,MTScaleKeyData.dll," +
                "Framework.dll,MTCommonScaleAPI.dll,MTScaleAPI.dll";
        String[] split = dlls.split(",");
        for (String dll : split) {
            // Every entry in the list ends with ".dll", so this check passes for all of them.
            if (dll.endsWith(".dll")) {
                try {
                    // First attempt: resolve the DLL by name through the JVM's library search
                    // path.
                    System.loadLibrary(dll);
                } catch (Throwable e) {
                    // 从资源目录复制到临时目录后再加载
                    try {
                        // Fallback: copy the DLL from resources\MTScaleAPI under the working
                        // directory into the JVM temp directory and load it by absolute path.
                        String userDir = System.getProperty("java.io.tmpdir");
                        fromJarToFs(getPath("", dll), userDir + dll);
                        System.load(userDir + dll);
                    } catch (Throwable e2) {
                        // A failure is only logged and recorded in ready; the loop keeps going, so
                        // the later DLLs are still tried and ready stays false for the life of the
                        // class.
                        logger.error(e2.getMessage());
                        ready = false;
                    }
                }
            }
        }
    }


    /**
     * 判断电子秤库是否加载成功
     *
     * @return 是否加载成功
     */
    public static boolean isReady() {
        // Both conditions must hold: every DLL in the static list loaded, and MTScaleAPI.dll
        // exists under the working directory's resources\MTScaleAPI folder.
        if (!ready) {
            return false;
        }
        String exePath = Config.USER_DIR.concat("\\resources\\MTScaleAPI\\MTScaleAPI.dll");
        return new File(exePath).exists();
    }

    /**
     * Instead of the fixed list, tries every .dll file found in the resources\MTScaleAPI folder,
     * using the same two-step load as the static block, and prints the names in the order they
     * loaded.
     */
    private void test() {
        String path = getPath("", "");
        File file = new File(path);
        File[] files = file.listFiles();
        // The queue holds DLLs that failed on both attempts; the list holds successful loads in
        // the order they happened.
        Queue<String> queue = new LinkedList<>();
        List<String> list = new ArrayList<>();
        // Files are taken in whatever order listFiles returns them, so a DLL may come up before
        // the libraries it needs.
        for (File f : files) {
            String dll = f.getName();
            if (dll.endsWith(".dll")) {
                try {
                    System.loadLibrary(dll);
                    list.add(dll);
                } catch (Throwable e) {
                    try {
                        String userDir = System.getProperty("java.io.tmpdir");
                        fromJarToFs(getPath("", dll), userDir + dll);
                        System.load(userDir + dll);

                        list.add(dll);
                    } catch (Throwable e2) {
                        queue.offer(dll);
                        System.err.println(e2.getMessage());
                        logger.error("Could not load " + dll + " from local file system or from inside JAR");
                    }
                }
            }
        }
        // 加载失败的库重新排队，直到依赖都已加载
        while (queue.size() > 0) {
            // A DLL that fails again is offered back to the tail of the queue, so it is retried
            // only after every other queued DLL has had another turn.
            String dll = queue.poll();
            try {
                System.loadLibrary(dll);
                list.add(dll);
            } catch (Throwable e) {
                try {
                    String userDir = System.getProperty("java.io.tmpdir");
                    fromJarToFs(getPath("", dll), userDir + dll);
                    System.load(userDir + dll);

                    list.add(dll);
                } catch (Throwable e2) {
                    queue.offer(dll);
                    System.err.println(e2.getMessage());
                    logger.error("Could not load " + dll + " from local file system or from inside JAR");
                }
            }
        }
        // Prints the successful load order, which can serve as a working order for the fixed list
        // in the static block.
        System.err.println(String.join(",", list));
    }

    /**
     * Copies a file that already exists on disk at resource to filePath, replacing any earlier
     * copy.
     */
    private static void fromJarToFs(String resource, String filePath) throws IOException {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            File file = new File(filePath);
            // An old copy is deleted first; if the delete fails, no copy is attempted and the
            // error is reported.
            if (file.exists()) {
                boolean success = file.delete();
                if (!success) {
                    throw new IOException("Could not delete file: " + filePath);
                }
            }
            File res = new File(resource);
            // A missing source is reported with the destination path in the message, not the
            // source path.
            if (!res.exists()) {
                throw new IOException("文件不存在: " + filePath);
            }
            is = FileUtils.openInputStream(res);
            os = new FileOutputStream(filePath);
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            // Any failure in the try block is rethrown as one IOException naming the source
            // resource, with the first error attached as its cause.
            throw new IOException("FromJarToFileSystem could not load DLL: " + resource, e);
        } finally {
            // Both streams are closed here whether or not the copy succeeded; either may still be
            // null if the failure came before it was opened.
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * 获取路径
     *
     * @param folder 文件夹
     * @param dll    dll文件名
     * @return 路径
     */
    private static String getPath(String folder, String dll) {
        // Example: getPath("TestData\\File\\Input", "Task.xml") gives USER_DIR +
        // "\\resources\\MTScaleAPI\\TestData\\File\\Input\\Task.xml", while an empty folder gives
        // USER_DIR + "\\resources\\MTScaleAPI\\" + dll.
        String exePath = Config.USER_DIR.concat("\\resources\\");
        if (Utils.isNotEmpty(folder)) {
            return exePath + "MTScaleAPI\\" + folder + "\\" + dll;
        } else {
            return exePath + "MTScaleAPI\\" + dll;
        }
    }

    /**
     * 电子秤库
     */
    public interface MTScaleAPI extends Library {

        /**
         * JNA binds the "MTScaleAPI" library when the interface is first initialized, which
         * happens at the first INSTANCE access inside executeData or executePlu, after the static
         * block has tried to load the DLLs.
         */
        MTScaleAPI INSTANCE = Native.loadLibrary("MTScaleAPI", MTScaleAPI.class);


        /**
         * 传秤
         *
         * @param taskID     任务ID
         * @param xmlTask    xml任务指令文件
         * @param outputFile output文件路径
         * @param isSync     是否同步
         * @return 是否成功
         */
        boolean ExecuteTaskInFile(String taskID, String xmlTask, String outputFile, boolean isSync);
    }


    /**
     * 传输商品数据
     *
     * @param scale    电子秤
     * @param dataList 数据列表
     * @param isUpdate 是否重新生成数据文件
     * @return 错误信息，成功时为空
     */
    public static String executeData(ElectronicScale scale,List<ElectronicScaleDataDto> dataList,boolean isUpdate) {
        // Nothing is written and nothing is sent; the empty string is the same value returned on
        // success.
        if (Utils.isEmpty(dataList)) {
            return "";
        }
        // A new random task ID is created for each call and is used both in the task XML and in
        // the native call.
        String taskID = UUID.randomUUID().toString();
        final String  xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        String msg = "";
        // Relative folder under resources\MTScaleAPI; getPath turns each file name below into a
        // full path inside it.
        String inputPath = "TestData\\File\\Input";
        try {
            String outputPath = getPath("TestData\\File\\Output", "TaskResult.xml");
            //1、设备列表
            String devicePath = getPath(inputPath,"DeviceList.xml");
            // Creates the Input and Output folders if they are missing, so the file writes and the
            // native output step have somewhere to put their files.
            File file = new File(devicePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                file = null;
            }
            file = new File(outputPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                file = null;
            }

            // 2、DataFile属性
            String testScaleDataFilePath = getPath(inputPath,"TestScaleDataFile.xml");
            File xmlFile = new File(testScaleDataFilePath);
            // The command file is rebuilt when isUpdate is true or the file is missing. Otherwise
            // the file already on disk is used as it is, including one last written by executePlu
            // with CommandText PresetDefinition.
            boolean doUpdate = isUpdate || !xmlFile.exists();
            if(doUpdate){
                JSONObject dateCommand = new JSONObject();
                dateCommand.put("CommandID","TestCommandID");
                // "Item" pairs this command with the Data/Item tree that dataToJson produces;
                // executePlu writes "PresetDefinition" here instead.
                dateCommand.put("CommandText","Item");
                dateCommand.put("Control","Update");
                // Names the data file written below by its bare name, so the two files must sit in
                // the same Input folder.
                dateCommand.put("DataFile","TestCommandDataFile.xml");
                dateCommand.put("ClearData","false");
                JSONObject commands = new JSONObject();
                commands.put("Command",dateCommand);

                JSONObject testScaleDataFile = new JSONObject();
                testScaleDataFile.put("Commands",commands);
                // Commands ---》 Command ---》 CommandID、CommandText、Control、DataFile、ClearData

                //写入文件
                FileUtils.writeStringToFile(xmlFile,xml + XMLUtils.jsonToXml(testScaleDataFile),Charset.forName("UTF-8"));
            }

            // 商品数据TestCommandDataFile.xml
            String testCommandDataFilePath = getPath(inputPath,"TestCommandDataFile.xml");
            xmlFile = new File(testCommandDataFilePath);
            // The same isUpdate-or-missing rule applies to the data file, so when isUpdate is
            // false an existing data file is sent again and dataList is used only for the empty
            // check.
            doUpdate = isUpdate || !xmlFile.exists();
            if(doUpdate){
                JSONObject dataJson = dataToJson(dataList);
                FileUtils.writeStringToFile(xmlFile,xml + XMLUtils.jsonToXml(dataJson),Charset.forName("UTF-8"));
            }

            //电子秤内容
            xmlFile = new File(devicePath);
            JSONObject deviceJson = electronicScaleToJson(scale,"TestScaleDataFile.xml");
            FileUtils.writeStringToFile(xmlFile,xml + XMLUtils.jsonToXml(deviceJson),Charset.forName("UTF-8"));




            // The task points at DeviceList.xml by bare name but gives OutputFile as a full path.
            // TaskType is always "0".
            JSONObject MTTask = new JSONObject();
            MTTask.put("TaskID",taskID);
            MTTask.put("TaskType","0");
            MTTask.put("DataFile","DeviceList.xml");
            MTTask.put("OutputFile",outputPath);

            // MTTask ---》 TaskID、TaskType、DataFile、OutputFile
            JSONObject xmlObj = new JSONObject();
            xmlObj.put("MTTask",MTTask);
            String xmlTask = XMLUtils.jsonToXml(xmlObj);
            String taskPath = getPath(inputPath, "Task.xml");
            //工作任务xml
            FileUtils.writeStringToFile(new File(taskPath),xml + xmlTask,Charset.forName("UTF-8"));

            //传秤
            if (!MTScaleAPI.INSTANCE.ExecuteTaskInFile(taskID, taskPath, outputPath,true)) {
                return "传秤失败";
            }

            //一些校验，如果出现问题，记得查看传输生成的 TaskResult.xml
            JSONObject result = XMLUtils.parseFile(outputPath);
            // A false return from the native call is reported as a failure; otherwise the outcome
            // comes from TaskResult.xml.
            logger.info(result.toJSONString());
            // Only the status "Error" produces a message; any other status leaves msg empty, which
            // means success.
            if(result.getString("TaskStatus").equals("Error")){
                msg = result.getString("ErrorMessage");
                // Error messages that start with "Connect Error" are replaced with a fixed
                // localized connection message; all other error text is returned as the library
                // gave it.
                if(msg.startsWith("Connect Error")){
                    msg = "连接异常";
                }
            }
            return msg;
        } catch (Exception e) {
            // Any exception, from file writing through XML parsing, is logged with its stack
            // trace, and its message becomes the result.
            msg = e.getMessage();
            logger.error("传秤异常", e);
            return msg;
        }
    }







    /**
     * 传输PLU按键数据
     *
     * @param scale    电子秤
     * @param dataList 数据列表
     * @param isUpdate 是否重新生成数据文件
     * @return 错误信息，成功时为空
     */
    public static String executePlu(ElectronicScale scale,List<ElectronicScaleDataDto> dataList,boolean isUpdate) {
        // Same flow as executeData; the differences are the command text and the data file, which
        // here holds preset keys built by dataPluToJson.
        if (Utils.isEmpty(dataList)) {
            return "";
        }
        String taskID = UUID.randomUUID().toString();
        final String  xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        String msg = "";
        String inputPath = "TestData\\File\\Input";
        try {
            String outputPath = getPath("TestData\\File\\Output", "TaskResult.xml");
            //1、设备列表
            String devicePath = getPath(inputPath,"DeviceList.xml");
            File file = new File(devicePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                file = null;
            }
            file = new File(outputPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
                file = null;
            }

            // 2、DataFile属性
            String testScaleDataFilePath = getPath(inputPath,"TestScaleDataFile.xml");
            File xmlFile = new File(testScaleDataFilePath);
            boolean doUpdate = isUpdate || !xmlFile.exists();
            if(doUpdate){
                JSONObject dateCommand = new JSONObject();
                dateCommand.put("CommandID","TestCommandID");
                // Selects the preset-key definition; the data file written below wraps its keys in
                // a Data/PresetDefinition tree to match.
                dateCommand.put("CommandText","PresetDefinition");
                dateCommand.put("Control","Update");
                dateCommand.put("DataFile","TestCommandDataFile.xml");
                dateCommand.put("ClearData","false");
                JSONObject commands = new JSONObject();
                commands.put("Command",dateCommand);

                JSONObject testScaleDataFile = new JSONObject();
                testScaleDataFile.put("Commands",commands);
                //写入文件
                FileUtils.writeStringToFile(xmlFile,xml + XMLUtils.jsonToXml(testScaleDataFile),Charset.forName("UTF-8"));
            }

            // 按键数据TestCommandDataFile.xml
            String testCommandDataFilePath = getPath(inputPath,"TestCommandDataFile.xml");
            xmlFile = new File(testCommandDataFilePath);
            // As in executeData, when isUpdate is false an existing key file is reused, even one
            // that holds item data written by executeData.
            doUpdate = isUpdate || !xmlFile.exists();
            if(doUpdate){
                JSONObject dataJson = dataPluToJson(dataList);
                FileUtils.writeStringToFile(xmlFile,xml + XMLUtils.jsonToXml(dataJson),Charset.forName("UTF-8"));
            }//电子秤内容
            // The device list is always rewritten from the scale argument, exactly as in
            // executeData.
            xmlFile = new File(devicePath);
            JSONObject deviceJson = electronicScaleToJson(scale,"TestScaleDataFile.xml");
            FileUtils.writeStringToFile(xmlFile,xml + XMLUtils.jsonToXml(deviceJson),Charset.forName("UTF-8"));




            JSONObject MTTask = new JSONObject();
            MTTask.put("TaskID",taskID);
            MTTask.put("TaskType","0");
            MTTask.put("DataFile","DeviceList.xml");
            MTTask.put("OutputFile",outputPath);

            // MTTask ---》 TaskID、TaskType、DataFile、OutputFile
            JSONObject xmlObj = new JSONObject();
            xmlObj.put("MTTask",MTTask);
            String xmlTask = XMLUtils.jsonToXml(xmlObj);
            String taskPath = getPath(inputPath, "Task.xml");
            //工作任务xml
            FileUtils.writeStringToFile(new File(taskPath),xml + xmlTask,Charset.forName("UTF-8"));

            //传秤
            if (!MTScaleAPI.INSTANCE.ExecuteTaskInFile(taskID, taskPath, outputPath,true)) {
                return "传秤失败";
            }

            //一些校验，如果出现问题，记得查看传输生成的 TaskResult.xml
            JSONObject result = XMLUtils.parseFile(outputPath);
            // The result file is checked the same way as in executeData, including the mapping of
            // "Connect Error" messages.
            if(result.getString("TaskStatus").equals("Error")){
                msg = result.getString("ErrorMessage");
                if(msg.startsWith("Connect Error")){
                    msg = "连接异常";
                }
            }
            return msg;
        } catch (Exception e) {
            msg = e.getMessage();
            logger.error("传秤异常", e);
            return msg;
        }
    }








    /**
     * Builds preset keys from the size of dataList alone; no fields of the DTOs are read. At most
     * 154 keys are made: 77 on page 1 and 77 on page 2, and any further entries are ignored.
     */
    private static JSONObject dataPluToJson(List<ElectronicScaleDataDto> dataList){
        JSONObject presetPage = new JSONObject();
        presetPage.put("ID",1);



        JSONArray array = new JSONArray();

        // 第一页最多77个按键
        for (int i = 0; i < dataList.size() && i < 77; i++) {
            // Keys fill a grid ten columns wide, row by row. For example, i = 23 gives KeyNo 24,
            // row 3, column 4.
            int column = i % 10 + 1;
            int row = i / 10 + 1;
            JSONObject dataObj = new JSONObject();
            dataObj.put("PageID",1);
            dataObj.put("Type","PLU");
            dataObj.put("KeyNo",i + 1);
            dataObj.put("Row",row);
            dataObj.put("Column",column);
            dataObj.put("Level",1);
            // KeyCount is always 77 on both pages, whatever the list size.
            dataObj.put("KeyCount",77);
            // Destination is set equal to KeyNo, so key n points to n.
            dataObj.put("Destination",i + 1);
            JSONObject title = new JSONObject();
            // The title carries only a language attribute and no text.
            title.put("@Language","zho");
            dataObj.put("Title",title);
            array.add(dataObj);
        }

        // 第二页
        for (int i = 77; i < dataList.size() && i < 154; i++) {
            // Page 2 restarts the grid at row 1, column 1 but keeps counting KeyNo. For example, i
            // = 77 gives KeyNo 78 at row 1, column 1, and i = 153 gives KeyNo 154 at row 8, column
            // 7.
            int column = (i - 77) % 10 + 1;
            int row = (i - 77) / 10 + 1;
            JSONObject dataObj = new JSONObject();
            dataObj.put("PageID",2);
            dataObj.put("Type","PLU");
            dataObj.put("KeyNo",i + 1);
            dataObj.put("Row",row);
            dataObj.put("Column",column);
            dataObj.put("Level",1);
            dataObj.put("KeyCount",77);
            dataObj.put("Destination",i + 1);
            JSONObject title = new JSONObject();
            title.put("@Language","zho");
            dataObj.put("Title",title);
            array.add(dataObj);
        }

        JSONObject presetDefinition = new JSONObject();
        presetDefinition.put("PresetPage",presetPage);
        presetDefinition.put("PresetKey",array);

        JSONObject itemObj = new JSONObject();
        itemObj.put("PresetDefinition",presetDefinition);

        JSONObject obj = new JSONObject();
        obj.put("Data",itemObj);
        return obj;
    }








    /**
     * Builds one Item entry for each DTO, in list order, and nests them under Data/Item.
     */
    private static JSONObject dataToJson(List<ElectronicScaleDataDto> dataList){
        JSONArray array = new JSONArray();
        dataList.forEach(data -> {
            JSONObject dataObj = new JSONObject();
            // The barcode fills both PLU and AlternativeItemID; the BarcodeID element below takes
            // getBarCodeNo instead.
            dataObj.put("PLU",data.getBarCode());
            dataObj.put("DepartmentID",data.getDeptNo());



            JSONObject AlternativeItemID = new JSONObject();
            AlternativeItemID.put("AlternativeItemID",data.getBarCode());
            dataObj.put("AlternativeItemIDs",AlternativeItemID);

            JSONObject description = new JSONObject();
            description.put("@ID",0);
            description.put("@Language","zho");
            description.put("@Type","ItemName");
            description.put("@Index",0);
            description.put("@@value",data.getName());
            JSONObject descriptions = new JSONObject();
            descriptions.put("Description",description);
            dataObj.put("Descriptions",descriptions);



            JSONObject itemPrice = new JSONObject();
            itemPrice.put("@Index",0);
            // A positive weighingType prices the item per piece ("PCS"); zero or less prices it
            // per kilogram ("KGM"). For example, 1 gives PCS and 0 gives KGM.
            itemPrice.put("@UnitOfMeasureCode",Utils.greaterZero(data.getWeighingType())?"PCS":"KGM");
            itemPrice.put("@PriceOverrideFlag",true);
            itemPrice.put("@DiscountFlag",true);
            itemPrice.put("@Quantity",0);
            itemPrice.put("@Currency","CNY");
            itemPrice.put("@UnitDes",data.getPackingUnit());
            // The retail price is passed through unchanged, in CNY, with the override and discount
            // flags always set to true.
            itemPrice.put("@@value",data.getRetailPrice());
            JSONObject itemPrices = new JSONObject();
            itemPrices.put("ItemPrice",itemPrice);
            dataObj.put("ItemPrices",itemPrices);

            JSONObject BarcodeID = new JSONObject();
            BarcodeID.put("BarcodeID",data.getBarCodeNo());
            dataObj.put("Barcodes",BarcodeID);


            // 定量设置
            JSONObject FixedQuantity = new JSONObject();
            // Counted items use "PCS"; weighed items take the DTO's own weigh unit. The fixed
            // quantity is always 10.
            FixedQuantity.put("@UnitOfMeasureCode",(Utils.greaterZero(data.getWeighingType())?"PCS":data.getWeighUnit()));
            FixedQuantity.put("@@value",10);
            dataObj.put("FixedQuantity",FixedQuantity);




            // 追溯标志
            dataObj.put("TraceabilityFlag",false);


            // 标签格式
            JSONObject LabelFormatID = new JSONObject();
            LabelFormatID.put("@Index",0);
            // Only one label format is sent, at index 0, taken from the DTO's label number.
            LabelFormatID.put("@@value",data.getLabelNo());
            JSONObject LabelFormats = new JSONObject();
            LabelFormats.put("LabelFormatID",LabelFormatID);
            dataObj.put("LabelFormats",LabelFormats);


            JSONObject CategoryIDs = new JSONObject();
            // The category comes from the big-category ID only.
            CategoryIDs.put("CategoryID",data.getBigCategoryId());
            dataObj.put("CategoryIDs",CategoryIDs);



            array.add(dataObj);
        });



        JSONObject itemObj = new JSONObject();
        itemObj.put("Item",array);

        JSONObject obj = new JSONObject();
        obj.put("Data",itemObj);
        return obj;
    }



    private static JSONObject electronicScaleToJson(ElectronicScale scale,String dataFile){

        JSONObject scaleObj = new JSONObject();
        // An empty device ID or scale number falls back to "1".
        scaleObj.put("DeviceID",Utils.isNotEmpty(scale.getDeviceId()) ? scale.getDeviceId() : "1");
        scaleObj.put("ScaleNo",(Utils.isNotEmpty(scale.getScaleNo()) ? scale.getScaleNo() : "1"));
        scaleObj.put("ScaleType",Utils.initValue(scale.getScaleType()));

        String connectType =  Utils.initValue(scale.getConnectType());
        // 未配置时默认网络连接
        if ( Utils.isEmpty(connectType)){
            connectType = "Network";
        }

        scaleObj.put("ConnectType",connectType);
        JSONObject networkParams = new JSONObject();
        // The connect type is stored twice: as the scale's ConnectType and as the @Type attribute
        // of the network parameters.
        networkParams.put("@Type",connectType);
        networkParams.put("@Address",scale.getIpAddress());
        // Concatenating with "" sends the port as a string; the decimal digit count below is
        // converted the same way.
        networkParams.put("@Port",scale.getPort()+"");
        JSONObject connectParams = new JSONObject();
        connectParams.put("NetworkParams",networkParams);
        scaleObj.put("ConnectParams", connectParams);

        // Links this scale to the command file by bare name; both callers pass
        // "TestScaleDataFile.xml".
        scaleObj.put("DataFile",dataFile);
        scaleObj.put("DecimalDigits",scale.getPriceDecimal()+"");
        // The Scale array always holds exactly one entry, so each task targets a single scale.
        JSONArray scaleArray = new JSONArray();
        scaleArray.add(scaleObj);

        JSONObject device = new JSONObject();
        device.put("Scale",scaleArray);

        JSONObject obj = new JSONObject();
        obj.put("Devices",device);
        return obj;
    }

}
