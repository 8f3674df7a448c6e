/*
 * Drives a weighing-scale SDK through JNA: MTScaleAPI loads the native library when the interface
 * is first used and maps every String parameter and return value to a wide string. stringSend
 * builds an MTTask XML tree with XMLUtils, with one Scale, one Command and one Item filled by
 * elementItemSet. It then passes the task ID and the serialized XML to ExecuteTaskInStringW
 * synchronously and prints the result. fileSend passes an input and an output XML file path
 * instead. close hands a result string back to the SDK and then releases it.
 */
package com.hd.supermarket.dll;

import com.hd.supermarket.common.App;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.util.XMLUtils;
import com.sun.jna.Library;
import com.sun.jna.DefaultTypeMapper;
import com.sun.jna.FromNativeContext;
import com.sun.jna.Native;
import com.sun.jna.ToNativeContext;
import com.sun.jna.TypeConverter;
import com.sun.jna.WString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;

import org.dom4j.Document;
import org.dom4j.Element;

public class MTScaleKey {
    /**
     * 加载dll
     */
    public interface MTScaleAPI extends Library{
        String filePath = App.DllConstant.MT_SCALE_API_DLL_PATH;
        /**
         * The type-mapper option makes JNA send each String argument, and read each String return,
         * of the W-suffixed functions below through wideStringMapper rather than its default
         * byte-string conversion.
         */
        MTScaleAPI INSTANCE = Native.loadLibrary(filePath,MTScaleAPI.class,
                Collections.singletonMap(Library.OPTION_TYPE_MAPPER, wideStringMapper()));
        /**
         * 功能:执行任务
         * 参数：szTaskID [in] 任务ID，每次下发新数据时不要使用重复的任务ID
         * 参数：szInputFile [in] XML输入文件路径，绝对路径
         * 参数：szOutputFile [in] XML结果文件路径，绝对路径
         * 参数：bSynch [in] 是否以同步方式执行，true:同步调用,false:异步调用
         * 返回：Boolean,true=成功,false=失败
         */
        Boolean ExecuteTaskInFileW(String szTaskID,String szInputFile,String szOutputFile,Boolean bSynch);
        /**
         * 功能:执行任务
         * 参数：szTaskID [in] 任务ID，每次下发新数据时不要使用重复的任务ID
         * 参数：szInput [in] 任务的完整XML数据，字符串格式
         * 参数：bSynch [in] 是否以同步方式执行，true:同步调用,false:异步调用
         * 返回：字符串，JSON格式
         */
        String ExecuteTaskInStringW(String szTaskID,String szInput,Boolean bSynch);
        /**
         * 功能:查询任务
         * 参数：szTaskID [in] 任务ID
         * 返回：字符串，JSON格式
         */
        String QueryTaskW(String szTaskID);
        /**
         * 功能:取消任务
         * 参数：szTaskID [in] 任务ID
         * 返回：boolean
         */
        boolean CancelTaskW(String szTaskID);
        /**
         * 功能:查询状态
         * 返回：字符串，JSON格式
         */
        String QueryStatusW(String szTaskID);
        /**
         * 功能:释放内存(删除一个sdk创建的字符串)
         */
        void Free(String data);
        /**
         * 功能:释放资源
         */
        void Release();
    }

    /**
     * Only the in-memory string variant runs here; fileSend is not called.
     */
    public static void main(String[] args) throws IOException {
        stringSend();
    }

    /**
     * The converter runs in both directions: toNative wraps a Java String in a WString, and
     * fromNative turns the native value back into a String with toString. A null value stays null
     * either way, so a null argument reaches the SDK as a null pointer.
     */
    private static DefaultTypeMapper wideStringMapper() {
        DefaultTypeMapper mapper = new DefaultTypeMapper();
        mapper.addTypeConverter(String.class, new TypeConverter() {
            public Object toNative(Object value, ToNativeContext context) {
                return value == null ? null : new WString((String) value);
            }
            public Object fromNative(Object value, FromNativeContext context) {
                return value == null ? null : value.toString();
            }
            // Declaring WString as the native type is what tells JNA to marshal these values as
            // wide-character pointers.
            public Class<?> nativeType() {
                return WString.class;
            }
        });
        return mapper;
    }

    /**
     * Per the Free doc, result should be a string the SDK itself returned. Free runs before
     * Release, so the string is handed back while the SDK is still initialized.
     */
    public static void close(String result){
        MTScaleAPI.INSTANCE.Free(result);
        MTScaleAPI.INSTANCE.Release();
    }

    /**
     * A fresh UUID per call follows the documented rule that task IDs must not repeat for new
     * data. The SDK reads the task from the input file and writes its result to the output file.
     */
    public static void fileSend(){
        String szTaskID = Utils.generateUUID();
        String szInputFile = "D:\\app\\superMarket\\SupermarketManage\\resources\\MTScaleKey\\TestData\\File\\Input\\Task.xml";
        String szOutputFile = "D:\\app\\superMarket\\SupermarketManage\\resources\\MTScaleKey\\TestData\\File\\Output\\TaskResult.xml";
        Boolean bSynch = true;

        // All three values pass through Utils.stringToUnicode first. The mapper then wraps each
        // result as a WString.
        String taskId = Utils.stringToUnicode(szTaskID);
        String inputFile = Utils.stringToUnicode(szInputFile);
        String outputFile = Utils.stringToUnicode(szOutputFile);

        // Only a success flag comes back here; the detailed result is left in the output file.
        Boolean result = MTScaleAPI.INSTANCE.ExecuteTaskInFileW(taskId, inputFile, outputFile,bSynch);
        System.out.println(result);
    }

    public static void stringSend() throws UnsupportedEncodingException {
        // The same id becomes both the TaskID element and the szTaskID argument, so the XML and
        // the call refer to one task.
        String id = "2e7f29ba54db45f99ff24b013db28e3c";

        Document document = XMLUtils.createDocument();
        // 创建一个MTTask元素
        Element mtTask = XMLUtils.createXmlElement(document, "MTTask");

        // 添加TaskID元素
        XMLUtils.addSubElement(mtTask,  "TaskID", id);
        // 添加TaskType元素
        XMLUtils.addSubElement(mtTask,  "TaskType", 0);

        // Nesting built here: MTTask, then Scales, Scale, Commands, Command, Data and finally
        // Item.
        Element elementScales = XMLUtils.addSubElement(mtTask,  "Scales");
        // 创建一个Scale元素
        Element elementScale = XMLUtils.addSubElement(elementScales,  "Scale");

        XMLUtils.addSubElement(elementScale,  "DeviceID", 5);
        XMLUtils.addSubElement(elementScale,  "ScaleNo", 5);
        XMLUtils.addSubElement(elementScale,  "ScaleType", "RL00");
        XMLUtils.addSubElement(elementScale,  "DecimalDigits", 2);
        XMLUtils.addSubElement(elementScale,  "ConnectType", "Network");
        String[] connectParamsKey = new String[]{"Type", "Address", "Port"};
        String[] connectParamsValue = new String[]{"Network", "192.168.3.5", "3001"};
        Element connectParams = XMLUtils.addSubElement(elementScale,  "ConnectParams");
        // The key and value arrays are given in matching order, so Type, Address and Port each
        // line up with the value at the same index on the NetworkParams element.
        XMLUtils.addAttribute(connectParams,"NetworkParams", connectParamsKey, connectParamsValue);

        Element elementCommands = XMLUtils.addSubElement(elementScale,  "Commands");
        Element elementCommand = XMLUtils.addSubElement(elementCommands,  "Command");
        XMLUtils.addSubElement(elementCommand,  "CommandID", "plusOne");
        XMLUtils.addSubElement(elementCommand,  "CommandText", "item");
        XMLUtils.addSubElement(elementCommand,  "Control", "Update");
        XMLUtils.addSubElement(elementCommand,  "ClearData", "false");

        Element elementData = XMLUtils.addSubElement(elementCommand,  "Data");
        Element elementItem = XMLUtils.addSubElement(elementData,  "Item");

        // The product fields of the single Item are filled in separately, keeping this method to
        // the scale and command structure.
        elementItemSet(elementItem);

        // Settings carries one Setting whose Name and Value are both empty strings.
        Element elementSettings = XMLUtils.addSubElement(mtTask,  "Settings");
        Element elementSetting = XMLUtils.addSubElement(elementSettings,  "Setting");
        XMLUtils.addSubElement(elementSetting,  "Name", "");
        XMLUtils.addSubElement(elementSetting,  "Value", "");

        System.out.println(document.asXML());

        // Both the ID and the full XML text pass through Utils.stringToAscii. The mapper then
        // wraps them as wide strings for the call.
        String taskId = Utils.stringToAscii(id);
        String input = Utils.stringToAscii(document.asXML());

        System.out.println(taskId);
        System.out.println(input);

        // Passing true makes the call synchronous. Per the interface doc, the return is a JSON
        // string created by the SDK, which close(result) can hand back through Free.
        String result = MTScaleAPI.INSTANCE.ExecuteTaskInStringW(taskId,input,true);
        System.out.println(result);
    }


    /**
     * Adds the child elements of one Item in a fixed order, from PLU down to an empty
     * Barcodes/BarcodeID.
     */
    public static void elementItemSet(Element itemElement){
        XMLUtils.addSubElement(itemElement,  "PLU", "50010");
        XMLUtils.addSubElement(itemElement,  "DepartmentID", "0");

        Element alternativeItemIDs = XMLUtils.addSubElement(itemElement,  "AlternativeItemIDs");
        XMLUtils.addSubElement(alternativeItemIDs,  "AlternativeItemID", 1);

        Element descriptions = XMLUtils.addSubElement(itemElement,  "Descriptions");
        String[] setDescriptionParamsKey = new String[]{"ID", "Language", "Type", "Index"};
        String[] setDescriptionParamsValue = new String[]{"0", "zho", "ItemName", "0"};
        // This five-argument addAttribute overload also takes the element's text, here the item
        // name for the Description entry.
        XMLUtils.addAttribute(descriptions,"Description", setDescriptionParamsKey, setDescriptionParamsValue, "发如雪");

        Element categoryIDs = XMLUtils.addSubElement(itemElement,  "CategoryIDs");
        XMLUtils.addSubElement(categoryIDs,  "CategoryID", 0);

        XMLUtils.addSubElement(itemElement,  "ItemGroupID", 1);

        Element itemPrices = XMLUtils.addSubElement(itemElement,  "ItemPrices");
        String[] setItemPriceKey = new String[]{"Index", "UnitOfMeasureCode", "PriceOverrideFlag", "DiscountFlag", "Quantity", "Currency"};
        String[] setItemPriceParamsValue = new String[]{"0", "KGM", "true", "true", "0", "CNY"};
        // The ItemPrice element takes its unit, flags, quantity and currency from the paired
        // arrays, and the price as its text.
        XMLUtils.addAttribute(itemPrices,"ItemPrice", setItemPriceKey, setItemPriceParamsValue, "11.200");

        Element taxes = XMLUtils.addSubElement(itemElement,  "Taxes");
        XMLUtils.addSubElement(taxes,  "TaxRuleID", 1);

        Element dates = XMLUtils.addSubElement(itemElement,  "Dates");
        String[] setItemDateOffset = new String[]{"Type", "UnitOfOffset", "PrintFormat"};
        String[] setItemDateOffset1 = new String[]{"BestBefore", "day", "MMDD"};
        String[] setItemDateOffset2 = new String[]{"SellBy", "day", "DDMMYY"};
        String[] setItemDateOffset3 = new String[]{"PackedDate", "date", "YYMMDD"};

        // All three DateOffset siblings share one attribute-name array and differ only in their
        // value arrays and text. The third takes a full date, where the first two take plain
        // numbers.
        XMLUtils.addAttribute(dates,"DateOffset", setItemDateOffset, setItemDateOffset1, "1");
        XMLUtils.addAttribute(dates,"DateOffset", setItemDateOffset, setItemDateOffset2, "2");
        XMLUtils.addAttribute(dates,"DateOffset", setItemDateOffset, setItemDateOffset3, "2022-05-20");

        XMLUtils.addSubElement(itemElement,  "TraceabilityFlag", "false");

        Element labelFormats = XMLUtils.addSubElement(itemElement,  "LabelFormats");
        String[] labelFormatID = new String[]{"Index"};
        String[] labelFormatID1 = new String[]{"0"};
        String[] labelFormatID2 = new String[]{"0"};
        // Both LabelFormatID entries carry Index "0" and differ only in their text, 1 and 11.
        XMLUtils.addAttribute(labelFormats,"LabelFormatID", labelFormatID, labelFormatID1, 1);
        XMLUtils.addAttribute(labelFormats,"LabelFormatID", labelFormatID, labelFormatID2, 11);

        String[] setItemFixedQuantityAttr = new String[]{"UnitOfMeasureCode", "EntryRequiredFlag"};
        String[] setItemFixedQuantityAttrValue = new String[]{"KGM", "false"};
        // FixedQuantity is attached directly to the Item, not under a container, and its text is
        // given as a double.
        XMLUtils.addAttribute(itemElement,"FixedQuantity", setItemFixedQuantityAttr, setItemFixedQuantityAttrValue, 10.00);

        Element barcodes = XMLUtils.addSubElement(itemElement,  "Barcodes");
        // BarcodeID is added with no value, leaving it empty.
        XMLUtils.addSubElement(barcodes,  "BarcodeID");
    }
}
